package location;

/**
 * An axis-aligned area: a centre and a tolerance on each axis (see GeoBounds.isInside).
 */
public interface BoundingArea {

	double getCenterNorthing();

	double getCenterEasting();

	double getNorthingTolerance();

	double getEastingTolerance();
}
