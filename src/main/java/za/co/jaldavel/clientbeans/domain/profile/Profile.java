package za.co.jaldavel.clientbeans.domain.profile;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;

import za.co.jaldavel.clientbeans.domain.location.Coordinates;
import za.co.jaldavel.util.LocationUtilities;
import za.co.jaldavel.util.ProfileUtilities;

/**
 * Null fields are left out of the JSON, so a partial Profile serialises only what is set; the
 * boolean flags below are excluded separately.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Profile implements Serializable, InternalProfileIdentifiable, Genderable {

    /**
     * Serialisation ID
     */
    private static final long serialVersionUID = 6545775890427122958L;

    /**
     * These four flags are never read from or written to JSON, yet they take part in equals,
     * hashCode and toString.
     */
    @JsonIgnore
    private boolean newProfile = false;
    
    /**
     * updated and the two section flags are set only by updateProfile and only ever to true; no
     * setter exists to reset them.
     */
    @JsonIgnore
    private boolean updated = false;
    
    @JsonIgnore
    private boolean profileSettingsUpdated;
    
    @JsonIgnore
    private boolean profileCriteriaUpdated;

    /**
     * Null until assigned; the full constructor takes a primitive long, so it always sets one.
     */
    private Long profileId;

    private String firstName;
    /**
     * Sent as a date-only yyyy-MM-dd string via getBirthday, so any time of day is lost in JSON.
     */
    private Date birthday;
    private GenderOption gender;
    private ProfileCriteria profileCriteria;
    private ProfileSettings profileSettings;
    private Coordinates coordinates;
    /**
     * Boxed, so an unset value is omitted from JSON and isAbuseHidden can return null.
     */
    private Boolean abuseHidden;
    private String imageURL;
    private String jaldavelMessageURL;
    /**
     * Stays null unless set; getDistanceFrom returns a distance but never stores it here.
     */
    private Double distanceFromUser;
    /**
     * Sent as yyyy-MM-dd HH:mm:ss through getLastOnline, which drops milliseconds and carries no
     * zone.
     */
    private Date lastOnline;
    
    public Profile() {
    	//Default constructor
    }

    /**
     * Coordinates, settings, URLs, abuseHidden and distanceFromUser stay null; gender and criteria
     * are stored as given, null included.
     */
    public Profile(long profileId, String firstName, Date birthday, GenderOption gender, Date lastOnline,
            ProfileCriteria profileCriteria) {
        this();
        this.profileId = profileId;
        this.firstName = firstName;
        this.birthday = birthday;
        this.gender = gender;
        this.profileCriteria = profileCriteria;
        this.lastOnline = lastOnline;
    }

    /**
     * 
     * @return
     *            the profileId
     */
    @Override
    public Long getProfileId() {
        return profileId;
    }

    @Override
    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    /**
     * 
     * @return
     *            the name
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * 
     * @param firstName
     *            the name to set
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * 
     * @return
     *            the birthday
     */
    @JsonFormat(pattern="yyyy-MM-dd", shape=JsonFormat.Shape.STRING)
    public Date getBirthday() {
        return birthday;
    }

    /**
     * 
     * @param birthday
     *            the birthday to set
     */
    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    @Override
    public GenderOption getGender() {
        return gender;
    }

    /**
     * 
     * @param gender
     *            the gender to set
     */
    @Override
    public void setGender(GenderOption gender) {
        this.gender = gender;
    }

    /**
     * 
     * @return
     *            the profileCriteria
     */
    public ProfileCriteria getProfileCriteria() {

        return profileCriteria;

    }

    /**
     * 
     * @param profileCriteria
     *            the profileCriteria to set
     */
    public void setProfileCriteria(ProfileCriteria profileCriteria) {

        this.profileCriteria = profileCriteria;

    }
    
    /**
     * 
     * @return
     *            the profileSettings
     */
    public ProfileSettings getProfileSettings() {
        return profileSettings;
    }

    /**
     * 
     * @param profileSettings
     *            the profileSettings to set
     */
    public void setProfileSettings(ProfileSettings profileSettings) {
        this.profileSettings = profileSettings;
    }

    /**
     * 
     * @return
     *            the coordinate position of this profile
     */
    public Coordinates getCoordinates() {
        return coordinates;
    }

    /**
     * 
     * @param coordinates
     *            the coordinate position of this profile
     */
    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * 
     * @return
     *             Whether or not the abuse is hidden
     */
    public Boolean isAbuseHidden() {
        // May return null; unboxing it straight into a boolean throws NullPointerException.
        return abuseHidden;
    }

    /**
     * 
     * @param abuseHidden
     *            whether or not the profile is abuse hidden
     */
    public void setAbuseHidden(Boolean abuseHidden) {

        this.abuseHidden = abuseHidden;

    }

    /**
     * 
     * @return
     *            the imageURL
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * 
     * @param imageURL
     *            the imageURL to set
     */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * 
     * @return
     *            the jaldavelMessageURL
     */    
    public String getJaldavelMessageURL() {
        return jaldavelMessageURL;
    }

    /**
     * 
     * @param jaldavelMessageURL
     *            the jaldavelMessageURL to set
     */
    public void setJaldavelMessageURL(String jaldavelMessageURL) {
        this.jaldavelMessageURL = jaldavelMessageURL;
    }

    /**
     * The distance of this profile from the user.
     * @return
     *            the distanceFromUser
     */
    public Double getDistanceFromUser() {
        return distanceFromUser;
    }

    /**
     * 
     * @param distanceFromUser
     *            the distanceFromUser to set
     */
    public void setDistanceFromUser(Double distanceFromUser) {
        this.distanceFromUser = distanceFromUser;
    }

    /**
     * 
     * @return
     *            the date and time the user was last online
     */
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", shape=JsonFormat.Shape.STRING)
    public Date getLastOnline() {
        return lastOnline;
    }

    /**
     * 
     * @param lastOnline
     *            the date and time the user was last online
     */
    public void setLastOnline(Date lastOnline) {
        this.lastOnline = lastOnline;
    }
    
    /**
     * Checks to see if this is a newly created profile
     * 
     * @return
     *      <code>true</code> if the profile has just been created
     */
    public boolean isNewProfile() {
    	return this.newProfile;
    }
    
    /**
     * Sets whether this profile is a newly created profile or not.
     * 
     * @param newProfile
     *            if <code>true</code> the profile is a newly created profile
     */
    public void setNewProfile(boolean newProfile) {
    	this.newProfile = newProfile;
    }
    
    /**
     * Checks to see if the profile has been updated
     * 
     * @return
     *      <code>true</code> if the user has updated their profile (ie. update has been done)
     */
    public boolean isUpdated() {
    	return this.updated;
    }
    
    /**
     * Checks to see if the profile criteria has been updated
     *
     * @return
     *      <code>true</code> if the user has updated their profile criteria (ie. update has been done)
     */
    public boolean isProfileCriteriaUpdated() { return profileCriteriaUpdated; }

    /**
     * Checks to see if the profile settings has been updated
     *
     * @return
     *      <code>true</code> if the user has updated their profile settings (ie. update has been done)
     */
    public boolean isProfileSettingsUpdated() { return profileSettingsUpdated; }
    
    /**
     * Retrieve this user's age (in years) based on their birthday
     * 
     * @return
     * 		age of this user (in years)
     */
    public byte getAge() {
    	// No null check here; birthday goes to the calculation as is, and the age must fit a byte,
    	// so at most 127.
    	return ProfileUtilities.calculateUserAgeFromBirthday(birthday);
    }
    
    /**
     * Calculates the distance between this profile's coordinates and the specified coordinates.
     * 
     * @param coordinates
     *            - the coordinates to which we are measuring the distance FROM.
     * @return
     *              {@link Double} representing the distance between the two points in kilometers
     */
    public Double getDistanceFrom(Coordinates coordinates) {

        // Only this profile's coordinates are checked; a missing own location fails fast, while
        // the argument is passed on unchecked.
        if (this.getCoordinates() == null) {
            throw new IllegalStateException("Profile not initialized correctly, coordinates are missing.");
        }

        else {
            // The result is in kilometres whatever DistanceUnit the profile settings hold.
            return LocationUtilities.getDistanceBetweenCoordinatesInKilometers(this.getCoordinates(), coordinates);
        }
    }
    
    /**
     * Updates this profile with the changed values of the given profile
     * @param updateProfile profile containing the updated values
     */
    public void updateProfile(Profile updateProfile){
    	// updateProfile must be non-null. Only birthday, criteria, settings and coordinates are
    	// merged; name, gender, URLs and the other fields are never copied. A null section means
    	// no change.
    	if(updateProfile.getBirthday() != null && ProfileUtilities.isChanged(Date.class, this.birthday, updateProfile.getBirthday())){
			this.birthday = updateProfile.getBirthday();
			this.updated = true;
			
		}
		// The incoming criteria object is filled in place and then kept by reference, so the
		// caller's object and this profile share it afterwards.
		if(updateProfile.getProfileCriteria() != null && ProfileUtilities.isChanged(ProfileCriteria.class, this.profileCriteria, updateProfile.getProfileCriteria())){
			//Populate null profile criteria fields with the previous values.
			if(updateProfile.getProfileCriteria().getSeekingGender() == null && this.profileCriteria != null){
				// Without existing criteria a null seekingGender or maximumDistance stays null.
				updateProfile.getProfileCriteria().setSeekingGender(this.profileCriteria.getSeekingGender());
			}
			if(updateProfile.getProfileCriteria().getMaximumDistance() == null && this.profileCriteria != null){
				updateProfile.getProfileCriteria().setMaximumDistance(this.getProfileCriteria().getMaximumDistance());
			}
			
			this.profileCriteria = updateProfile.getProfileCriteria();
			this.updated = true;
			// Set together with updated, so callers can tell which section changed.
			this.profileCriteriaUpdated = true;
		}
		
		//We need to update the ProfileSettings
		if(updateProfile.getProfileSettings() != null && ProfileUtilities.isChanged(ProfileSettings.class, this.profileSettings, updateProfile.getProfileSettings())){
			//Populate null profile settings fields with the previous values.
			if(updateProfile.getProfileSettings().getDistanceUnit() == null && this.profileSettings != null){
				// Same merge rule as criteria: without existing settings a null distanceUnit or
				// notificationsEnabled stays null.
				updateProfile.getProfileSettings().setDistanceUnit(this.profileSettings.getDistanceUnit());
			}
			if(updateProfile.getProfileSettings().isNotificationsEnabled() == null && this.profileSettings != null){
				updateProfile.getProfileSettings().setNotificationsEnabled(this.profileSettings.isNotificationsEnabled());
			}			
			
			this.profileSettings = updateProfile.getProfileSettings();
			this.updated = true;
			this.profileSettingsUpdated = true;
		}
		// Coordinates have no flag of their own; a location change only raises updated.
		if(updateProfile.getCoordinates() != null && ProfileUtilities.isChanged(Coordinates.class, this.coordinates, updateProfile.getCoordinates())){
			//Populate null coordinate fields with the previous values.
			if(updateProfile.getCoordinates().getLatitude() == null && this.coordinates != null){
				// For example an update carrying only a latitude keeps the stored longitude; without
				// existing coordinates the missing one stays null.
				updateProfile.getCoordinates().setLatitude(this.coordinates.getLatitude());
			}
			if(updateProfile.getCoordinates().getLongitude() == null && this.coordinates != null){
				updateProfile.getCoordinates().setLongitude(this.coordinates.getLongitude());
			}			
			
			this.coordinates = updateProfile.getCoordinates();
			this.updated = true;
		}
    }

	/**
	 * Covers every field, flags included, so updateProfile or setNewProfile changes the hash; a
	 * Profile held in a HashSet or as a map key must not be changed while there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((abuseHidden == null) ? 0 : abuseHidden.hashCode());
		result = prime * result
				+ ((birthday == null) ? 0 : birthday.hashCode());
		result = prime * result
				+ ((coordinates == null) ? 0 : coordinates.hashCode());
		result = prime
				* result
				+ ((distanceFromUser == null) ? 0 : distanceFromUser.hashCode());
		result = prime * result
				+ ((firstName == null) ? 0 : firstName.hashCode());
		result = prime * result + ((gender == null) ? 0 : gender.hashCode());
		result = prime * result
				+ ((imageURL == null) ? 0 : imageURL.hashCode());
		result = prime * result
				+ ((lastOnline == null) ? 0 : lastOnline.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (newProfile ? 1231 : 1237);
		result = prime
				* result
				+ ((profileCriteria == null) ? 0 : profileCriteria.hashCode());
		result = prime * result
				+ (profileCriteriaUpdated ? 1231 : 1237);
		result = prime * result
				+ ((profileId == null) ? 0 : profileId.hashCode());
		result = prime
				* result
				+ ((profileSettings == null) ? 0 : profileSettings.hashCode());
		result = prime * result
				+ (profileSettingsUpdated ? 1231 : 1237);
		result = prime * result + (updated ? 1231 : 1237);
		// Same null-to-0 rule as the other fields, with the test written the other way round.
		result = prime * result
				+ ((jaldavelMessageURL != null) ? jaldavelMessageURL.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof lets a subclass instance equal a Profile when all fields match.
		if (!(obj instanceof Profile))
			return false;
		Profile other = (Profile) obj;
		if (abuseHidden == null) {
			if (other.abuseHidden != null)
				return false;
		} else if (!abuseHidden.equals(other.abuseHidden))
			return false;
		if (birthday == null) {
			if (other.birthday != null)
				return false;
		} else if (!birthday.equals(other.birthday))
			return false;
		if (coordinates == null) {
			if (other.coordinates != null)
				return false;
		} else if (!coordinates.equals(other.coordinates))
			return false;
		if (distanceFromUser == null) {
			if (other.distanceFromUser != null)
				return false;
		} else if (!distanceFromUser.equals(other.distanceFromUser))
			return false;
		if (firstName == null) {
			if (other.firstName != null)
				return false;
		} else if (!firstName.equals(other.firstName))
			return false;
		// Enum constants are single instances, so == is a null-safe full comparison.
		if (gender != other.gender)
			return false;
		if (imageURL == null) {
			if (other.imageURL != null)
				return false;
		} else if (!imageURL.equals(other.imageURL))
			return false;
		if (lastOnline == null) {
			if (other.lastOnline != null)
				return false;
		} else if (!lastOnline.equals(other.lastOnline))
			return false;
		if (newProfile != other.newProfile)
			return false;
		if (profileCriteria == null) {
			if (other.profileCriteria != null)
				return false;
		} else if (!profileCriteria.equals(other.profileCriteria))
			return false;
		if (profileCriteriaUpdated != other.profileCriteriaUpdated)
			return false;
		if (profileId == null) {
			if (other.profileId != null)
				return false;
		} else if (!profileId.equals(other.profileId))
			return false;
		if (profileSettings == null) {
			if (other.profileSettings != null)
				return false;
		} else if (!profileSettings.equals(other.profileSettings))
			return false;
		if (profileSettingsUpdated != other.profileSettingsUpdated)
			return false;
		if (updated != other.updated)
			return false;
		if (jaldavelMessageURL == null) {
			if (other.jaldavelMessageURL != null)
				return false;
		} else if (!jaldavelMessageURL.equals(other.jaldavelMessageURL))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		// Unlike the JSON output, this includes the four internal flags.
		return "Profile [profileId=" + profileId + ", firstName=" + firstName + ", birthday=" + birthday + ", gender=" + gender + ", profileCriteria="
				+ profileCriteria + ", profileSettings=" + profileSettings + ", coordinates=" + coordinates + ", abuseHidden=" + abuseHidden
				+ ", imageURL=" + imageURL + ", jaldavelMessageURL=" + jaldavelMessageURL + ", distanceFromUser=" + distanceFromUser
				+ ", lastOnline=" + lastOnline + ", newProfile=" + newProfile + ", updated=" + updated + ", profileCriteriaUpdated="
				+ profileCriteriaUpdated + ", profileSettingsUpdated=" + profileSettingsUpdated + "]";
	}
}
