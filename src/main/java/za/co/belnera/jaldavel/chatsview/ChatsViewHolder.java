/*
 * Caches the views of one voice-message row: the play button, seek bar, sent-time and duration
 * labels, deletion checkbox and loading spinner. Each is looked up once by id, so ChatsViewAdapter
 * can rebind a recycled row cheaply. The same holder serves both the own-message and other-user
 * layouts, so both must define all six ids.
 */
package za.co.belnera.jaldavel.chatsview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import za.co.belnera.jaldavel.R;

/**
 * Provide a reference to the views for each data item.
 */
public class ChatsViewHolder extends
		RecyclerView.ViewHolder {

	public ImageView playButton;
	public SeekBar playSeekBar;
	public TextView timeSent;
	public TextView duration;
	public CheckBox checkBox;
    public ProgressBar playLoading;

	public ChatsViewHolder(View itemView) {
		super(itemView);
		playButton = (ImageView) itemView.findViewById(R.id.playButton);
		playSeekBar = (SeekBar) itemView.findViewById(R.id.seekPlay);
		timeSent = (TextView) itemView.findViewById(R.id.timeSent);
		duration = (TextView) itemView.findViewById(R.id.duration);
		checkBox = (CheckBox) itemView.findViewById(R.id.deleteCheckBox);
        playLoading = (ProgressBar) itemView.findViewById(R.id.playLoading);
	}
}
