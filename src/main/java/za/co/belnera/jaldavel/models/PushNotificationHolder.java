/*
 * Unpacks a push notification's data bundle: two JSON strings are decoded with Gson into a sender
 * profile and a message, and the related id string is parsed as a Long. The no-argument
 * constructor and setters let callers build a holder by hand.
 */
package za.co.belnera.jaldavel.models;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import za.co.jaldavel.clientbeans.domain.message.Message;
import za.co.jaldavel.clientbeans.domain.profile.PushProfile;

/**
 * Used as a container for a push notification,
 * converting objects from the data bundle.
 */

public class PushNotificationHolder {
    /**
     * Any date fields in the incoming JSON must use year-month-day and a 24-hour
     * hour:minute:second, or Gson fails to parse them.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    private PushProfile pushProfile;
    private Message message;
    private Long senderProfileId;

    public PushNotificationHolder(){

    }

    /**
     * Reads the keys "pushProfile", "message" and "relatedId". A missing JSON key gives a null
     * object, but a missing or non-numeric relatedId makes Long.valueOf throw
     * NumberFormatException.
     */
    public PushNotificationHolder(Bundle data){
        String pushProfileJson = data.getString("pushProfile");
        this.pushProfile = this.gson.fromJson(pushProfileJson,PushProfile.class);

        String pushMessageJson = data.getString("message");
        this.message = this.gson.fromJson(pushMessageJson,Message.class);

        this.senderProfileId = Long.valueOf(data.getString("relatedId"));
    }

    public PushProfile getPushProfile() {
        return pushProfile;
    }

    public void setPushProfile(PushProfile pushProfile) {
        this.pushProfile = pushProfile;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public Long getSenderProfileId() {
        return senderProfileId;
    }

    public void setSenderProfileId(Long senderProfileId) {
        this.senderProfileId = senderProfileId;
    }
}
