/*
 * Builds REST calls for the app's backend and adds each one to the shared NetworkRequestQueue
 * obtained from the caller's Context, so results and failures reach the caller only through the
 * Volley listeners passed in. Each method appends a path, and sometimes a query string, to
 * baseUrl, then picks a request type: GetRequest for reads, JsonPostRequest for JSON POST, PUT and
 * DELETE calls, and MultipartRequest for 3GPP audio uploads. Six profile update methods build a
 * partial Profile and send it through one private PUT helper. No state is kept between calls apart
 * from baseUrl.
 */
package za.co.belnera.jaldavel.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;

import za.co.belnera.jaldavel.models.JaldavelChatProfile;
import za.co.belnera.jaldavel.models.JaldavelProfile;
import za.co.belnera.jaldavel.models.response.BaseResponse;
import za.co.belnera.jaldavel.models.response.ConversationIds;
import za.co.belnera.jaldavel.network.request.GetRequest;
import za.co.belnera.jaldavel.network.request.JsonPostRequest;
import za.co.belnera.jaldavel.network.request.MultipartRequest;
import za.co.jaldavel.clientbeans.domain.StandardResponse;
import za.co.jaldavel.clientbeans.domain.conversation.Conversation;
import za.co.jaldavel.clientbeans.domain.conversation.ConversationDeleteResponse;
import za.co.jaldavel.clientbeans.domain.device.ProfileDevice;
import za.co.jaldavel.clientbeans.domain.location.Coordinates;
import za.co.jaldavel.clientbeans.domain.media.ProfileMedia;
import za.co.jaldavel.clientbeans.domain.message.Message;
import za.co.jaldavel.clientbeans.domain.message.MessageDeleteResponse;
import za.co.jaldavel.clientbeans.domain.message.MessageResults;
import za.co.jaldavel.clientbeans.domain.profile.LoginParameters;
import za.co.jaldavel.clientbeans.domain.profile.Profile;
import za.co.jaldavel.clientbeans.domain.profile.ProfileCriteria;
import za.co.jaldavel.clientbeans.domain.profile.ProfileSettings;
import za.co.jaldavel.clientbeans.domain.versioning.VersioningResponse;

public class ApiService {
    /**
     * Read once per instance from the jaldavel.api.url system property, falling back to the
     * built-in default; every endpoint path is concatenated straight onto it, so the value must
     * end with a slash.
     */
    private String baseUrl = System.getProperty("jaldavel.api.url", "https://app.chatservice.example/api/v3.0/");

    /**
     * Fetches one page of match profiles for the current user; the list type is passed as a Gson
     * Type because a generic class literal like List<JaldavelProfile>.class cannot be written.
     */
    public void carouselProfiles(Context context, Long currentUserId, int limit, int offset, Response.Listener<List<JaldavelProfile>> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "matches/" + currentUserId;
        // Paging is added only for a positive limit, e.g. user 7, limit 20, offset 40 gives
        // matches/7?limit=20&offset=40; with limit 0 or below the offset is dropped and no query
        // string is sent.
        if (limit > 0) {
            url = url + "?limit=" + limit + "&offset=" + offset;
        }
        Type type = new TypeToken<List<JaldavelProfile>>() {
        }.getType();
        GetRequest<List<JaldavelProfile>> request = new GetRequest<List<JaldavelProfile>>(url, null, type, responseListener, errorListener);
        // Volley caches responses by default, so caching is turned off here to make every carousel
        // load hit the server.
        request.setShouldCache(false);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Posts a recorded audio reply to the chat between the current user and a partner, sending the
     * extra form fields in params alongside the file.
     */
    public void uploadReplyMessage(Context context, byte[] file, Long currentUserId, Long partnerId, Map<String, String> params, Response.Listener<Conversation> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "conversations/chats/" + currentUserId + "/" + partnerId;
        // The file name and media type are fixed, so the byte array is always sent labelled as
        // 3GPP audio.
        String fileName = "message.3gp";
        String mediaType = "audio/3gpp";
        MultipartRequest request = new MultipartRequest<>(url, Conversation.class, params, mediaType, fileName, file, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Exchanges a Facebook login for the app's Profile; note that LoginParameters takes the
     * Facebook id first and the access token second, the reverse of this method's parameter order.
     */
    public void submitFacebookToken(Context context, String accessToken, String facebookId, Response.Listener<Profile> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "logins";
        JsonPostRequest<Profile, LoginParameters> request = new JsonPostRequest<Profile, LoginParameters>(
                Request.Method.POST,
                url,
                Profile.class,
                new LoginParameters(facebookId, accessToken),
                responseListener,
                errorListener);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Deletes several conversations in one DELETE call, with the ids carried as repeated
     * conversationId query parameters and no request body.
     */
    public void deleteChats(Context context, List<ConversationIds> conversationIds, Response.Listener<List<ConversationDeleteResponse>> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "conversations" + convertToQueryString(conversationIds);
        // The raw List.class target means the response is parsed as an untyped list even though
        // the listener is declared for ConversationDeleteResponse items.
        JsonPostRequest request = new JsonPostRequest(
                Request.Method.DELETE,
                url,
                List.class,
                null,
                responseListener,
                errorListener);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * The caller must supply messageIdQueryString already built and without a leading question
     * mark, since one is added here.
     */
    public void deleteMessages(Context context, Long profileId, String messageIdQueryString, Response.Listener<List<MessageDeleteResponse>> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "messages/" + profileId + "?" + messageIdQueryString;
        JsonPostRequest request = new JsonPostRequest(
                Request.Method.DELETE,
                url,
                List.class,
                null,
                responseListener,
                errorListener);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Sends a DELETE to the same users/{id} path that getUserProfile reads and updateProfile
     * writes.
     */
    public void deleteProfile(Context context, Long profileId, Response.Listener<BaseResponse> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "users/" + profileId;
        JsonPostRequest<BaseResponse, Void> request = new JsonPostRequest<>(
                Request.Method.DELETE,
                url,
                BaseResponse.class,
                null,
                responseListener,
                errorListener);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Joins the ids as ?conversationId=a&conversationId=b, e.g. ids 3 and 9 give
     * ?conversationId=3&conversationId=9; an empty list gives an empty string, leaving the URL as
     * plain conversations, and a null list throws from size().
     */
    private String convertToQueryString(List<ConversationIds> conversationIds) {
        String queryString = "";
        for (int i = 0; i < conversationIds.size(); i++) {
            // The first id opens the query with a question mark and each later id is appended with
            // an ampersand.
            if (i == 0) {
                queryString = "?conversationId=" + conversationIds.get(i).getConversationId();
            } else {
                queryString += "&conversationId=" + conversationIds.get(i).getConversationId();
            }
        }
        return queryString;
    }

    /**
     * Sends a fresh Profile on which only the birthday is set, through the shared PUT helper.
     */
    public void updateBirthday(Context context, Long profileId, Date birthday, Response.Listener<Profile> responseListener, Response.ErrorListener errorListener) {
        Profile profileParameters = new Profile();
        profileParameters.setBirthday(birthday);
        updateProfile(context, profileId, profileParameters, responseListener, errorListener);
    }

    public void updateCoordinates(Context context, Long profileId, Coordinates coordinates, Response.Listener<Profile> responseListener, Response.ErrorListener errorListener) {
        Profile profileParameters = new Profile();
        profileParameters.setCoordinates(coordinates);
        updateProfile(context, profileId, profileParameters, responseListener, errorListener);
    }

    /**
     * Like the other update methods, only the field named here is set on the new Profile before
     * the PUT.
     */
    public void updateProfileCriteria(Context context, Long profileId, ProfileCriteria profileCriteria, Response.Listener<Profile> responseListener, Response.ErrorListener errorListener) {
        Profile profileParameters = new Profile();
        profileParameters.setProfileCriteria(profileCriteria);
        updateProfile(context, profileId, profileParameters, responseListener, errorListener);
    }

    /**
     * Criteria and settings are set on the same Profile so both go out in a single PUT.
     */
    public void updateProfileSettings(Context context, Long profileId, ProfileCriteria profileCriteria, ProfileSettings profileSettings, Response.Listener<Profile> responseListener, Response.ErrorListener errorListener) {
        Profile profileParameters = new Profile();
        profileParameters.setProfileCriteria(profileCriteria);
        profileParameters.setProfileSettings(profileSettings);
        updateProfile(context, profileId, profileParameters, responseListener, errorListener);
    }

    /**
     * Builds the same body as updateCoordinates: a new Profile with only coordinates set.
     */
    public void updateProfileVoiceMessage(Context context, Long profileId, Coordinates coordinates, Response.Listener<Profile> responseListener, Response.ErrorListener errorListener) {
        Profile profileParameters = new Profile();
        profileParameters.setCoordinates(coordinates);
        updateProfile(context, profileId, profileParameters, responseListener, errorListener);
    }

    /**
     * Single PUT to users/{id} shared by all six profile update methods; the given Profile is the
     * JSON body and the reply is parsed back into a Profile.
     */
    private void updateProfile(Context context, Long profileId, Profile profileParameters, Response.Listener<Profile> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "users/" + profileId;
        JsonPostRequest<Profile, Profile> request = new JsonPostRequest<Profile, Profile>(
                Request.Method.PUT,
                url,
                Profile.class,
                profileParameters,
                responseListener,
                errorListener);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Sends a newly constructed Profile with no fields set, so the PUT to users/{id} itself is the
     * whole signal.
     */
    public void updateOnlineStatus(Context context, Long profileId, Response.Listener<Profile> responseListener, Response.ErrorListener errorListener) {
        updateProfile(context, profileId, new Profile(), responseListener, errorListener);
    }

    /**
     * Uploads the user's audio clip to users/{id}/audio with no extra form fields, expecting a
     * ProfileMedia describing the stored file.
     */
    public void updateVoiceMessage(Context context, Long userId, byte[] file, Response.Listener<ProfileMedia> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "users/" + userId + "/audio";
        String fileName = "message.3gp";
        String mediaType = "audio/3gpp";
        MultipartRequest request = new MultipartRequest<>(url, ProfileMedia.class, null, mediaType, fileName, file, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Unlike the carousel and chat list calls, this GET leaves Volley's default caching on.
     */
    public void getUserProfile(Context context, Long profileId, Response.Listener<Profile> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "users/" + profileId;
        GetRequest<Profile> request = new GetRequest<>(url, Profile.class, null, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    public void submitAbuseReport(Context context, Long reporterId, Long profileId, Response.Listener<BaseResponse> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "abuses/" + reporterId + "/" + profileId;
        JsonPostRequest<BaseResponse, Void> request = new JsonPostRequest<>(
                Request.Method.POST,
                url,
                BaseResponse.class,
                null,
                responseListener,
                errorListener);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Loads the current user's chat list; as with carouselProfiles, the generic list type goes in
     * as a Gson Type and caching is disabled.
     */
    public void getChatList(Context context, Long currentUserId, Response.Listener<List<JaldavelChatProfile>> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "conversations/chats/" + currentUserId;
        Type type = new TypeToken<List<JaldavelChatProfile>>() {
        }.getType();
        GetRequest<List<JaldavelChatProfile>> request = new GetRequest<List<JaldavelChatProfile>>(url, null, type, responseListener, errorListener);
        request.setShouldCache(false);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * The path puts the conversation id before the user id, the same order replyConversation uses
     * under conversations/.
     */
    public void getMessages(Context context, Long conversationId, Long currentUserId, Response.Listener<MessageResults> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "messages/" + conversationId + "/" + currentUserId;
        GetRequest<MessageResults> request = new GetRequest<MessageResults>(url, MessageResults.class, null, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * The only upload here that names POST explicitly when building the MultipartRequest; the
     * audio is sent as 3GPP and the reply is parsed into a Message.
     */
    public void replyConversation(Context context, Long conversationId, Long currentUserId, byte[] file, Response.Listener<Message> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "conversations/" + conversationId + "/" + currentUserId;
        String fileName = "message.3gp";
        String mediaType = "audio/3gpp";
        MultipartRequest request = new MultipartRequest<>(Request.Method.POST, url, Message.class, null, mediaType, fileName, file, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Sends a PUT with no body, identifying the message only by the messageId query parameter.
     */
    public void markMessageRead(Context context, Long messageId, Response.Listener<List<StandardResponse>> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "messages?messageId=" + messageId;
        JsonPostRequest request = new JsonPostRequest(
                Request.Method.PUT,
                url,
                List.class,
                null,
                responseListener,
                errorListener);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * The push token is stored as the device id on a ProfileDevice together with the profile id,
     * and that object is posted as JSON to devices.
     */
    public void submitDeviceToken(Context context, Long profileId, String token, Response.Listener<BaseResponse> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "devices";
        ProfileDevice profileDevice = new ProfileDevice();
        profileDevice.setDeviceId(token);
        profileDevice.setProfileId(profileId);
        JsonPostRequest<BaseResponse, ProfileDevice> request = new JsonPostRequest<BaseResponse, ProfileDevice>(
                Request.Method.POST,
                url,
                BaseResponse.class,
                profileDevice,
                responseListener,
                errorListener);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Passes the app's current version as the version query parameter and lets the server answer
     * with a VersioningResponse; the version string is appended without encoding.
     */
    public void checkForceUpgradeVersion(Context context, String currentVersion, Response.Listener<VersioningResponse> responseListener, Response.ErrorListener errorListener) {
        String url = baseUrl + "versioning?version=" + currentVersion;
        GetRequest<VersioningResponse> request = new GetRequest<>(url, VersioningResponse.class, null, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToRequestQueue(request);
    }
}
