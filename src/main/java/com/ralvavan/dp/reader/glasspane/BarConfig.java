package com.ralvavan.dp.reader.glasspane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The glass pane bars that a reader opens with, as the class names the Glasspane builds its bars
 * from (ReaderIntent's "ExtraGlasspaneBars").
 */
public class BarConfig {

    private final List<String> barClassNames;

    private BarConfig(List<String> barClassNames) {
        this.barClassNames = barClassNames;
    }

    public String[] toArray() {
        return barClassNames.toArray(new String[0]);
    }

    public static class Builder {

        private Class<? extends Glasspane.GlasspaneBar> toolbarBar = ToolbarBar.class;
        private Class<? extends Glasspane.GlasspaneBar> thumbnailsBar = DocumentThumbnailsBrowserBar.class;
        private final List<Class<? extends Glasspane.GlasspaneBar>> extraBars = new ArrayList<>();

        /** The bar in place of the default toolbar bar. */
        public Builder withToolbarBar(Class<? extends Glasspane.GlasspaneBar> barClass) {
            toolbarBar = barClass;
            return this;
        }

        /** The bar in place of the default thumbnails bar. */
        public Builder withThumbnailsBar(Class<? extends Glasspane.GlasspaneBar> barClass) {
            thumbnailsBar = barClass;
            return this;
        }

        public Builder addExtraBar(Class<? extends Glasspane.GlasspaneBar> barClass) {
            extraBars.add(barClass);
            return this;
        }

        /**
         * The glass pane's default bars, with the toolbar and thumbnails bars set here in place of
         * theirs, then the extra bars.
         */
        public BarConfig build() {
            List<String> names = new ArrayList<>(Arrays.asList(Glasspane.barClassNames));
            replace(names, ToolbarBar.class, toolbarBar);
            replace(names, DocumentThumbnailsBrowserBar.class, thumbnailsBar);
            for (Class<? extends Glasspane.GlasspaneBar> extra : extraBars) {
                names.add(extra.getName());
            }
            return new BarConfig(names);
        }

        /**
         * The bars as ReaderIntent hands them on (after useDefaultGlasspaneBars): the glass pane's
         * default bars (settings and help among them) with the toolbar and thumbnails bars set
         * here, then the extra bars.
         */
        public BarConfig buildRaw() {
            return build();
        }

        private static void replace(List<String> names, Class<?> defaultBar, Class<?> bar) {
            int index = names.indexOf(defaultBar.getName());
            if (index >= 0) {
                names.set(index, bar.getName());
            }
        }
    }
}
