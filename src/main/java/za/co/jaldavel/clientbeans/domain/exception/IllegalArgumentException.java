package za.co.jaldavel.clientbeans.domain.exception;

import za.co.jaldavel.clientbeans.domain.error.ErrorCode;

/**
 * Method argument exception that indicates that the jaldavel service considers this
 * argument value illegal with respect to the request.
 *
 */
public class IllegalArgumentException extends JaldavelException {

    /**
     * Inside this package the simple name refers to this checked class rather than
     * java.lang.IllegalArgumentException.
     */
    private static final long serialVersionUID = -7099407940314307176L;

    /**
     * The parameter name that the user specified as illegal
     */
    private final String parameterName;

    /**
     * The reason that the user specified as illegal
     */
    private final String reason;

    /**
     * Both details stay null, so isDetailed returns false.
     */
    protected IllegalArgumentException() {
	this.parameterName = null;
	this.reason = null;
    }

    /**
     * Initialises a simple <code>JaldavelException</code> with a specific error
     * message and error code
     *
     * @param message
     *            the exception message
     * @param errorCode
     *            the error code reported with the exception
     */
    public IllegalArgumentException(final String message, final ErrorCode errorCode) {
        // Parameter name and reason are null here, so isDetailed returns false for exceptions
        // built this way.
        this(message, errorCode, null, null);
    }

    /**
     * Initialises this <code>JaldavelException</code> subclass with an extra
     * parameter name and reason.
     *
     * @param message
     *            the exception message
     * @param errorCode
     *            the error code reported with the exception
     * @param parameterName
     *            the parameter name that illegal
     * @param reason
     *            the reason that the parameter is illegal
     */
    public IllegalArgumentException(final String message, final ErrorCode errorCode,
	    final String parameterName, final String reason) {
	super(message, errorCode);
	this.parameterName = parameterName;
	this.reason = reason;
    }

    /**
     * @return the parameterName
     */
    public String getParameterName() {
        return this.parameterName;
    }

    /**
     * @return the reason
     */
    public String getReason() {
        return this.reason;
    }

    public boolean isDetailed() {
	// Both values must be non-null and non-blank, and whitespace-only counts as missing. Because
	// of short-circuiting, trim is never called on null.
	boolean valid = this.parameterName != null && this.parameterName.trim().length() > 0;
	valid = valid && this.reason != null && this.reason.trim().length() > 0;
	return valid;
    }

}
