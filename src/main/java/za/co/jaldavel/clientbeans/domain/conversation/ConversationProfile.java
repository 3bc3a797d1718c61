/*
 * Extends Profile with a conversation id, a Message and per-conversation message counters, with
 * null fields left out of JSON. getConversationProfileCounters never returns null: when no
 * counters are set it hands back a new zeroed instance. The static comparator sorts profiles by
 * the read state of their message and then by getLastOnline in descending order. equals, hashCode
 * and toString build on Profile's versions and add the three extra fields.
 */
package za.co.jaldavel.clientbeans.domain.conversation;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Comparator;

import za.co.jaldavel.clientbeans.domain.message.Message;
import za.co.jaldavel.clientbeans.domain.profile.Profile;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class ConversationProfile extends Profile {

	private static final long serialVersionUID = 5978475044285276461L;

	private Long conversationId;

	private Message message;

	private ConversationProfileCounters conversationProfileCounters;

	public Long getConversationId() {
		return conversationId;
	}

	public void setConversationId(Long conversationId) {
		this.conversationId = conversationId;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public ConversationProfileCounters getConversationProfileCounters() {
		// The substitute object is not stored, so changes made to it are lost, and equals and
		// hashCode still see the field as null.
		return conversationProfileCounters == null ? new ConversationProfileCounters() : conversationProfileCounters;
	}

	public void setConversationProfileCounters(ConversationProfileCounters conversationProfileCounters) {
		this.conversationProfileCounters = conversationProfileCounters;
	}

	/**
	 * Both profiles must have a non-null message, and when read states tie the second argument's
	 * getLastOnline() must be non-null, or a NullPointerException follows. Boolean.compare puts
	 * false before true, so comparing an unread message with a read one gives -1 and the unread
	 * one sorts first.
	 */
	public static Comparator<ConversationProfile> getChatProfilesComperator() {
		return new Comparator<ConversationProfile>() {
			@Override
			public int compare(ConversationProfile thisConversationProfile,
					ConversationProfile otherConversationProfile) {
				int compareValue = Boolean.compare(thisConversationProfile.getMessage().isRead(),
						otherConversationProfile.getMessage().isRead());
				
				// If the conversations have equal read states
				if (compareValue == 0) {
					// The arguments are swapped here, so a later lastOnline sorts ahead of an
					// earlier one.
					compareValue = otherConversationProfile.getLastOnline().compareTo(thisConversationProfile.getLastOnline());
				}
				
				return compareValue;
			}
		};
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Seeded from super.hashCode so the inherited profile fields also count.
		int result = super.hashCode();
		result = prime * result + ((conversationId == null) ? 0 : conversationId.hashCode());
		result = prime * result + ((conversationProfileCounters == null) ? 0 : conversationProfileCounters.hashCode());
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The inherited fields must match before the conversation fields are checked; the
		// instanceof check then rejects a plain Profile even when its inherited fields match.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof ConversationProfile))
			return false;
		ConversationProfile other = (ConversationProfile) obj;
		if (conversationId == null) {
			if (other.conversationId != null)
				return false;
		} else if (!conversationId.equals(other.conversationId))
			return false;
		if (conversationProfileCounters == null) {
			if (other.conversationProfileCounters != null)
				return false;
		} else if (!conversationProfileCounters.equals(other.conversationProfileCounters))
			return false;
		if (message == null) {
			if (other.message != null)
				return false;
		} else if (!message.equals(other.message))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// getAge() is cast to int, so only the truncated whole number is printed.
		return "ConversationProfile [conversationId=" + conversationId + ", message=" + message
				+ ", conversationProfileCounters=" + conversationProfileCounters + ", getProfileId()="
				+ getProfileId() + ", getFirstName()=" + getFirstName() + ", getBirthday()=" + getBirthday()
				+ ", getGender()=" + getGender() + ", getProfileCriteria()=" + getProfileCriteria()
				+ ", getProfileSettings()=" + getProfileSettings() + ", getCoordinates()=" + getCoordinates()
				+ ", isAbuseHidden()=" + isAbuseHidden() + ", getImageURL()=" + getImageURL()
				+ ", getJaldavelMessageURL()=" + getJaldavelMessageURL() + ", getDistanceFromUser()="
				+ getDistanceFromUser() + ", getLastOnline()=" + getLastOnline() + ", isNewProfile()="
				+ isNewProfile() + ", isUpdated()=" + isUpdated() + ", isProfileCriteriaUpdated()="
				+ isProfileCriteriaUpdated() + ", isProfileSettingsUpdated()=" + isProfileSettingsUpdated()
				+ ", getAge()=" + (int) getAge() + "]";
	}

}
