package za.co.jaldavel.clientbeans.domain.exception;

import com.fasterxml.jackson.annotation.JsonInclude;

import za.co.jaldavel.clientbeans.domain.error.ErrorCode;

/**
 * Base class for all Jaldavel API and bean exceptions.
 * <p>
 * This class can be used in cases
 * where other more specific subclasses do not yet exits.
 * </p>
 *
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class JaldavelException extends Exception {

    private static final long serialVersionUID = -7099407940314307176L;

    /**
     * The error code reported with the exception
     */
    private final ErrorCode errorCode;

    /**
     * For subclassing.
     */
    protected JaldavelException() {
        // Leaves both the message and the code null. Under NON_EMPTY inclusion, the null code is
        // left out of JSON.
        this.errorCode = null;
    }

    /**
     * Initialises a simple <code>JaldavelException</code> without an error message
     * just an error code
     *
     * @param errorCode
     *            the error code reported with the exception
     */
    public JaldavelException(final ErrorCode errorCode) {
	// The message is null, so getMessage() returns null and the error code alone describes the
	// failure.
	this(null, errorCode);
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
    public JaldavelException(final String message, final ErrorCode errorCode) {
	super(message);
	this.errorCode = errorCode;
    }

    /**
     * @return the errorCode
     */
    public ErrorCode getErrorCode() {
	return errorCode;
    }
}
