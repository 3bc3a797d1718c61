/*
 * Drives one Android MediaPlayer tied to a play button, a seek bar and a duration label found in a
 * given view, and reports each button tap to observers as a MediaManagerState holding the player
 * name and whether it was playing; the observers then call play(), pause() or stop(). initialise
 * must run first, because it creates the player and looks up the views. play() either prepares the
 * source asynchronously or resumes a prepared player, and the prepared listener starts playback,
 * sizes the seek bar and starts a 50 ms UI refresh loop on the handler. The isPlayerSetup,
 * isPlaying and paused flags are shared by every callback and decide whether the next play()
 * resumes or prepares again. cleanup() releases the player, and a later play() builds a fresh one.
 */
package za.co.belnera.jaldavel.mediaplayer;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Observable;

import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.JaldavelApplication;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.widgets.FontTextView;

public class JaldavelMediaPlayer extends Observable {
	private String playerName;
	private Activity context;
	private MediaPlayer player;
	private boolean isPlaying, isPlayerSetup, paused;
	private String dataSource;
	private int playerProgress, messageLength;
	private ImageView ivPlay;
	private Handler handler = new Handler();
	private FontTextView tvDuration;
	private SeekBar playProgress;
	private ProgressBar loadingProgress;
	private Runnable runnable;
	private JaldavelApplication jaldavelApp;
	private boolean carouselAutoPlayToggle = true;
	private View snackBarView;
	private boolean hasProgressBar;

	/**
	 * hasProgressBar has to be set before delegating, because initUiElements reads it to decide
	 * whether to look up the loading spinner.
	 */
	public void initialise(Activity context, View playerView, String playerName, boolean hasProgressBar) {
		this.hasProgressBar = hasProgressBar;
		initialise(context, playerView, playerName);
	}

	/**
	 * An existing MediaPlayer is kept, so calling this again for another view reuses the same
	 * player. The application object must be a JaldavelApplication or the cast throws.
	 */
	public void initialise(Activity context, View playerView, String playerName) {
		jaldavelApp = (JaldavelApplication) context.getApplication();

		if (player == null) {
			player = new MediaPlayer();
		}
		this.context = context;
		this.playerName = playerName;

		initUiElements(playerView);
	}

	private void initialiseSpeakerSensor(Activity context) {
	}

	/**
	 * Only records the source; nothing is loaded until play(). The label shows a placeholder until
	 * a duration is known.
	 */
	public void initialiseDataSource(String dataSource) {
		this.dataSource = dataSource;
		tvDuration.setText("- sec");
	}

	/**
	 * The flag is set to true, which is also its starting value. The view given is where
	 * countPlayPress attaches its snackbar; without a view no snackbar is shown.
	 */
	public void setCarouselAutoPlayToggle(View snackBarView) {
		this.carouselAutoPlayToggle = true;
		this.snackBarView = snackBarView;
	}

	/**
	 * Sets hasProgressBar, which only takes effect if it is set before initialise runs
	 * initUiElements.
	 */
	public void setProgressLoading(int loadingProgressId) {
		this.hasProgressBar = true;
	}

	private void initUiElements(View playerView) {
		playProgress = (SeekBar) playerView.findViewById(R.id.seekPlay);
		ivPlay = (ImageView) playerView.findViewById(R.id.play);
		tvDuration = (FontTextView) playerView.findViewById(R.id.duration);
		ivPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// observers decide whether to play or pause
				setChanged();
				// isPlaying is the state at the moment of the tap, so true tells the observer to
				// pause or stop, and false tells it to start.
				notifyObservers(new MediaManagerState(playerName, isPlaying));
			}
		});
		if (hasProgressBar) {
			loadingProgress = (ProgressBar) playerView.findViewById(R.id.playLoading);
		}
	}

	/**
	 * Serves both a first start and a resume. The error and completion listeners are attached
	 * again on each call, and the play count is only taken while the auto-play toggle is set.
	 */
	public void play() {
		try {
			if (isPlaying) {
				updatePlayerUI();
			}
			prepareAndPlay(dataSource);
			setOnError();
			setOnComplete();

			displayStopIcon();

			if (carouselAutoPlayToggle) {
				countPlayPress();
			}
		} catch (IOException e) {
			// Any IOException, including the one for a null source, ends here before
			// displayStopIcon runs, so the icon stays as it was.
			Toast.makeText(context, R.string.playerError, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void setOnComplete() {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// stop() clears the flags and the stored position, so the next play() prepares the
				// source again.
				stop();
				displayStartIcon();
				isPlaying = false;
				player.seekTo(0);
			}
		});
	}

	private void setOnError() {
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The extra codes for system and IO errors, and 0, fail silently; any other code
				// shows a toast.
				switch (extra) {
				case MediaPlayer.MEDIA_ERROR_SYSTEM:
				case MediaPlayer.MEDIA_ERROR_IO:
				case 0:
					// ignore these errors
					break;
				default:
					Toast.makeText(context, R.string.playerError,
							Toast.LENGTH_SHORT).show();
					break;
				}

				// Resetting and clearing isPlayerSetup makes the next play() prepare from the
				// start. Returning false lets MediaPlayer also call the completion listener, which
				// runs stop() and rewinds.
				player.reset();
				isPlayerSetup = false;
				displayStartIcon();
				return false;
			}
		});
	}

	/**
	 * When the player is not set up it is created if it was released, reset, given the source and
	 * prepared asynchronously, and playback then begins in onPrepared. Otherwise it resumes, and a
	 * paused player first seeks to the saved position; for example, a pause at 12300 ms leads to
	 * seekTo(12300) followed by start().
	 */
	private void prepareAndPlay(String dataSource) throws IOException {

		if (!isPlayerSetup) {
			if (player == null) {
				player = new MediaPlayer();
			}
			player.reset();
			setDataSource(dataSource);
			preparePlayer();
		} else {
			if (paused && !isPlaying && isPlayerSetup) {
				player.seekTo(playerProgress);
			}
			player.start();
			paused = false;
			isPlaying = true;
		}
	}

	private void displayStopIcon() {
		ivPlay.setImageResource(R.drawable.stop_personal_voice);
	}

	private void displayStartIcon() {
		ivPlay.setImageResource(R.drawable.play_msg);
	}

	private void preparePlayer() {
		if (hasProgressBar) {
			// The spinner replaces the button while preparing, and onPrepared swaps them back.
			ivPlay.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
		}
		// The stream type takes effect only when set before preparing.
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.prepareAsync();

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				isPlayerSetup = true;
				displayStopIcon();
				isPlaying = true;
				player.start();
				// Whole seconds, truncated: a 65800 ms message gives 65.
				messageLength = player.getDuration() / 1000;
				// The seek bar's maximum is in milliseconds, so the positions from
				// getCurrentPosition map onto it directly.
				initSeekBar(player.getDuration());
				updatePlayerUI();
				if (hasProgressBar) {
					ivPlay.setVisibility(View.VISIBLE);
					loadingProgress.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * Looks in the cache directory for a file named by
	 * Utility.getAudioProfileFilename(dataSource), and plays that file when it is a regular file;
	 * otherwise it plays dataSource itself.
	 */
	private void setDataSource(String dataSource) throws IOException {
		if (dataSource == null) {
			throw new IOException("url is null");
		}
		// prefer a cached copy of the audio when one exists
		File cachedFile = new File(context.getCacheDir(),
				Utility.getAudioProfileFilename(dataSource));
		if (!cachedFile.isFile()) {
			player.setDataSource(dataSource);
		} else {
			player.setDataSource(cachedFile.getAbsolutePath());
		}
	}

	private void updatePlayerUI() {
		// Reposts itself every 50 ms until stop() or cleanup() removes it from the handler. The
		// loop already running is removed first, so only one runs.
		handler.removeCallbacks(runnable);
		runnable = new Runnable() {

			@Override
			public void run() {
				if (player != null && isPlayerSetup) {
					try {
						int currentPosition = player.getCurrentPosition();
						playProgress.setProgress(currentPosition);
						// For example, a duration of 65800 ms at position 20100 gives 45700 / 1000
						// = 45 seconds left.
						int secondsLeft = (player.getDuration() - currentPosition) / 1000;

						tvDuration.setText(secondsLeft + " sec");
					} catch (IllegalStateException e) {
					}
				}
				// The loop reposts even when the player is not set up, for example while paused;
				// only the reads are skipped. A read that throws IllegalStateException is ignored,
				// and the loop carries on.
				handler.postDelayed(this, 50);
			}
		};

		// The first run goes to the UI thread, and later runs come from the handler's postDelayed.
		context.runOnUiThread(runnable);
	}

	public void stop() {
		try {
			// Stopping always rewinds the stored position and the bar, and shows the full length
			// again. A stopped player must be prepared again, so the next play() starts afresh.
			playerProgress = 0;
			playProgress.setProgress(0);
			// playerProgress has just been set to 0, so this rewinds a paused player to its start.
			if (paused && !isPlaying && isPlayerSetup) {
				player.seekTo(playerProgress);
			}
			tvDuration.setText(messageLength + " sec");
			handler.removeCallbacks(runnable);
			isPlayerSetup = false;
			isPlaying = false;
			player.stop();

		} catch (IllegalStateException e) {
		} catch (Exception e) {
		}

	}

	/**
	 * Does nothing until preparation has finished. The saved position is what prepareAndPlay seeks
	 * to on resume, and restarting the UI loop keeps the bar and label on the paused position.
	 */
	public void pause() {
		if (isPlayerSetup && player != null) {
			player.pause();
			playerProgress = player.getCurrentPosition();
			paused = true;
			isPlaying = false;

			updatePlayerUI();
			displayStartIcon();
		}
	}

	/**
	 * Only drags by the user seek the player, so the refresh loop's own setProgress calls do not
	 * cause seeks.
	 */
	private void initSeekBar(int duration) {
		playProgress.setMax(duration);

		playProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				if (player != null) {
					if (fromUser) {
						player.seekTo(progress);
					}
				}
			}

		});
	}

	/**
	 * Every play press is counted in the application. The snackbar appears only when the
	 * application allows it and a snackbar view was given; its action casts the context to
	 * CarouselActivity, and the 10000 ms duration replaces the indefinite length.
	 */
	private void countPlayPress() {
		jaldavelApp.countPlay();
		if (jaldavelApp.showAutoPlaySnackBar() && snackBarView != null) {
			Snackbar.make(snackBarView, R.string.toggleAutoPlay,
					Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.invokeAutoPlayText,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									((CarouselActivity) context)
											.loadSettingsFragment();
								}
							}).setDuration(10000).show();
			jaldavelApp.setAutoPlaySnackBar();
		}
	}

	/**
	 * Flags are cleared and the refresh loop removed before the player is released. The ivPlay
	 * check covers a cleanup that runs before initialise found the views.
	 */
	public void cleanup() {
		isPlayerSetup = false;
		isPlaying = false;
		handler.removeCallbacks(runnable);
		releasePlayer();
		if (ivPlay != null) {
			ivPlay.setImageResource(R.drawable.play_msg);
			playProgress.setProgress(0);
		}
		playerProgress = 0;
	}

	/**
	 * Stops only a player that is playing, then resets and releases it. Setting it to null makes
	 * prepareAndPlay create a new one.
	 */
	private void releasePlayer() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.reset();
			player.release();
			player = null;
		}
	}


	/**
	 * Whole seconds; this needs a player, so call it between initialise and cleanup.
	 */
	public int getDuration() {
		return player.getDuration() / 1000;
	}

	/**
	 * Set in onPrepared, so it is 0 until the first preparation completes.
	 */
	public int getMessageLength() {
		return messageLength;
	}
}
