/*
 * Keeps optional override colors for the main and alternate slots and hands them out through
 * resolve methods, which fall back to a default color resource. A value of -1 means a slot is
 * unset. It also keeps a list of ThemeListener objects and forwards a ThemeColors value to each
 * one on request. It is Parcelable, but only the three color ints cross the parcel.
 */
package app.theme;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import colors.ThemeColors;
import app.reader.stats.ColorRes;
import jp.co.valvilio.magazine.MagazineApplication;

import java.util.ArrayList;

public class ColorTheme implements Parcelable {

    /**
     * -1 marks each color as unset, so an exact color of 0xFFFFFFFF, whose int value is -1, cannot
     * be stored as an override.
     */
    protected int mainColor = -1;
    protected int altColor = -1;
    protected int highlightColor = -1;
    protected boolean overrideEnabled = true;
    protected ArrayList<ThemeListener> listeners;
    private Context context;

    public interface ThemeProvider {
        ColorTheme getTheme2();
    }

    public ColorTheme(Context c) {
        this.context = c;
        listeners = new ArrayList<ThemeListener>();
    }

    public void setMainColor(int color) {
        mainColor = color;
    }

    public void setAltColor(int color) {
        altColor = color;
    }

    public void addListener(ThemeListener listener) {
        // Guards against duplicates, so each listener is called at most once for each notify.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }

    /**
     * -1 means no input, so the color resource is used. Any stored mainColor then takes precedence
     * while overrideEnabled is true. For example, an input of 0xFF000000 with mainColor 0xFFFF0000
     * returns 0xFFFF0000.
     */
    public int resolveMainColor(int color) {
        if (color == -1)
            color = context.getResources().getColor(ColorRes.defaultColor);
        if (overrideEnabled && mainColor != -1)
            color = mainColor;
        return color;
    }

    public int resolveAltColor(int color) {
        if (color == -1)
            color = context.getResources().getColor(ColorRes.defaultColor);
        if (overrideEnabled && altColor != -1)
            color = altColor;
        return color;
    }

    public void notifyListeners(ThemeColors colors) {
        // Listeners must not add or remove themselves inside onColorsChanged, because this
        // for-each over the ArrayList would then fail.
        for (ThemeListener listener : listeners) {
            listener.onColorsChanged(colors);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor below.
        dest.writeInt(mainColor);
        dest.writeInt(altColor);
        dest.writeInt(highlightColor);
    }

    /**
     * Parceling only carries the three colors; an unparceled theme takes the application's
     * context and an empty listener list.
     */
    public ColorTheme(Parcel source) {
        this.context = MagazineApplication.getAppContext();
        listeners = new ArrayList<ThemeListener>();
        mainColor = source.readInt();
        altColor = source.readInt();
        highlightColor = source.readInt();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ColorTheme createFromParcel(Parcel source) {
            return new ColorTheme(source);
        }

        @Override
        public ColorTheme[] newArray(int size) {
            return new ColorTheme[size];
        }
    };

}
