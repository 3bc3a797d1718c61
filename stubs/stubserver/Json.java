// Plain replacement of the app's REST server (the real server cannot be had here): the JSON and
// date formats it speaks.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import za.co.jaldavel.clientbeans.domain.message.Message;
import za.co.jaldavel.clientbeans.domain.profile.Profile;

/**
 * Field names as Gson reads the app's classes. Dates go out as "yyyy-MM-dd HH:mm:ss" (birthday as
 * "yyyy-MM-dd"), both in the JVM default time zone; dates coming in are read leniently.
 */
final class Json {

    static final String TIMESTAMP = "yyyy-MM-dd HH:mm:ss";
    static final String DAY = "yyyy-MM-dd";

    /** Input patterns tried in turn; the whole text must match one. The last is Gson's default. */
    private static final String[] INPUT_PATTERNS = {TIMESTAMP, DAY, "MMM d, yyyy h:mm:ss a"};

    static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).create();

    private Json() {
    }

    static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", Gson's default format or epoch millis. */
    static Date parse(String text) {
        String s = text.trim().replace('\u202f', ' ');
        if (s.matches("-?\\d+")) {
            return new Date(Long.parseLong(s));
        }
        for (String pattern : INPUT_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(s, position);
            if (date != null && position.getIndex() == s.length()) {
                return date;
            }
        }
        throw new JsonParseException("Unreadable date: " + text);
    }

    /**
     * A Profile (or subclass) as the app reads it: birthday date-only, the server-side update flags
     * left out (the real server never sent them), a nested message with its read flag.
     */
    static JsonObject profile(Profile profile) {
        JsonObject json = GSON.toJsonTree(profile).getAsJsonObject();
        json.remove("updated");
        json.remove("profileCriteriaUpdated");
        json.remove("profileSettingsUpdated");
        if (profile.getBirthday() != null) {
            json.addProperty("birthday", format(DAY, profile.getBirthday()));
        }
        if (json.has("message")) {
            addRead(json.getAsJsonObject("message"));
        }
        return json;
    }

    static JsonObject message(Message message) {
        return addRead(GSON.toJsonTree(message).getAsJsonObject());
    }

    /** Adds "read", consistent with dateRead (Message.isRead is derived from it). */
    static JsonObject addRead(JsonObject message) {
        message.addProperty("read", message.has("dateRead"));
        return message;
    }

    private static final class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(format(TIMESTAMP, date));
        }

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            return parse(json.getAsString());
        }
    }
}
