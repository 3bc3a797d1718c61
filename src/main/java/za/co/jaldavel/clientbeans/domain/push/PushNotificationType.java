package za.co.jaldavel.clientbeans.domain.push;

/**
 * A simple enum for push notification types.
 * 
 */
public enum PushNotificationType {
    /**
     * Serialized by name inside QueuedPushNotification, so renaming a constant breaks
     * deserializing older instances.
     */
    GENERAL_INFORMATION, NEW_MESSAGE
}
