/*
 * Describes one deliverable variant by source type, format, screen diagonal, resolution, density,
 * kind and size, and ranks it against a device through matchScore. The score is a sum of tiers
 * whose weights fall roughly tenfold from one tier to the next. Source type outweighs format,
 * format outweighs the width-category or diagonal-and-size match, and that in turn outweighs
 * density, resolution and kind. Instances are made through TelvoTecBuilder, which fills a
 * prototype and copies it into a new object on build.
 */
package app.telvotec;

import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.SourceInfo.FormatType;
import com.ralvavan.dp.connection.model.SourceInfo.ScreenDensity;
import com.ralvavan.dp.connection.model.SourceInfo.ScreenSize;
import com.ralvavan.dp.connection.model.SourceInfo.SourceKind;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.utils.DeviceUtils;

import view.utils.Pixels;

public class TelvoTec {

    private SourceInfo.SourceType type;
    private SourceInfo.FormatType formatType;
    private float diagonal;
    private String resolution;
    private SourceInfo.ScreenDensity density;
    private SourceInfo.SourceKind kind;
    private SourceInfo.ScreenSize size;

    protected TelvoTec() {
    }

    /**
     * Scores how well this variant fits the given device characteristics; higher is better.
     */
    protected int matchScore(
            final SourceType type,
            final FormatType formatType,
            final int smallestWidthCategory,
            final float diagonalInches,
            final float aspectRatio,
            final ScreenSize screenSize,
            final ScreenDensity density,
            final SourceKind kind) {

        // A matching source type adds 9,000,000, which outweighs every later tier.
        int total = 0;
        if (this.getType() == type) {
            total += 9000000;
        }
        if (formatType == SourceInfo.FormatType.UNKNOW) {
            // With no requested format, lower-ordinal formats score higher: ordinal 0 adds 800000
            // and ordinal 3 adds 500000.
            total += 800000 - 100000 * this.getFormatType().ordinal();
        } else if (this.getFormatType() == formatType) {
            total += 900000;
        }
        // -1 means unknown; both values stay -1, and the stored diagonal is kept, when the
        // resolution is missing or cannot be parsed.
        int itemSwCtg = -1;
        float item_ar = -1;
        float diagonal = this.getDiagonal();
        if (!TextUtils.isEmpty(this.getResolution())) {
            // Resolution is expected as "WIDTHxHEIGHT"; a value without an x, or with non-numeric
            // parts, throws inside the try and is only logged.
            String[] sizeWords = this.getResolution().split("x", 2);
            try {
                int w = Integer.parseInt(sizeWords[0]);
                int h = Integer.parseInt(sizeWords[1]);
                if (w > 0 && h > 0) {
                    item_ar = w > h ? w / (float) h : h / (float) w;
                    // Converts the smallest side to dp with the density's coefficient, then
                    // buckets it the same way InfoSelector buckets the device.
                    itemSwCtg = DeviceUtils.getSmallestWidthCategory(Pixels.toDpByFactor(Math.min(w, h), this.getDensity().getCoeff()));
                    if (this.getDensity() != null) {
                        double wDimen = w / (double) this.getDensity().getDpiValue();
                        double hDimen = h / (double) this.getDensity().getDpiValue();
                        if (wDimen != 0 && hDimen != 0) {
                            // Pixels divided by dpi give inches; 1920x1080 at a dpi value of 320
                            // gives 6 by 3.375, a diagonal of about 6.88.
                            diagonal = (float) Math.sqrt(Math.pow(wDimen, 2) + Math.pow(hDimen, 2));
                        }
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        if (itemSwCtg != -1 && itemSwCtg == smallestWidthCategory) {
            total += 90000;
            if (item_ar != aspectRatio) {
                // The compound assignment truncates the float result to int; ratios 1.78 and 1.33
                // add about 80000 - 4500 = 75500.
                total += 80000 - Math.abs(item_ar - aspectRatio) * 10000;
            } else {
                total += 90000;
            }
        } else {
            // No matching width category: compare the diagonal in inches and the screen size
            if (diagonal == diagonalInches) {
                total += 9000;
            } else if (diagonalInches < diagonal) {
                // A variant larger than the device loses 500 per inch and a smaller one loses 1000
                // per inch: a 5.0-inch device adds 7500 for a 6.0-inch variant and 7000 for a
                // 4.0-inch one.
                total += 8000 - (diagonal - diagonalInches) * 500;
            } else {
                total += 8000 - (diagonalInches - diagonal) * 1000;
            }

            if (this.getSize() == screenSize) {
                total += 9000;
            } else if (screenSize == ScreenSize.NORMAL && this.getSize() == ScreenSize.SMALL ||
                    screenSize == ScreenSize.SMALL && this.getSize() == ScreenSize.NORMAL) {
                total += 8000;
            } else if (this.getSize() != null) {
                // When the variant is larger, the penalty is the ordinal distance; otherwise the
                // expression reduces to 5 minus the variant's ordinal. Requested ordinal 2 with
                // variant ordinal 1 gives 4, which adds 4000. A null variant size adds nothing.
                int variousSize = screenSize.ordinal() < this.getSize().ordinal() ?
                        this.getSize().ordinal() - screenSize.ordinal() :
                        5 - screenSize.ordinal() + (screenSize.ordinal() - this.getSize().ordinal());
                total += 8000 - variousSize * 1000;
            }
        }

        if (this.getDensity() != null) {
            // Uses the same scheme with 4: requested ordinal 1 with variant 3 gives 2 and adds
            // 700, while requested 3 with variant 1 gives 3 and adds 600.
            int variousDensity = density.ordinal() <= this.getDensity().ordinal() ?
                    this.getDensity().ordinal() - density.ordinal() :
                    4 - density.ordinal() + (density.ordinal() - this.getDensity().ordinal());

            total += 900 - variousDensity * 100;
        }
        // Small tiebreak: most resolutions add 60, an empty value or 0x0 adds 50, and 1136x640
        // adds 40.
        if (TextUtils.isEmpty(this.getResolution()) || this.getResolution().contentEquals("0x0")) {
            total += 50;
        } else {
            if (this.getResolution().contentEquals("1136x640"))
                total += 40;
            else
                total += 60;
        }

        // A matching non-null kind adds 2; otherwise a MULTI_PART variant adds 1.
        if (kind != null && kind == this.getKind())
            total += 2;
        else if (this.getKind() == SourceInfo.SourceKind.MULTI_PART)
            total += 1;

        return total;
    }

    public TelvoTec(TelvoTecBuilder builder) {
        // Copies the builder's prototype field by field; it can read builder.info because the
        // builder is a nested class.
        this.type = builder.info.type;
        this.formatType = builder.info.formatType;
        this.diagonal = builder.info.diagonal;
        this.resolution = builder.info.resolution;
        this.density = builder.info.density;
        this.kind = builder.info.kind;
        this.size = builder.info.size;
    }

    public ScreenDensity getDensity() {
        return this.density;
    }

    public float getDiagonal() {
        return this.diagonal;
    }

    public SourceInfo.FormatType getFormatType() {
        return this.formatType;
    }

    public SourceInfo.SourceKind getKind() {
        return this.kind;
    }

    public String getResolution() {
        return this.resolution;
    }

    public SourceInfo.ScreenSize getSize() {
        return this.size;
    }

    public SourceInfo.SourceType getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return "TelvoTec{" +
                "_type=" + type +
                ", _formatType=" + formatType +
                ", _diagonal=" + diagonal +
                ", _resolution='" + resolution + '\'' +
                ", _density=" + density +
                ", _kind=" + kind +
                ", _size=" + size +
                '}';
    }

    public static class TelvoTecBuilder<T extends TelvoTecBuilder> {

        /**
         * Prototype that the setters mutate; because build copies it, the builder can be reused.
         */
        private TelvoTec info;

        public TelvoTecBuilder() {
            this.info = new TelvoTec();
        }

        /**
         * build copies fields into a new TelvoTec, so later setter calls do not change an instance
         * already built.
         */
        public TelvoTec build() {
            applyDefaults();
            return new TelvoTec(this);
        }


        protected void applyDefaults() {
            // Mutates the prototype, so the default also applies to any later build from this
            // builder.
            if (this.info.formatType == null)
                this.info.formatType = SourceInfo.FormatType.UNKNOW;
        }

        public T setDensity(SourceInfo.ScreenDensity density) {
            this.info.density = density;
            // The unchecked cast to T lets subclass builders chain their own setters after these.
            return (T) this;
        }

        public T setDiagonal(float diagonal) {
            this.info.diagonal = diagonal;
            return (T) this;
        }

        public T setKind(SourceInfo.SourceKind kind) {
            this.info.kind = kind;
            return (T) this;
        }

        public T setResolution(String resolution) {
            this.info.resolution = resolution;
            return (T) this;
        }

        public T setSize(SourceInfo.ScreenSize size) {
            this.info.size = size;
            return (T) this;
        }

        public T setFormatType(SourceInfo.FormatType formatType) {
            this.info.formatType = formatType;
            return (T) this;
        }

        public T setType(SourceInfo.SourceType type) {
            this.info.type = type;
            return (T) this;
        }

    }
}
