/*
 * Uses the countdown send dialog to close a set of conversations. The ids travel in the arguments
 * as a long array and the title is forced to the deleting-chats text. When the countdown finishes,
 * each id is wrapped and the list is handed to the chats fragment's closeChats. Cancelling stops
 * the countdown and calls cancelledDeletes on that fragment.
 */
package za.co.belnera.jaldavel.utils.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.fragments.ChatsFragment;
import za.co.belnera.jaldavel.models.response.ConversationIds;

public class DeleteChatsDialog extends SendReplyMessageDialog {

    private long[] conversationIdsArray;
    public static DeleteChatsDialog newInstance(long[] conversationIds) {
        DeleteChatsDialog
                frag = new DeleteChatsDialog();
        Bundle args = new Bundle();
        args.putLongArray("conversationIds", conversationIds);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationIdsArray = getArguments().getLongArray("conversationIds");
        // Must follow super.onCreate, which sets titleResId from a "title" argument that this
        // factory never stores (giving 0). The title is applied later in onCreateView, so this
        // value is the one shown.
        titleResId = R.string.deletingChats;
    }

    @Override
    protected void sendReplyMessage() {
        List<ConversationIds> conversationIds = new ArrayList<>();
        // Wraps ids in array order; an empty array yields an empty list, which is still passed on.
        for (int i = 0; i < conversationIdsArray.length;i++){
            conversationIds.add(new ConversationIds(conversationIdsArray[i]));
        }

        ((ChatsFragment)getActivity().getSupportFragmentManager().findFragmentByTag("ChatsFragment")).closeChats(conversationIds);
    }

    @Override
    protected void cancelled(){
        super.cancelled();
        ((ChatsFragment)getActivity().getSupportFragmentManager().findFragmentByTag("ChatsFragment")).cancelledDeletes();
    }
}
