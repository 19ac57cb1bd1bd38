/*
 * Gives any value a single switch that applies a DisplayType to it: a visibility change, an
 * enabled state with 0.4 alpha, or an icon alpha on a toolbar Menu or drawer NavigationView. Each
 * case acts only when the receiver has the matching type and does nothing otherwise. A mismatched
 * receiver or an unhandled DisplayType leaves the receiver unchanged.
 */
@file:JvmName("ViewDisplayHelper")

package jp.co.valvilio.magazine.util

import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.google.android.material.navigation.NavigationView
import jp.co.valvilio.magazine.R

/**
 * Set the display flag according to the appropriate processing
 *
 *
 * @receiver View which is going to apply display flag
 * @param disableType [DisplayType]
 */

fun <T> T.applyDisplayType(disableType: DisplayType) {
    // The receiver is an unbounded T, so each case narrows it with an is check before touching
    // View, Menu or NavigationView members.
    when (disableType) {
        DisplayType.HIDE -> {
            if (this is TextView) {
                visibility = View.GONE
            } else if (this is View) {
                visibility = View.GONE
            }
        }
        // SHOW makes any View visible whatever its subclass.
        DisplayType.SHOW -> {
            if (this is View) {
                visibility = View.VISIBLE
            }
        }
        // Keeps the view clickable but draws it at 40% opacity; views outside these types, such as
        // a plain View, are left as they are.
        DisplayType.ENABLE_AND_SHOW_ALPHA_ON_UI -> {
            if (this is ImageView) {
                isEnabled = true
                alpha = 0.4f
            } else if (this is TextView) {
                isEnabled = true
                alpha = 0.4f
            } else if (this is Button) {
                isEnabled = true
                alpha = 0.4f
            } else if (this is FrameLayout) {
                isEnabled = true
                alpha = 0.4f
            } else if (this is LinearLayout) {
                isEnabled = true
                alpha = 0.4f
            }
        }
        // Uses the same 40% opacity as above but disables the view, so it stops receiving clicks
        // while still being shown.
        DisplayType.DISABLE_AND_SHOW_ALPHA_ON_UI -> {
            if (this is ImageView) {
                isEnabled = false
                alpha = 0.4f
            } else if (this is TextView) {
                isEnabled = false
                alpha = 0.4f
            } else if (this is Button) {
                isEnabled = false
                alpha = 0.4f
            } else if (this is FrameLayout) {
                isEnabled = false
                alpha = 0.4f
            } else if (this is LinearLayout) {
                isEnabled = false
                alpha = 0.4f
            } else if (this is ToggleButton) {
                isEnabled = false
                alpha = 0.4f
            }
        }
        // Drawable alpha runs from 0 to 255, so 30 leaves the news icon faint, while the HIDE case
        // below restores it to fully opaque at 255.
        DisplayType.SHOW_ALPHA_ON_TOOLBAR_MENU -> {
            if (this is Menu) {
                this.findItem(R.id.menu_item_news).icon?.alpha = 30
            }
        }
        DisplayType.HIDE_ALPHA_ON_TOOLBAR_MENU -> {
            if (this is Menu) {
                this.findItem(R.id.menu_item_news).icon?.alpha = 255
            }
        }
        DisplayType.SHOW_ALPHA_ON_DRAWER_MENU -> {
            if (this is NavigationView) {
                this.menu.findItem(R.id.menu_guide).icon?.alpha = 30
                this.menu.findItem(R.id.menu_favorite_category).icon?.alpha = 30
                this.menu.findItem(R.id.menu_setting).icon?.alpha = 30
            }
        }
        DisplayType.HIDE_ALPHA_ON_DRAWER_MENU -> {
            if (this is NavigationView) {
                this.menu.findItem(R.id.menu_guide).icon?.alpha = 255
                this.menu.findItem(R.id.menu_favorite_category).icon?.alpha = 255
                this.menu.findItem(R.id.menu_setting).icon?.alpha = 255
            }
        }
        // Only restores the B2B drawer icons to full opacity; no case in this switch fades them.
        DisplayType.HIDE_ALPHA_ON_B2B_DRAWER_MENU -> {
            if (this is NavigationView) {
                this.menu.findItem(R.id.b2b_menu_guide).icon?.alpha = 255
                this.menu.findItem(R.id.b2b_menu_setting).icon?.alpha = 255
            }
        }
        // Changes only opacity, leaving enabled state and visibility alone, and only for TextView
        // receivers.
        DisplayType.SHOW_ALPHA_ON_UI -> {
            if (this is TextView) {
                alpha = 0.4f
            }
        }
        else -> return
    }
}
