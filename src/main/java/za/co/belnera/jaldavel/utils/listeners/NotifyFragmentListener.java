/*
 * Hooks into the fragment: refresh the list, run a runnable on the UI thread, send a reply.
 */
package za.co.belnera.jaldavel.utils.listeners;

public interface NotifyFragmentListener {
    void callNotifyDataSet();
    void callRunOnUIThread(ChatsViewPlayerListener.MessagesRunnable messagesRunnable);
    void callSendReplyMessage();
}
