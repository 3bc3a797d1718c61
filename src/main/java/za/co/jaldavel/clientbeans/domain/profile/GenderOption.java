/*
 * Two-valued gender enum with parsers that turn text into a constant and a helper giving the other
 * constant. Jackson reads through the case-insensitive parser and writes the constant name.
 */
package za.co.jaldavel.clientbeans.domain.profile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum GenderOption {
	
	MALE,
	FEMALE;
	
	
	/**
	 * Case-sensitive: null or blank text gives FEMALE, "MALE" or "FEMALE" match, and other text
	 * such as "male" gives MALE.
	 */
	public static GenderOption tryParse(String genderOptionString) {
		
		GenderOption gender = FEMALE;
		
		
		if (genderOptionString != null && !genderOptionString.trim().isEmpty()) {
			// An unrecognised non-empty value falls back to MALE
			gender = MALE;
			for (GenderOption go : GenderOption.values()) {
				if (go.name().equals(genderOptionString)) {
					gender = go;
					break;
				}
			}
		}
		
		return gender;
	}	
	
	
	@JsonCreator
	public static GenderOption tryParseIgnoreCase(String genderOptionString) {
		
		GenderOption gender = FEMALE;
		
		
		if (genderOptionString != null && !genderOptionString.trim().isEmpty()) {
			// An unrecognised non-empty value falls back to MALE
			gender = MALE;
			for (GenderOption go : GenderOption.values()) {
				if (go.name().equalsIgnoreCase(genderOptionString)) {
					gender = go;
					break;
				}
			}
		}
		
		return gender;
	}
	
	/**
	 * Null input yields FEMALE, the same result as MALE input.
	 */
	public static GenderOption getOpposite(GenderOption originalGender) {
		
		GenderOption opposite = FEMALE;
		
		if (originalGender == null) {
			opposite = FEMALE;
		}
		
		else {
			switch (originalGender) {
				case MALE:
					opposite = FEMALE;
				break;
				case FEMALE:
					opposite = MALE;
				break;
			default:
				opposite = FEMALE;
				break;
			}
		}
		
		return opposite;
	}
	
	/**
	 * Goes through the case-sensitive parser, so null or blank text gives MALE and "female" parses
	 * to MALE and returns FEMALE.
	 */
	public static GenderOption getOpposite(String genderOptionString) {
		GenderOption originalGender = GenderOption.tryParse(genderOptionString);
		return GenderOption.getOpposite(originalGender);
	}	
	
	@JsonValue
    @Override
    public String toString() {
        return this.name();
    }
	
}
