package za.co.jaldavel.clientbeans.domain.error;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Enumeration for all API error codes.
 * <ul>
 * <li>Exxx - Generic business processing errors</li>
 * <li>Sxxx - Processing errors that impact the service (system or service errors)</li>
 * <li>SPxxx - Internal service processing errors</li>
 * <li>SSxxx - Externally impacted service processing errors</li>
 * </ul>
 * 
 */
public enum ErrorCode {

    // ------------------
    // Generic errors
    E001("INVALID PARAMETERS"), E002("USER NOT FOUND"), E003("CONVERSATION NOT FOUND"), E004(
	    "SUPPLIED PROFILE DOES NOT BELONG TO CONVERSATION"), E005("NO CHAT PARTNERS"), E006("MESSAGE NOT FOUND"), E007(
	    "PARTNERS NOT ALLOWED TO SEND IMAGES YET"),

    // ------------------
    // Framework and configuration errors
    S001("SERVER ERROR - COULD NOT CREATE TEMP FILE"),

    /**
     * tryParseIgnoreCase matches names, messages and toString text. Keep messages unique, because
     * when two constants share one, the constant declared first wins.
     */
    S002("SERVER ERROR - REQUIRED MEDIA TYPE NOT SPECIFIED"), S003("SERVER ERROR - METHOD ARGUMENT INVALID"), S004(
	    "SERVER ERROR - VERSIONING NOT CONFIGURED"),

    // ----------------------
    // Internal service errors
    SP001("SERVER ERROR - PERSISTENCE INSERT"),

    // ----------------------
    // External and external
    // impacting errors
    SS001("SERVER ERROR - EXTERNAL SERVICE, MEDIA UPLOAD FAILED"), SS002(
	    "SERVER ERROR - EXTERNAL SERVICE, MEDIA UPLOAD DID NOT RETURN URL")

    // ----------------------
    // Not so generic
    /** Unknown API error code */
    , U001("UNKNOWN ERROR");

    /**
     * The error message associated with the error code
     */
    private final String errorMessage;

    /**
     * Initialises the <code>ErrorCode</code> enumeration with a string error
     * message to go with the error code
     * 
     * @param errorMesage
     *            the error message
     */
    private ErrorCode(final String errorMesage) {
	this.errorMessage = errorMesage;
    }

    /**
     * @return the errorMessage
     */
    public String getErrorMessage() {
	return this.errorMessage;
    }

    /**
     * Helper method to convert given errorCodeString to an <code>ErrorCode</code> enum instance
     * 
     * @param errorCodeString
     *            the errorCodeString to convert
     * @return the <code>ErrorCode</code> object that <code>errorCodeString</code> named or
     *         ErrorCode.U001 if <code>errorCodeString</code> is not a valid <code>ErrorCode</code>
     *         identifier
     */
    @JsonCreator
    public static ErrorCode tryParseIgnoreCase(final String errorCodeString) {

	// Check that we have something to test for
	if (errorCodeString == null || errorCodeString.trim().length() == 0) {
	    // Null, empty or whitespace-only input yields U001 and never null, so JSON deserialization
	    // of a blank code does not fail.
	    return ErrorCode.U001;
	}

	// Compare name strings and error messages to find the candidate
	for (final ErrorCode code : ErrorCode.values()) {

	    // compare name strings
	    if (errorCodeString.equalsIgnoreCase(code.name())) {
		// Input is not trimmed, so " E001 " matches no name or message and falls through to U001.
		return code;
	    }

	    // Compare for valid codeString
	    if (errorCodeString.equalsIgnoreCase(code.getErrorMessage())) {
		return code;
	    }

	    // Compare against string representation (which contains name && code
	    // string
	    if (errorCodeString.equalsIgnoreCase(code.toString())) {
		// This matches the "NAME: message" text built by toString, e.g. "E002: USER NOT FOUND", so
		// toString output parses back to the same constant.
		return code;
	    }

	}

	// An unrecognised code does not throw, and callers cannot tell it from a genuine U001.
	return ErrorCode.U001;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
	// Changing this format, e.g. "E001: INVALID PARAMETERS", breaks the third comparison in
	// tryParseIgnoreCase.
	return new StringBuilder(name()).append(": ").append(getErrorMessage()).toString();
    }
}
