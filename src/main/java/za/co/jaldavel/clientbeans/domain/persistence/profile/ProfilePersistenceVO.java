/*
 * Holds one stored profile: internal id, external service login details, criteria and settings
 * referenced by id, personal details, location and timestamps. Instances are built from login
 * parameters plus personal details, often taken from an external profile, or copied from another
 * instance. getUpdateProfilePersistenceVO produces an updated copy from a Profile without touching
 * the original. isReadyForUpdate tells whether an instance carries enough to be written back.
 */
package za.co.jaldavel.clientbeans.domain.persistence.profile;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import za.co.jaldavel.clientbeans.domain.external.user.ExternalProfile;
import za.co.jaldavel.clientbeans.domain.profile.GenderOption;
import za.co.jaldavel.clientbeans.domain.profile.Genderable;
import za.co.jaldavel.clientbeans.domain.profile.InternalProfileIdentifiable;
import za.co.jaldavel.clientbeans.domain.profile.LoginParameters;
import za.co.jaldavel.clientbeans.domain.profile.Profile;

public class ProfilePersistenceVO implements Serializable, InternalProfileIdentifiable, Genderable {

	private static final long	serialVersionUID									= 7884193077147493306L;
	/**
	 * Null for profiles built from login parameters; isReadyForUpdate requires a positive value.
	 */
	private Long				profileId;
	private Long				externalServiceId;
	private String				externalServiceProfileId;
	private String				externalServiceAuthenticationToken;
	/**
	 * These hold only the ids of the criteria and settings records; getUpdateProfilePersistenceVO
	 * fills them from the objects' getId.
	 */
	private Long				profileCriteria;
	private Long				profileSettings;
	private String				firstName;
	private String				lastName;
	private GenderOption		gender;
	private Date				birthday;
	private String				email;
	private BigDecimal			latitude;
	private BigDecimal			longitude;
	private Date				dateCreated;
	private Date				lastOnline;

	/**
	 * Leaves every field null and is reachable only from this class, subclasses and its package.
	 */
	protected ProfilePersistenceVO() {
		this.profileId = null;
	}

	public ProfilePersistenceVO(Long profileId) {
		this();
		this.profileId = profileId;
	}

	/**
	 * Takes names, gender, birthday and email from the external profile and delegates to the
	 * constructor below; externalProfile must be non-null.
	 */
	public ProfilePersistenceVO(LoginParameters loginParameters, ExternalProfile externalProfile) {
		this(loginParameters, externalProfile.getFirstName(), externalProfile.getLastName(), externalProfile.getGender(), externalProfile.getBirthday(), externalProfile.getEmail());
	}

	/**
	 * Starts a profile with no internal id; criteria, settings, location and timestamps stay null
	 * until set, and loginParameters must be non-null.
	 */
	public ProfilePersistenceVO(LoginParameters loginParameters, String firstName, String lastName, GenderOption gender, Date dateOfBirth, String email) {
		this.profileId = null;
		this.externalServiceId = Long.valueOf(loginParameters.getServiceId());
		this.externalServiceProfileId = loginParameters.getServiceUserId();
		this.externalServiceAuthenticationToken = loginParameters.getAuthenticationToken();
		this.firstName = firstName;
		this.lastName = lastName;
		this.gender = gender;
		this.birthday = dateOfBirth;
		this.email = email;
	}

	/**
	 * Field-by-field shallow copy: the Date instances are shared, so changing one in place through
	 * setTime affects both objects.
	 */
	public ProfilePersistenceVO(ProfilePersistenceVO profilePersistenceVO) {
		this.profileId = profilePersistenceVO.getProfileId();
		this.externalServiceId = profilePersistenceVO.getExternalServiceId();
		this.externalServiceProfileId = profilePersistenceVO.getExternalServiceProfileId();
		this.externalServiceAuthenticationToken = profilePersistenceVO.getExternalServiceAuthenticationToken();
		this.profileCriteria = profilePersistenceVO.getProfileCriteria();
		this.profileSettings = profilePersistenceVO.getProfileSettings();
		this.firstName = profilePersistenceVO.getFirstName();
		this.lastName = profilePersistenceVO.getLastName();
		this.gender = profilePersistenceVO.getGender();
		this.birthday = profilePersistenceVO.getBirthday();
		this.email = profilePersistenceVO.getEmail();
		this.latitude = profilePersistenceVO.getLatitude();
		this.longitude = profilePersistenceVO.getLongitude();
		this.dateCreated = profilePersistenceVO.getDateCreated();
		this.lastOnline = profilePersistenceVO.getLastOnline();
	}

	@Override
	public Long getProfileId() {
		return profileId;
	}

	@Override
	public void setProfileId(Long profileId) {
		this.profileId = profileId;
	}

	public Long getExternalServiceId() {
		return externalServiceId;
	}

	public void setExternalServiceId(Long externalServiceId) {
		this.externalServiceId = externalServiceId;
	}

	public String getExternalServiceProfileId() {
		return externalServiceProfileId;
	}

	public void setExternalServiceProfileId(String externalServiceProfileId) {
		this.externalServiceProfileId = externalServiceProfileId;
	}

	public String getExternalServiceAuthenticationToken() {
		return externalServiceAuthenticationToken;
	}

	public void setExternalServiceAuthenticationToken(String externalServiceAuthenticationToken) {
		this.externalServiceAuthenticationToken = externalServiceAuthenticationToken;
	}

	public Long getProfileCriteria() {
		return profileCriteria;
	}

	public void setProfileCriteria(Long profileCriteria) {
		this.profileCriteria = profileCriteria;
	}

	public Long getProfileSettings() {
		return profileSettings;
	}

	public void setProfileSettings(Long profileSettings) {
		this.profileSettings = profileSettings;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Override
	public GenderOption getGender() {
		return gender;
	}

	@Override
	public void setGender(GenderOption gender) {
		this.gender = gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public BigDecimal getLatitude() {
		return latitude;
	}

	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}

	public BigDecimal getLongitude() {
		return longitude;
	}

	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Date getLastOnline() {
		return lastOnline;
	}

	public void setLastOnline(Date lastOnline) {
		this.lastOnline = lastOnline;
	}

	/**
	 * True only when the profile has a positive id and at least one of token, birthday, email,
	 * latitude or longitude is set. For example, id 7 with only an email gives true, while id 0 or
	 * null gives false whatever else is set.
	 */
	public boolean isReadyForUpdate() {
		return (profileId != null) && (profileId > 0) && (this.externalServiceAuthenticationToken != null || this.birthday != null || this.email != null || this.latitude != null || this.longitude != null);
	}

	/**
	 * Returns a modified copy and leaves this instance unchanged; profileUpdate must be non-null.
	 */
	public ProfilePersistenceVO getUpdateProfilePersistenceVO(Profile profileUpdate) {
		ProfilePersistenceVO newProfilePersistenceVO = new ProfilePersistenceVO(this);
		// A null birthday in the update keeps the stored one instead of clearing it.
		if (profileUpdate.getBirthday() != null) {
			newProfilePersistenceVO.setBirthday(profileUpdate.getBirthday());
		}
		// Criteria and settings change only when present and flagged as updated, so an unflagged
		// object is ignored even if its id differs.
		if (profileUpdate.getProfileCriteria() != null && profileUpdate.isProfileCriteriaUpdated()) {
			newProfilePersistenceVO.setProfileCriteria(profileUpdate.getProfileCriteria().getId());
		}
		if (profileUpdate.getProfileSettings() != null && profileUpdate.isProfileSettingsUpdated()) {
			newProfilePersistenceVO.setProfileSettings(profileUpdate.getProfileSettings().getId());
		}
		// Unlike the other fields, missing coordinates clear the location: an update without
		// coordinates yields null latitude and longitude in the copy.
		if (profileUpdate.getCoordinates() != null) {
			newProfilePersistenceVO.setLatitude(profileUpdate.getCoordinates().getLatitude());
			newProfilePersistenceVO.setLongitude(profileUpdate.getCoordinates().getLongitude());
		}
		else {
			newProfilePersistenceVO.setLatitude(null);
			newProfilePersistenceVO.setLongitude(null);
		}
		return newProfilePersistenceVO;
	}
}
