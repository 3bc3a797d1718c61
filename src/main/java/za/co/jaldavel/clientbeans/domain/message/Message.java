package za.co.jaldavel.clientbeans.domain.message;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;

import za.co.jaldavel.clientbeans.domain.media.MediaType;

/**
 * A voice message sent from one profile to another inside a conversation. Null fields are left
 * out of the JSON. The read state is not stored: a message counts as read once it has a dateRead.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Message implements Serializable {

	/**
	 * Serialisation ID
	 */
	private static final long serialVersionUID = 4729287996306807012L;

	private Long id;

	private Long conversationId;

	private Long senderId;

	private Long receiverId;

	/**
	 * Sent as yyyy-MM-dd HH:mm:ss through getDateCreated.
	 */
	private Date dateCreated;

	/**
	 * Null while the message is unread; sent as yyyy-MM-dd HH:mm:ss through getDateRead.
	 */
	private Date dateRead;

	private MediaType mediaType;

	private String mediaURL;

	/**
	 * Default constructor; every field starts null.
	 */
	public Message() {
		// Default constructor
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getConversationId() {
		return conversationId;
	}

	public void setConversationId(Long conversationId) {
		this.conversationId = conversationId;
	}

	public Long getSenderId() {
		return senderId;
	}

	public void setSenderId(Long senderId) {
		this.senderId = senderId;
	}

	public Long getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(Long receiverId) {
		this.receiverId = receiverId;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
	public Date getDateRead() {
		return dateRead;
	}

	public void setDateRead(Date dateRead) {
		this.dateRead = dateRead;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaURL() {
		return mediaURL;
	}

	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}

	/**
	 * Derived from dateRead, so a copy that carries dateRead, or a message marked read by
	 * setDateRead, reports the same state.
	 *
	 * @return <code>true</code> once the message has a read date
	 */
	@JsonIgnore
	public boolean isRead() {
		return dateRead != null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((conversationId == null) ? 0 : conversationId.hashCode());
		result = prime * result + ((dateCreated == null) ? 0 : dateCreated.hashCode());
		result = prime * result + ((dateRead == null) ? 0 : dateRead.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((mediaType == null) ? 0 : mediaType.hashCode());
		result = prime * result + ((mediaURL == null) ? 0 : mediaURL.hashCode());
		result = prime * result + ((receiverId == null) ? 0 : receiverId.hashCode());
		result = prime * result + ((senderId == null) ? 0 : senderId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Message))
			return false;
		Message other = (Message) obj;
		if (conversationId == null) {
			if (other.conversationId != null)
				return false;
		} else if (!conversationId.equals(other.conversationId))
			return false;
		if (dateCreated == null) {
			if (other.dateCreated != null)
				return false;
		} else if (!dateCreated.equals(other.dateCreated))
			return false;
		if (dateRead == null) {
			if (other.dateRead != null)
				return false;
		} else if (!dateRead.equals(other.dateRead))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (mediaType != other.mediaType)
			return false;
		if (mediaURL == null) {
			if (other.mediaURL != null)
				return false;
		} else if (!mediaURL.equals(other.mediaURL))
			return false;
		if (receiverId == null) {
			if (other.receiverId != null)
				return false;
		} else if (!receiverId.equals(other.receiverId))
			return false;
		if (senderId == null) {
			if (other.senderId != null)
				return false;
		} else if (!senderId.equals(other.senderId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Message [id=" + id + ", conversationId=" + conversationId + ", senderId=" + senderId
				+ ", receiverId=" + receiverId + ", dateCreated=" + dateCreated + ", dateRead=" + dateRead
				+ ", mediaType=" + mediaType + ", mediaURL=" + mediaURL + "]";
	}
}
