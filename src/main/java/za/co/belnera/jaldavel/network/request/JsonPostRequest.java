package za.co.belnera.jaldavel.network.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;

/**
 * A request of any method that sends its body B as JSON and parses the JSON response into T with
 * Gson. A null body sends no body at all. An empty response delivers null to the listener.
 * Dates are written and read by DateDeserializer.
 */
public class JsonPostRequest<T, B> extends Request<T> {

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
        return GetRequest.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return GetRequest.parse(response, clazz);
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
