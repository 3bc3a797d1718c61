// Plain replacement of the app's REST server (the real server cannot be had here): one incoming
// request, with its query, JSON body or uploaded file.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class Request {

    final String method;
    /** The decoded path, without the query. */
    final String path;
    private final String rawQuery;
    private final String contentType;
    private final byte[] body;

    private Request(String method, String path, String rawQuery, String contentType, byte[] body) {
        this.method = method;
        this.path = path;
        this.rawQuery = rawQuery;
        this.contentType = contentType;
        this.body = body;
    }

    static Request read(HttpExchange exchange) throws IOException {
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestBody().readAllBytes());
    }

    /** Every value of a query key, in order; empty pairs and a trailing '&' are skipped. */
    List<String> params(String name) {
        List<String> values = new ArrayList<String>();
        if (rawQuery == null) {
            return values;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && decode(pair.substring(0, equals)).equals(name)) {
                values.add(decode(pair.substring(equals + 1)));
            }
        }
        return values;
    }

    /** The first value of a query key, or null. */
    String param(String name) {
        List<String> values = params(name);
        return values.isEmpty() ? null : values.get(0);
    }

    /** The JSON object in the body, or null for no body or the literal null. */
    JsonObject json() {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        JsonElement json = JsonParser.parseString(text);
        return json.isJsonObject() ? json.getAsJsonObject() : null;
    }

    /**
     * The uploaded file: the first multipart part that is a file (it has a file name, or a content
     * type other than text), whatever its name; for another content type the raw body. Null if none.
     */
    byte[] file() {
        byte[] file;
        String boundary = contentType == null ? null : boundary(contentType);
        if (boundary != null) {
            file = firstFilePart(boundary);
        } else {
            String text = new String(body, StandardCharsets.ISO_8859_1).trim();
            file = text.isEmpty() || text.equals("null") ? null : body;
        }
        return file == null || file.length == 0 ? null : file;
    }

    private byte[] firstFilePart(String boundary) {
        // ISO-8859-1 maps each byte to one char, so string offsets are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int position = text.indexOf(delimiter);
        while (position >= 0) {
            int start = position + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = headersEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = text.substring(start, headersEnd).toLowerCase(Locale.ROOT);
            int typeAt = headers.indexOf("content-type:");
            boolean textPart = typeAt >= 0 && headers.substring(typeAt + 13).trim().startsWith("text/");
            if (headers.contains("filename=") || (typeAt >= 0 && !textPart)) {
                return Arrays.copyOfRange(body, headersEnd + 4, next);
            }
            position = next + 2;
        }
        return null;
    }

    private static String boundary(String contentType) {
        if (!contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        for (String parameter : contentType.split(";")) {
            String trimmed = parameter.trim();
            if (trimmed.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String value = trimmed.substring(9);
                return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }
}
