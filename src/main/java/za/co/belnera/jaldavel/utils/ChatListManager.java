/*
 * Holds the chat list shown to the user and supports closing chats with undo.
 * removeClosedChatsFromView moves every checked chat into removalQueue and records its former
 * index in undoList. Afterwards, processCloseChats commits the close: it deletes each queued
 * chat's cached voice file, clears both collections and reports an empty list. reinstateUndoChats
 * instead puts the items back where they were. Between those steps, addItems skips queued items so
 * a refresh cannot bring them back early.
 */
package za.co.belnera.jaldavel.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

import za.co.belnera.jaldavel.models.JaldavelChatProfile;
import za.co.belnera.jaldavel.utils.listeners.OnEmptyChatListListener;

public class ChatListManager {
    private OnEmptyChatListListener emptyChatListListener;
    /**
     * Keys are each item's index in chatList at the moment it was removed, kept in ascending order.
     */
    private ConcurrentSkipListMap<Integer,JaldavelChatProfile> undoList = new ConcurrentSkipListMap<>();
    private List<JaldavelChatProfile> chatList = Collections.synchronizedList(new ArrayList<JaldavelChatProfile>());
    /**
     * Chats hidden from view but not yet committed. Membership is tested with the profile's
     * equals.
     */
    private List<JaldavelChatProfile> removalQueue = new ArrayList<>();



    public void addItems(List<JaldavelChatProfile> newItemsList) {

        // Appends to the end, so the existing order is kept and new items follow it.
        for (JaldavelChatProfile newItem : newItemsList) {
            // skip items that are queued for removal
            if(!removalQueue.contains(newItem)) {
                chatList.add(newItem);
            }
        }
    }

    public void setEmptyChatListListener(OnEmptyChatListListener emptyChatListListener) {
        this.emptyChatListListener = emptyChatListListener;
    }

    public void removeClosedChatsFromView(Context ctx) {
        // Walking from the end keeps each recorded i equal to the item's index before this pass.
        // For example, with [A,B,C] and A, C checked: C is recorded at 2, then A at 0.
        for (int i = chatList.size()-1; i >= 0; i--) {
            JaldavelChatProfile item = chatList.get(i);
            if (item.isChecked()) {
                removalQueue.add(item);
                chatList.remove(item);
                undoList.put(i,item);
            }
        }
    }

    public void processCloseChats(Context ctx) {
        // Nothing happens, not even the empty-list callback, unless something was queued.
        int queueSize = removalQueue.size();
        if (queueSize > 0) {
            for (int i = 0; i < queueSize; i++) {
                JaldavelChatProfile removeItem = removalQueue.get(i);
                // deleteVoiceMessage maps the media URL plus ".3gp" to the cached file name.
                Utility.deleteVoiceMessage(ctx, removeItem.getMessage().getMediaURL() + ".3gp");
            }
            undoList.clear();
            removalQueue.clear();

            // The callback fires only when a listener has been set and the commit leaves the list
            // empty.
            if (chatList.size() == 0 && this.emptyChatListListener != null) {
                emptyChatListListener.onEmptyChatList();
            }
        }
    }

    public void reinstateUndoChats() {
        for (Integer position: undoList.keySet()) {
            // Each item goes back at the index it had when removed, lowest index first.
            chatList.add(position,undoList.get(position));
        }
        // Clearing the queue also stops addItems from filtering the restored chats. Continuing the
        // example: A is inserted at 0 giving [A,B], then C at 2 giving [A,B,C].
        undoList.clear();
        removalQueue.clear();
    }


    public List<JaldavelChatProfile> getChatList() {
        return chatList;
    }

    public void removeItem(JaldavelChatProfile item) {
        this.chatList.remove(item);
    }

    public void removeItem(int position) {
        // Positions at or past the count are ignored, but a negative one still throws from
        // List.remove.
        if (position < getCount()) {
            chatList.remove(position);
        }
    }

    public List<JaldavelChatProfile> getRemovalQueue() {
        return removalQueue;
    }


    /**
     * The passed list is used directly, so the caller and the manager then share it.
     */
    public void setChatList(List<JaldavelChatProfile> chatList) {
        this.chatList = chatList;
    }

    public void clearChatlist() {
        chatList.clear();
    }

    /**
     * Refills the existing list in place, so any reference obtained from getChatList sees the new
     * contents.
     */
    public void setNewChatList(List <JaldavelChatProfile> newList) {
        chatList.clear();

        for (JaldavelChatProfile item: newList) {
            chatList.add(item);
        }
    }

    public boolean isChatListEmpty() {
        return  chatList.isEmpty();
    }

    public int getCount() {
        return chatList.size();
    }

    public JaldavelChatProfile get(int index) {
        return chatList.get(index);
    }

    /**
     * Uses the same isChecked test that removeClosedChatsFromView uses to pick chats to close.
     */
    public int getCheckedCount() {
        int checkedCount = 0;
        for (JaldavelChatProfile item : chatList) {
            if (item.isChecked()) {
                checkedCount++;
            }
        }

        return checkedCount;
    }

    /**
     * Scans the whole list and returns the last match, or null when none matches. getByProfileId
     * below works the same way.
     */
    public JaldavelChatProfile getByConversationId(long conversationId) {
        JaldavelChatProfile chatProfile =null;
        for (JaldavelChatProfile item : chatList) {
            if (item.getConversationId().equals(conversationId)) {
                chatProfile = item;
            }
        }

        return chatProfile;
    }

    public JaldavelChatProfile getByProfileId(Long profileId) {
        JaldavelChatProfile chatProfile =null;
        for (JaldavelChatProfile item : chatList) {
            if (item.getProfileId().equals(profileId)) {
                chatProfile = item;
            }
        }

        return chatProfile;
    }

    /**
     * Counts conversations that have unread messages, not the messages themselves. Chats with 3
     * and 1 unread give 2.
     */
    public int getUnreadMessages() {
        int unreadMessages = 0;
        for (JaldavelChatProfile item: chatList) {
            if (item.getConversationProfileCounters().getUnreadMessagesCount() > 0) {
                unreadMessages += 1;
            }
        }
        return unreadMessages;
    }
}
