/*
 * Runs the launch flow. onCreate starts the upgrade check, and the server's answer, or on a
 * network error the stored decision, either shows a blocking dialog or calls applicationChoice.
 * applicationChoice picks the next step from state held in JaldavelApplication. Each step saves
 * its result there and, on success, calls applicationChoice again: the Facebook token submission,
 * the birthday and coordinate updates through ProfileListener, and the optional upgrade's Later
 * button. Permission answers are routed by request code, to the recorder fragment or back into
 * saveCurrentLocation.
 */
package za.co.belnera.jaldavel;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import za.co.belnera.jaldavel.fragments.FacebookLoginFragment;
import za.co.belnera.jaldavel.fragments.VoiceRecorderFragment;
import za.co.belnera.jaldavel.models.response.BaseResponse;
import za.co.belnera.jaldavel.network.ApiService;
import za.co.belnera.jaldavel.network.VolleyErrorHelper;
import za.co.belnera.jaldavel.utils.DatePickerFragment;
import za.co.belnera.jaldavel.utils.dialogs.PermissionsExplanationDialog;
import za.co.belnera.jaldavel.utils.dialogs.SimpleErrorAlertDialog;
import za.co.belnera.jaldavel.utils.dialogs.SubmitTokenFailedDialog;
import za.co.jaldavel.clientbeans.domain.location.Coordinates;
import za.co.jaldavel.clientbeans.domain.profile.Profile;
import za.co.jaldavel.clientbeans.domain.versioning.VersioningResponse;

/**
 * The launcher. It checks for a forced upgrade, then takes the user through the onboarding steps
 * still missing (Facebook login, date of birth, location, profile voice message) and hands a
 * complete profile to the carousel.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The request codes let onRequestPermissionsResult tell the microphone and location requests
     * apart, and they are also passed to PermissionsExplanationDialog.
     */
    public static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1002;
    public static final int PERMISSIONS_REQUEST_LOCATION = 1003;

    private JaldavelApplication jaldavelApp;
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        jaldavelApp = (JaldavelApplication) getApplicationContext();
        apiService = new ApiService();
        // Runs on every onCreate, so a recreated activity checks again.
        checkForceUpgrade();
    }

    /**
     * Without an answer from the server the stored decision stands; nothing stored means forced.
     */
    private void checkForceUpgrade() {
        apiService.checkForceUpgradeVersion(this, getVersionName(), new Response.Listener<VersioningResponse>() {
            @Override
            public void onResponse(VersioningResponse response) {
                // The flag and message are stored before branching, so a later launch that gets a
                // network error can fall back to them.
                jaldavelApp.setForceUpgrade(response.isForceUpgrade(), response.getMessage());
                if (response.isForceUpgrade()) {
                    showForceUpgrade();
                } else if (response.isUpgradeAvailable() && jaldavelApp.hasUpgradeCheckExpired()) {
                    showOptionalUpgrade(response.getMessage());
                } else {
                    applicationChoice();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (jaldavelApp.forceUpgrade()) {
                    showForceUpgrade();
                } else {
                    applicationChoice();
                }
            }
        });
    }

    private String getVersionName() {
        try {
            // Reading the app's own package; if the lookup fails, null is returned and passed to
            // the version check.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void showForceUpgrade() {
        // Uses the stored message, so the error path shows the text from the last successful
        // check, or the default string when none was stored.
        upgradeDialog(jaldavelApp.getForceUpgradeMessage(), R.string.upgradeRequired).show();
    }

    private void showOptionalUpgrade(String message) {
        // Only the optional dialog gets a Later button. The forced one is also not cancelable, so
        // Update is its only way out.
        upgradeDialog(message, R.string.upgradeAvailable)
                .setNegativeButton(R.string.upgradeLater, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The postponement is stored before the flow continues, for
                        // hasUpgradeCheckExpired to be read on later launches.
                        jaldavelApp.setUpgradeExpiryDate();
                        applicationChoice();
                    }
                })
                .show();
    }

    /**
     * The upgrade dialog, whose Update button hands over to the store and closes the app.
     */
    private AlertDialog.Builder upgradeDialog(String message, int defaultMessage) {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.upgradeTitle)
                .setMessage(message != null ? message : getString(defaultMessage))
                .setCancelable(false)
                .setPositiveButton(R.string.upgradeNow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStore();
                        // The store opens as a separate activity and this one finishes, ending the
                        // launch flow.
                        finishApp();
                    }
                });
    }

    private void openStore() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    /**
     * Shows the first onboarding step still missing, or the carousel once the profile is complete.
     * The voice message is a step only until the user has recorded or skipped it.
     */
    public void applicationChoice() {
        // Either missing piece sends the user back to login, so a token saved locally without a
        // profile from the server still repeats this step.
        if (!jaldavelApp.hasFacebookToken() || !jaldavelApp.hasApiProfile()) {
            showFragment(new FacebookLoginFragment(), "FacebookLoginFragment");
        } else if (!jaldavelApp.isDateOfBirthSet()) {
            // applicationChoice can run again while the picker is open, and the tag check keeps a
            // second picker from being shown.
            if (getSupportFragmentManager().findFragmentByTag("DatePickerFragment") == null) {
                new DatePickerFragment().show(getSupportFragmentManager(), "DatePickerFragment");
            }
        } else if (!jaldavelApp.hasLocationSaved()) {
            // May only ask for permission and return. The grant comes back through
            // onRequestPermissionsResult, which calls saveCurrentLocation again.
            saveCurrentLocation();
        } else if (!jaldavelApp.hasVoiceMessageRecorded() && !jaldavelApp.hasSeenVoiceRecordPrompt()) {
            showFragment(new VoiceRecorderFragment(), "VoiceRecorderFragment");
        } else if (jaldavelApp.showChatFromNotification()) {
            // Popups are enabled before the carousel starts, and finish removes this activity, so
            // Back from the carousel does not return here.
            jaldavelApp.setShowPopups(true);
            startActivity(new Intent(this, CarouselActivity.class));
            finish();
        } else {
            // Only the coordinates can still be missing on the server's profile: send them again.
            saveCurrentLocation();
        }
    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag check stops applicationChoice, when it runs again, from replacing a step that is
        // already shown; a different tag replaces whatever step is in main_container.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            fragmentManager.beginTransaction().replace(R.id.main_container, fragment, tag).commit();
        }
    }

    public void saveFacebookToken(String token, String userId, Set<String> declinedPermissions) {
        // The token is stored locally before the request, whatever its outcome; setSubmittedToken
        // then records whether the server accepted it.
        jaldavelApp.saveFacebookToken(token, userId, declinedPermissions);
        apiService.submitFacebookToken(this, token, userId, new Response.Listener<Profile>() {
            @Override
            public void onResponse(Profile response) {
                jaldavelApp.setSubmittedToken(true);
                // The profile is stored first, so submitDeviceToken and applicationChoice read
                // application state that already holds it.
                jaldavelApp.updateFullProfile(response);
                submitDeviceToken();
                applicationChoice();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                jaldavelApp.setSubmittedToken(false);
                DialogFragment dialog = SubmitTokenFailedDialog.newInstance(R.string.errorTitle, VolleyErrorHelper.getMessage(error), 2);
                dialog.show(getSupportFragmentManager(), "errorDialog");
            }
        });
    }

    /**
     * Sends a push token that arrived before the user id was known.
     */
    private void submitDeviceToken() {
        String token = jaldavelApp.getDeviceToken();
        // Sent only when a token exists and is not yet marked as sent. A failure clears the flag,
        // so the next call tries again.
        if (token != null && !jaldavelApp.getDeviceTokenSent()) {
            apiService.submitDeviceToken(this, jaldavelApp.getLoggedInUserId(), token, new Response.Listener<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse response) {
                    jaldavelApp.setDeviceTokenSent(true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    jaldavelApp.setDeviceTokenSent(false);
                }
            });
        }
    }

    public void setBirthdate(Date birthdate) {
        jaldavelApp.setDateOfBirth(birthdate);
        // The date is stored locally before the request. On success ProfileListener continues the
        // flow; on failure ErrorListener shows a dialog and the flow stops there.
        apiService.updateBirthday(this, jaldavelApp.getLoggedInUserId(), birthdate, new ProfileListener(), new ErrorListener());
    }

    public void finishApp() {
        finish();
    }

    private void saveCurrentLocation() {
        // Without the permission, the method only requests it. The result arrives in
        // onRequestPermissionsResult under PERMISSIONS_REQUEST_LOCATION.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location lastKnown = null;
        // Only enabled providers are asked, and the freshest fix wins: a GPS fix with time 1000
        // and a network fix with time 5000 give the network fix.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                lastKnown = location;
            }
        }
        if (lastKnown != null) {
            sendLocation(lastKnown);
        } else {
            // With no cached fix, one update is requested using default Criteria. The null looper
            // delivers it on the calling thread's looper, and only onLocationChanged acts on it.
            locationManager.requestSingleUpdate(new Criteria(), new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    sendLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, null);
        }
    }

    private void sendLocation(Location location) {
        // saveLocation takes the longitude first; Coordinates takes the latitude first.
        jaldavelApp.saveLocation(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
        // BigDecimal.valueOf goes through Double.toString, so a latitude such as -33.92 stays
        // -33.92 instead of its full binary expansion.
        Coordinates coordinates = new Coordinates(BigDecimal.valueOf(location.getLatitude()), BigDecimal.valueOf(location.getLongitude()));
        apiService.updateCoordinates(this, jaldavelApp.getLoggedInUserId(), coordinates, new ProfileListener(), new ErrorListener());
    }

    /**
     * Caches the profile the server answers with and moves on to the next step.
     */
    private class ProfileListener implements Response.Listener<Profile> {
        @Override
        public void onResponse(Profile response) {
            jaldavelApp.updateFullProfile(response);
            applicationChoice();
        }
    }

    /**
     * Shows the error without calling applicationChoice, so the flow does not go on to the next
     * step.
     */
    private class ErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            DialogFragment dialog = SimpleErrorAlertDialog.newInstance(R.string.errorTitle, VolleyErrorHelper.getMessage(error));
            dialog.show(getSupportFragmentManager(), "errorDialog");
        }
    }

    public void showAudioPermissionDialog(boolean showRationale) {
        DialogFragment dialog = PermissionsExplanationDialog.newInstance(R.string.permissionsTitle,
                R.string.permissionsAudio, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO, showRationale);
        // Not cancelable, so the user has to answer the dialog instead of dismissing it.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "permissionAudioDialog");
    }

    /**
     * The recorder asks for the microphone on this activity, so its answer is handed on to the
     * recorder. After a grant the recorder is attached again and sets itself up.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as a denial.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == PERMISSIONS_REQUEST_RECORD_AUDIO) {
            Fragment recorder = getSupportFragmentManager().findFragmentByTag("VoiceRecorderFragment");
            if (recorder != null) {
                // The result is forwarded whether or not it was granted; only a grant also
                // re-attaches the fragment.
                recorder.onRequestPermissionsResult(requestCode, permissions, grantResults);
                if (granted) {
                    getSupportFragmentManager().beginTransaction().detach(recorder).attach(recorder).commit();
                }
            }
        } else if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            if (granted) {
                saveCurrentLocation();
            } else {
                // On denial, the same permissions and request code go to an explanation dialog,
                // with the rationale flag off, and the location step waits on it.
                DialogFragment dialog = PermissionsExplanationDialog.newInstance(R.string.permissionsTitle,
                        R.string.permissionsLocation, permissions, PERMISSIONS_REQUEST_LOCATION, false);
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), "permissionLocationDialog");
            }
        }
    }
}
