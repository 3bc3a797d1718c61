/*
 * Contract for objects exposing a read-write Long profile id, which may be null.
 */
package za.co.jaldavel.clientbeans.domain.profile;

public interface InternalProfileIdentifiable {

	public Long getProfileId();
	public void setProfileId(Long profileId);
}
