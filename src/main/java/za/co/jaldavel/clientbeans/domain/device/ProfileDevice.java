package za.co.jaldavel.clientbeans.domain.device;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import za.co.jaldavel.clientbeans.domain.profile.InternalProfileIdentifiable;

/**
 * A push device registered for a profile; the push token is stored as the device id. Null fields
 * are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProfileDevice implements Serializable, InternalProfileIdentifiable {

	private static final long serialVersionUID = -5651558360762128821L;

	private Long profileId;

	private String deviceId;

	public ProfileDevice() {
		super();
	}

	@Override
	public Long getProfileId() {
		return profileId;
	}

	@Override
	public void setProfileId(Long profileId) {
		this.profileId = profileId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public String toString() {
		return "ProfileDevice [profileId=" + profileId + ", deviceId=" + deviceId + "]";
	}
}
