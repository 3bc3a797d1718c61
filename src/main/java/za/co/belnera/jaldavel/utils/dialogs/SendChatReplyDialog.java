/*
 * Countdown send dialog that carries a reply's raw bytes and its conversation id in the arguments.
 * When the countdown finishes, it passes both to the chats fragment's sendReplyMessage.
 */
package za.co.belnera.jaldavel.utils.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;

import za.co.belnera.jaldavel.fragments.ChatsFragment;

public class SendChatReplyDialog extends SendReplyMessageDialog {

    private byte[] replyMessage;
    private Long conversationId;

    public static SendChatReplyDialog newInstance(int title, byte[] replyMessage, Long conversationId) {
        SendChatReplyDialog frag = new SendChatReplyDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putByteArray("replyMessage", replyMessage);
        // conversationId is unboxed here, so a null value throws NullPointerException.
        args.putLong("conversationId", conversationId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The base class reads the title first. Reading the bytes and id from the arguments means
        // they come back when the fragment is recreated.
        super.onCreate(savedInstanceState);
        replyMessage = getArguments().getByteArray("replyMessage");
        conversationId = getArguments().getLong("conversationId");
    }

    @Override
    protected void sendReplyMessage() {
        ((ChatsFragment)getActivity().getSupportFragmentManager().findFragmentByTag("ChatsFragment")).sendReplyMessage(replyMessage, conversationId);
    }
}
