package za.co.jaldavel.clientbeans.domain.profile;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Account settings held by a Profile. The flags are boxed so that a partial update leaves the
 * others null (and out of the JSON); Profile.updateProfile fills a null distanceUnit or
 * notificationsEnabled from the previous settings before adopting them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProfileSettings implements Serializable {

    /**
     * Serialisation ID
     */
    private static final long serialVersionUID = 1157629513701496039L;

    /**
     * The internal id / reference for these profile settings
     */
    private long id = -1;

    /**
     * The unit in which distances are shown to the user
     */
    private DistanceUnit distanceUnit;

    /**
     * Whether push notifications are sent to the user
     */
    private Boolean notificationsEnabled;

    /**
     * Whether the profile is hidden from other users
     */
    private Boolean hidden;

    /**
     * Default constructor
     */
    private ProfileSettings() {
        // Hidden default constructor
    }

    /**
     * Carries only the hidden flag; distanceUnit and notificationsEnabled stay null.
     *
     * @param hidden
     *            whether the profile is hidden
     */
    public ProfileSettings(boolean hidden) {

        this();

        this.hidden = hidden;

    }

    /**
     * Carries the distance unit and the notification flag; hidden stays null. The unit is stored
     * as given, null included.
     *
     * @param distanceUnit
     *            the unit in which distances are shown
     * @param notificationsEnabled
     *            whether push notifications are sent
     */
    public ProfileSettings(DistanceUnit distanceUnit, boolean notificationsEnabled) {

        this();

        this.distanceUnit = distanceUnit;
        this.notificationsEnabled = notificationsEnabled;

    }

    public long getId() {

        return id;

    }

    public void setId(long id) {

        this.id = id;

    }

    public DistanceUnit getDistanceUnit() {

        return distanceUnit;

    }

    public void setDistanceUnit(DistanceUnit distanceUnit) {

        this.distanceUnit = distanceUnit;

    }

    /**
     * May return null; unboxing it straight into a boolean throws NullPointerException.
     *
     * @return whether push notifications are sent, or null when not set
     */
    @JsonProperty("notificationsEnabled")
    public Boolean isNotificationsEnabled() {

        return notificationsEnabled;

    }

    public void setNotificationsEnabled(Boolean notificationsEnabled) {

        this.notificationsEnabled = notificationsEnabled;

    }

    /**
     * May return null; unboxing it straight into a boolean throws NullPointerException.
     *
     * @return whether the profile is hidden, or null when not set
     */
    public Boolean getHidden() {

        return hidden;

    }

    public void setHidden(Boolean hidden) {

        this.hidden = hidden;

    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((distanceUnit == null) ? 0 : distanceUnit.hashCode());
		result = prime * result + ((hidden == null) ? 0 : hidden.hashCode());
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime
				* result
				+ ((notificationsEnabled == null) ? 0 : notificationsEnabled.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ProfileSettings))
			return false;
		ProfileSettings other = (ProfileSettings) obj;
		if (distanceUnit != other.distanceUnit)
			return false;
		if (hidden == null) {
			if (other.hidden != null)
				return false;
		} else if (!hidden.equals(other.hidden))
			return false;
		if (id != other.id)
			return false;
		if (notificationsEnabled == null) {
			if (other.notificationsEnabled != null)
				return false;
		} else if (!notificationsEnabled.equals(other.notificationsEnabled))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ProfileSettings [id=" + id + ", distanceUnit=" + distanceUnit
				+ ", notificationsEnabled=" + notificationsEnabled + ", hidden=" + hidden + "]";
	}
}
