/*
 * Pairs the id of an abused profile with the id of the abusing profile, both held as mutable
 * Longs.
 */
package za.co.jaldavel.clientbeans.domain.abuses;

public class Abuse {

	private Long abusedProfileId;

	private Long abusingProfileId;

	/**
	 * Leaves both ids null; code outside the package that is not a subclass must use the
	 * two-argument constructor.
	 */
	protected Abuse() {
		super();
	}

	public Abuse(Long abusedProfileId, Long abusingProfileId) {
		this();
		
		this.abusedProfileId = abusedProfileId;
		this.abusingProfileId = abusingProfileId;
	}

	public Long getAbusedProfileId() {
		return abusedProfileId;
	}

	public void setAbusedProfileId(Long abusedProfileId) {
		this.abusedProfileId = abusedProfileId;
	}

	public Long getAbusingProfileId() {
		return abusingProfileId;
	}

	public void setAbusingProfileId(Long abusingProfileId) {
		this.abusingProfileId = abusingProfileId;
	}
}
