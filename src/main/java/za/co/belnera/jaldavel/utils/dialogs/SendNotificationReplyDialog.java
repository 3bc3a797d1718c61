/*
 * Sends a reply that came from a notification. It fixes the title to the sending-message text and
 * adds the replying user's id to the arguments. When the countdown ends, it asks the hosting
 * CarouselActivity to send, passing only that user id.
 */
package za.co.belnera.jaldavel.utils.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;

import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.R;

public class SendNotificationReplyDialog extends SendChatReplyDialog {

    private Long replyUserId;

    public static SendNotificationReplyDialog newInstance (byte[] replyMessage, Long conversationId, Long replyUserId){
        SendNotificationReplyDialog frag = new SendNotificationReplyDialog();
        Bundle args = new Bundle();
        args.putByteArray("replyMessage", replyMessage);
        args.putLong("conversationId", conversationId);
        args.putLong("replyUserId", replyUserId);
        args.putInt("title", R.string.sendingMessage);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate restores the title, reply bytes and conversation id first; only the user
        // id is read here.
        super.onCreate(savedInstanceState);
        replyUserId = getArguments().getLong("replyUserId");
    }

    @Override
    protected void sendReplyMessage() {
        ((CarouselActivity)getActivity()).sendReplyMessageFromNotification(replyUserId);
    }
}
