package imagecache;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * The image pipeline (Fresco) and its memory caches, for the debug screens. Fresco must be
 * initialised first.
 */
public final class ImageCacheProvider {

    /**
     * The pipeline's memory caches: decoded bitmaps and encoded images.
     */
    public static final class CacheFactory {
        private final ImagePipelineFactory factory;

        CacheFactory(ImagePipelineFactory factory) {
            this.factory = factory;
        }

        public MemoryCache<CacheKey, CloseableImage> getBitmapCache() {
            return factory.getBitmapCountingMemoryCache();
        }

        public MemoryCache<CacheKey, PooledByteBuffer> getEncodedCache() {
            return factory.getEncodedCountingMemoryCache();
        }
    }

    private ImageCacheProvider() {
    }

    public static CacheFactory getCacheFactory() {
        return new CacheFactory(ImagePipelineFactory.getInstance());
    }

    public static ImagePipeline getPipeline() {
        return Fresco.getImagePipeline();
    }
}
