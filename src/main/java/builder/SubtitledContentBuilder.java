package builder;

/**
 * Adds a subtitle to a content builder. setSubtitle returns the narrower type, so chaining keeps
 * access to it.
 */
public interface SubtitledContentBuilder extends ContentBuilder {
    /**
     * @param subtitle Subtitle for content element in any string format.
     **/
    SubtitledContentBuilder setSubtitle(String subtitle);

}
