/*
 * Shows and edits two settings: chat notifications, which are kept in the server profile, and
 * autoplay, which is kept by the app. onCreateView binds the two switch images and requests the
 * profile. When the profile arrives, the notification switch is set from the profile's settings
 * and both switches get their click handlers. An autoplay click is saved to the app at once, while
 * a notification click only marks the profile as changed. onPause then sends the settings with the
 * profile's distance unit and caches the profile the server returns.
 */
package za.co.belnera.jaldavel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.network.VolleyErrorHelper;
import za.co.belnera.jaldavel.widgets.BoldFontTextView;
import za.co.jaldavel.clientbeans.domain.location.Distance;
import za.co.jaldavel.clientbeans.domain.profile.DistanceUnit;
import za.co.jaldavel.clientbeans.domain.profile.Profile;
import za.co.jaldavel.clientbeans.domain.profile.ProfileCriteria;
import za.co.jaldavel.clientbeans.domain.profile.ProfileSettings;

public class SettingsFragment extends BaseFragment {

    private BoldFontTextView distanceText;
    private SeekBar seekDistance;
    private ImageView chatNotification;
    private ImageView autoPlaySwitch;
    /**
     * Local copy of the notification setting. Clicks flip it, and onPause sends it.
     */
    private boolean chatNotificationOn;
    /**
     * Taken from the loaded profile and sent back unchanged in onPause.
     */
    private DistanceUnit currentDistanceUnit;
    /**
     * Set to true only by a notification click; onPause sends the settings only while it is true.
     */
    private boolean updateProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);
        initView(rootView);
        getProfileDataApi();
        // Clearing this after starting the request is harmless: the response comes later, and no
        // click handler exists until it arrives.
        updateProfile = false;
        jaldavelApp.logScreen("settings");
        return rootView;
    }

    private void setProfileData(Profile profileData) {
        // Set before the click listeners below exist, so any notification change sent in onPause
        // carries the profile's unit.
        currentDistanceUnit = profileData.getProfileSettings().getDistanceUnit();
        // For both switches, the 'hidden' drawable marks on and 'not_hidden' marks off.
        if (profileData.getProfileSettings().isNotificationsEnabled()) {
            chatNotificationOn = true;
            chatNotification.setImageResource(R.drawable.hidden);
        } else {
            chatNotificationOn = false;
            chatNotification.setImageResource(R.drawable.not_hidden);
        }

        chatNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any click counts as a change, so toggling twice still makes onPause send the
                // current value.
                updateProfile = true;
                if (chatNotificationOn) {
                    chatNotificationOn = false;
                    chatNotification.setImageResource(R.drawable.not_hidden);
                } else {
                    chatNotificationOn = true;
                    chatNotification.setImageResource(R.drawable.hidden);
                }
            }
        });

        // Autoplay comes from the app's own state, not from the profile.
        if (jaldavelApp.isAutoPlay()) {
            autoPlaySwitch.setImageResource(R.drawable.hidden);
        } else {
            autoPlaySwitch.setImageResource(R.drawable.not_hidden);
        }

        autoPlaySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click reads the app's current value rather than a field, so the image and
                // the stored value stay in step.
                if (jaldavelApp.isAutoPlay()) {
                    autoPlaySwitch.setImageResource(R.drawable.not_hidden);
                    jaldavelApp.setToAutoplay(false);
                } else {
                    autoPlaySwitch.setImageResource(R.drawable.hidden);
                    jaldavelApp.setToAutoplay(true);
                }
            }
        });
    }

    private void getProfileDataApi() {
        apiService.getUserProfile(getActivity(),
                                            jaldavelApp.getLoggedInUserId(),
                                            new Response.Listener<Profile>() {
                                                @Override
                                                public void onResponse(Profile response) {
                                                    setProfileData(response);
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // If loading fails, setProfileData never runs, so
                                                    // the switches get no click handlers and nothing can
                                                    // be changed or sent.
                                                    Toast.makeText(jaldavelApp, VolleyErrorHelper.getMessage(error), Toast.LENGTH_SHORT).show();
                                                }
                                            });
    }

    private void initView(View vg) {
        chatNotification = (ImageView) vg.findViewById(R.id.switchNotification);
        autoPlaySwitch = (ImageView) vg.findViewById(R.id.switchAutoplay);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a notification change triggers the request, because autoplay clicks were already
        // saved locally.
        if (updateProfile) {

            // The seeking gender and the distance are null here, so the server keeps the stored
            // ones.
            ProfileCriteria profileCriteria = new ProfileCriteria(null, null);

            apiService.updateProfileSettings(getActivity(),
                                                    jaldavelApp.getLoggedInUserId(),
                                                    profileCriteria,
                                                    new ProfileSettings(getDistanceUnit(), chatNotificationOn),
                                                    new Response.Listener<Profile>() {
                                                        @Override
                                                        public void onResponse(Profile response) {
                                                            // The profile the server returns replaces the app's
                                                            // cached copy.
                                                            jaldavelApp.updateFullProfile(response);

                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            Toast.makeText(jaldavelApp, VolleyErrorHelper.getMessage(error), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
        }
    }

    /**
     * Returns SHORT for every progress value.
     */
    private Distance getSeekDistanceText(int progressValue) {
        return Distance.SHORT;
    }

    private DistanceUnit getDistanceUnit() {
        // Null until the profile has loaded; onPause only reads it after a click, which needs the
        // profile.
        return currentDistanceUnit;
    }
}
