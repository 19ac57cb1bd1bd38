/*
 * Collects colors, each tied to a combined set of state attributes, and turns them into a
 * ColorStateList in the order they were added. Each constant pairs a state with its negated form,
 * which matches when that state is absent. A ColorStateList uses the first entry whose states all
 * match, so specific entries must be added before general ones.
 */
package view.utils;

import android.content.res.ColorStateList;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.ColorInt;

public class ColorStateListBuilder {

    public static final int[] enabledState      = new int[]{android.R.attr.state_enabled};
    public static final int[] disabledState     = new int[]{-android.R.attr.state_enabled};
    public static final int[] focusedState      = new int[]{android.R.attr.state_focused};
    public static final int[] unfocusedState    = new int[]{-android.R.attr.state_focused};
    public static final int[] activatedState    = new int[]{android.R.attr.state_activated};
    public static final int[] deactivatedState  = new int[]{-android.R.attr.state_activated};
    public static final int[] pressedState      = new int[]{android.R.attr.state_pressed};
    public static final int[] unpressedState    = new int[]{-android.R.attr.state_pressed};
    public static final int[] checkedState      = new int[]{android.R.attr.state_checked};
    public static final int[] uncheckedState    = new int[]{-android.R.attr.state_checked};
    public static final int[] selectedState     = new int[]{android.R.attr.state_selected};
    public static final int[] unselectedState   = new int[]{-android.R.attr.state_selected};

    static class StateEntry {

        int[] states;
        int   color;
    }

    /**
     * Package-visible and never cleared, so each build sees every entry added so far.
     */
    List<StateEntry> entries = new ArrayList<StateEntry>();

    /**
     * Concatenates all the given arrays into one entry that needs every listed state. For example,
     * addState(red, pressedState, enabledState) stores {state_pressed, state_enabled}. With no
     * arrays the states are empty, which matches anything, so that entry acts as the default when
     * it is added last.
     */
    public void addState(@ColorInt int color, int[]... states) {
        int length = 0;
        for (int[] array : states) {
            length += array.length;
        }
        final int[] combinedSates = new int[length];
        int offset = 0;
        for (int[] array : states) {
            System.arraycopy(array, 0, combinedSates, offset, array.length);
            offset += array.length;
        }
        final int entryColor = color;
        // The instance initializer of the anonymous subclass fills the fields from the final
        // locals.
        entries.add(new StateEntry() {

            {
                this.color = entryColor;
                this.states = combinedSates;
            }
        });
    }

    /**
     * Copies the entries into two parallel arrays of equal length, passing the stored state arrays
     * by reference. An empty builder gives zero-length arrays.
     */
    public ColorStateList build() {
        final int size = entries.size();
        final int[][] states = new int[size][];
        final int[] colors = new int[size];
        for (int i = 0; i < size; i++) {
            StateEntry entry = entries.get(i);
            states[i] = entry.states;
            colors[i] = entry.color;
        }
        return new ColorStateList(states, colors);
    }
}
