/*
 * Owns the row list shown by ChatsViewAdapter and the queue of messages picked for deletion.
 * setNewMessageList rebuilds the rows through ChatMessageSorter. Deletion works in steps: messages
 * are queued by the adapter's checkboxes or by removeClosedChatsFromView, processDeleteMessages
 * deletes their audio files and rows, and clearRemovalQueue empties the queue. getbyMessageId,
 * getCheckedCount and getMessageCount look only at ChatsViewMessage rows.
 */
package za.co.belnera.jaldavel.chatsview;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.co.belnera.jaldavel.utils.Utility;
import za.co.jaldavel.clientbeans.domain.message.Message;

public class MessageListManager {

	private List<Object> messageList = Collections
			.synchronizedList(new ArrayList<Object>());

	private List<ChatsViewMessage> removalQueue = new ArrayList<ChatsViewMessage>();

	/**
	 * Adds the checked messages in the list to the removal queue.
	 * 
	 * @param context
	 *            The context
	 * 
	 */
	public void removeClosedChatsFromView(Context context) {

        // Walks backwards through the list and queues each message whose checkbox is checked.
        for (int i = messageList.size() - 1; i >= 0; i--) {
            Object item = messageList.get(i);

            if (item instanceof ChatsViewMessage
                    && ((ChatsViewMessage) item).isChecked()
                    ) {

                removalQueue.add((ChatsViewMessage) item);
            }
        }
    }

	public void processDeleteMessages(Context context) {

		int queueSize = removalQueue.size();

		if (queueSize > 0) {
			for (int i = 0; i < queueSize; i++) {

				ChatsViewMessage removeItem = removalQueue.get(i);

                // The audio file name is the media URL with ".3gp" appended.
                Utility.deleteVoiceMessage(context, removeItem.getMediaURL() + ".3gp");

				// Removes the row by equality. The queue itself stays filled until
				// clearRemovalQueue is called.
				messageList.remove(removeItem);

			}
		}

	}

	public List<Object> getMessageList() {
		return messageList;
	}

	public List<ChatsViewMessage> getRemovalQueue() {
		return removalQueue;
	}

    public void setNewMessageList(Context context, List<Message> newList, Long profileId){
        // Reverses the caller's list in place, so the sorter sees the messages in the opposite
        // order to how they arrived.
        Collections.reverse(newList);

        ChatMessageSorter chatMessageSorter = new ChatMessageSorter(context, newList,
                profileId);

        // Any holder of the old reference from getMessageList sees that list emptied, and the
        // field then points to the sorter's new list.
        messageList.clear();
        messageList = chatMessageSorter.sortList();

    }

	public int getCount() {
		return messageList.size();
	}

	public Object get(int i) {
		return messageList.get(i);

	}

	/**
	 * Linear scan that keeps the last match and returns null when none is found. messageId must
	 * not be null.
	 */
	public ChatsViewMessage getbyMessageId(Long messageId) {

		ChatsViewMessage message = null;
		int length = getCount();

		for (int i = 0; i < length; i++) {
			if (messageList.get(i) instanceof ChatsViewMessage
					&& messageId.equals(((ChatsViewMessage) messageList.get(i))
							.getId())) {

				message = (ChatsViewMessage) messageList.get(i);

			}
		}

		return message;

	}

	/**
	 * Date headers and titles never count; only checked message rows do.
	 */
	public int getCheckedCount() {

		int checkedCount = 0;
		int length = getCount();

		for (int i = 0; i < length; i++) {

			Object item = get(i);
			if (item instanceof ChatsViewMessage
					&& ((ChatsViewMessage) item).isChecked()) {
				checkedCount++;

			}
		}

		return checkedCount;

	}

	public int getMessageCount() {

		int messageCount = 0;
		int length = getCount();

		for (int i = 0; i < length; i++) {

			Object item = get(i);
			if (item instanceof ChatsViewMessage) {
				messageCount++;

			}
		}

		return messageCount;

	}

	public void clearRemovalQueue() {
		removalQueue.clear();

	}

}
