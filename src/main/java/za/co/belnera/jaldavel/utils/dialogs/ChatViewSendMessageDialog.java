/*
 * Countdown send dialog that hands the final send to a listener supplied by its owner. On cancel
 * it stops the countdown and also calls cancelledDeletes on the fragment tagged "ChatsFragment".
 */
package za.co.belnera.jaldavel.utils.dialogs;

import android.os.Bundle;

import za.co.belnera.jaldavel.fragments.ChatsFragment;
import za.co.belnera.jaldavel.utils.listeners.NotifyFragmentListener;

public class ChatViewSendMessageDialog extends SendReplyMessageDialog{
    /**
     * Held only in this field, not in the arguments bundle, so it must be set through the setter
     * before the countdown ends.
     */
    private NotifyFragmentListener notifyFragmentListener;
    public static ChatViewSendMessageDialog newInstance(int title) {
        ChatViewSendMessageDialog
                frag = new ChatViewSendMessageDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void sendReplyMessage() {
        notifyFragmentListener.callSendReplyMessage();
    }

    public void setNotifyFragmentListener(NotifyFragmentListener notifyFragmentListener) {
        this.notifyFragmentListener = notifyFragmentListener;
    }

    /**
     * Calls super first so the countdown is stopped before the chats fragment is notified.
     */
    protected void cancelled(){
        super.cancelled();
        ((ChatsFragment)getActivity().getSupportFragmentManager().findFragmentByTag("ChatsFragment")).cancelledDeletes();
    }
}
