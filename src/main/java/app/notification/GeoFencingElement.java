package app.notification;

import kotlin.jvm.internal.DefaultConstructorMarker;

import location.GeoFence;

/**
 * Area a task is limited to: a centre and a tolerance per axis (degrees). Missing values come as
 * -1, so an area without positive tolerances means no geofence.
 */
public final class GeoFencingElement {
    private final double centerLat;
    private final double centerLon;
    private final double radiusLat;
    private final double radiusLon;

    public GeoFencingElement(double centerLat, double centerLon, double radiusLat, double radiusLon) {
        this.centerLat = centerLat;
        this.centerLon = centerLon;
        this.radiusLat = radiusLat;
        this.radiusLon = radiusLon;
    }

    // Each set bit in mask replaces the matching argument with 0.
    public GeoFencingElement(double centerLat, double centerLon, double radiusLat, double radiusLon, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0.0d : centerLat, (mask & 2) != 0 ? 0.0d : centerLon, (mask & 4) != 0 ? 0.0d : radiusLat, (mask & 8) != 0 ? 0.0d : radiusLon);
    }

    public boolean isEnabled() {
        return radiusLat > 0.0d && radiusLon > 0.0d;
    }

    public GeoFence getBounds() {
        return new GeoFence(centerLat, centerLon, radiusLat, radiusLon);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GeoFencingElement)) {
            return false;
        }
        GeoFencingElement element = (GeoFencingElement) other;
        return Double.compare(centerLat, element.centerLat) == 0 && Double.compare(centerLon, element.centerLon) == 0
                && Double.compare(radiusLat, element.radiusLat) == 0 && Double.compare(radiusLon, element.radiusLon) == 0;
    }

    @Override
    public int hashCode() {
        return (((Double.hashCode(centerLat) * 31 + Double.hashCode(centerLon)) * 31) + Double.hashCode(radiusLat)) * 31 + Double.hashCode(radiusLon);
    }

    @Override
    public String toString() {
        return "GeoFencingElement(centerLat=" + centerLat + ", centerLon=" + centerLon + ", radiusLat=" + radiusLat + ", radiusLon=" + radiusLon + ")";
    }
}
