/*
 * Attaching must happen while the owner's lifecycle is still INITIALIZED, and restoring before it
 * reaches STARTED; performRestore performs the attach itself when it has not yet run.
 */
package app.ui

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator

/**
 * Ties a saved-state registry to its owner's lifecycle and restores or saves the registry's state.
 */

class SavedStateController private constructor(
    private val owner: SavedStateHost
) {

    /**
     * Set once attached, so performRestore does not attach a second time.
     */
    private var restored = false
    val registry = androidx.savedstate.a_2()

    fun performAttach() {
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState !== Lifecycle.State.INITIALIZED) {
            throw IllegalStateException(
                "Restarter must be created only during owner's initialization stage"
            )
        }
        lifecycle.a(Recreator(owner))
        registry.e(lifecycle)
        restored = true
    }

    fun performRestore(savedState: Bundle?) {
        if (!restored) {
            performAttach()
        }
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            throw java.lang.IllegalStateException("performRestore cannot be called when owner is " + lifecycle.currentState)
        }
        registry.f(savedState)
    }

    fun performSave(outBundle: Bundle) {
        registry.g(outBundle)
    }

    companion object {

        @JvmStatic
        fun attach(owner: SavedStateHost): SavedStateController = SavedStateController(owner)
    }
}
