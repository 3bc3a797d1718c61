package za.co.belnera.jaldavel.network.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import za.co.belnera.jaldavel.utils.DateDeserializer;

/**
 * A request of any method that sends its body B as JSON and parses the JSON response into T with
 * Gson. A null body sends no body at all. An empty response delivers null to the listener.
 * Dates are written and read by DateDeserializer.
 */
public class JsonPostRequest<T, B> extends Request<T> {

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer()).create();

    private static final String CONTENT_TYPE = "application/json; charset=utf-8";

    private final Class<T> clazz;
    private final B body;
    private final Response.Listener<T> listener;

    public JsonPostRequest(int method, String url, Class<T> clazz, B body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.body = body;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        if (body == null) {
            return null;
        }
        return gson.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            T result = null;
            if (response.data != null && response.data.length > 0) {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                result = gson.fromJson(json, clazz);
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
