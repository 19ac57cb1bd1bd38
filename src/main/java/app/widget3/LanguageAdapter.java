/*
 * Shows a list of locales as rows, each with its language name written in the device's current
 * language and its first letter capitalised. setLocales supplies the list, the inflater and the
 * theme colours that getView reads, so it must be called before the list asks for rows. Each row's
 * background and text switch to theme colours when the row is selected, activated, checked or
 * pressed.
 */
package app.widget3;

import resource.ids.LayoutRes;
import resource.ids.ResIds;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.types.StringUtils;
import com.ralvavan.utils.theme.KioskThemeInterface;

import java.util.List;
import java.util.Locale;

import view.utils.ViewUtils;

public class LanguageAdapter extends ArrayAdapter<Locale> {

    public int rowHeight = 80;
    List<Locale> locales;
    LayoutInflater inflater;
    public int defaultTextColor;
    public int primaryDarkColor;
    public int primaryDarkColorAlpha;

    /**
     * Passes 0 as the layout resource because getView inflates rows itself. Items and count come
     * from the locales field, not from ArrayAdapter's own storage.
     */
    public LanguageAdapter(Context context) {
        super(context, 0);
    }

    public Drawable createSelectorDrawable(int base, int selected) {

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selected));
        states.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(selected));
        states.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(selected));
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(selected));
        // A state list uses the first entry that matches the view's state, so the empty catch-all
        // entry must stay last or it would hide the highlighted states.
        states.addState(new int[]{}, new ColorDrawable(base));

        return states;
    }

    public void setLocales(List<Locale> locales) {
        this.locales = locales;
        this.inflater = LayoutInflater.from(this.getContext());
        // Without a theme service, both theme colours keep their earlier values, which start at 0,
        // a fully transparent colour.
        KioskThemeInterface kti = ServiceLocator.getInstance().getService(KioskThemeInterface.class);
        if (kti != null) {
            primaryDarkColor = kti.getPrimaryDarkColor();
            primaryDarkColorAlpha = kti.getPrimaryDarkColorWithAlpha();
        }

        defaultTextColor = Color.GRAY;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is given, but the background and text colours are still
        // rebuilt on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.languageRow, parent, false);
        }

        if (convertView != null) {

            Drawable background = createSelectorDrawable(Color.TRANSPARENT, primaryDarkColorAlpha);
            ViewUtils.applyBackground(convertView, background);

            TextView languageLabel = (TextView) convertView.findViewById(ResIds.languageLabel);

            ColorStateList textColor = createTextColorStates(defaultTextColor, primaryDarkColor);
            languageLabel.setTextColor(textColor);

            Locale locale = locales.get(position);
            // The name is written in the configuration's language, so a French locale reads
            // "French" on an English device and "français" on a French one. Capitalising then
            // gives "Français".
            String displayLanguage = locale.getDisplayLanguage(getContext().getResources().getConfiguration().locale);
            String caplizedDisplayLanguage = StringUtils.capitalizeFirstLetter(displayLanguage);
            languageLabel.setText(caplizedDisplayLanguage);
        }

        return convertView;
    }

    public ColorStateList createTextColorStates(int base, int selected) {
        // The same ordering rule as the drawable applies: the first matching state row wins, and
        // the empty default row comes last. colors[i] pairs with states[i].
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_activated},
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{} // default
        };

        int[] colors = new int[]{
                selected,
                selected,
                selected,
                selected,
                base
        };
        return new ColorStateList(states, colors);
    }

    @Override
    public Locale getItem(int position) {
        return locales.get(position);
    }

    @Override
    public int getCount() {
        return locales.size();
    }
}
