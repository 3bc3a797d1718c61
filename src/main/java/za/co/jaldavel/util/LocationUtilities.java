package za.co.jaldavel.util;

import java.math.BigDecimal;

import za.co.jaldavel.clientbeans.domain.location.Coordinates;

/**
 * A utility class used to store basic information regarding location data assumptions, and to
 * perform location data calculations.
 * 
 */
public class LocationUtilities {
	/**
	 * The approximate mean radius of the earth in KM, used by the haversine calculation.
	 */
	public static final Double AVERAGE_RADIUS_APPROXIMATION_KILOMETERS = 6372.8D;

	/**
	 * This is the maximum distance between any two points on the planet's surface in KM.
	 */
	public static final Double MAXIMUM_DISTANCE_BETWEEN_TWO_POINTS_ON_EARTH_KILOMETERS = 21000D;

	/**
	 * This double indicates how much space in KM one degree of latitude equals.
	 */
	public static final Double LATITUDE_DEGREE_DISTANCE = 110D;

	// Some big decimal constraints to write code against.
	public static final BigDecimal CONSTRAINT_MAXIMUM_LATITUDE = new BigDecimal(90);

	public static final BigDecimal CONSTRAINT_MINIMUM_LATITUDE = new BigDecimal(-90);

	public static final BigDecimal CONSTRAINT_MAXIMUM_LONGITUDE = new BigDecimal(180);

	public static final BigDecimal CONSTRAINT_MINIMUM_LONGITUDE = new BigDecimal(-180);

	/**
	 * Make no direct instances of this class, as it is purely a utility class.
	 */
	private LocationUtilities() {
		// Only meant to be instantiated internally. No calls.
	}

	/**
	 * Pass in two sets of {@link Coordinates}, which are checked for null. The distance between the
	 * two points according to their decimal degrees of latitude and longitude is calculated and
	 * returned as a {@link Double} in kilometers. The algorithm used is the haversine formula.
	 * 
	 * @param coordinatesOne
	 *            The first of the set of two points between which you desire to find the distance. The
	 *            order does not matter. This may not be null.
	 * @param coordinatesTwo
	 *            The second of the set of two points between which you desire to find the distance. The
	 *            order does not matter. This may not be null.
	 * @return The {@link Double} representing the distance, in kilometers, between the two passed in
	 *         points.
	 */
	public static Double getDistanceBetweenCoordinatesInKilometers(Coordinates coordinatesOne, Coordinates coordinatesTwo) {
		// Step 1: Verify everything isn't null.
		if (coordinatesOne == null || coordinatesTwo == null) {
			throw new IllegalArgumentException("Neither set of coordinates may be null.");
		}
		if (coordinatesOne.getLatitude() == null || coordinatesOne.getLongitude() == null) {
			throw new IllegalArgumentException("Neither the latitude, nor the longitude of the first coordinates may be null.");
		}
		if (coordinatesTwo.getLatitude() == null || coordinatesTwo.getLongitude() == null) {
			throw new IllegalArgumentException("Neither the latitude, nor the longitude of the second coordinates may be null.");
		}

		// Step 2: We now have nulls all covered, so we verify the integrity of the data.
		if (coordinatesOne.getLatitude().compareTo(CONSTRAINT_MAXIMUM_LATITUDE) > 0 || coordinatesOne.getLatitude().compareTo(CONSTRAINT_MINIMUM_LATITUDE) < 0) {
			// The bounds are inclusive, and compareTo ignores scale, so a latitude of 90.000
			// counts as 90 and is accepted.
			throw new IllegalArgumentException("The latitude for the first coordinates must be between -90 (incluse) and 90 (inclusive).");
		}
		if (coordinatesTwo.getLatitude().compareTo(CONSTRAINT_MAXIMUM_LATITUDE) > 0 || coordinatesTwo.getLatitude().compareTo(CONSTRAINT_MINIMUM_LATITUDE) < 0) {
			throw new IllegalArgumentException("The latitude for the second coordinates must be between -90 (incluse) and 90 (inclusive).");
		}

		if (coordinatesOne.getLongitude().compareTo(CONSTRAINT_MAXIMUM_LONGITUDE) > 0 || coordinatesOne.getLongitude().compareTo(CONSTRAINT_MINIMUM_LONGITUDE) < 0) {
			throw new IllegalArgumentException("The longitude for the first coordinates must be between -180 (inclusive) and 180 (inclusive).");
		}
		if (coordinatesTwo.getLongitude().compareTo(CONSTRAINT_MAXIMUM_LONGITUDE) > 0 || coordinatesTwo.getLongitude().compareTo(CONSTRAINT_MINIMUM_LONGITUDE) < 0) {
			throw new IllegalArgumentException("The longitude for the second coordinates must be between -180 (inclusive) and 180 (inclusive).");
		}
		// Step 3: Convert the data in to a usable form from an algorithm point of view.
		Double differenceLatitude = Math.toRadians(coordinatesTwo.getLatitude().subtract(coordinatesOne.getLatitude()).doubleValue());
		// The subtraction is done exactly in BigDecimal before converting to double. Crossing the
		// antimeridian still works: 179 and -179 give -358 degrees, and sin squared of -179
		// degrees equals sin squared of 1 degree, so the short way round is measured.
		Double differenceLongitude = Math.toRadians(coordinatesTwo.getLongitude().subtract(coordinatesOne.getLongitude()).doubleValue());
		Double doubleLatitudeCoordinatesOne = Math.toRadians(coordinatesOne.getLatitude().doubleValue());
		Double doubleLatitudeCoordinatesTwo = Math.toRadians(coordinatesTwo.getLatitude().doubleValue());

		// Step 4: Implement the haversine algorithm.
		Double haversineValue = Math.pow(Math.sin(differenceLatitude / 2), 2)
				+ Math.pow(Math.sin(differenceLongitude / 2), 2) * Math.cos(doubleLatitudeCoordinatesOne) * Math.cos(doubleLatitudeCoordinatesTwo);
		// Worked example: two points on the equator one degree of longitude apart give a haversine
		// value of about 7.615e-5, a central angle of about 0.017453 radians, and a distance of
		// 6372.8 * 0.017453, which is about 111.2 km.
		Double centralAngle = 2 * Math.asin(Math.sqrt(haversineValue));

		// Step 5: Send back the distance in kilometers.
		return AVERAGE_RADIUS_APPROXIMATION_KILOMETERS * centralAngle;
	}
}
