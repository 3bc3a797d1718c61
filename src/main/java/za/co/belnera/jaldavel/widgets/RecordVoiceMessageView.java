/*
 * An Android compound view that shows a finished voice recording, plays it back and decides
 * whether it is long enough to move on. The inflated layout contains a RecordingView, and its
 * reply callbacks land here. A finished message is saved through Utility and then played from the
 * file path for RecordingView.PROFILE_AUDIO_MESSAGE. While it plays, a Handler runnable reposts
 * itself every 50 ms to drive a seek bar and a seconds-left label, until stopPlaying removes it.
 * The clip length measured at prepare time is shared with the continue button, which forwards to
 * the OnRecordMessageListener only if that length reaches minDuration seconds.
 */
package za.co.belnera.jaldavel.widgets;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.actions.Actions;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.utils.listeners.OnRecordMessageListener;
import za.co.belnera.jaldavel.utils.listeners.OnReplyMessageListener;

public class RecordVoiceMessageView extends RelativeLayout implements View.OnClickListener, OnReplyMessageListener {
	/**
	 * Minimum clip length in whole seconds, compared with duration both when a clip is prepared
	 * and when continue is pressed.
	 */
	private int minDuration = 5;
	
	private ImageView ivPlay;
	private SeekBar playProgress;
	private TextView tvDuration;
	private OnRecordMessageListener recordListener;
	private RecordingView recordView;
	private MediaPlayer player;
	private LinearLayout completedRecordLayout;
	private RelativeLayout playLayout;
	private Handler mHandler = new Handler();
	private Runnable updateUiRunnable;
	/**
	 * Whole seconds of the last prepared clip, truncated, so 4900 ms gives 4 and fails a minimum
	 * of 5. It stays 0 until a clip is prepared, so pressing continue before any playback shows
	 * the too-short message.
	 */
	private int duration = 0;
	private Button btnContinue;
	/**
	 * This constructor leaves recordListener null, so setListener must be called before the
	 * continue or skip buttons are pressed.
	 */
	public RecordVoiceMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public RecordVoiceMessageView(Context context,
			OnRecordMessageListener recordListener,String userName){
		super(context);
		this.recordListener = recordListener;
		
		init();
	}
	public void setListener(OnRecordMessageListener recordListener){
		this.recordListener = recordListener;
	}
	
	/**
	 * The order matters: getUIRefs can only find views after inflation, and setListeners
	 * dereferences those references.
	 */
	private void init(){
		inflateLayout();
		getUIRefs();
		setListeners();	
		animateOnStart();

	}
	private void animateOnStart() {
		// Grows ivToAnim from zero to full size around its centre over 600 ms, and the overshoot
		// makes it bounce slightly past full size.
		ScaleAnimation scale = new ScaleAnimation(0, 1 , 0,1, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(600);
		scale.setInterpolator(new OvershootInterpolator());
		((ImageView)this.findViewById(R.id.ivToAnim)).startAnimation(scale);
	}

	private void initSeekBar(int duration){
		// The maximum is in milliseconds, the same unit as getCurrentPosition, so progress values
		// map directly to player positions.
		playProgress.setMax(duration);
	}
	
	private void keepUpdateUI() {
		// The first run is dispatched through runOnUiThread, which requires the view's context to
		// be an Activity.
		updateUiRunnable = new Runnable() {
	        @Override
	        public void run() {
	           if(player!=null){
	        	   try{
	        		   int currentPosition = player.getCurrentPosition();
		        	   playProgress.setProgress(currentPosition);
		        	   
		        	   // update duration 
		        	   int secondsLeft= (player.getDuration()-currentPosition )/1000 ;
		        	   tvDuration.setText(secondsLeft+" sec");
	        	   }catch(IllegalStateException e){
	        		   // player is not in a state to report its position; try again on the next tick
	        	   }
	        	   
	            }
	           // Reposts itself on every tick. stopPlaying() is where the chain is removed.
	           mHandler.postDelayed(this, 50);
	        }
		};
		((Activity) getContext()).runOnUiThread(updateUiRunnable);

	}
	
	private void startPlaying(){
		// A player left from the last clip, e.g. one too short to play, is released first.
		stopPlaying();
		player = new MediaPlayer();
		try{
			player.setDataSource(Utility.getFilePathForName(RecordingView.PROFILE_AUDIO_MESSAGE));
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {	
						duration = player.getDuration()/1000;
						// A too-short clip brings back the recording screen and is never started.
						if(duration< minDuration){
							//show error 
							((ImageView)RecordVoiceMessageView.this.findViewById(R.id.logo)).setVisibility(View.VISIBLE);
							((ImageView)RecordVoiceMessageView.this.findViewById(R.id.ivToAnim)).setVisibility(View.VISIBLE);
							displayPlayer(false);
							displayRecordCompleted(false);
							Toast.makeText(RecordVoiceMessageView.this.getContext(), shortMessageText() ,Toast.LENGTH_LONG).show();
						}else{
							((ImageView)RecordVoiceMessageView.this.findViewById(R.id.ivToAnim)).setVisibility(View.GONE);
							((ImageView)RecordVoiceMessageView.this.findViewById(R.id.logo)).setVisibility(View.GONE);
							displayPlayer(true);
							displayRecordCompleted(true);
							//show play view
							ivPlay.setImageResource(R.drawable.stop_personal_voice);
							player.start();
							// The seek bar range is set only after start, from the player's length
							// in milliseconds.
							initSeekBar(player.getDuration());
							keepUpdateUI();
						}
				}
			});
			// prepare is synchronous; a missing or unreadable file throws IOException, which is
			// caught below.
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Stops the ticker, then releases the player and restores the play icon; the
					// bar is rewound so the next play starts from zero visually.
					mHandler.removeCallbacks(updateUiRunnable);
					updateUiRunnable = null;
					stopPlaying();
					playProgress.setProgress(0);
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
					Toast.makeText(RecordVoiceMessageView.this.getContext(),
							R.string.playerError,
							Toast.LENGTH_SHORT).show();
					
					// Returning false makes MediaPlayer go on to call the OnCompletionListener, so
					// cleanup happens there.
					return false;
				}
			});

		} catch (IllegalArgumentException e) {
			// Failures are only logged; the visible layouts keep their previous state.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	private String shortMessageText()
	{
	  String message = getResources().getString(R.string.error_message_short);
	  
	  // Fills the {minDuration} placeholder in the resource text with the current minimum, e.g. 8
	  // gives "8".
	  return message.replace("{minDuration}",String.valueOf(minDuration));
	}
	
	
	/**
	 * Releasing the player means the next play always starts from the beginning. With no player,
	 * only the ticker removal and icon reset take effect.
	 */
	private void stopPlaying() {
		mHandler.removeCallbacks(updateUiRunnable);
		if(player!=null){
			player.stop();
			player.release();
			player = null;
		}
		ivPlay.setImageResource(R.drawable.play_msg);
	}
	private void setListeners() {
		ivPlay.setOnClickListener(this);
		recordView.setReplyListener(this);
		btnContinue.setOnClickListener(this);
		findViewById(R.id.skipVoiceRecordingButton).setOnClickListener(this);
		playProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
			  // When the thumb is released during playback, playback jumps to that millisecond. An
			  // existing player that is not playing is left alone. With no player, playback starts
			  // again from the start.
			  if(player!=null)
			  {
			    if(player.isPlaying())
			    {
				  player.seekTo(playProgress.getProgress());
				  player.start();
			    }  
			  }
			  
			  else
			  {
				startPlaying(); 
			  }
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});		
	}

	private void getUIRefs() {
		ivPlay = (ImageView) this.findViewById(R.id.play);
		recordView  = (RecordingView) this.findViewById(R.id.recordingView);
		playProgress = (SeekBar) this.findViewById(R.id.seekPlay);
		tvDuration = (TextView) this.findViewById(R.id.duration);
		completedRecordLayout = (LinearLayout) this.findViewById(R.id.recordCompleteLayout);
		playLayout  = (RelativeLayout) this.findViewById(R.id.playLayout);
		btnContinue = (Button) this.findViewById(R.id.btnContinue);
	}

	private void inflateLayout() {
		LayoutInflater li;
		li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.view_record_voice_message, this);	
	}

	private void displayRecordCompleted(boolean isCompleted) {
		if(isCompleted)
			completedRecordLayout.setVisibility(View.VISIBLE);
		else 
			completedRecordLayout.setVisibility(View.GONE);
	}
	
	private void displayPlayer(boolean isDisplay){
		// INVISIBLE keeps the player row's space in the layout, unlike the completed layout, which
		// uses GONE.
		if(isDisplay)
			playLayout.setVisibility(View.VISIBLE);
		else 
			playLayout.setVisibility(View.INVISIBLE);

	}
	
	private void saveVoiceMessageOnDisk(byte[] message){
		Utility.saveUserMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			// The play button toggles. Stopping releases the player, so pressing play again
			// reloads the file and replays it from the start.
			case R.id.play:
			
			  if(player!=null){
				if(player.isPlaying())
				{ 
				  stopPlaying();
				}  
				else 
				{
				  startPlaying();	
				}
			   }else{
				startPlaying();
			   }
			  break;
			  
			  case R.id.btnContinue:
				// Playback is stopped before deciding, and the decision uses the length measured
				// at the last prepare.
				stopAndCheckPlayer();
				if(duration >= minDuration)	
				 recordListener.onRecordMessageClick(Actions.Action.FORWARD);
				else Toast.makeText(getContext(), shortMessageText() ,Toast.LENGTH_LONG).show();
				break;
				
			  case R.id.skipVoiceRecordingButton:
				recordListener.onRecordMessageClick(Actions.Action.SHOW_CAROUSEL);
				break;
				
			  default: break;
		}
		
		
	}
	
	private void stopAndCheckPlayer(){
		// Acts only while audio is actually playing; a prepared but idle player is kept.
		if(player!=null && player.isPlaying())
			stopPlaying();
	}
	
	/**
	 * Lets the host silence playback, e.g. when leaving the screen.
	 */
	public void stopAllSounds(){
		stopAndCheckPlayer();
	}

	@Override
	public void onReplyMessage(byte[] messageReply) {
		// The bytes must reach disk first, because startPlaying reads the clip back from the file.
		saveVoiceMessageOnDisk(messageReply);
		this.startPlaying();
		
	}
	@Override
	public void onCancelMessage() {
		((ImageView)this.findViewById(R.id.logo)).setVisibility(View.VISIBLE);
		((ImageView)this.findViewById(R.id.ivToAnim)).setVisibility(View.VISIBLE);
		displayPlayer(false);
		displayRecordCompleted(false);
		
	}
	@Override
	public void onRecording(boolean showProfileRecorder) {
		((ImageView)this.findViewById(R.id.logo)).setVisibility(View.VISIBLE);
		((ImageView)this.findViewById(R.id.ivToAnim)).setVisibility(View.VISIBLE);
		this.stopAndCheckPlayer();
		displayPlayer(false);
		displayRecordCompleted(false);
	}
	/**
	 * A new minimum applies from the next prepare, continue press and too-short message.
	 */
	public void setMinDuration(int minDuration) {
		this.minDuration = minDuration;
	}

}
