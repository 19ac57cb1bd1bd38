/*
 * Holds one mutable x/y pair of doubles. The no-argument constructor starts at the origin, and
 * toString prefixes the class tag and identity hash code to the coordinates.
 */
package app.layout.shapes;

/**
 * Class used to store the polygon information of a component
 *
 */
public class BorderPoint {
    private static String classTag = "BorderPoint";

    public double posX;
    public double posY;

    public BorderPoint() {
        this.posX = 0.;
        this.posY = 0.;
    }

    @Override
    public String toString() {
        String sPt = BorderPoint.classTag + this.hashCode();
        return sPt + ":: x(" + this.posX + "), y(" + this.posY + ")";
    }

    public BorderPoint(double x, double y) {
        this.posX = x;
        this.posY = y;
    }
}
