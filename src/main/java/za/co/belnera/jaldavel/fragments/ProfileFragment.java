/*
 * Shows the logged-in user's profile: name, age, a place name looked up from coordinates, picture,
 * seeking gender and a player for their voice message. onCreateView binds the views, requests the
 * profile and sets up the player; the response fills the views and gives the player the voice
 * message URL. Two checkboxes choose the seeking gender, and each click sends the new value to the
 * server at once. The fragment observes the player and switches between play and pause on the
 * profile player's notifications. It releases the player when paused.
 */
package za.co.belnera.jaldavel.fragments;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.mediaplayer.MediaManagerState;
import za.co.belnera.jaldavel.mediaplayer.JaldavelMediaPlayer;
import za.co.belnera.jaldavel.network.VolleyErrorHelper;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.widgets.FontTextView;
import za.co.jaldavel.clientbeans.domain.location.Coordinates;
import za.co.jaldavel.clientbeans.domain.profile.GenderOption;
import za.co.jaldavel.clientbeans.domain.profile.Profile;
import za.co.jaldavel.clientbeans.domain.profile.ProfileCriteria;

public class ProfileFragment extends BaseFragment implements Observer {

    private NetworkImageView profilePic;
    private FontTextView profileName;
    private FontTextView profileLocation;
    private FontTextView profileAge;
    private ProgressBar profileProgress;
    private CheckBox guysCheckbox;
    private CheckBox girlsCheckbox;
    private RelativeLayout playLayout;
    private ImageView voiceEditButton;
    /**
     * Created in onCreate and reused across view re-creations; onCreateView attaches it to each
     * new view.
     */
    private JaldavelMediaPlayer player;

    /**
     * Built in the profile response from the server's message URL plus the '.3gp' suffix.
     */
    private String voiceMessageUrl;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the player here rather than in onCreateView keeps one instance for the
        // fragment's whole life.
        player = new JaldavelMediaPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_profile, container, false);
        // Views must be bound before setProfileData, whose response writes into them, and before
        // the player is given playLayout.
        initView(rootView);
        setProfileData();
        jaldavelApp.logScreen("profile");
        // The player is attached to playLayout here, but it has no data source until the profile
        // response calls initialiseDataSource.
        player.initialise(getActivity(), playLayout, MediaManagerState.PROFILE_PLAYER, true);
        // java.util.Observable ignores an observer that is already registered, so re-creating the
        // view does not add this fragment twice.
        player.addObserver(this);
        return rootView;
    }

    private void initView(ViewGroup view) {
        profilePic = (NetworkImageView) view.findViewById(R.id.profilePic);
        profileName = (FontTextView) view.findViewById(R.id.profileName);
        profileLocation = (FontTextView) view.findViewById(R.id.profileLocation);
        profileAge = (FontTextView) view.findViewById(R.id.profileAge);
        profileProgress = (ProgressBar) view.findViewById(R.id.profileProgress);
        guysCheckbox = (CheckBox) view.findViewById(R.id.radioGuys);
        girlsCheckbox = (CheckBox) view.findViewById(R.id.radioGirls);
        playLayout = (RelativeLayout) view.findViewById(R.id.playerLayout);
        voiceEditButton = (ImageView) view.findViewById(R.id.editVoice);

        voiceEditButton.setOnClickListener(new View.OnClickListener() {
            // Editing the voice message is handed to CarouselActivity, which swaps in the edit
            // screen.
            @Override
            public void onClick(View view) {
                ((CarouselActivity) getActivity()).loadProfileEditVoice();
            }
        });

        guysCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the other box keeps at most one ticked. The chosen gender is then sent
                // straight away, not on leaving the screen.
                girlsCheckbox.setChecked(false);
                updateSeekingGender(GenderOption.MALE);
            }
        });

        girlsCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guysCheckbox.setChecked(false);
                updateSeekingGender(GenderOption.FEMALE);
            }
        });
    }

    /**
     * Called from the checkbox clicks with the gender the clicked box stands for.
     */
    private void updateSeekingGender(GenderOption gender) {

        // Only the seeking gender is set; the distance is passed as null. A successful response
        // replaces the app's cached profile; a failure is shown.
        apiService.updateProfileCriteria(getActivity(), jaldavelApp.getLoggedInUserId(),
                                                    new ProfileCriteria(gender, null),
                                                    new Response.Listener<Profile>() {
                                                        @Override
                                                        public void onResponse(Profile response) {
                                                            jaldavelApp.updateFullProfile(response);
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // On failure the checkboxes keep their new state;
                                                            // only the error text is shown.
                                                            Toast.makeText(jaldavelApp, VolleyErrorHelper.getMessage(error), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
    }

    private void setProfileData() {
        // Nothing is filled in until this response arrives; until then the views show their layout
        // defaults.
        apiService.getUserProfile(getActivity(), jaldavelApp.getLoggedInUserId(), new Response.Listener<Profile>() {
            @Override
            public void onResponse(Profile response) {
                // The response can come back after the fragment has left its activity, when
                // getResources() and casts to the activity would fail, so the whole update is
                // skipped.
                if (getActivity() != null) {
                    profileName.setText(response.getFirstName());
                    // Age arrives as a byte and is turned into the labelled text by getAgeText.
                    profileAge.setText(getAgeText(response.getAge()));
                    setLocationText(response.getCoordinates());
                    // The query 'type=large' is appended to the image URL before loading, and the
                    // progress bar is passed along with the image view.
                    Utility.loadProfilePicture(getActivity(), response.getImageURL() + "?type=large", profilePic, profileProgress);
                    // Any seeking gender other than MALE, including null, ticks the girls box.
                    if (response.getProfileCriteria().getSeekingGender() == GenderOption.MALE) {
                        guysCheckbox.setChecked(true);
                        girlsCheckbox.setChecked(false);
                    } else {
                        girlsCheckbox.setChecked(true);
                        guysCheckbox.setChecked(false);
                    }

                    // The player gets the message URL with '.3gp' appended, and its source is set
                    // only here, once the profile is known.
                    voiceMessageUrl = response.getJaldavelMessageURL() + ".3gp";
                    player.initialiseDataSource(voiceMessageUrl);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load clears the app's submitted-token flag before the activity shows
                // its failure dialog with the error text.
                jaldavelApp.setSubmittedToken(false);
                if (getActivity() != null) {
                    ((CarouselActivity) getActivity()).showSubmitFacebookFailedDialog(VolleyErrorHelper.getMessage(error));
                }
            }
        });
    }

    private void setLocationText(Coordinates coordinates) {
        // Geocoder.getFromLocation does blocking I/O, so the lookup runs in an AsyncTask and the
        // text is set on the UI thread in onPostExecute.
        new LocationTask().execute(coordinates);
    }

    private String getLocationText(Coordinates coordinates) {
        // Falls back to the unknownLocation string when the coordinates are null, when the lookup
        // throws IOException, or when it returns anything other than exactly one address.
        String locationText = getResources().getString(R.string.unknownLocation);
        if (coordinates != null) {
            BigDecimal latitude = coordinates.getLatitude();
            BigDecimal longitude = coordinates.getLongitude();
            int maxResults = 1;
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            try {
                // The BigDecimal coordinates are converted to double for Geocoder, with a limit of
                // one result.
                List<Address> addresses = geocoder.getFromLocation(latitude.doubleValue(), longitude.doubleValue(), maxResults);
                if (addresses.size() == 1) {
                    // Locality and country name are joined by a space; for example, locality
                    // Durban and country South Africa give "Durban South Africa".
                    locationText =addresses.get(0).getLocality() + " " + addresses.get(0).getCountryName();
                }

            } catch (IOException e) {}

        }
        return locationText;
    }

    private String getGenderText(GenderOption gender) {
        // The label and the value are joined by a space. FEMALE gives the female text; anything
        // else, null included, gives the male text.
        String genderText = getResources().getString(R.string.genderText) + " ";
        if (GenderOption.FEMALE.equals(gender)) {
            genderText += getResources().getString(R.string.genderFemale);
        } else {
            genderText += getResources().getString(R.string.genderMale);
        }
        return genderText;
    }

    private String getAgeText(byte age) {
        // For example, an age of 27 yields the ageText string, a space, then "27".
        return getResources().getString(R.string.ageText) + " " + (int) age;
    }

    @Override
    public void update(Observable observable, Object o) {
        // Every notification is cast to MediaManagerState, so the player must always pass one as
        // its argument.
        MediaManagerState state = (MediaManagerState) o;
        // Only notifications naming the profile player are acted on. A playing state leads to
        // pause and any other state leads to play.
        if (MediaManagerState.PROFILE_PLAYER.equals(state.getName() )) {
            if (state.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is cleaned up whenever the fragment pauses; onCreateView is where it is set
        // up again.
        player.cleanup();
    }

    /**
     * Only the first coordinates passed to execute are looked up.
     */
    private class LocationTask extends AsyncTask<Coordinates, Void, String> {
        @Override
        protected String doInBackground(Coordinates... coordinates) {
            return getLocationText(coordinates[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            profileLocation.setText(result);
        }
    }
}
