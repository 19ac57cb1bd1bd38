package builder;

/**
 * The content builder that KioskInitializer registers for plain issue content
 * (ContentBuilders.BasicIssueContentBuilder); it adds nothing to ContentBuilder.
 */
public interface BasicContentBuilder extends ContentBuilder {
}
