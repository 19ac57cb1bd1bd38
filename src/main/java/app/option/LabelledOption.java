/*
 * Holds a label and an enabled flag on top of TelvoTec. The nested Builder writes values into a
 * staging instance, runs the parent builder's applyDefaults, then builds a new LabelledOption that
 * copies label and enabled out of that staging instance.
 */
package app.option;

import app.telvotec.TelvoTec;

public class LabelledOption extends TelvoTec {
    private String label;
    private boolean enabled;

    protected LabelledOption() {
    }

    public LabelledOption(Builder builder) {
        super(builder);
        label = builder.result.label;
        enabled = builder.result.enabled;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static final class Builder extends TelvoTecBuilder<Builder> {

        /**
         * Staging instance: label and enabled only live here until build() copies them into a new
         * object.
         */
        private LabelledOption result;

        public Builder() {
            result = new LabelledOption();
        }

        @Override
        public LabelledOption build() {
            // Defaults are applied before the copy so that super(builder) sees them.
            super.applyDefaults();
            return new LabelledOption(this);
        }

        public Builder enabled(boolean enabled) {
            result.enabled = enabled;
            return this;
        }

        public Builder label(String label) {
            result.label = label;
            return this;
        }

    }
}
