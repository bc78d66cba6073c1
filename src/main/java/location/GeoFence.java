package location;

/**
 * The bounds of a task's geofencing element; the same area test as GeoArea.
 */
public class GeoFence extends GeoArea {

	public GeoFence(double centerLat, double centerLon, double radiusLat, double radiusLon) {
		super(centerLat, centerLon, radiusLat, radiusLon);
	}
}
