/*
 * Carries only an internal profile id, readable and writable through the
 * InternalProfileIdentifiable contract.
 */
package za.co.jaldavel.clientbeans.domain.persistence.profile;

import za.co.jaldavel.clientbeans.domain.profile.InternalProfileIdentifiable;

public class UpdateProfilePersistenceVO implements InternalProfileIdentifiable {

	private Long	profileId;

	@Override
	public Long getProfileId() {
		return profileId;
	}

	@Override
	public void setProfileId(Long profileId) {
		this.profileId = profileId;
	}
}
