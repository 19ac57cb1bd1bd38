/*
 * Maps member and non-member user kinds to their string codes.
 */
package app.notification

enum class MemberType(val type: String) {
    MEMBER("member"), NON_MEMBER("non-member")
}
