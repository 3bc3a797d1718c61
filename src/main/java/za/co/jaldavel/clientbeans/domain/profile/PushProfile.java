package za.co.jaldavel.clientbeans.domain.profile;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * The sender's details carried in a push notification. It holds no dates, since the app parses it
 * with a plain Gson. Null fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PushProfile implements Serializable {

	private static final long serialVersionUID = -2895405165987572643L;

	private String firstName;

	private String profilePictureURL;

	/**
	 * The number of the receiver's conversations with unread messages (not the message total).
	 */
	private Long unreadMessages;

	public PushProfile() {
		super();
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getProfilePictureURL() {
		return profilePictureURL;
	}

	public void setProfilePictureURL(String profilePictureURL) {
		this.profilePictureURL = profilePictureURL;
	}

	/**
	 * May return null when the push carried no count.
	 */
	public Long getUnreadMessages() {
		return unreadMessages;
	}

	public void setUnreadMessages(Long unreadMessages) {
		this.unreadMessages = unreadMessages;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((firstName == null) ? 0 : firstName.hashCode());
		result = prime * result + ((profilePictureURL == null) ? 0 : profilePictureURL.hashCode());
		result = prime * result + ((unreadMessages == null) ? 0 : unreadMessages.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof PushProfile))
			return false;
		PushProfile other = (PushProfile) obj;
		if (firstName == null) {
			if (other.firstName != null)
				return false;
		} else if (!firstName.equals(other.firstName))
			return false;
		if (profilePictureURL == null) {
			if (other.profilePictureURL != null)
				return false;
		} else if (!profilePictureURL.equals(other.profilePictureURL))
			return false;
		if (unreadMessages == null) {
			if (other.unreadMessages != null)
				return false;
		} else if (!unreadMessages.equals(other.unreadMessages))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "PushProfile [firstName=" + firstName + ", profilePictureURL=" + profilePictureURL
				+ ", unreadMessages=" + unreadMessages + "]";
	}
}
