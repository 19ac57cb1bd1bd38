/*
 * Its companion keeps one shared enabled flag, false until setEnabled overwrites it.
 */
package app.player2

import com.google.android.exoplayer2.l_2

class Tracker protected constructor() : l_2(null, null, null) {

    companion object {
        private var enabled = false
        fun setEnabled(isEnabled: Boolean) {
            enabled = isEnabled
        }
    }
}
