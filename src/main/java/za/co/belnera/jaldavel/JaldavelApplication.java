package za.co.belnera.jaldavel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import za.co.belnera.jaldavel.network.ApiService;
import za.co.belnera.jaldavel.utils.DateDeserializer;
import za.co.belnera.jaldavel.utils.Foreground;
import za.co.belnera.jaldavel.utils.listeners.ForegroundBackgroundListener;
import za.co.jaldavel.clientbeans.domain.profile.Profile;

/**
 * Application singleton that keeps user state, flags and counters in the private "JaldavelData"
 * preferences, and sends analytics events.
 */
public class JaldavelApplication extends Application {
	private static final String PREFS_NAME = "JaldavelData";
	public static final String DATE_ONLINE_FORMAT = "dd/MM/yyyy";
	public static final String TIME_ONLINE_FORMAT = "HH:mm";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String SEEN_POPUPS = "seenPopups";
	/**
	 * 2 * 60 * 1000 = 120,000 ms, i.e. two minutes.
	 */
	public static int ONLINE_STATUS_DELAY = 2 * 60 * 1000;

	private static JaldavelApplication jaldavelApplication = null;
	private SharedPreferences.OnSharedPreferenceChangeListener listener;

	/**
	 * The Date adapter is needed because the cached Profile JSON carries dates. The popup list
	 * uses a plain Gson since it holds only Longs.
	 */
	private final Gson gson = new GsonBuilder()
			.registerTypeAdapter(Date.class, new DateDeserializer()).create();

	private Tracker mTracker;
	private FirebaseAnalytics mFirebaseAnalytics;
	private ForegroundBackgroundListener foregroundBackgroundListener;

	@Override
	public void onCreate() {
		// Set before anything else, so getAppContext() already returns this instance while the
		// listener below is built and registered.
		jaldavelApplication = this;
		super.onCreate();
		foregroundBackgroundListener = new ForegroundBackgroundListener(this);

		Foreground.get(jaldavelApplication).addListener(foregroundBackgroundListener);
	}

	public static Context getAppContext() {
		return jaldavelApplication;
	}

	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * 
	 * @return tracker
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracker);
		}
		return mTracker;
	}

	/**
	 * Check if the user has recorded their voice message.
	 * 
	 * @return True if user has recorded their voice message, False otherwise.
	 */
	public boolean hasVoiceMessageRecorded() {
		// Requires a cached profile; with none, this throws NullPointerException.
		return getFullProfile().getJaldavelMessageURL() != null;
	}

	/**
	 * Checks whether the activity to upgrade or not to upgrade should be shown
	 * or not. Checks if the last time the user declined hasn't been over 1
	 * hour.
	 * 
	 * @return True if at least 1 hour has passed since user declined the
	 *         upgrade, false otherwise.
	 */
	public boolean hasUpgradeCheckExpired() {
		Date expiryDate = getDate();
		Date now = new Date();
		return expiryDate.before(now);
	}

	/**
	 * Gets the date for which when reached should prompt the user that there is
	 * a new version of Jaldavel.
	 * 
	 * @return The date in the shared preferences when this user should be
	 *         prompted to upgrade if it is now that date or has passed that
	 *         date. If a date isn't available it returns that date 1 hour ago.
	 */
	private Date getDate() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Date time = null;
		// Both keys must be present. setUpgradeExpiryDate writes them in two separate asynchronous
		// apply() calls.
		if (prefs.contains("expire_value") && prefs.contains("expire_zone")) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(prefs.getLong("expire_value", 0L));
			// The zone only changes calendar fields; getTime() still returns the instant stored in
			// expire_value.
			calendar.setTimeZone(TimeZone.getTimeZone(prefs.getString("expire_zone", TimeZone.getDefault().getID())));
			time = calendar.getTime();
		} else {
			// With nothing stored, the date is one hour ago (3,600,000 ms), so
			// hasUpgradeCheckExpired returns true.
			time = new Date();
			time.setTime(System.currentTimeMillis() - (1000 * 60 * 60));
		}

		return time;
	}

	/**
	 * The next time the Activity to inform the user that there is a newer
	 * application version should be shown, will be at least 1 hour from now
	 */
	public void setUpgradeExpiryDate() {
		Date expiryTime = new Date();
		// The long literal keeps the hour in long arithmetic before it is added to the current
		// time.
		expiryTime.setTime(System.currentTimeMillis() + (1000L * 60 * 60));
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		TimeZone zone = TimeZone.getDefault();

		// Each apply() writes asynchronously; getDate reads stored values only once both keys are
		// present.
		prefs.edit().putLong("expire_value", expiryTime.getTime()).apply();
		prefs.edit().putString("expire_zone", zone.getID()).apply();
	}

	/**
	 * Returns the setting to determine if the user has to be forced to upgrade
	 * or will be allowed to use the app without updating.
	 * 
	 * @return True if the application should force an upgrade, false otherwise.
	 */
	public boolean forceUpgrade() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to true, so an upgrade is forced until setForceUpgrade stores otherwise.
		return settings.getBoolean("forceUpgrade", true);
	}

	/**
	 * Returns the forced upgrade message to display to the user when they
	 * should/need to upgrade.
	 * 
	 * @return The cached message attached to the forced upgrade, null if no
	 *         message is cached.
	 */
	public String getForceUpgradeMessage() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString("forceUpgradeMessage", null);
	}

	/**
	 * Sets whether the application should be checking for forcing the user to
	 * upgrade to use the application and an attached message to let the user
	 * know why they are being forced to upgrade.
	 * 
	 * @param forceUpgrade
	 *            Boolean value indicating whether the user should be forced to
	 *            upgrade or given an option to use the application
	 * @param forceUpgradeMessage
	 *            The message to display to the user highlighting the reason for
	 *            a forced upgrade or the benefits of upgrading but choosing to
	 *            hold off for the moment
	 */
	public void setForceUpgrade(boolean forceUpgrade, String forceUpgradeMessage) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously, so both values are stored before this returns.
		settings.edit().putBoolean("forceUpgrade", forceUpgrade)
				.putString("forceUpgradeMessage", forceUpgradeMessage).commit();
	}

	/**
	 * Checks the shared preferences to see if the users full profile has been
	 * cached.
	 * 
	 * @return The users full profile information, null if it isn't cached
	 *         locally.
	 */
	public Profile getFullProfile() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Gson returns null for a null string, so a missing "fullProfile" entry gives a null
		// profile.
		return gson.fromJson(settings.getString("fullProfile", null), Profile.class);
	}

	/**
	 * Checks if the application has a complete profile object cached in
	 * application state
	 * 
	 * @return True if there is a profile with name, coordinates, age and voice
	 *         message cached in the application state, false otherwise
	 */
	public boolean hasFullProfile() {
		Profile profile = getFullProfile();
		// An age of 0 counts as unset. Unlike showChatFromNotification, this also requires a voice
		// message URL.
		return (profile != null && profile.getFirstName() != null && profile.getCoordinates() != null
				&& profile.getAge() != 0 && profile.getJaldavelMessageURL() != null);
	}

	/**
	 * Checks the users profile to ensure that enough information exists to
	 * allow the user access to the main Jaldavel functionality.
	 * 
	 * @return True if its ok for the user to access the rest of the app, false
	 *         if they have to complete their profile
	 */
	public boolean showChatFromNotification() {
		Profile profile = getFullProfile();
		// Same as hasFullProfile but without the voice message URL.
		return (profile != null && profile.getFirstName() != null && profile.getCoordinates() != null && profile
				.getAge() != 0);
	}

	/**
	 * Checks if there is a valid profile being cached from the api
	 * 
	 * @return True if there is a cached profile, false if there isn't
	 */
	public boolean hasApiProfile() {
		Profile profile = getFullProfile();
		// A profile with no id counts as not coming from the API.
		return (profile != null && profile.getProfileId() != null);
	}

	/**
	 * Saves the users date of birth. It grabs the cached profile instance,
	 * saves the changes specified above and caches the new profile
	 * 
	 * @param dateOfBirth
	 *            The date of birth to save
	 */
	public void setDateOfBirth(Date dateOfBirth) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Profile profile = gson.fromJson(settings.getString("fullProfile", null), Profile.class);
		// Requires a cached profile; with none, this throws NullPointerException before anything
		// is written.
		profile.setBirthday(dateOfBirth);
		updateFullProfile(profile);
	}

	/**
	 * Checks if date of birth has been set
	 * 
	 * @return Returns true if the cached profile has an age, false otherwise
	 */
	public boolean isDateOfBirthSet() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Profile profile = gson.fromJson(settings.getString("fullProfile", null), Profile.class);
		return (profile != null && profile.getAge() != 0);
	}

	/**
	 * Returns the currently logged in users id as cached in their profile.
	 * 
	 * @return The currently logged in users id
	 */
	public Long getLoggedInUserId() {
		Profile profile = getFullProfile();
		return profile != null ? profile.getProfileId() : null;
	}

	/**
	 * Stores the users current location in the shared preferences.
	 * 
	 * @param longitude
	 *            The longitude of the users current location.
	 * @param latitude
	 *            The latitude of the users current location.
	 */
	public void saveLocation(String longitude, String latitude) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putString(LONGITUDE, longitude).putString(LATITUDE, latitude).commit();
	}

	public boolean hasLocationSaved() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Only latitude is checked. saveLocation always writes latitude and longitude together.
		return settings.getString(LATITUDE, null) != null;
	}

	/**
	 * Returns one coordinate of the users cached location
	 * 
	 * @param latlong
	 *            The key of the coordinate, {@link #LATITUDE} or
	 *            {@link #LONGITUDE}
	 * @return The cached coordinate.
	 */
	public BigDecimal getLocation(String latlong) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Requires a value saved by saveLocation. A missing key gives null and the BigDecimal
		// constructor throws. A non-numeric string throws NumberFormatException.
		return new BigDecimal(settings.getString(latlong, null));
	}

	/**
	 * Saves the voice message recorded by the user, this requires updating the
	 * cached profile and caching the updated profile.
	 * 
	 * @param voiceMessageUrl
	 *            Link to the recorded voice message
	 * @throws Exception
	 *             An exception thrown when there is no profile available to
	 *             update.
	 */
	public void saveVoiceMessageUrl(String voiceMessageUrl) throws Exception {
		Profile profile = getFullProfile();
		// With no cached profile, this is where the call fails, with a NullPointerException.
		profile.setJaldavelMessageURL(voiceMessageUrl);
		updateFullProfile(profile);
	}

	/**
	 * Updates the Full Profile cached in shared preferences.
	 * 
	 * @param profile
	 *            The updated version of the full profile
	 */
	public void updateFullProfile(Profile profile) {
		String profileJson = gson.toJson(profile, Profile.class);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Replaces the whole cached profile; callers read, modify and pass back the full object.
		settings.edit().putString("fullProfile", profileJson).commit();
	}

	/**
	 * Checks if the app currently has facebook tokens cached
	 * 
	 * @return True if the application has facebook tokens cached, false
	 *         otherwise.
	 */
	public boolean hasFacebookToken() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString("facebookToken", null) != null;
	}

	/**
	 * Saves the newly logged in users facebook access token in the shared
	 * preferences
	 * 
	 * @param token
	 *            The access token returned by the facebook api
	 * @param id
	 *            The Id of the user attached to the access token.
	 * @param missingPermissions
	 *            The facebook permissions the user declined
	 */
	public void saveFacebookToken(String token, String id, Set<String> missingPermissions) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putString("facebookToken", token).putString("facebookId", id)
				.putStringSet("declinedPermissions", missingPermissions).commit();
	}

	/**
	 * Returns the cached facebook Tokens
	 * 
	 * @return A pair of facebook tokens, containing the users api token as well
	 *         as their Id
	 */
	public Map<String, String> getFacebookTokens() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Both keys are always present in the map, with null values when nothing was saved.
		Map<String, String> tokens = new HashMap<String, String>();
		tokens.put("facebookToken", settings.getString("facebookToken", null));
		tokens.put("facebookId", settings.getString("facebookId", null));
		return tokens;
	}

	/**
	 * The cached set of declined facebook permissions.
	 * 
	 * @return The set of declined facebook permissions
	 */
	public Set<String> getDeclinedPermissions() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Null when no permissions were ever saved. The set returned by SharedPreferences must not
		// be modified.
		return settings.getStringSet("declinedPermissions", null);
	}

	public boolean hasSubmittedToken() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("submittedToken", false);
	}

	public void setSubmittedToken(boolean submitted) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putBoolean("submittedToken", submitted).commit();
	}

	public void setVoiceMessageRecorded() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putBoolean("voiceMessageRecorded", true).commit();
	}

	public String getProfilePicture() {
		// With no profile this returns an empty string, while getProfileName returns null.
		return getFullProfile() != null ? getFullProfile().getImageURL() : "";
	}

	public String getProfileName() {
		return getFullProfile() != null ? getFullProfile().getFirstName() : null;
	}

	/**
	 * Clears the shared preferences.
	 */
	public void clearAllData() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Removes every key in JaldavelData: profile, tokens, location, upgrade expiry, popup history
		// and counters.
		settings.edit().clear().commit();
	}

	/**
	 * Whether a device token got sent to the server and successfully saved
	 * against the users profile
	 * 
	 * @param sentToServer
	 *            A boolean value indicating whether the device token went
	 *            through to the server
	 */
	public void setDeviceTokenSent(boolean sentToServer) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putBoolean("sentTokenToServer", sentToServer).commit();
	}

	/**
	 * Checks whether the device token has been sent to the server
	 * 
	 * @return Whether the devices token has been sent to the server.
	 */
	public boolean getDeviceTokenSent() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("sentTokenToServer", false);
	}

	public void setDeviceToken(String token) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putString("deviceToken", token).commit();
	}

	/**
	 * Retrieves the cached device token.
	 * 
	 * @return The cached device token, null if none is cached.
	 */
	public String getDeviceToken() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString("deviceToken", null);
	}

	public void updateOnlineStatus() {
		// Does nothing without a cached profile id. Both listeners ignore the outcome.
		if (getLoggedInUserId() != null) {
			new ApiService().updateOnlineStatus(this, getLoggedInUserId(), new Response.Listener<Profile>() {
				@Override
				public void onResponse(Profile response) {
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});
		}
	}

	public void logMessageReply(String replyFrom) {
		final Bundle bundle = new Bundle();
		bundle.putString("reply_from", replyFrom);
		
		logFirebaseEvent(bundle, "message_reply");
		
		Tracker t = getDefaultTracker();
		// The reply source goes to both Firebase (as "reply_from") and Analytics (as action
		// "reply_from_" plus the source).
		t.send(new HitBuilders.EventBuilder().setCategory("message_reply").setAction("reply_from_" + replyFrom).build());
	}

	public void logScreen(String screenName) {
		Tracker t = getDefaultTracker();
		// The screen name stays on the shared tracker and is attached to later hits sent through
		// it.
		t.setScreenName(screenName);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void logViewProfile(Long id, String name) {
		Bundle bundle = new Bundle();
		// String.valueOf on a null Long gives the text "null".
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(id));
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "audio");

		logFirebaseEvent(bundle, FirebaseAnalytics.Event.SELECT_CONTENT);
	}

	private void logFirebaseEvent(Bundle bundle, String event) {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(JaldavelApplication.this);
		mFirebaseAnalytics.logEvent(event, bundle);
	}

	public void setDeleteChatWarning(boolean seen) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putBoolean("deleteChatWarning", seen).commit();
	}

	public boolean hasDeleteChatWarningBeenSeen() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("deleteChatWarning", false);
	}

	public boolean hasSeenVoiceRecordPrompt() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("voiceMessageRecordPrompt", false);
	}

	public void setSeenVoiceRecordPrompt() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putBoolean("voiceMessageRecordPrompt", true).commit();
	}

	public boolean showAutoPlaySnackBar() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Example: after the fifth countPlay the snack bar shows, unless setAutoPlaySnackBar has
		// hidden it or autoplay is on.
		return getPlayPressCount() >= 5 && settings.getBoolean("showAutoPlaySnackBar", true) && !settings.getBoolean("autoPlay", false);
	}

	public void setAutoPlaySnackBar() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putBoolean("showAutoPlaySnackBar", false).commit();
	}

	public void setToAutoplay(boolean autoPlay) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putBoolean("autoPlay", autoPlay).commit();
	}

	public boolean isAutoPlay() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("autoPlay", false);
	}

	public void countPlay() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int i = settings.getInt("playPressCount", 0);
		// Pre-increment stores the new count, e.g. 4 becomes 5.
		settings.edit().putInt("playPressCount", ++i).commit();
	}
	
	private int getPlayPressCount() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt("playPressCount", 0);
	}

	public int getCarouselPosition() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt("carouselPosition", 0);
	}
	
	public void setCarouselPosition(int position) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putInt("carouselPosition", position).commit();
	}

	public boolean showPopups() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("showPopups", false);
	}
	
	public void setShowPopups(boolean showPopups) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putBoolean("showPopups", showPopups).commit();
	}

	public boolean canShowPopup(Long id) {
		List<Long> popupList = getSeenPopupsList();
		if (popupList != null) {
			for (Long messageId : popupList) {
				// Once any popup is stored, id must not be null, or this throws
				// NullPointerException.
				if (id.equals(messageId)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Reads the ids of the popups already seen, dropping the oldest one once
	 * more than 10 are stored.
	 */
	private LinkedList<Long> getSeenPopupsList() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Gson gson = new Gson();
		LinkedList<Long> popupList = gson.fromJson(settings.getString("seenPopups", null), new TypeToken<LinkedList<Long>>() {}.getType());
		// Only one id is dropped per read, so storage settles at 11 ids. With 11 stored, this read
		// trims to 10, setSeenPopup appends one and writes 11 back. canShowPopup never sees the
		// oldest of those 11.
		if (popupList != null && popupList.size() > 10) {
			popupList.removeFirst();
		}
		return popupList;
	}
	
	public void setSeenPopup(Long messageId) {
		List<Long> popupList = getSeenPopupsList();
		if (popupList == null) {
			// Gson writes an ArrayList and a LinkedList as the same JSON array, so
			// getSeenPopupsList can read this back as a LinkedList.
			popupList =  new ArrayList<Long>();
		}
		// Duplicates are not checked, so an id already in the list is appended again and takes
		// another slot.
		popupList.add(messageId);
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("seenPopups", new Gson().toJson(popupList));
		editor.commit();
	}
}
