/*
 * Adds the view state of one chat row to a conversation profile: whether its message is playing or
 * loading, whether the row is checked or shown as replied, and the saved playback position and
 * message length. The members are plain get and set pairs with no logic. Every flag starts false
 * and both numbers start at 0, so a new row is shown as idle and unplayed.
 */
package za.co.belnera.jaldavel.models;

import za.co.jaldavel.clientbeans.domain.conversation.ConversationProfile;

public class JaldavelChatProfile extends ConversationProfile {

	private boolean isPlaying = false;
	private boolean isChecked;
	private int playerProgress;
	private int messageLength;
    private boolean loadingMessage = false;
    private boolean showAsReplied = false;

    public JaldavelChatProfile() {

	}

    public boolean isShowAsReplied() {
        return showAsReplied;
    }

    public void setShowAsReplied(boolean showAsReplied) {
        this.showAsReplied = showAsReplied;
    }

    public boolean isLoadingMessage() {
        return loadingMessage;
    }

    public void setLoadingMessage(boolean loadingMessage) {
        this.loadingMessage = loadingMessage;
    }

    public int getMessageLength() {
		return messageLength;
	}

	public void setMessageLength(int messageLength) {
		this.messageLength = messageLength;
	}

	public int getPlayerProgress() {
		return playerProgress;
	}

	public void setPlayerProgress(int playerProgress) {
		this.playerProgress = playerProgress;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}


}
