package za.co.belnera.jaldavel.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gson adapter for dates. Writes "yyyy-MM-dd HH:mm:ss" and reads that pattern or a date-only
 * "yyyy-MM-dd", both in the JVM's default time zone, which are the patterns the server uses. So
 * a Date written by a Gson carrying this adapter (the cached profile) reads back unchanged, up to
 * the dropped milliseconds. A new format is built per call, since SimpleDateFormat is not
 * thread-safe and the request classes parse on Volley's worker threads.
 */
public class DateDeserializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(newFormat(DATE_TIME_PATTERN).format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonPrimitive()) {
            throw new JsonParseException("Not a date: " + json);
        }
        String text = json.getAsString();
        Date date = parse(text, DATE_TIME_PATTERN);
        if (date == null) {
            date = parse(text, DATE_PATTERN);
        }
        if (date == null) {
            throw new JsonParseException("Unparseable date: \"" + text + "\"");
        }
        return date;
    }

    /**
     * Returns null unless the whole text matches the pattern.
     */
    private static Date parse(String text, String pattern) {
        ParsePosition position = new ParsePosition(0);
        Date date = newFormat(pattern).parse(text, position);
        if (date == null || position.getIndex() != text.length()) {
            return null;
        }
        return date;
    }

    private static SimpleDateFormat newFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        return format;
    }
}
