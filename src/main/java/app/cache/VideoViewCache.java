/*
 * Keeps one reusable VideoView per resource string, with its playback position, looping and
 * autoplay flags, in a single process-wide CacheService. Callers put an entry with store and later
 * ask findForContext for it. An entry is handed back only to the same Context object that owns its
 * view, and an entry whose host is not a running Activity is evicted on lookup.
 */
package app.cache;

import android.app.Activity;
import android.content.Context;
import android.widget.VideoView;

import com.ralvavan.utils.cache.CacheService;

public final class VideoViewCache {

    private final CacheService<String, VideoEntry> cache = new CacheService<String, VideoEntry>(3, 3600000000l);

    /**
     * True only when the view's Context is an Activity that is not finishing; an application
     * context or any other non-Activity Context counts as inactive. Callers must ensure getView()
     * is non-null.
     */
    private boolean isHostActive(VideoEntry entry) {
        if (entry.getView().getContext() instanceof Activity) {
            return !(((Activity) entry.getView().getContext()).isFinishing());
        }
        return false;
    }

    public VideoEntry findForContext(Context context, String url) {
        VideoEntry videoEntry = cache.get(url);
        if (videoEntry != null && videoEntry.getView() != null) {
            Context hostContext = videoEntry.getView().getContext();
            if (!isHostActive(videoEntry)) {
                //Error de contexto
                cache.removeValue(videoEntry);
            }
            // The comparison is by identity, so a caller whose Context is a different object from
            // the view's gets null even for a cached url.
            return context == hostContext ? videoEntry : null;
        }
        return null;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that creation happen once across threads.
     */
    private static class VideoViewCacheHolder {
        private static final VideoViewCache instance = new VideoViewCache();
    }

    private VideoViewCache() {
    }

    public static VideoViewCache getInstance() {
        return VideoViewCacheHolder.instance;
    }

    public void store(String ressource, VideoView videoView, int position, boolean loop, boolean autoPlay) {
        cache.put(ressource, new VideoEntry(videoView, position, loop, autoPlay));
    }

    public static class VideoEntry {
        private final VideoView view;
        private final int position;
        private final boolean looping;
        private final boolean autoPlay;

        public VideoEntry(VideoView view, int position, boolean looping, boolean autoPlay) {
            this.view = view;
            this.position = position;
            this.looping = looping;
            this.autoPlay = autoPlay;
        }

        public int getPosition() {
            return position;
        }

        public VideoView getView() {
            return view;
        }

        public boolean isAutoPlay() {
            return autoPlay;
        }

        public boolean isLooping() {
            return looping;
        }
    }
}
