/*
 * Carries the fields of a created message: its id, conversation, sender, creation date and media
 * URL.
 */
package za.co.belnera.jaldavel.models.response;

public class MessageResponse {
    /**
     * Kept as the raw string from the response; no date parsing is done here.
     */
    private String dateCreated;
    private String messageUrl;
    private int conversationId;
    private int id;
    private int userId;

    public String getDateCreated() {
        return dateCreated;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public int getConversationId() {
        return conversationId;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }
}
