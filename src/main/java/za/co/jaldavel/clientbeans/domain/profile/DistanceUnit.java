/*
 * Enum of distance units that Jackson writes by constant name and reads through a case-insensitive
 * parser defaulting to KM.
 */
package za.co.jaldavel.clientbeans.domain.profile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DistanceUnit {

	KM,
	MI;
	
	@JsonCreator
	public static DistanceUnit tryParseIgnoreCase(String distanceUnitString) {
		
		DistanceUnit distanceUnit = DistanceUnit.KM;
		
		// Null, blank or unmatched text such as "miles" returns KM; "mi" matches MI.
		if (distanceUnitString != null && distanceUnitString.trim().length() != 0) {
			for (DistanceUnit du : DistanceUnit.values()) {
				if (du.name().equalsIgnoreCase(distanceUnitString)) {
					distanceUnit = du;
					break;
				}
			}
		}
		
		return distanceUnit;
	}
		
    @JsonValue
    @Override
    public String toString() {
        return this.name();
    }
}
