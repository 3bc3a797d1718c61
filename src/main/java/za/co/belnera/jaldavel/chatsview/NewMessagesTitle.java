/*
 * Marks the unread-messages title row, reusing DateCategory's name.
 */
package za.co.belnera.jaldavel.chatsview;

public class NewMessagesTitle extends DateCategory {

	public NewMessagesTitle() {
	}

}
