package app.graphics2;

/**
 * Drawing state that a {@link ShapeTool} tests against and transforms; its callers only hand it on.
 */
public interface RenderContext {
}
