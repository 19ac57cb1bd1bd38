package reader.pageturn;

import com.ralvavan.dp.reader.model.DocumentSettings.TransitionType;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton factory helper class giving the {@link BasePageTransformer} registered for each {@link TransitionType}.
 */
public class TransformerFactory {

    /**
     * Singleton instance
     */
    private static TransformerFactory instance;

    /**
     * Available transformers
     */
    private Map<TransitionType, BasePageTransformer> transformers;

    /**
     * Constructor of the factory.
     */
    private TransformerFactory() {
        initTransformers();
    }

    /**
     * Return the singleton instance of this factory
     * @return {@link reader.pageturn.TransformerFactory}
     */
    public static TransformerFactory getInstance() {
        // Lazy creation without synchronization; concurrent first calls can build two instances.
        if (instance == null) {
            instance = new TransformerFactory();
        }
        return instance;
    }

    /**
     * Build a map of all transformers available in the factory.
     */
    private void initTransformers() {
        // One shared transformer instance per type, so setOrientation or setOverlayEnabled on one
        // affects every caller of that type.
        transformers = new HashMap<>();
        transformers.put(TransitionType.PUSH, new PushTransformer());
        transformers.put(TransitionType.REVEAL, new RevealTransformer());
        transformers.put(TransitionType.MOVE_IN, new MoveInTransformer());
        transformers.put(TransitionType.DISSOLVE, new DissolveTransformer());
        transformers.put(TransitionType.CROSSFADE, new CrossfadeTransformer());
        transformers.put(TransitionType.FADE_THROUGH_BLACK, new FadeThroughBlackTransformer());
        transformers.put(TransitionType.PAGE_CURL, new PageCurlTransformer());
        transformers.put(TransitionType.PAGE_CURL_REVERSE, new PageCurlReverseTransformer());
        transformers.put(TransitionType.FLIP, new FlipTransformer());
    }

    /**
     * Return the transformer registered for the desired {@link TransitionType}
     * @param transitionType The desired {@link TransitionType}
     * @return the matching {@link BasePageTransformer}, or null if none is registered
     */
    public BasePageTransformer getTransformer(TransitionType transitionType) {
        // The constructor already fills the map; this check covers only a map that was never set.
        if (transformers == null) {
            initTransformers();
        }

        // Returns null for a transition type not registered above, including a null key.
        return transformers.get(transitionType);
    }
}
