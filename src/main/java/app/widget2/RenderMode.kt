/*
 * Enumerates the nine render modes a widget may declare, including Unknown.
 */
package app.widget2

enum class RenderMode {
    List,
    Grid,
    Card,
    Banner,
    Pager,
    Native,
    Container,
    RichText,
    Unknown,
}
