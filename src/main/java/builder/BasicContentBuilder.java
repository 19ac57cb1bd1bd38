package builder;

/**
 * The content builder that KioskInitializer registers for plain issue content
 * (ContentBuilders.BasicIssueContentBuilder); it adds nothing to ContentBuilder.
 * Written for part 13: no file of the first commit declares it.
 */
public interface BasicContentBuilder extends ContentBuilder {
}
