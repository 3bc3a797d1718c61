/*
 * Pairs each allowed profile sort order with a column name and a direction keyword. Parses JSON
 * text into one of them, returning INVALID for blank or unknown input.
 */
package za.co.jaldavel.clientbeans.domain.persistence.profile;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum ProfileSearchOrder {
	/**
	 * INVALID has a null column and direction, and parsing the text "invalid" in any case also
	 * yields it.
	 */
	LAST_ONLINE("last_online", "DESC"), DISTANCE("distance", "ASC"), INVALID(null, null);

	private final String	columnName;
	private final String	direction;

	ProfileSearchOrder(String columnName, String direction) {
		this.columnName = columnName;
		this.direction = direction;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getDirection() {
		return direction;
	}

	@JsonCreator
	public static ProfileSearchOrder tryParseIgnoreCase(String stringProfileSearchOrder) {
		if (stringProfileSearchOrder == null || stringProfileSearchOrder.trim().length() == 0) {
			return INVALID;
		}
		for (ProfileSearchOrder profileSearchOrder : ProfileSearchOrder.values()) {
			if (stringProfileSearchOrder.equalsIgnoreCase(profileSearchOrder.name())) {
				return profileSearchOrder;
			}
		}
		return INVALID;
	}

}
