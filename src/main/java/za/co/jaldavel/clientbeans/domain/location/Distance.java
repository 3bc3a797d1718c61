package za.co.jaldavel.clientbeans.domain.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * <p>
 * Intervals for distance between 2 profiles.
 * <ul>
 * <li>SHORT - A maximum distance of 10</li>
 * <li>MEDIUM - A maximum distance of 30</li>
 * <li>FAR - A maximum distance of 100</li>
 * <li>ALL - This is basically ALL
 * </ul>
 * </p>
 * <p>
 * The selected value of a {@link Distance} instance represents the maximum
 * distance that is supported for that {@link Distance} instance.
 * </p>
 *
 */
public enum Distance {

    /**
     * A maximum distance of 10
     */
    SHORT(10),
    /**
     * A maximum distance of 30
     */
    MEDIUM(30),
    /**
     * A maximum distance of 100
     */
    FAR(100),
    /**
     * This is basically ALL
     */
    ALL(Integer.MAX_VALUE);

    /**
     * ALL uses Integer.MAX_VALUE because no int distance can exceed it.
     */
    private final Integer maximumDistance;

    /**
     *
     * @param maximumDistance
     */
    private Distance(final Integer maximumDistance) {
	this.maximumDistance = maximumDistance;
    }

    /**
     * @return the maximumDistance
     */
    public Integer getMaximumDistance() {
	return this.maximumDistance;
    }

    /**
     * Helper method to convert given distanceString to a <code>Distance</code> enum instance
     *
     * @param distanceAsString the <code>String</code>.
     * @return the <code>Distance</code> object that <code>distanceAsString</code> represented or
     *         Distance.SHORT if <code>distanceAsString</code> is not a valid <code>Distance</code>
     *         identifier
     */
    @JsonCreator
    public static Distance tryParseIgnoreCaseNameOrDistance(final String distanceAsString) {

	// Check that we have something to test for
	if (distanceAsString == null || distanceAsString.trim().length() == 0) {
	    // Null or blank input gives SHORT, the same as an unknown name, so callers cannot tell
	    // invalid input from an explicit SHORT.
	    return Distance.SHORT;
	}

	Distance returnValue = null;

	// Check numeric first,
	boolean isNumeric = true;
	// Scanning stops at the first non-digit. A sign or surrounding space makes the input
	// non-numeric, so "+10" or " 10" goes to the name lookup and yields SHORT.
	for (int k = 0; (k != distanceAsString.length()) && isNumeric; k++) {
	    isNumeric = Character.isDigit(distanceAsString.charAt(k));
	}

	// try to convert to numeric value
	if (isNumeric) {
	    // An all-digit string beyond the int range makes parseInt throw NumberFormatException,
	    // which falls back to SHORT like any other invalid input.
	    try {
		returnValue = tryParseDistance(Integer.parseInt(distanceAsString));
	    } catch (final NumberFormatException e) {
		returnValue = Distance.SHORT;
	    }
	} else {
	    returnValue = tryParseIgnoreCase(distanceAsString);
	}

	// Return value
	return returnValue;
    }

    /**
     * Check for valid distance name and return
     */
    public static Distance tryParseIgnoreCase(final String distanceAsString) {
	// Check that we have something to test for
	if (distanceAsString == null || distanceAsString.trim().length() == 0) {
	    return Distance.SHORT;
	}

	// The name comparison ignores case but is not trimmed, so "medium" matches MEDIUM and "
	// medium" yields SHORT.
	for (final Distance distance : values()) {

	    // compare name strings
	    if (distanceAsString.equalsIgnoreCase(distance.name())) {
		return distance;
	    }
	}

	// Not valid value
	return Distance.SHORT;
    }

    /**
     * Check for valid distance (numeric as String) and return
     *
     * @param distanceAsInt
     * @return <code>Distance</code>
     */
    public static Distance tryParseDistance(final int distanceAsInt) {

	Distance selectedDistance = Distance.ALL;

	for (final Distance distance : values()) {

	    if ((distanceAsInt <= distance.getMaximumDistance())
		    && (selectedDistance.getMaximumDistance() >= distance.getMaximumDistance())) {

		// Preferred candidate
		selectedDistance = distance;
	    }
	}

	return selectedDistance;
    }

    /**
     * JSON carries only the name, e.g. "FAR", never the numeric maximum. tryParseIgnoreCase reads
     * that name back.
     */
    @JsonValue
    @Override
    public String toString() {
	return name();
    }
}
