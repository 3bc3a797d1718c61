/*
 * Shows one profile in a chat context: first name, age, distance from the device's stored
 * location, a picture sized to the screen, and a player for the profile's voice message. create()
 * packs the profile into the arguments, onCreate reads it back and makes a new player, and
 * onCreateView looks up the views before filling them, so initUiElements must run before
 * populateUiElements. The fragment registers itself as an observer of the player, and update()
 * toggles play and pause when a notification carries this screen's player name. onPause cleans the
 * player up.
 */
package za.co.belnera.jaldavel.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.Observable;
import java.util.Observer;

import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.mediaplayer.MediaManagerState;
import za.co.belnera.jaldavel.mediaplayer.JaldavelMediaPlayer;
import za.co.belnera.jaldavel.models.JaldavelProfile;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.widgets.BoldFontTextView;
import za.co.belnera.jaldavel.widgets.FontTextView;
import za.co.belnera.jaldavel.widgets.RecordingView;
import za.co.jaldavel.clientbeans.domain.location.Coordinates;

public class ChatProfileFragment extends BaseFragment implements Observer {

	private NetworkImageView ivPicture;
	
	private FontTextView tvAge;
	
	private BoldFontTextView tvName;
	
	private FontTextView tvMiles;
	
	private SeekBar playProgress;
	
	private ImageView ivPlay;
	
	private FontTextView tvDuration;

	protected RelativeLayout recordingLayout;
	
	protected RelativeLayout playerLayout;
	
	private RecordingView recordingView;
	
	private ProgressBar progressImgDownload;

	protected JaldavelMediaPlayer player;

	private JaldavelProfile profile;

	/**
	 * The key "carouselProfile" must match the one read in onCreate, or the profile comes back
	 * null and populateUiElements fails on its first call.
	 */
	public static ChatProfileFragment create(JaldavelProfile profile){
		ChatProfileFragment fragment = new ChatProfileFragment();
		Bundle args = new Bundle();
		args.putParcelable("carouselProfile", profile);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		profile = getArguments().getParcelable("carouselProfile");
        player = new JaldavelMediaPlayer();

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_chat_profile, container, false);

		initUiElements(rootView);
		populateUiElements();

        jaldavelApp.logScreen("chat_profile");

		return rootView;
	}

	private void populateUiElements() {
		tvName.setText(profile.getFirstName());
		// The cast truncates a fractional age, so 29.8 is shown as "Age: 29".
		tvAge.setText("Age: " + (int) profile.getAge());

		// When the profile has no usable coordinates, tvMiles keeps whatever text the layout gives
		// it.
		if (hasCoordinatesSet()) {
			// One decimal in kilometres, e.g. a distance of 12.345 gives "12.3 km"; String.format
			// uses the default locale, so some devices show a comma instead of the point.
			tvMiles.setText(String.format("%.1f km", profile.getDistanceFrom(new
                    Coordinates(jaldavelApp.getLocation("latitude"), jaldavelApp.getLocation("longitude")))));
		}

		// The screen size is appended as query parameters, e.g. a 1080 by 1920 device requests
		// "<imageURL>?width=1080&height=1920".
		Utility.loadProfilePicture(getActivity(), profile.getImageURL() + "?width=" + Utility
                .getDeviceWidth(getContext()) + "&height=" + Utility.getDeviceHeight(getContext()),
                ivPicture, progressImgDownload);

        // The player is set up on playerLayout first, then this fragment subscribes so that
        // update() sees its notifications, and only then is the message URL handed over as the
        // data source.
        player.initialise(getActivity(), playerLayout, MediaManagerState.CHAT_PROFILE_PLAYER, true);
        player.addObserver(this);
        player.initialiseDataSource(profile.getJaldavelMessageURL());
	}

	/**
	 * compareTo is used because BigDecimal.equals also compares scale, so 0.0 would not equal
	 * ZERO. A profile without coordinates counts as unset.
	 */
	private boolean hasCoordinatesSet(){
		// Either axis being non-zero is enough, so (0, 18.4) counts as set and only exactly (0, 0)
		// does not.
		return profile.getCoordinates() != null && (profile.getCoordinates().getLatitude().compareTo(BigDecimal.ZERO) != 0 || profile
                .getCoordinates().getLongitude().compareTo(BigDecimal.ZERO) != 0);
	}

	private void initUiElements(ViewGroup rootView) {

        tvAge = (FontTextView) rootView.findViewById(R.id.age);
	    tvName = (BoldFontTextView) rootView.findViewById(R.id.name);
	    tvMiles = (FontTextView) rootView.findViewById(R.id.miles);
        ivPicture = (NetworkImageView) rootView.findViewById(R.id.profilePicture);
        progressImgDownload = (ProgressBar) rootView.findViewById(R.id.progressImgDownload);
		playerLayout = (RelativeLayout) rootView.findViewById(R.id.playLayout);
		recordingLayout = (RelativeLayout) rootView.findViewById(R.id.recordingLayout);
		recordingView = (RecordingView) rootView.findViewById(R.id.recordingView);
		playProgress = (SeekBar) rootView.findViewById(R.id.seekPlay);
		ivPlay = (ImageView) rootView.findViewById(R.id.play);
		tvDuration = (FontTextView) rootView.findViewById(R.id.duration);
	}


	@Override
	public void onPause() {
		super.onPause();
		// Releasing the player here stops playback whenever the fragment leaves the foreground.
		player.cleanup();
	}


	@Override
	public void update(Observable o, Object arg) {
		// The argument is cast without a check, so every observed notification must carry a
		// MediaManagerState; states with any other name are ignored, and a playing state leads to
		// pause while any other leads to play.
		MediaManagerState state = (MediaManagerState) arg;
		if (MediaManagerState.CHAT_PROFILE_PLAYER.equals(state.getName())) {
			if (state.isPlaying()) {
				player.pause();
			} else {
				player.play();
			}
		}
	}
}
