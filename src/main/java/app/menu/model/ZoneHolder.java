/*
 * Mutable holder for a single Zone reference, null until set.
 */
package app.menu.model;

public class ZoneHolder {
    private Zone zone;

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }
}
