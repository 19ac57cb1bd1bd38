/*
 * Pairs a boolean with a text label; each constructor sets one of the two and leaves the other
 * false or null. Equality and hash use both fields, so new LabeledFlag(false) and new
 * LabeledFlag((String) null) are equal.
 */
package app.kiosk.catalog;

public class LabeledFlag {
    private boolean flag;
    private String label;

    public LabeledFlag(boolean flag) {
        this.flag = flag;
    }

    public LabeledFlag(String label) {
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LabeledFlag that = (LabeledFlag) o;

        if (flag != that.flag) return false;
        return label != null ? label.equals(that.label) : that.label == null;

    }

    @Override
    public int hashCode() {
        int result = label != null ? label.hashCode() : 0;
        result = 31 * result + (flag ? 1 : 0);
        return result;
    }

    public String getLabel() {
        return label;
    }

    public boolean isFlag() {
        return flag;
    }
}
