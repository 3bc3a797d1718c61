/*
 * String constants used as keys and local broadcast action names. NEW_MESSAGE_RECEIVED is the
 * action sent for foreground chat messages.
 */
package za.co.belnera.jaldavel.utils;

public class JaldavelPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String NEW_MESSAGE_RECEIVED = "newChatMessage";
    public static final String DELETE_CHAT_WARNING = "deleteChatWarning";
    public static final String DEVICE_TOKEN = "deviceToken";
}
