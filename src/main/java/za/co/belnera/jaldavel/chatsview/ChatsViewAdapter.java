/*
 * RecyclerView adapter that reads its rows from a MessageListManager. getItemViewType maps each
 * row object to one of four layouts: own message, other user's message, date header or
 * new-messages title. onCreateViewHolder inflates the matching holder, and onBindViewHolder casts
 * the row back and fills it. Playback, seeking and durations are delegated to a
 * ChatsViewPlayerListener. The checkboxes record deletion choices in the manager's removal queue,
 * which getCheckedIds later reads.
 */
package za.co.belnera.jaldavel.chatsview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.utils.listeners.ChatsViewPlayerListener;

public class ChatsViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private MessageListManager messageListManager;
	private Context context;

	/**
	 * View type codes. getItemViewType returns one of these, or -1 for any other row object.
	 */
	private final int THIS_USER = 0;
	private final int OTHER_USER = 1;
	private final int SENT_CAT = 2;
	private final int NEW_MESSAGES = 3;
	private Long profileId;
	/**
	 * Read only in configureMessageHolder, so a change shows on a row when that row is next bound.
	 */
	private boolean showCheckBoxes = false;
	private ChatsViewPlayerListener playerListener;
	private int checkedMessages;

	public ChatsViewAdapter(Context context, Long profileId,
			MessageListManager messageListManager,
			ChatsViewPlayerListener playerListener) {
		this.context = context;
		this.messageListManager = messageListManager;
		this.profileId = profileId;
		this.playerListener = playerListener;
		this.checkedMessages = messageListManager.getCheckedCount();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		View view;
		RecyclerView.ViewHolder viewHolder;
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		switch (viewType) {
		case THIS_USER:

			view = inflater.inflate(R.layout.item_chat_message_this_user,
					parent, false);
			viewHolder = new ChatsViewHolder(view);

			break;
		case OTHER_USER:

			view = inflater.inflate(R.layout.item_chat_message_other_user,
					parent, false);
			viewHolder = new ChatsViewHolder(view);

			break;

		case SENT_CAT:
			view = inflater.inflate(R.layout.item_chat_message_date, parent,
					false);
			viewHolder = new ChatsDateViewHolder(view);

			break;

		case NEW_MESSAGES:
			view = inflater.inflate(R.layout.item_chat_message_new, parent,
					false);
			viewHolder = new ChatsNewMessagesViewHolder(view);

			break;

		// Covers the -1 type. Such rows get the own-message layout, but onBindViewHolder leaves
		// them unfilled.
		default:
			view = inflater.inflate(R.layout.item_chat_message_this_user,
					parent, false);
			viewHolder = new ChatsViewHolder(view);

			break;
		}

		return viewHolder;

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		ChatsViewMessage message;

		// Each case casts the row to the class that getItemViewType matched for it. The two
		// methods must stay in step, or a row would be cast to the wrong class and throw.
		switch (holder.getItemViewType()) {
		case THIS_USER:
			message = (ChatsViewMessage) messageListManager.get(position);
			ChatsViewHolder thisUserViewHolder = (ChatsViewHolder) holder;
			configureMessageHolder(thisUserViewHolder, message, position);

			break;

		case OTHER_USER:

			message = (ChatsViewMessage) messageListManager.get(position);
			ChatsViewHolder otherUserViewHolder = (ChatsViewHolder) holder;
			configureMessageHolder(otherUserViewHolder, message, position);
			break;
		case SENT_CAT:
			DateCategory dateCategory = (DateCategory) messageListManager
					.get(position);
			ChatsDateViewHolder dateViewHolder = (ChatsDateViewHolder) holder;
			configureDateCategoryHolder(dateViewHolder, dateCategory);

			break;
		case NEW_MESSAGES:
			NewMessagesTitle newMessagesTitle = (NewMessagesTitle) messageListManager
					.get(position);
			ChatsNewMessagesViewHolder newViewHolder = (ChatsNewMessagesViewHolder) holder;
			configureNewMessageHolder(newViewHolder, newMessagesTitle);
			break;

		default:
			break;
		}

	}

	/**
	 * Sets every view state explicitly on each bind, because a recycled holder keeps whatever the
	 * previous row left in it.
	 */
	private void configureMessageHolder(final ChatsViewHolder viewHolder,
			final ChatsViewMessage message, final int position) {

		viewHolder.timeSent.setText(message.getSentDate());

		// Playing rows show the pause icon. Otherwise the icon is grey for own or read messages
		// and pink for unread incoming ones. While a message is loading, the spinner replaces the
		// button, and INVISIBLE keeps the button's space in the layout.
		if (message.isPlaying()) {

			viewHolder.playButton.setVisibility(View.VISIBLE);
			viewHolder.playLoading.setVisibility(View.GONE);
			viewHolder.playButton.setImageResource(R.drawable.pause_grey);

		} else {

			if (message.getSenderId().equals(profileId)) {

				viewHolder.playButton.setImageResource(R.drawable.play_msg_grey);

			} else {
				if (message.isRead()) {

					viewHolder.playButton
							.setImageResource(R.drawable.play_msg_grey);
				} else {

					viewHolder.playButton
							.setImageResource(R.drawable.play_msg_pink);

				}
			}

			if (message.isLoadingMessage()) {
				viewHolder.playLoading.setVisibility(View.VISIBLE);
				viewHolder.playButton.setVisibility(View.INVISIBLE);

			} else {
				viewHolder.playButton.setVisibility(View.VISIBLE);

				viewHolder.playLoading.setVisibility(View.GONE);

			}

		}

		if (showCheckBoxes) {

			viewHolder.checkBox.setVisibility(View.VISIBLE);

		} else {
			viewHolder.checkBox.setVisibility(View.GONE);

		}

		// The old listener is detached first. Otherwise setChecked on a recycled holder would fire
		// the listener bound for the previous row, flipping that message and changing the removal
		// queue.
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		viewHolder.checkBox.setChecked(message.isChecked());
		viewHolder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean isChecked) {
						// Keeps the message's checked flag and the removal queue in step: checking
						// queues the message and unchecking removes it.
						message.setChecked(isChecked);
						if (!isChecked) {
							messageListManager.getRemovalQueue().remove(message);
						} else {
							messageListManager.getRemovalQueue().add(message);
						}

					}
				});

		viewHolder.playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (message.isPlaying()) {
					playerListener.onPauseClicked();

				} else {
					// Passes the position captured when this row was bound.
					playerListener.onPlayClicked(message.getId(), position);

				}
				// Rebinds the row so the icon reflects the state after the listener has acted.
				notifyItemChanged(position);
			}
		});

		// The seek bar uses whatever units messageLength and playerProgress hold; the adapter only
		// copies them.
		viewHolder.playSeekBar.setMax(message.getMessageLength());
		viewHolder.playSeekBar.setProgress(message.getPlayerProgress());
		viewHolder.playSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only user drags reach the player. The setProgress call above also fires
						// this callback with fromUser false, and that case is ignored.
						if (fromUser) {
							playerListener.onSeekBarChanged(progress);
						}

					}
				});

		setDurationText(viewHolder.duration, position);
	}

	private void setDurationText(TextView durationText, int position) {
		// A zero or negative duration from the listener is shown as "- secs".
		int duration = playerListener.getMessageDuration(position);
		if (duration > 0) {
			durationText.setText(duration + " secs");
		} else {
			durationText.setText("- secs");
		}

	}

	private void configureNewMessageHolder(
			ChatsNewMessagesViewHolder viewHolder,
			NewMessagesTitle newMessagesTitle) {

		viewHolder.newMessages.setText(newMessagesTitle.getName());

	}

	private void configureDateCategoryHolder(ChatsDateViewHolder viewHolder,
			DateCategory dateCategory) {

		viewHolder.dateCategory.setText(dateCategory.getName());

	}

	/**
	 * Rows pick this up only when rebound, so callers must notify the adapter for visible rows to
	 * change.
	 */
	public void showCheckboxes(boolean show) {
		showCheckBoxes = show;
	}

	@Override
	public int getItemCount() {
		return messageListManager.getCount();
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getItemViewType(int position) {

		if (messageListManager.get(position) instanceof ChatsViewMessage) {
		}

		// The order of the tests matters. NewMessagesTitle extends DateCategory, so it is tested
		// first, or titles would be drawn as date headers. A message's sender id is compared with
		// profileId to choose between own and other layouts.
		return messageListManager.get(position) instanceof ChatsViewMessage
				&& ((ChatsViewMessage) messageListManager.get(position))
						.getSenderId().equals(profileId) ? THIS_USER
				: messageListManager.get(position) instanceof ChatsViewMessage
						&& !((ChatsViewMessage) messageListManager
								.get(position)).getSenderId().equals(profileId) ? OTHER_USER
						: messageListManager.get(position) instanceof NewMessagesTitle ? NEW_MESSAGES
								: messageListManager.get(position) instanceof DateCategory ? SENT_CAT
										: -1;

	}

	/**
	 * Copies the id of each queued message in queue order. An empty queue gives an empty array.
	 */
	public long[] getCheckedIds() {

		int queueSize = messageListManager.getRemovalQueue().size();

		long[] conversationIds = new long[queueSize];

		for (int i = 0; i < queueSize; i++) {

			conversationIds[i] = messageListManager.getRemovalQueue().get(i)
					.getId();

		}

		return conversationIds;

	}

}
