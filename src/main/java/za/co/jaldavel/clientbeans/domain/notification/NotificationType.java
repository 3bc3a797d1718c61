/*
 * Lists the notification kinds and maps them to and from JSON as their constant names, with blank
 * or unknown input falling back to GENERAL_INFORMATION.
 */
package za.co.jaldavel.clientbeans.domain.notification;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum NotificationType {
	GENERAL_INFORMATION, NEW_MESSAGE, ROUNDUP;

	@JsonCreator
	public static NotificationType tryParseIgnoreCase(String notificationTypeAsString) {
		if (notificationTypeAsString == null || notificationTypeAsString.trim().length() == 0) {
			return GENERAL_INFORMATION;
		}

		for (NotificationType notificationType : values()) {
			// The input is not trimmed before matching, so padded text such as " roundup" falls
			// back to the default.
			if (notificationType.name().equalsIgnoreCase(notificationTypeAsString)) {
				return notificationType;
			}
		}

		return GENERAL_INFORMATION;
	}

	@Override
	@JsonValue
	public String toString() {
		return name();
	}

}
