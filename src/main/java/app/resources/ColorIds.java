/*
 * Holds three color resource ids from the generated R class as static constants under numbered
 * names.
 */
package app.resources;

import app.R;

public final class ColorIds {

    public final static int firstColorId = R.color.design_bottom_navigation_shadow_color;

    public final static int secondColorId = R.color.design_default_color_background;

    public final static int thirdColorId = R.color.design_default_color_error;

}
