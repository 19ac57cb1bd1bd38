/*
 * Holds a reader document item, its theme and a tap listener. Two entries are equal when they are
 * the same object or their documents share id and title; the hash uses only the id, so equal
 * entries hash alike.
 */
package app.theme.model;

import android.graphics.Point;

import com.ralvavan.dp.reader.sdk.ReaderDocumentService;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.Arrays;

public class ThemeEntry {
    private ReaderDocumentService.DocumentItem info;
    private UserInterfaceService.Theme theme;
    private OnTapListener listener;

    @Override
    public boolean equals(Object o) {
        boolean equal = super.equals(o);
        if (!equal && o instanceof ThemeEntry) {
            ThemeEntry s = (ThemeEntry) o;
            // Both entries need a non-null info with non-null id and title, or this comparison
            // throws.
            equal = getInfo().getId().equals(s.getInfo().getId()) &&
                    getInfo().getTitle().equals(s.getInfo().getTitle());
        }
        return equal;
    }

    public OnTapListener getListener() {
        return listener;
    }

    public ReaderDocumentService.DocumentItem getInfo() {
        return info;
    }

    public UserInterfaceService.Theme getTheme() {
        return theme;
    }

    public void setListener(OnTapListener listener) {
        this.listener = listener;
    }

    public void setInfo(ReaderDocumentService.DocumentItem info) {
        this.info = info;
    }


    public void setTheme(UserInterfaceService.Theme theme) {
        this.theme = theme;
    }

    @Override
    public int hashCode() {
        // Entries with the same id but different titles share a hash while being unequal, which
        // hashing allows.
        return Arrays.hashCode(new Object[]{getInfo().getId()});
    }

    public interface OnTapListener {
        void onTap(ThemeEntry entry, Point position);
    }
}
