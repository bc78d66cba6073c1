package location;

/**
 * A geofence given by its centre (latitude, longitude) and a radius on each axis, in degrees.
 */
public class GeoArea implements BoundingArea {

	private final double centerLat;
	private final double centerLon;
	private final double radiusLat;
	private final double radiusLon;

	public GeoArea(double centerLat, double centerLon, double radiusLat, double radiusLon) {
		this.centerLat = centerLat;
		this.centerLon = centerLon;
		this.radiusLat = radiusLat;
		this.radiusLon = radiusLon;
	}

	@Override
	public double getCenterNorthing() {
		return centerLat;
	}

	@Override
	public double getCenterEasting() {
		return centerLon;
	}

	@Override
	public double getNorthingTolerance() {
		return radiusLat;
	}

	@Override
	public double getEastingTolerance() {
		return radiusLon;
	}
}
