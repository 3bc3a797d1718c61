/*
 * Holds the date-header TextView of a chat row, so the adapter sets the label without repeating
 * the id lookup.
 */
package za.co.belnera.jaldavel.chatsview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import za.co.belnera.jaldavel.R;

public class ChatsDateViewHolder extends RecyclerView.ViewHolder {

    public TextView dateCategory;
    public ChatsDateViewHolder(View itemView) {
        super(itemView);
        dateCategory = (TextView) itemView.findViewById(R.id.dateCategory);
    }
}
