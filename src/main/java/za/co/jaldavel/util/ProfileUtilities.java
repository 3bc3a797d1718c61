package za.co.jaldavel.util;

import java.util.Calendar;
import java.util.Date;

import za.co.jaldavel.clientbeans.domain.location.Coordinates;
import za.co.jaldavel.clientbeans.domain.persistence.profile.ProfilePersistenceVO;
import za.co.jaldavel.clientbeans.domain.profile.Profile;
import za.co.jaldavel.clientbeans.domain.profile.ProfileCriteria;

/**
 * This class is meant to simply serve as a means of centralising utility functionality or common
 * operations relating to {@link Profile} objects as well that do not otherwise belong in other
 * classes.
 * 
 */
public class ProfileUtilities {
	/**
	 * Simply a private constructor to ensure that these utilities are only accessible via statically
	 * scoped methods. No instance of this class may be instantiated, as it is purely a utility class.
	 */
	private ProfileUtilities() {
		// Do nothing.
	}

	/**
	 * Simply pass in a {@link ProfilePersistenceVO} object, and we build up a matching {@link Profile}
	 * from the VO. The fields are populated as follows:<br>
	 * 
	 * <ul>
	 * <li>id: Passed from {@link ProfilePersistenceVO#getProfileId()},</li>
	 * <li>firstName: Passed from {@link ProfilePersistenceVO#getFirstName()},</li>
	 * <li>birthday: Passed from {@link ProfilePersistenceVO#getBirthday()},</li>
	 * <li>gender: Passed from {@link ProfilePersistenceVO#getGender()},</li>
	 * <li>lastOnline: Passed from {@link ProfilePersistenceVO#getLastOnline()},</li>
	 * <li>coordinates: If the latitude or the longitude is not null, then a populated object is
	 * set,</li>
	 * <li>criteria: Passed from the given {@link ProfileCriteria}.</li>
	 * </ul>
	 * 
	 * @param profilePersistenceVO
	 *            The {@link ProfilePersistenceVO} from which the values must be copied in to the
	 *            {@link Profile} object being set up.
	 * @param profileCriteria
	 *            The {@link ProfileCriteria} object, which is copied in to the {@link Profile} object
	 *            being set up.
	 * @param newProfile
	 *            The value of the new profile flag of the returned {@link Profile}.
	 * @return The {@link Profile} object built up from the passed in {@link ProfilePersistenceVO}
	 *         object.
	 */
	public static Profile getProfileFromProfilePersistenceVO(ProfilePersistenceVO profilePersistenceVO, ProfileCriteria profileCriteria, boolean newProfile) {
		// Both the VO and its profile id must be non-null, because longValue unboxes the id.
		Profile profile = new Profile(profilePersistenceVO.getProfileId().longValue(), profilePersistenceVO.getFirstName(), profilePersistenceVO.getBirthday(), profilePersistenceVO.getGender(),
				profilePersistenceVO.getLastOnline(), profileCriteria);

		// Only set the coordinates if at least one of the values is present.
		if (profilePersistenceVO.getLatitude() != null || profilePersistenceVO.getLongitude() != null) {
			// Either value may still be null here.
			// LocationUtilities.getDistanceBetweenCoordinatesInKilometers throws
			// IllegalArgumentException for such coordinates.
			Coordinates coordinates = new Coordinates(profilePersistenceVO.getLatitude(), profilePersistenceVO.getLongitude());
			profile.setCoordinates(coordinates);
		}

		// Set the new profile flag to the state of the passed in variable.
		profile.setNewProfile(newProfile);

		// Send back the Profile
		return profile;
	}

	/**
	 * Overloaded method that uses false for the new profile flag.
	 * 
	 * @param profilePersistenceVO
	 *            The {@link ProfilePersistenceVO} from which the values must be copied in to the
	 *            {@link Profile} object being set up.
	 * @param profileCriteria
	 *            The {@link ProfileCriteria} object, which is copied in to the {@link Profile} object
	 *            being set up.
	 * @return The {@link Profile} object built up from the passed in {@link ProfilePersistenceVO}
	 *         object.
	 */
	public static Profile getProfileFromProfilePersistenceVO(ProfilePersistenceVO profilePersistenceVO, ProfileCriteria profileCriteria) {
		// This overload always marks the profile as not new.
		Profile profile = getProfileFromProfilePersistenceVO(profilePersistenceVO, profileCriteria, false);

		// Send back the Profile
		return profile;
	}

	/**
	 * Simply pass in a {@link Date} object, and we use the current date and the birth date to
	 * calculate the current age of the user.
	 * 
	 * @param birthday
	 *            The {@link Date} corresponding to the users birthday.
	 * @return The age with a value of 0 (zero) if the birthday is null. Else it corresponds to the age
	 *         of the user according to the server date of the system.
	 */
	public static byte calculateUserAgeFromBirthday(Date birthday) {
		// If the birthday is null, then just set the age to zero.
		byte age = 0;

		// A null birthday yields 0, the same result as a birthday less than a year ago.
		if (birthday == null) {
			// Make no changes to the age variable.
		} else {
			// Else we do the calculations based on the birthday.
			Calendar currentDateCalendar = Calendar.getInstance();

			// Both calendars use the default time zone and the server clock, so the age can differ
			// by one near a birthday for users in other zones.
			Calendar birthdayCalendar = Calendar.getInstance();
			birthdayCalendar.setTime(birthday);

			// Get the difference in years.
			age = (byte) (currentDateCalendar.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR));

			// If this year's birthday has not been reached yet, the user is one year younger.
			if (currentDateCalendar.get(Calendar.MONTH) < birthdayCalendar.get(Calendar.MONTH)) {
				// Worked example: if the year difference is 24 but the birthday month is still
				// ahead, the age becomes 23.
				age--;
			} else if (currentDateCalendar.get(Calendar.MONTH) == birthdayCalendar.get(Calendar.MONTH) && currentDateCalendar.get(Calendar.DAY_OF_MONTH) < birthdayCalendar
					.get(Calendar.DAY_OF_MONTH)) {
				// In the same month, a birthday day that is still ahead also subtracts one. On the
				// birthday itself the full year difference stands.
				age--;
			}
		}

		// Send the age back.
		return age;
	}

	/**
	 * Pass in a generic {@link Object} for both the old value and new value.
	 * 
	 * @param fieldClass
	 *            The expected class of the new value.
	 * @param oldObject
	 *            The old {@link Object} to be re-evaluated.
	 * @param newObject
	 *            The new {@link Object} to use for the evaluation.
	 * @return true If the objects are not equal, or if the old object is null and the new object is an
	 *         instance of the given class. Else false, if both objects are null, or if both objects
	 *         are equal.
	 */
	public static boolean isChanged(Class<? extends Object> fieldClass, Object oldObject, Object newObject) {
		// Assume no change by default.
		boolean changed = false;

		// Nothing has changed if both values are null.
		if (oldObject != null || newObject != null) {
			// If the old value is null, while the new value exists, then there has been an update.
			if (oldObject == null) {
				// fieldClass is consulted only here. A new value of another type counts as
				// unchanged. When the old value is non-null and the new one is null, equals(null)
				// is false, so that case reports a change.
				changed = fieldClass.isInstance(newObject);
			} else if (!oldObject.equals(newObject)) {
				// If the values are not equal, then there has been an update.
				changed = true;
			}
		}

		// Send back the result.
		return changed;
	}
}
