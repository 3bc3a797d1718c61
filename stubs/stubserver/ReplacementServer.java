// Plain replacement of the app's REST server (the real server cannot be had here): the REST
// contract the app speaks, on Java's built-in HTTP server at 127.0.0.1, state in memory.
// Tests start it in-process; the start command runs main.
package stubserver;

import com.facebook.StandInAccounts;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.co.jaldavel.clientbeans.domain.StandardResponse;
import za.co.jaldavel.clientbeans.domain.conversation.ConversationDeleteResponse;
import za.co.jaldavel.clientbeans.domain.conversation.ConversationProfile;
import za.co.jaldavel.clientbeans.domain.conversation.ConversationProfileCounters;
import za.co.jaldavel.clientbeans.domain.error.APIError;
import za.co.jaldavel.clientbeans.domain.error.ErrorCode;
import za.co.jaldavel.clientbeans.domain.location.Coordinates;
import za.co.jaldavel.clientbeans.domain.location.Distance;
import za.co.jaldavel.clientbeans.domain.media.MediaType;
import za.co.jaldavel.clientbeans.domain.message.Message;
import za.co.jaldavel.clientbeans.domain.message.MessageDeleteResponse;
import za.co.jaldavel.clientbeans.domain.message.MessageResults;
import za.co.jaldavel.clientbeans.domain.notification.NewMessagePushNotification;
import za.co.jaldavel.clientbeans.domain.notification.NotificationType;
import za.co.jaldavel.clientbeans.domain.profile.DistanceUnit;
import za.co.jaldavel.clientbeans.domain.profile.GenderOption;
import za.co.jaldavel.clientbeans.domain.profile.Profile;
import za.co.jaldavel.clientbeans.domain.profile.ProfileCriteria;
import za.co.jaldavel.clientbeans.domain.profile.ProfileSettings;
import za.co.jaldavel.clientbeans.domain.profile.PushProfile;
import za.co.jaldavel.clientbeans.domain.versioning.VersioningResponse;
import za.co.jaldavel.util.LocationUtilities;

public class ReplacementServer {

    private static final String API = "/api/v3.0/";
    private static final String AUDIO = "/media/audio/";
    private static final String IMAGES = "/media/images/";

    private final HttpServer http;
    private final ExecutorService executor;
    /** "http://127.0.0.1:<port>", the prefix of every URL the server hands out. */
    private final String host;

    // State, guarded by this.
    private long nextId = 1;
    private final Map<Long, Profile> profiles = new LinkedHashMap<Long, Profile>();
    private final Map<String, Long> profileIdsByFacebookId = new HashMap<String, Long>();
    private final Map<String, String> facebookTokens = new HashMap<String, String>();
    private final Map<Long, Clip> clips = new HashMap<Long, Clip>();
    private final Map<Long, Chat> chats = new LinkedHashMap<Long, Chat>();
    private final Map<Long, Message> messages = new HashMap<Long, Message>();
    /** Message id to the ids of the profiles that deleted it for themselves. */
    private final Map<Long, Set<Long>> deletedFor = new HashMap<Long, Set<Long>>();
    /** Reporter id to the ids it reported. */
    private final Map<Long, Set<Long>> reports = new HashMap<Long, Set<Long>>();
    /** Device (push token) to profile id. */
    private final Map<String, Long> devices = new HashMap<String, Long>();
    private final Map<Long, List<Map<String, String>>> pushes = new HashMap<Long, List<Map<String, String>>>();
    private final Map<String, VersioningResponse> upgrades = new HashMap<String, VersioningResponse>();

    /** A stored audio clip and the profile that uploaded it. */
    private static final class Clip {
        final long ownerId;
        final byte[] bytes;

        Clip(long ownerId, byte[] bytes) {
            this.ownerId = ownerId;
            this.bytes = bytes;
        }
    }

    /** A conversation between two profiles; closed ones are gone for both. */
    private static final class Chat {
        final long id;
        final long first;
        final long second;
        final Date created = new Date();
        final List<Message> messages = new ArrayList<Message>();
        boolean closed;

        Chat(long id, long first, long second) {
            this.id = id;
            this.first = first;
            this.second = second;
        }

        boolean has(long profileId) {
            return first == profileId || second == profileId;
        }

        long partnerOf(long profileId) {
            return first == profileId ? second : first;
        }
    }

    /** An error answer: HTTP status plus the error code in the body. */
    private static final class Failure extends RuntimeException {
        final int status;
        final ErrorCode code;

        Failure(int status, ErrorCode code) {
            super(code.toString());
            this.status = status;
            this.code = code;
        }
    }

    /** A response ready to send. */
    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            JsonElement json = value instanceof JsonElement ? (JsonElement) value : Json.GSON.toJsonTree(value);
            return new Reply(status, "application/json; charset=utf-8",
                    Json.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(Object value) {
            return json(200, value);
        }
    }

    private ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "replacement-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        host = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static ReplacementServer start(int port) {
        try {
            ReplacementServer server = new ReplacementServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return host + API;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Returns and clears the FCM data maps of the NEW_MESSAGE pushes queued for this receiver. */
    public synchronized List<Map<String, String>> takePushes(long profileId) {
        List<Map<String, String>> taken = pushes.remove(profileId);
        return taken == null ? new ArrayList<Map<String, String>>() : taken;
    }

    /** What GET versioning answers for this version string; other versions get "no upgrade". */
    public synchronized void setUpgrade(String version, boolean upgradeAvailable, boolean forceUpgrade, String message) {
        VersioningResponse response = new VersioningResponse();
        response.setVersion(version);
        // The newest version is not known here; with no upgrade it is the version sent.
        response.setLatestVersion(upgradeAvailable ? null : version);
        response.setUpgradeAvailable(upgradeAvailable);
        response.setForceUpgrade(forceUpgrade);
        response.setMessage(message);
        upgrades.put(version, response);
    }

    public static void main(String[] args) {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getBaseUrl());
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Reply reply;
            try {
                Request request = Request.read(exchange);
                synchronized (this) {
                    reply = route(request);
                }
            } catch (Failure failure) {
                reply = Reply.json(failure.status, error(failure.code));
            } catch (JsonParseException | NumberFormatException | IllegalStateException e) {
                reply = Reply.json(400, error(ErrorCode.E001));
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Reply.json(500, error(ErrorCode.U001));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            if (reply.contentType.startsWith("application/json")) {
                exchange.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(Request request) {
        String path = request.path;
        String method = request.method;
        if (path.startsWith(AUDIO) && method.equals("GET")) {
            return audio(path.substring(AUDIO.length()));
        }
        if (path.startsWith(IMAGES) && method.equals("GET")) {
            return new Reply(200, "image/png", PlaceholderImage.PNG);
        }
        String[] segments = path.startsWith(API) ? path.substring(API.length()).split("/") : new String[] {""};
        int n = segments.length;
        switch (segments[0] + " " + method) {
            case "logins POST":
                if (n == 1) return login(request);
                break;
            case "users GET":
                if (n == 2) return Reply.ok(Json.profile(profile(segments[1])));
                break;
            case "users PUT":
                if (n == 2) return updateProfile(segments[1], request);
                break;
            case "users DELETE":
                if (n == 2) return deleteProfile(segments[1]);
                break;
            case "users POST":
                if (n == 3 && segments[2].equals("audio")) return uploadVoice(segments[1], request);
                break;
            case "matches GET":
                if (n == 2) return matches(segments[1], request);
                break;
            case "conversations POST":
                if (n == 4 && segments[1].equals("chats")) return sendToPartner(segments[2], segments[3], request);
                if (n == 3 && !segments[1].equals("chats")) return reply(segments[1], segments[2], request);
                break;
            case "conversations GET":
                if (n == 3 && segments[1].equals("chats")) return chatList(segments[2]);
                break;
            case "conversations DELETE":
                if (n == 1) return closeChats(request);
                break;
            case "messages GET":
                if (n == 3) return messagesOf(segments[1], segments[2]);
                break;
            case "messages PUT":
                if (n == 1) return markRead(request);
                break;
            case "messages DELETE":
                if (n == 2) return deleteMessages(segments[1], request);
                break;
            case "abuses POST":
                if (n == 3) return reportAbuse(segments[1], segments[2]);
                break;
            case "devices POST":
                if (n == 1) return registerDevice(request);
                break;
            case "versioning GET":
                if (n == 1) return versioning(request);
                break;
            default:
                break;
        }
        throw new Failure(404, ErrorCode.U001);
    }

    private static StandardResponse error(ErrorCode code) {
        return new StandardResponse(false, new APIError(code.toString()));
    }

    /** A path id; "null" or anything not a number is unknown (404 with the given code). */
    private static long id(String text, ErrorCode unknown) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new Failure(404, unknown);
        }
    }

    private Profile profile(String idText) {
        Profile profile = profiles.get(id(idText, ErrorCode.E002));
        if (profile == null) {
            throw new Failure(404, ErrorCode.E002);
        }
        return profile;
    }

    private static byte[] file(Request request) {
        byte[] file = request.file();
        if (file == null) {
            throw new Failure(400, ErrorCode.S002);
        }
        return file;
    }

    private String storeClip(long ownerId, byte[] bytes) {
        long clipId = nextId++;
        clips.put(clipId, new Clip(ownerId, bytes));
        return host + AUDIO + clipId;
    }

    private Reply audio(String name) {
        String idText = name.endsWith(".3gp") ? name.substring(0, name.length() - 4) : name;
        Clip clip = clips.get(id(idText, ErrorCode.U001));
        if (clip == null) {
            throw new Failure(404, ErrorCode.U001);
        }
        return new Reply(200, "audio/3gpp", clip.bytes);
    }

    // ---------------------------------------------------------------------------------------------
    // Profiles

    /** Finds the profile of a Facebook account or creates it from the stand-in account data. */
    private Reply login(Request request) {
        JsonObject body = request.json();
        String facebookId = string(body, "serviceUserId");
        String token = string(body, "authenticationToken");
        if (facebookId == null || facebookId.isEmpty() || token == null || token.isEmpty()) {
            throw new Failure(400, ErrorCode.E001);
        }
        facebookTokens.put(facebookId, token);
        Long existing = profileIdsByFacebookId.get(facebookId);
        if (existing != null) {
            return Reply.ok(Json.profile(profiles.get(existing)));
        }

        StandInAccounts.Account account = StandInAccounts.find(facebookId);
        String firstName = account != null ? account.firstName : "Facebook user";
        GenderOption gender = account != null ? GenderOption.valueOf(account.gender) : GenderOption.MALE;
        long profileId = nextId++;
        ProfileCriteria criteria = new ProfileCriteria(
                gender == GenderOption.MALE ? GenderOption.FEMALE : GenderOption.MALE, Distance.SHORT);
        criteria.setId(profileId);
        ProfileSettings settings = new ProfileSettings(DistanceUnit.KM, true);
        settings.setHidden(false);
        settings.setId(profileId);
        Profile profile = new Profile(profileId, firstName, null, gender, new Date(), criteria);
        profile.setProfileSettings(settings);
        profile.setAbuseHidden(false);
        profile.setImageURL(host + IMAGES + profileId);
        profiles.put(profileId, profile);
        profileIdsByFacebookId.put(facebookId, profileId);

        profile.setNewProfile(true);
        JsonObject json = Json.profile(profile);
        profile.setNewProfile(false);
        return Reply.ok(json);
    }

    /** Merges field by field (a missing value keeps the stored one) and marks the user online. */
    private Reply updateProfile(String idText, Request request) {
        Profile profile = profile(idText);
        JsonObject body = request.json();
        Profile update = body == null ? new Profile() : Json.GSON.fromJson(body, Profile.class);
        // Nested ids in the body are the client's (often -1); the stored ones stay.
        if (update.getProfileCriteria() != null) {
            update.getProfileCriteria().setId(profile.getProfileCriteria().getId());
        }
        ProfileSettings settings = update.getProfileSettings();
        if (settings != null) {
            settings.setId(profile.getProfileSettings().getId());
            // updateProfile merges distanceUnit and notificationsEnabled; hidden follows the same rule.
            if (settings.getHidden() == null) {
                settings.setHidden(profile.getProfileSettings().getHidden());
            }
        }
        profile.updateProfile(update);
        profile.setLastOnline(new Date());
        return Reply.ok(Json.profile(profile));
    }

    /** The profile, its clips and devices go; its conversations close for the partners. */
    private Reply deleteProfile(String idText) {
        long profileId = profile(idText).getProfileId();
        profiles.remove(profileId);
        profileIdsByFacebookId.values().remove(profileId);
        devices.values().removeIf(owner -> owner == profileId);
        reports.remove(profileId);
        for (Set<Long> reported : reports.values()) {
            reported.remove(profileId);
        }
        pushes.remove(profileId);
        for (Chat chat : chats.values()) {
            if (chat.has(profileId)) {
                chat.closed = true;
            }
        }
        clips.values().removeIf(clip -> clip.ownerId == profileId);
        return Reply.ok(new StandardResponse(true));
    }

    /** Stores the profile's voice clip and points jaldavelMessageURL at it. */
    private Reply uploadVoice(String idText, Request request) {
        Profile profile = profile(idText);
        byte[] bytes = file(request);
        String url = storeClip(profile.getProfileId(), bytes);
        profile.setJaldavelMessageURL(url);
        JsonObject media = new JsonObject();
        media.addProperty("id", Long.parseLong(url.substring(url.lastIndexOf('/') + 1)));
        media.addProperty("profileId", profile.getProfileId());
        media.addProperty("mediaType", MediaType.AUDIO.name());
        media.addProperty("url", url);
        media.addProperty("URL", url);
        return Reply.ok(media);
    }

    /**
     * Profiles with a voice clip, visible, not reported by the requester, of the gender sought,
     * within the maximum distance; nearest first, then by id; sliced by offset and limit.
     */
    private Reply matches(String idText, Request request) {
        Profile me = profile(idText);
        int limit = request.param("limit") == null ? 0 : Integer.parseInt(request.param("limit"));
        int offset = request.param("offset") == null ? 0 : Integer.parseInt(request.param("offset"));
        Set<Long> reported = reports.getOrDefault(me.getProfileId(), Collections.<Long>emptySet());
        GenderOption seeking = me.getProfileCriteria().getSeekingGender();
        Distance maximum = me.getProfileCriteria().getMaximumDistance();
        boolean limited = located(me) && maximum != null && maximum != Distance.ALL;

        final Map<Profile, Double> distances = new HashMap<Profile, Double>();
        List<Profile> found = new ArrayList<Profile>();
        for (Profile candidate : profiles.values()) {
            if (candidate == me || candidate.getJaldavelMessageURL() == null
                    || Boolean.TRUE.equals(candidate.isAbuseHidden())
                    || Boolean.TRUE.equals(candidate.getProfileSettings().getHidden())
                    || reported.contains(candidate.getProfileId())
                    || (seeking != null && seeking != candidate.getGender())) {
                continue;
            }
            Double distance = located(me) && located(candidate)
                    ? LocationUtilities.getDistanceBetweenCoordinatesInKilometers(me.getCoordinates(), candidate.getCoordinates())
                    : null;
            if (limited && (distance == null || distance > maximum.getMaximumDistance())) {
                continue;
            }
            distances.put(candidate, distance);
            found.add(candidate);
        }
        found.sort(Comparator.comparing((Profile candidate) -> distances.get(candidate),
                Comparator.nullsLast(Comparator.<Double>naturalOrder())).thenComparing(Profile::getProfileId));

        int from = Math.min(Math.max(offset, 0), found.size());
        int to = limit > 0 ? Math.min(from + limit, found.size()) : found.size();
        JsonArray page = new JsonArray();
        for (Profile candidate : found.subList(from, to)) {
            JsonObject json = Json.profile(candidate);
            Double distance = distances.get(candidate);
            if (distance != null) {
                json.addProperty("distanceFromUser", distance);
            } else {
                // Without a distance the app would show "null km" next to the coordinates.
                json.remove("coordinates");
            }
            page.add(json);
        }
        return Reply.ok(page);
    }

    /** Whether the profile has a position; 0,0 means unset to the app. */
    private static boolean located(Profile profile) {
        Coordinates coordinates = profile.getCoordinates();
        return coordinates != null && coordinates.getLatitude() != null && coordinates.getLongitude() != null
                && (coordinates.getLatitude().signum() != 0 || coordinates.getLongitude().signum() != 0);
    }

    // ---------------------------------------------------------------------------------------------
    // Conversations and messages

    /** Sends a clip to a person, in the open conversation of the two or a new one. */
    private Reply sendToPartner(String meText, String partnerText, Request request) {
        Profile me = profile(meText);
        Profile partner = profile(partnerText);
        byte[] bytes = file(request);
        Chat chat = null;
        for (Chat candidate : chats.values()) {
            if (!candidate.closed && candidate.has(me.getProfileId())
                    && candidate.partnerOf(me.getProfileId()) == partner.getProfileId()) {
                chat = candidate;
                break;
            }
        }
        if (chat == null) {
            chat = new Chat(nextId++, me.getProfileId(), partner.getProfileId());
            chats.put(chat.id, chat);
        }
        Message message = addMessage(chat, me, partner, bytes);
        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", chat.id);
        conversation.addProperty("conversationId", chat.id);
        conversation.addProperty("dateCreated", Json.format(Json.TIMESTAMP, chat.created));
        conversation.add("message", Json.message(message));
        return Reply.ok(conversation);
    }

    /** Replies inside a known open conversation; the receiver is the other participant. */
    private Reply reply(String conversationText, String meText, Request request) {
        Chat chat = openChat(conversationText);
        long meId = id(meText, ErrorCode.E002);
        if (!chat.has(meId)) {
            throw new Failure(400, ErrorCode.E004);
        }
        Profile me = profile(meText);
        Profile partner = profile(String.valueOf(chat.partnerOf(meId)));
        byte[] bytes = file(request);
        return Reply.ok(Json.message(addMessage(chat, me, partner, bytes)));
    }

    private Chat openChat(String conversationText) {
        Chat chat = chats.get(id(conversationText, ErrorCode.E003));
        if (chat == null || chat.closed) {
            throw new Failure(404, ErrorCode.E003);
        }
        return chat;
    }

    private Message addMessage(Chat chat, Profile sender, Profile receiver, byte[] bytes) {
        Message message = new Message();
        message.setId(nextId++);
        message.setConversationId(chat.id);
        message.setSenderId(sender.getProfileId());
        message.setReceiverId(receiver.getProfileId());
        message.setMediaType(MediaType.AUDIO);
        message.setMediaURL(storeClip(sender.getProfileId(), bytes));
        message.setDateCreated(new Date());
        chat.messages.add(message);
        messages.put(message.getId(), message);
        sender.setLastOnline(new Date());
        queuePush(sender, receiver, chat, message);
        return message;
    }

    /** Queues the NEW_MESSAGE push the real server sent, unless the receiver turned pushes off. */
    private void queuePush(Profile sender, Profile receiver, Chat chat, Message message) {
        if (Boolean.FALSE.equals(receiver.getProfileSettings().isNotificationsEnabled())) {
            return;
        }
        long receiverId = receiver.getProfileId();
        long unreadMessages = 0;
        long chatsWithUnread = 0;
        long unreadHere = 0;
        for (Chat each : chats.values()) {
            if (each.closed || !each.has(receiverId)) {
                continue;
            }
            long unread = counters(each, receiverId).getUnreadMessagesCount();
            unreadMessages += unread;
            chatsWithUnread += unread > 0 ? 1 : 0;
            unreadHere += each == chat ? unread : 0;
        }
        PushProfile pushProfile = new PushProfile();
        pushProfile.setFirstName(sender.getFirstName());
        pushProfile.setProfilePictureURL(sender.getImageURL());
        NewMessagePushNotification push = new NewMessagePushNotification();
        push.setNotificationType(NotificationType.NEW_MESSAGE);
        push.setRelatedId(sender.getProfileId());
        push.setPushProfile(pushProfile);
        push.setMessage(message);
        push.setUnreadTotals(unreadMessages, chatsWithUnread, unreadHere);

        JsonObject pushProfileJson = Json.GSON.toJsonTree(push.getPushProfile()).getAsJsonObject();
        pushProfileJson.addProperty("profileId", sender.getProfileId());
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("notificationType", push.getNotificationType().name());
        data.put("relatedId", String.valueOf(push.getRelatedId()));
        data.put("pushProfile", Json.GSON.toJson(pushProfileJson));
        data.put("message", Json.GSON.toJson(Json.message(push.getMessage())));
        pushes.computeIfAbsent(receiverId, key -> new ArrayList<Map<String, String>>()).add(data);
    }

    private boolean visible(Message message, long profileId) {
        Set<Long> deleters = deletedFor.get(message.getId());
        return deleters == null || !deleters.contains(profileId);
    }

    private List<Message> visibleMessages(Chat chat, long profileId) {
        List<Message> visible = new ArrayList<Message>();
        for (Message message : chat.messages) {
            if (visible(message, profileId)) {
                visible.add(message);
            }
        }
        return visible;
    }

    /** The counters of one conversation as the given profile sees it. */
    private ConversationProfileCounters counters(Chat chat, long profileId) {
        long unread = 0;
        long sent = 0;
        long received = 0;
        for (Message message : visibleMessages(chat, profileId)) {
            if (message.getSenderId() == profileId) {
                sent++;
            } else {
                received++;
                unread += message.getDateRead() == null ? 1 : 0;
            }
        }
        ConversationProfileCounters counters = new ConversationProfileCounters();
        counters.setUnreadMessagesCount(unread);
        counters.setSentMessagesCount(sent);
        counters.setReceivedMessagesCount(received);
        counters.setTotalMessagesCount(sent + received);
        return counters;
    }

    /**
     * One item per open conversation with a message visible to me: the partner's profile, the
     * latest visible message and the counters; ordered by the app's own chat comparator.
     */
    private Reply chatList(String meText) {
        long meId = profile(meText).getProfileId();
        Set<Long> reported = reports.getOrDefault(meId, Collections.<Long>emptySet());
        List<ConversationProfile> items = new ArrayList<ConversationProfile>();
        for (Chat chat : chats.values()) {
            if (chat.closed || !chat.has(meId)) {
                continue;
            }
            Profile partner = profiles.get(chat.partnerOf(meId));
            if (partner == null || reported.contains(partner.getProfileId())) {
                continue;
            }
            List<Message> visible = visibleMessages(chat, meId);
            if (visible.isEmpty()) {
                continue;
            }
            ConversationProfile item = conversationProfile(partner);
            item.setConversationId(chat.id);
            item.setMessage(visible.get(visible.size() - 1));
            item.setConversationProfileCounters(counters(chat, meId));
            items.add(item);
        }
        if (items.isEmpty()) {
            throw new Failure(404, ErrorCode.E005);
        }
        items.sort(ConversationProfile.getChatProfilesComperator());
        JsonArray list = new JsonArray();
        for (ConversationProfile item : items) {
            list.add(Json.profile(item));
        }
        return Reply.ok(list);
    }

    /** The partner's profile fields as a chat-list item; unknown coordinates go out as 0,0. */
    private static ConversationProfile conversationProfile(Profile partner) {
        ConversationProfile item = new ConversationProfile();
        item.setProfileId(partner.getProfileId());
        item.setFirstName(partner.getFirstName());
        item.setBirthday(partner.getBirthday());
        item.setGender(partner.getGender());
        item.setProfileCriteria(partner.getProfileCriteria());
        item.setProfileSettings(partner.getProfileSettings());
        item.setCoordinates(partner.getCoordinates() != null ? partner.getCoordinates()
                : new Coordinates(BigDecimal.ZERO, BigDecimal.ZERO));
        item.setAbuseHidden(partner.isAbuseHidden());
        item.setImageURL(partner.getImageURL());
        item.setJaldavelMessageURL(partner.getJaldavelMessageURL());
        item.setLastOnline(partner.getLastOnline());
        return item;
    }

    /** Closes each conversation for both participants; unknown or closed ids fail softly. */
    private Reply closeChats(Request request) {
        JsonArray results = new JsonArray();
        for (String idText : request.params("conversationId")) {
            Long conversationId = parseOrNull(idText);
            Chat chat = conversationId == null ? null : chats.get(conversationId);
            ConversationDeleteResponse response;
            if (chat == null || chat.closed) {
                response = new ConversationDeleteResponse(conversationId, false, ErrorCode.E003.toString());
            } else {
                chat.closed = true;
                response = new ConversationDeleteResponse(conversationId, true);
            }
            results.add(Json.GSON.toJsonTree(response));
        }
        return Reply.ok(results);
    }

    /** The messages visible to me, newest first. */
    private Reply messagesOf(String conversationText, String meText) {
        Chat chat = openChat(conversationText);
        long meId = id(meText, ErrorCode.E002);
        if (!chat.has(meId)) {
            throw new Failure(400, ErrorCode.E004);
        }
        List<Message> visible = visibleMessages(chat, meId);
        if (visible.isEmpty()) {
            throw new Failure(404, ErrorCode.E006);
        }
        Collections.reverse(visible);
        long count = visible.size();
        MessageResults results = new MessageResults(visible, count, 1L, chat.id, meId, count, 1L);
        JsonObject json = Json.GSON.toJsonTree(results).getAsJsonObject();
        for (JsonElement item : json.getAsJsonArray("items")) {
            Json.addRead(item.getAsJsonObject());
        }
        return Reply.ok(json);
    }

    /** Marks the message read, once. */
    private Reply markRead(Request request) {
        JsonArray results = new JsonArray();
        for (String idText : request.params("messageId")) {
            Long messageId = parseOrNull(idText);
            Message message = messageId == null ? null : messages.get(messageId);
            StandardResponse response;
            if (message == null) {
                response = new StandardResponse(messageId, false, new APIError(ErrorCode.E006.toString()));
            } else {
                if (message.getDateRead() == null) {
                    message.setDateRead(new Date());
                }
                response = new StandardResponse(messageId, true);
            }
            results.add(Json.GSON.toJsonTree(response));
        }
        return Reply.ok(results);
    }

    /** Deletes each message for me only. */
    private Reply deleteMessages(String meText, Request request) {
        long meId = profile(meText).getProfileId();
        JsonArray results = new JsonArray();
        for (String idText : request.params("messageId")) {
            Long messageId = parseOrNull(idText);
            Message message = messageId == null ? null : messages.get(messageId);
            MessageDeleteResponse response;
            if (message == null || !chats.get(message.getConversationId()).has(meId)) {
                response = new MessageDeleteResponse(messageId, false, new APIError(ErrorCode.E006.toString()));
            } else {
                deletedFor.computeIfAbsent(messageId, key -> new HashSet<Long>()).add(meId);
                response = new MessageDeleteResponse(messageId, true, null);
            }
            results.add(Json.GSON.toJsonTree(response));
        }
        return Reply.ok(results);
    }

    private static Long parseOrNull(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Abuse, devices, versioning

    /** Records the report; the reported profile leaves the reporter's matches and chats. */
    private Reply reportAbuse(String reporterText, String reportedText) {
        Profile reporter = profile(reporterText);
        Profile reported = profile(reportedText);
        reports.computeIfAbsent(reporter.getProfileId(), key -> new HashSet<Long>()).add(reported.getProfileId());
        return Reply.ok(new StandardResponse(true));
    }

    /** Registers a push token for a profile, moving it from any other profile. */
    private Reply registerDevice(Request request) {
        JsonObject body = request.json();
        String profileId = string(body, "profileId");
        Profile profile = profile(String.valueOf(profileId));
        String deviceId = string(body, "deviceId");
        if (deviceId == null) {
            deviceId = string(body, "token") != null ? string(body, "token") : string(body, "deviceToken");
        }
        if (deviceId != null) {
            devices.put(deviceId, profile.getProfileId());
        }
        return Reply.ok(new StandardResponse(true));
    }

    /** What was set for this version with setUpgrade, else "no upgrade". */
    private Reply versioning(Request request) {
        String version = request.param("version");
        VersioningResponse response = upgrades.get(version);
        if (response == null) {
            response = new VersioningResponse();
            response.setVersion(version);
            response.setLatestVersion(version);
        }
        return Reply.ok(response);
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
