/*
 * Carries a player name and its playing flag from a tapped play button to observers; the fields
 * cannot be changed after construction. The static strings are the player names that callers pass
 * in.
 */
package za.co.belnera.jaldavel.mediaplayer;

public class MediaManagerState {
	public static String CAROUSEL_PLAYER = "carouselPlayer";
	public static String POPUP_PLAYER = "popupPlayer";
	public static String PROFILE_PLAYER = "profilePlayer";
	public static String PROFILE_EDIT_PLAYER  = "profileEditPlayer";
	public static String CHAT_PROFILE_PLAYER = "chatProfilePlayer";

	private String name;
	private Boolean isPlaying;

	public MediaManagerState(String mediaChanged, Boolean isMediaPlaying) {
		name = mediaChanged;
		isPlaying = isMediaPlaying;
	}

	public String getName() {
		return name;
	}

	public Boolean isPlaying() {
		return isPlaying;
	}
}
