/*
 * Holds the new-messages title TextView of a chat row, so the adapter sets its text without
 * repeating the lookup.
 */
package za.co.belnera.jaldavel.chatsview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import za.co.belnera.jaldavel.R;

public class ChatsNewMessagesViewHolder extends RecyclerView.ViewHolder{
    public TextView newMessages;
    public ChatsNewMessagesViewHolder(View itemView) {
        super(itemView);
        newMessages = (TextView) itemView.findViewById(R.id.newMessages);
    }
}
