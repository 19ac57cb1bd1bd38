package app.base;

/**
 * Base type of the reader items handed out by data.request.ItemProvider; it holds nothing.
 */
public class Base {
}
