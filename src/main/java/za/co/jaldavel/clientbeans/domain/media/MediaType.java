package za.co.jaldavel.clientbeans.domain.media;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * 
 * <p>
 * This specifies the type of {@link Media}.
 * </p>
 * 
 */
public enum MediaType {

	IMAGE,
	AUDIO,
	INVALID;

	@JsonCreator
	public static MediaType tryParseIgnoreCase(final String stringMediaType) {

		// Check that we have something to test for
		if (stringMediaType == null || stringMediaType.trim().length() == 0) {
			// Null, blank and unknown names all yield INVALID and never throw, so a bad media type
			// deserializes to INVALID.
			return INVALID;
		}

		// Compare name strings to find the candidate
		for (final MediaType mediaType : values()) {

			// compare name strings
			if (stringMediaType.equalsIgnoreCase(mediaType.name())) {
				return mediaType;
			}
		}

		return INVALID;
	}
}
