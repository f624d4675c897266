package nl.albelor.floron.nova.model.common;

/**
 * Source of a position: the GPS fix, or a point placed by hand on the map.
 */
public enum GpsPositieTypeEnum {
	GPS,
	KAART
}
