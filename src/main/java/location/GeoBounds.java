/*
 * Tests whether a point lies inside an axis-aligned rectangle given by a centre and per-axis
 * tolerances; isInside unpacks a BoundingArea and delegates to the shared INSTANCE.
 */
package location;

public final class GeoBounds {
    public static final GeoBounds INSTANCE = new GeoBounds();

    private GeoBounds() {
    }

    public static final boolean isInside(double northing, double easting, BoundingArea boundingArea) {
        return INSTANCE.isWithin(northing, easting, boundingArea.getCenterNorthing(), boundingArea.getCenterEasting(), boundingArea.getNorthingTolerance(), boundingArea.getEastingTolerance());
    }

    public final boolean isWithin(double northing, double easting, double majorAxis, double minorAxis, double semiMajor, double semiMinor) {
        double iAbs = java.lang.Math.abs(majorAxis - northing);
        double jAbs = java.lang.Math.abs(minorAxis - easting);
        // majorAxis and minorAxis act as the centre, and edges count as inside: centre 10,
        // northing 13, semiMajor 3 gives 3 <= 3, true.
        return iAbs <= semiMajor && jAbs <= semiMinor;
    }
}
