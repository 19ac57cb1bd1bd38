/*
 * A fixed set of display states; the constants carry no values or behavior of their own.
 */
package jp.co.valvilio.magazine.util

/**
 * Enum to handle show or hide
 *
 */

enum class DisplayType {
    HIDE, SHOW, ENABLE_AND_SHOW_ALPHA_ON_UI, DISABLE_AND_SHOW_ALPHA_ON_UI,
    SHOW_ALPHA_ON_TOOLBAR_MENU, HIDE_ALPHA_ON_TOOLBAR_MENU, SHOW_ALPHA_ON_DRAWER_MENU,
    HIDE_ALPHA_ON_DRAWER_MENU, HIDE_ALPHA_ON_B2B_DRAWER_MENU, SHOW_ALPHA_ON_UI
}
