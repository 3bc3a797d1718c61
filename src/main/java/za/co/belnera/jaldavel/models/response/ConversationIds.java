package za.co.belnera.jaldavel.models.response;

/**
 * Holds the id of one conversation to be closed. It is never serialised: the ids go into the
 * query string of the DELETE.
 */
public class ConversationIds {
    private long conversationId;

    public ConversationIds(long conversationId) {
        this.conversationId = conversationId;
    }

    public long getConversationId() {
        return conversationId;
    }
}
