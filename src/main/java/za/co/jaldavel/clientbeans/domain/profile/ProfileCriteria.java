package za.co.jaldavel.clientbeans.domain.profile;

import java.io.Serializable;

import za.co.jaldavel.clientbeans.domain.location.Distance;

/**
 * Search filter held by a Profile; Profile.updateProfile fills its null fields from the previous
 * criteria before adopting it.
 */
public class ProfileCriteria implements Serializable {

    /**
     * Serialisation ID
     */
    private static final long serialVersionUID = -2838257908422475910L;

    /**
     * The internal id / reference for this profile criteria
     */
    private long id = -1;

    /**
     * The required / specific gender which this profile is searching for
     */
    private GenderOption seekingGender;

    /**
     * The maximum distance which this profile is searching away from the user [in unit]
     */
    private Distance maximumDistance;

    /**
     * Default constructor
     */
    private ProfileCriteria() {
        // Hidden default constructor
    }

    /**
     * 
     * @param seekingGender
     *            The gender the user is seeking
     * @param maximumDistance
     *            The maximum distance from the user to search in [units]
     */
    public ProfileCriteria(GenderOption seekingGender, Distance maximumDistance) {

        // Runs the private constructor; id keeps its initial -1 until setId is called.
        this();

        this.seekingGender = seekingGender;
        // Both values are stored as given; either may be null, which Profile.updateProfile treats
        // as keeping the previous value.
        this.maximumDistance = maximumDistance;

    }

    /**
     * 
     * A unique ID associated with this set of profile criteria
     * 
     * @return
     *            The Id of this object
     */
    public long getId() {

        return id;

    }

    /**
     * 
     * A unique ID associated with this set of profile criteria
     * 
     * @param id
     *            the id of this criteria set
     */
    public void setId(long id) {

        this.id = id;

    }

    /**
     * 
     * @return
     *            the required/specific gender this profile is searching for
     */
    public GenderOption getSeekingGender() {

        return seekingGender;

    }

    /**
     * 
     * @param seekingGender
     *            the specific gender to set
     */
    public void setSeekingGender(GenderOption seekingGender) {

        this.seekingGender = seekingGender;

    }

    /**
     * The maximum distance which this profile is searching away from the user
     * 
     * @return
     *            distance in units
     */
    public Distance getMaximumDistance() {

        return maximumDistance;

    }

    /**
     * The maximum distance which this profile is searching away from the user
     * 
     * @param maximumDistance
     *            distance in units
     */
    public void setMaximumDistance(Distance maximumDistance) {

        this.maximumDistance = maximumDistance;

    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int the way Long.hashCode does, high half XOR low half; e.g.
		// the initial id -1 hashes to 0.
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result
				+ ((maximumDistance == null) ? 0 : maximumDistance.hashCode());
		// Enum hashCode is identity-based, so this value can differ between JVM runs and should
		// not be persisted.
		result = prime * result
				+ ((seekingGender != null) ? seekingGender.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof lets a subclass instance equal a ProfileCriteria.
		if (!(obj instanceof ProfileCriteria))
			return false;
		ProfileCriteria other = (ProfileCriteria) obj;
		if (id != other.id)
			return false;
		if (maximumDistance != other.maximumDistance)
			return false;
		// Enum identity comparison; a null seekingGender equals only null.
		if (seekingGender != other.seekingGender)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ProfileCriteria [id=" + id + ", seekingGender=" + seekingGender
				+ ", maximumDistance=" + maximumDistance + "]";
	}
}
