/*
 * Maps integer codes read from XML to a magazine style.
 */
package calmelin;

import android.util.Log;

public enum MagazineStyle {
    JL(0),
    MPJL(1);

    private int _value;

    private MagazineStyle(int value) {
        _value = value;
    }

    /**
     * Codes other than 0 and 1 are logged at debug level and fall back to JL.
     */
    public static MagazineStyle fromXmlCode(int xmlCode) {
        switch (xmlCode) {
            case 1:
                return MagazineStyle.MPJL;
            case 0:
                return MagazineStyle.JL;
            default:
                Log.d("MagazineStyle", "Couldn't determine style for xmlCode : " + xmlCode);
        }

        return MagazineStyle.JL;
    }
}
