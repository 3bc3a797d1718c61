package za.co.jaldavel.clientbeans.domain.error;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple bean containing error information returned by the service
 */
public class APIError implements Serializable {

    private static final long serialVersionUID = -6534784756731250343L;

    /**
     * The actual error messages returned by the service
     */
    private final List<String> errorMessages;

    /**
     * The literal 0 boxes to Integer, so this runs the Integer constructor and starts with an
     * empty list that can still grow.
     */
    protected APIError() {
	this(0);
    }

    /**
     * A null message is stored as a null element, so the error count is still 1.
     */
    public APIError(final String exceptionMessage) {
	// capacity for one error is good enough for now
	this.errorMessages = new ArrayList<String>(1);
	this.errorMessages.add(exceptionMessage);
    }

    public APIError(final Integer errorCount) {
	// A null or negative count gives an empty list, because ArrayList throws
	// IllegalArgumentException for a negative capacity.
	if (errorCount == null || errorCount < 0) {
	    this.errorMessages = new ArrayList<String>(0);
	} else {
	    this.errorMessages = new ArrayList<String>(errorCount);
	}
    }

    public APIError(final List<String> errorMessages) {
	if (errorMessages == null) {
	    this.errorMessages = new ArrayList<String>(0);
	} else {
	    // The caller's list is kept, not copied, so addError writes into it and the caller's later
	    // changes show up here.
	    this.errorMessages = errorMessages;
	}
    }

    /**
     * @return the errorMessages
     */
    public List<String> getErrorMessages() {
	// unmodifiable view of backing list returned
	return Collections.unmodifiableList(this.errorMessages);
    }

    /**
     * Convenience method to provide error count information
     * 
     * @return the error count (result of {@link #getErrorMessages()}.size() ) -
     *         0 if error list is empty
     */
    public int getErrorCount() {
	// This is read through the live view, so it reflects every addError call made since
	// construction.
	return getErrorMessages().size();
    }

    public boolean addError(final String errorMessage) {
	return this.errorMessages.add(errorMessage);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((this.errorMessages == null) ? 0 : this.errorMessages.hashCode());
	return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
	if (this == obj) {
	    return true;
	}
	if (obj == null) {
	    return false;
	}
	if (!(obj instanceof APIError)) {
	    return false;
	}
	final APIError other = (APIError) obj;
	if (this.errorMessages == null) {
	    if (other.errorMessages != null) {
		return false;
	    }
	} else if (!this.errorMessages.equals(other.errorMessages)) {
	    return false;
	}
	return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
	return "APIError [errorMessages=" + this.errorMessages + "]";
    }
}
