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
import java.lang.reflect.Type;
import java.util.Date;

import za.co.belnera.jaldavel.utils.DateDeserializer;

/**
 * A GET whose JSON response is parsed with Gson: into the given Type when it is not null (for
 * generic results such as lists), otherwise into the given class. Dates are read by
 * DateDeserializer.
 */
public class GetRequest<T> extends Request<T> {

    /**
     * The Gson of every request class: dates are written and read by DateDeserializer.
     */
    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer()).create();

    private final Class<T> clazz;
    private final Type type;
    private final Response.Listener<T> listener;

    public GetRequest(String url, Class<T> clazz, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return parse(response, type != null ? type : clazz);
    }

    /**
     * Parses a JSON response into the given type; an empty response gives null.
     */
    static <T> Response<T> parse(NetworkResponse response, Type type) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            T result = GSON.fromJson(json, type);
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
