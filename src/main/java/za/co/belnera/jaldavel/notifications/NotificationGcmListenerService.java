/*
 * Turns incoming Firebase data messages into either a system notification or an in-app broadcast,
 * depending on the "notificationType" field. For NEW_MESSAGE, it parses the sender's PushProfile
 * from JSON. While the app is in the background, it shows a notification with the sender's picture
 * and sets the launcher badge. In the foreground, it forwards the raw data fields in a local
 * broadcast instead. For ROUNDUP, it always notifies, using a bundled image. showNotification
 * decides where a tap leads, and getBuilder assembles the notification's look and sound.
 */
package za.co.belnera.jaldavel.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import me.leolin.shortcutbadger.ShortcutBadger;

import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.MainActivity;
import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.JaldavelApplication;
import za.co.belnera.jaldavel.utils.Foreground;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.utils.JaldavelPreferences;
import za.co.jaldavel.clientbeans.domain.profile.PushProfile;

public class NotificationGcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Gson decodes the field as a JSON string. A missing key gives null, which matches neither
        // branch, so the message is dropped without effect.
        String notificationType = new Gson().fromJson(remoteMessage.getData().get("notificationType"), String.class);

        if("NEW_MESSAGE".equals(notificationType)) {
            // A missing or JSON-null pushProfile yields null, and then nothing is shown or
            // broadcast.
            PushProfile pushProfile = new Gson().fromJson(remoteMessage.getData().get("pushProfile"), PushProfile.class);
            if (pushProfile != null) {
                String profileName = pushProfile.getFirstName();
                String profilePicUrl = pushProfile.getProfilePictureURL() + "?type=large";

                if (Foreground.get().isBackground()) {
                    // The unread count from the profile becomes the launcher badge. A null bitmap
                    // simply leaves the notification without a large icon (see getBuilder).
                    showNotification(Utility.getBitmapFromURL(profilePicUrl), profileName, pushProfile.getUnreadMessages(), profileName + " has sent you a message on Jaldavel!");
                } else {
                    // The bundle carries the fields exactly as received, so pushProfile is still
                    // JSON text that receivers must decode themselves.
                    Bundle bundle = new Bundle();
                    bundle.putString("pushProfile", remoteMessage.getData().get("pushProfile"));
                    bundle.putString("message", remoteMessage.getData().get("message"));
                    bundle.putString("relatedId", remoteMessage.getData().get("relatedId"));
                    bundle.putString("notificationType", remoteMessage.getData().get("notificationType"));


                    // LocalBroadcastManager delivers only to receivers registered in this process
                    // for the NEW_MESSAGE_RECEIVED action.
                    Intent intent = new Intent(JaldavelPreferences.NEW_MESSAGE_RECEIVED).putExtras(bundle);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }
        } else if ("ROUNDUP".equals(notificationType)) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.roundup);
            // For roundups, relatedId is read as the badge count. It must be a decimal number,
            // otherwise Long.valueOf throws NumberFormatException.
            showNotification(bm, "Jaldavel", Long.valueOf(remoteMessage.getData().get("relatedId")), remoteMessage.getData().get("text"));

        }
    }

    /**
     * Does nothing, neither notification nor badge, unless the application reports a full profile.
     */
    private void showNotification(Bitmap profileBitmap, String profileName, Long badgeCount, String message) {
        JaldavelApplication jaldavelApp = (JaldavelApplication) getApplicationContext();

        if (jaldavelApp.hasFullProfile()) {
            Intent resultIntent;
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // In the chat case, the intent asks the carousel to open its chats. addParentStack
            // adds the carousel's declared parent activities, so Back walks up from it instead of
            // leaving the app.
            if (jaldavelApp.showChatFromNotification()) {
                resultIntent = new Intent(getApplicationContext(), CarouselActivity.class);
                resultIntent.putExtra("loadChats", true);
                stackBuilder.addParentStack(CarouselActivity.class);
            } else {
                resultIntent = new Intent(getApplicationContext(), MainActivity.class);
            }

            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras on each call.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = getBuilder(profileBitmap, profileName, message, resultPendingIntent);
            // A fixed id means each new notification replaces the previous one instead of stacking
            // beside it.
            int mNotificationId = 1;
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(mNotificationId, mBuilder.build());

            // intValue keeps only the low 32 bits, so counts beyond the int range wrap.
            int unread = Long.valueOf(badgeCount).intValue();
            ShortcutBadger.applyCount(getApplicationContext(), unread);
        }
    }

    private NotificationCompat.Builder getBuilder(Bitmap profileBitmap, String profileName, String message, PendingIntent resultPendingIntent) {
        Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.notification);
        // DEFAULT_ALL minus DEFAULT_SOUND keeps the default vibration, so the custom sound below
        // is what plays. setLights then sets magenta, 500 ms on and 500 ms off, and autoCancel
        // removes the notification once tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_stat_mic).
                setContentTitle(profileName).
                setContentText(message).
                setTicker(message).
                setContentIntent(resultPendingIntent).
                setDefaults(Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND).
                setLights(Color.MAGENTA,500,500).
                setSound(alarmSound).setAutoCancel(true);

        if (profileBitmap != null) {
            mBuilder.setLargeIcon(profileBitmap);
        }

        return mBuilder;
    }

}
