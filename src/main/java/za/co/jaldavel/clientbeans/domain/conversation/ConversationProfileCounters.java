/*
 * Four message counts for one conversation: unread, sent, received and total. Each count starts at
 * 0 rather than null, so a new instance still writes all four to JSON under the NON_NULL rule. The
 * counts are set independently, and none is derived from another. equals and hashCode compare all
 * four null-safely.
 */
package za.co.jaldavel.clientbeans.domain.conversation;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConversationProfileCounters implements Serializable {

	private static final long serialVersionUID = -2828968927676289605L;

	/**
	 * Starting at 0 keeps the field in JSON output; setting it to null drops it from output and
	 * makes it hash as 0.
	 */
	private Long unreadMessagesCount = 0l;
	
	private Long sentMessagesCount = 0l;
	
	private Long receivedMessagesCount = 0l;
	
	private Long totalMessagesCount = 0l;

	public Long getUnreadMessagesCount() {
		return unreadMessagesCount;
	}

	public void setUnreadMessagesCount(Long unreadMessagesCount) {
		this.unreadMessagesCount = unreadMessagesCount;
	}

	public Long getSentMessagesCount() {
		return sentMessagesCount;
	}

	public void setSentMessagesCount(Long sentMessagesCount) {
		this.sentMessagesCount = sentMessagesCount;
	}

	public Long getReceivedMessagesCount() {
		return receivedMessagesCount;
	}

	public void setReceivedMessagesCount(Long receivedMessagesCount) {
		this.receivedMessagesCount = receivedMessagesCount;
	}

	public Long getTotalMessagesCount() {
		return totalMessagesCount;
	}

	public void setTotalMessagesCount(Long totalMessagesCount) {
		this.totalMessagesCount = totalMessagesCount;
	}

	/**
	 * Uses the same four fields as equals. Two fresh instances therefore compare equal and hash
	 * alike, and that includes the zeroed fallback that ConversationProfile hands out.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((receivedMessagesCount == null) ? 0 : receivedMessagesCount.hashCode());
		result = prime * result + ((sentMessagesCount == null) ? 0 : sentMessagesCount.hashCode());
		result = prime * result + ((totalMessagesCount == null) ? 0 : totalMessagesCount.hashCode());
		result = prime * result + ((unreadMessagesCount == null) ? 0 : unreadMessagesCount.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof lets an instance of a subclass with equal counts compare equal.
		if (!(obj instanceof ConversationProfileCounters))
			return false;
		ConversationProfileCounters other = (ConversationProfileCounters) obj;
		if (receivedMessagesCount == null) {
			if (other.receivedMessagesCount != null)
				return false;
		} else if (!receivedMessagesCount.equals(other.receivedMessagesCount))
			return false;
		if (sentMessagesCount == null) {
			if (other.sentMessagesCount != null)
				return false;
		} else if (!sentMessagesCount.equals(other.sentMessagesCount))
			return false;
		if (totalMessagesCount == null) {
			if (other.totalMessagesCount != null)
				return false;
		} else if (!totalMessagesCount.equals(other.totalMessagesCount))
			return false;
		if (unreadMessagesCount == null) {
			if (other.unreadMessagesCount != null)
				return false;
		} else if (!unreadMessagesCount.equals(other.unreadMessagesCount))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ConversationProfileCounters [unreadMessagesCount=" + unreadMessagesCount + ", sentMessagesCount="
				+ sentMessagesCount + ", receivedMessagesCount=" + receivedMessagesCount + ", totalMessagesCount="
				+ totalMessagesCount + "]";
	}

}
