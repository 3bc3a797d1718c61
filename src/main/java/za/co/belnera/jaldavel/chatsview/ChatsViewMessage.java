/*
 * Wraps a message for display by copying eight of its properties and adding per-row UI state: the
 * formatted sent time, deletion checkbox, playing and loading flags, and seek bar length and
 * progress. ChatMessageSorter creates these rows, and ChatsViewAdapter reads and updates them on
 * each bind and click.
 */
package za.co.belnera.jaldavel.chatsview;

import za.co.jaldavel.clientbeans.domain.message.Message;

public class ChatsViewMessage extends Message {

	/**
	 * Filled by ChatMessageSorter.getSentDate, either as HH:mm or as dd-MM.
	 */
	private String sentDate;
	private boolean checked;
	private boolean isPlaying;
	/**
	 * Used as the seek bar's maximum. playerProgress is its current position in the same units.
	 */
	private int messageLength;
	private int playerProgress;
    private boolean loadingMessage;

	public ChatsViewMessage(Message message) {
		setConversationId(message.getConversationId());
		setDateRead(message.getDateRead());
		setDateCreated(message.getDateCreated());
		setId(message.getId());
		setMediaType(message.getMediaType());
		setMediaURL(message.getMediaURL());
		setReceiverId(message.getReceiverId());
		setSenderId(message.getSenderId());

	}

	public void setSentDate(String sentDate) {
		this.sentDate = sentDate;

	}

	public String getSentDate() {
		return sentDate;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean playing) {
		isPlaying = playing;
	}

	public int getMessageLength() {
		return messageLength;
	}

	public void setMessageLength(int messageLength) {
		this.messageLength = messageLength;
	}

	public void setPlayerProgress(int playerProgress) {
		this.playerProgress = playerProgress;

	}

	public int getPlayerProgress() {
		return playerProgress;
	}

    public void setLoadingMessage(boolean loadingMessage){
        this.loadingMessage = loadingMessage;
    }

    public boolean isLoadingMessage(){
        return loadingMessage;
    }
}
