/*
 * Carries the payload of a push notification about a new message: the target push profile, the
 * message itself, tracking and related ids, and three unread counters. Callers set the push
 * profile before calling setUnreadTotals, which stores the counters here and also copies the
 * conversation count onto that profile. Equality, hashing and the text form all cover the same
 * eight fields. When Jackson writes this object, it leaves out any field that is null.
 */
package za.co.jaldavel.clientbeans.domain.notification;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import za.co.jaldavel.clientbeans.domain.message.Message;
import za.co.jaldavel.clientbeans.domain.profile.PushProfile;

/**
 * Null fields are skipped during Jackson serialisation, so a notification with no message or no
 * counters produces a smaller JSON object instead of one with null entries.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NewMessagePushNotification implements PushNotification, Serializable {

	/**
	 * Fixed serialisation version id, so changing the fields affects reading instances that were
	 * serialised with the earlier field layout.
	 */
	private static final long serialVersionUID = -3512576013118127586L;

	private Long						relatedId;
	private NotificationType			notificationType;
	private Long						trackingId;
	private PushProfile					pushProfile;
	private Message						message;
	/**
	 * The three counters are boxed and stay null until set through their setters or
	 * setUnreadTotals, and null counters are then omitted from the JSON.
	 */
	private Long						totalUnreadMessages;
	private Long						totalConversationsWithUnreadMessages;
	private Long						totalUnreadMessagesInRelatedConversation;

	@Override
	public Long getRelatedId() {
		return relatedId;
	}

	@Override
	public void setRelatedId(Long relatedId) {
		this.relatedId = relatedId;
	}

	@Override
	public NotificationType getNotificationType() {
		return notificationType;
	}

	@Override
	public void setNotificationType(NotificationType notificationType) {
		this.notificationType = notificationType;
	}

	@Override
	public Long getTrackingId() {
		return trackingId;
	}

	@Override
	public void setTrackingId(Long trackingId) {
		this.trackingId = trackingId;
	}

	public PushProfile getPushProfile() {
		return pushProfile;
	}

	public void setPushProfile(PushProfile pushProfile) {
		this.pushProfile = pushProfile;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public Long getTotalUnreadMessages() {
		return totalUnreadMessages;
	}

	public void setTotalUnreadMessages(Long totalUnreadMessages) {
		this.totalUnreadMessages = totalUnreadMessages;
	}

	public Long getTotalConversationsWithUnreadMessages() {
		return totalConversationsWithUnreadMessages;
	}

	public void setTotalConversationsWithUnreadMessages(Long totalConversationsWithUnreadMessages) {
		this.totalConversationsWithUnreadMessages = totalConversationsWithUnreadMessages;
	}

	public Long getTotalUnreadMessagesInRelatedConversation() {
		return totalUnreadMessagesInRelatedConversation;
	}

	public void setTotalUnreadMessagesInRelatedConversation(Long totalUnreadMessagesInRelatedConversation) {
		this.totalUnreadMessagesInRelatedConversation = totalUnreadMessagesInRelatedConversation;
	}

	/**
	 * Sets all three counters at once and also passes the count of conversations with unread
	 * messages, not the total message count, to the push profile. pushProfile must already be set,
	 * or this throws NullPointerException. For example, (12, 3, 5) stores those three values and
	 * gives the profile 3.
	 */
	public void setUnreadTotals(Long totalUnreadMessages, Long totalConversationsWithUnreadMessages, Long totalUnreadMessagesInRelatedConversation) {
		this.pushProfile.setUnreadMessages(totalConversationsWithUnreadMessages);
		this.totalUnreadMessages = totalUnreadMessages;
		this.totalConversationsWithUnreadMessages = totalConversationsWithUnreadMessages;
		this.totalUnreadMessagesInRelatedConversation = totalUnreadMessagesInRelatedConversation;
	}

	/**
	 * Combines all eight fields with the usual multiply-by-31 scheme and counts null as 0, so it
	 * agrees with equals: two notifications with equal field values get the same hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + ((notificationType == null) ? 0 : notificationType.hashCode());
		result = prime * result + ((pushProfile == null) ? 0 : pushProfile.hashCode());
		result = prime * result + ((relatedId == null) ? 0 : relatedId.hashCode());
		result = prime * result + ((totalConversationsWithUnreadMessages == null) ? 0 : totalConversationsWithUnreadMessages.hashCode());
		result = prime * result + ((totalUnreadMessages == null) ? 0 : totalUnreadMessages.hashCode());
		result = prime * result + ((totalUnreadMessagesInRelatedConversation == null) ? 0 : totalUnreadMessagesInRelatedConversation.hashCode());
		result = prime * result + ((trackingId == null) ? 0 : trackingId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, so a subclass instance is never equal to this one even
		// when its fields are identical.
		if (getClass() != obj.getClass()) {
			return false;
		}
		NewMessagePushNotification other = (NewMessagePushNotification)obj;
		if (message == null) {
			if (other.message != null) {
				return false;
			}
		}
		else if (!message.equals(other.message)) {
			return false;
		}
		// Enum constants are singletons, so an identity comparison is enough and also handles null
		// on either side.
		if (notificationType != other.notificationType) {
			return false;
		}
		if (pushProfile == null) {
			if (other.pushProfile != null) {
				return false;
			}
		}
		else if (!pushProfile.equals(other.pushProfile)) {
			return false;
		}
		if (relatedId == null) {
			if (other.relatedId != null) {
				return false;
			}
		}
		else if (!relatedId.equals(other.relatedId)) {
			return false;
		}
		if (totalConversationsWithUnreadMessages == null) {
			if (other.totalConversationsWithUnreadMessages != null) {
				return false;
			}
		}
		else if (!totalConversationsWithUnreadMessages.equals(other.totalConversationsWithUnreadMessages)) {
			return false;
		}
		if (totalUnreadMessages == null) {
			if (other.totalUnreadMessages != null) {
				return false;
			}
		}
		else if (!totalUnreadMessages.equals(other.totalUnreadMessages)) {
			return false;
		}
		if (totalUnreadMessagesInRelatedConversation == null) {
			if (other.totalUnreadMessagesInRelatedConversation != null) {
				return false;
			}
		}
		else if (!totalUnreadMessagesInRelatedConversation.equals(other.totalUnreadMessagesInRelatedConversation)) {
			return false;
		}
		if (trackingId == null) {
			if (other.trackingId != null) {
				return false;
			}
		}
		else if (!trackingId.equals(other.trackingId)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Includes pushProfile and message through their own toString methods, so the text depends
		// on those classes.
		return "NewMessagePushNotification [relatedId=" + relatedId + ", notificationType=" + notificationType + ", trackingId=" + trackingId + ", pushProfile=" + pushProfile + ", message=" + message + ", totalUnreadMessages=" + totalUnreadMessages + ", totalConversationsWithUnreadMessages=" + totalConversationsWithUnreadMessages + ", totalUnreadMessagesInRelatedConversation=" + totalUnreadMessagesInRelatedConversation + "]";
	}
}
