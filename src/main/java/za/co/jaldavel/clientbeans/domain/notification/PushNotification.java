/*
 * Common contract for push notifications: a related id, a notification type and a tracking id,
 * each readable and writable, all serialisable.
 */
package za.co.jaldavel.clientbeans.domain.notification;

import java.io.Serializable;

public interface PushNotification extends Serializable {

	Long getRelatedId();

	void setRelatedId(Long relatedId);

	NotificationType getNotificationType();

	void setNotificationType(NotificationType notificationType);

	Long getTrackingId();

	void setTrackingId(Long trackingId);
}
