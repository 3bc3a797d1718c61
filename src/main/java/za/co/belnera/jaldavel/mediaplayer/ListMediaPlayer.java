/*
 * Holds one MediaPlayer field and defines no methods.
 */
package za.co.belnera.jaldavel.mediaplayer;

import android.media.MediaPlayer;

public class ListMediaPlayer {
	private MediaPlayer mediaPlayer;
}
