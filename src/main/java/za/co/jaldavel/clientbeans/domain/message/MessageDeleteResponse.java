package za.co.jaldavel.clientbeans.domain.message;

import java.io.Serializable;

import za.co.jaldavel.clientbeans.domain.error.APIError;

/**
 * Bean containing information about the status of the delete of the {@link Message} with
 * {@link #messageId}.
 * <p>
 * {@link #sucess} indicates to the caller that the delete operation
 * completed successfully.
 * </p>
 * <p>
 * {@link #apiError} will contain the <code>API error</code> code and message that occured.
 * </p>
 *
 */
public class MessageDeleteResponse implements Serializable {

    private static final long serialVersionUID = 9143536284937635572L;

    /**
     * the id of the {@link Message} to delete
     */
    private Long messageId;

    /**
     * whether the delete succeeded
     */
    private Boolean sucess;

    /**
     * The <code>Error</code> that occurred
     */
    private APIError apiError;

    protected MessageDeleteResponse() {

    }

    /**
     * Any of the three values may be null. Nothing here checks that sucess and apiError agree.
     */
    public MessageDeleteResponse(final Long messageId, final Boolean sucess, final APIError apiError) {
        this();
        this.messageId = messageId;
        this.sucess = sucess;
        this.apiError = apiError;
    }

    /**
     * @return the messageId
     */
    public Long getMessageId() {
	return this.messageId;
    }

    /**
     * @param messageId
     *            the messageId to set
     */
    public void setMessageId(final Long messageId) {
	this.messageId = messageId;
    }

    /**
     * @return the sucess
     */
    public Boolean getSucess() {
	return this.sucess;
    }

    /**
     * @param sucess
     *            the sucess to set
     */
    public void setSucess(final Boolean sucess) {
	this.sucess = sucess;
    }

    /**
     * @return the apiError
     */
    public APIError getApiError() {
	return this.apiError;
    }

    /**
     * @param apiError
     *            the apiError to set
     */
    public void setApiError(final APIError apiError) {
	this.apiError = apiError;
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	// The hash includes APIError's hash, which depends on its message list. Adding errors to a
	// stored APIError changes this hash, so don't do it while the response sits in a hash-based
	// collection.
	result = prime * result + ((this.apiError == null) ? 0 : this.apiError.hashCode());
	result = prime * result + ((this.messageId == null) ? 0 : this.messageId.hashCode());
	result = prime * result + ((this.sucess == null) ? 0 : this.sucess.hashCode());
	return result;
    }

    @Override
    public boolean equals(final Object obj) {
	if (this == obj) {
	    return true;
	}
	if (obj == null) {
	    return false;
	}
	// instanceof lets a subclass instance with equal fields compare equal to this class.
	if (!(obj instanceof MessageDeleteResponse)) {
	    return false;
	}
	final MessageDeleteResponse other = (MessageDeleteResponse) obj;
	if (this.apiError == null) {
	    if (other.apiError != null) {
		return false;
	    }
	} else if (!this.apiError.equals(other.apiError)) {
	    return false;
	}
	if (this.messageId == null) {
	    if (other.messageId != null) {
		return false;
	    }
	} else if (!this.messageId.equals(other.messageId)) {
	    return false;
	}
	// A null sucess equals only another null. It never equals Boolean.FALSE, so an unset flag and
	// a failed delete stay distinct.
	if (this.sucess == null) {
	    if (other.sucess != null) {
		return false;
	    }
	} else if (!this.sucess.equals(other.sucess)) {
	    return false;
	}
	return true;
    }

    @Override
    public String toString() {
	// The APIError part prints its full message list.
	return "MessageDeleteResponse [messageId=" + this.messageId + ", sucess=" + this.sucess + ", apiError="
		+ this.apiError + "]";
    }
}
