/*
 * Resolves the layout direction a view should use. A view that implements DirectionAware supplies
 * its own direction, or the caller supplies one. INHERIT is resolved by recursing into the parent
 * view. LOCALE, and any view that does not implement DirectionAware, resolve to LTR. The result is
 * therefore always LTR or RTL.
 */
package com.ralvavan.framework.utils.view;

import android.view.View;

public class LayoutDirectionCompat {


    public static Directions resolveLayoutDirection(View view, Directions layoutDirection) {
        if (DirectionAware.class.isInstance(view)){

            DirectionAware dirAwareView = (DirectionAware) view;

            final Directions targetDirection;
            // A null argument means "ask the view itself"; the recursive call for a parent passes
            // null for exactly this reason.
            if (layoutDirection == null) {
                targetDirection = dirAwareView.getLayoutDirectionCompat();
            }
            else {
                targetDirection = layoutDirection;
            }

            final int targetOrientation = targetDirection.ordinal();
            int inheritId = Directions.INHERIT.ordinal();
            if (targetDirection == Directions.LOCALE) {
                // locale direction resolves to LTR
                return Directions.LTR;
            } else if (targetDirection == Directions.INHERIT && view.getParent() instanceof View) {
                View parent = (View) view.getParent();
                return resolveLayoutDirection(parent, null);
            }

            // INHERIT only reaches this point when the parent is not a View (for example at the
            // root of the hierarchy), so there is nothing left to inherit from.
            if (targetOrientation == inheritId) return Directions.LTR;
            else return targetDirection;

        }
            //views that do not implement DirectionAware are LTR by default
            return Directions.LTR;
    }

    public interface DirectionAware {

        Directions getLayoutDirectionCompat();
    }

    public enum Directions {
        LTR,
        RTL,
        INHERIT,
        LOCALE
    }
}
