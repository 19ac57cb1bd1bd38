/*
 * Tells search keywords that are registered apart from those that are not.
 */
package jp.co.valvilio.magazine.provider

enum class SearchKeywordType {
    NON_REGISTERED,
    REGISTERED
}
