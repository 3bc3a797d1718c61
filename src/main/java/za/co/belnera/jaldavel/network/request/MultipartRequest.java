/*
 * getBody builds the multipart body on each call from the params and the one file, separating
 * parts with a boundary that is random for each instance. getBodyContentType reports that same
 * boundary. The response is parsed through GetRequest.parse, with the same Gson and error handling
 * as the other requests.
 */
package za.co.belnera.jaldavel.network.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads one file as multipart/form-data, in a part named "file" with the given file name and
 * mime type, and parses the JSON response into T with Gson. Any params are sent as text parts
 * before the file. The method is POST unless one is given.
 */
public class MultipartRequest<T> extends Request<T> {

    private static final String FILE_PART_NAME = "file";
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * The same random value goes into the Content-Type header and the body, and it is fixed for
     * each instance so the two always agree.
     */
    private final String boundary = "Boundary-" + UUID.randomUUID();

    private final Class<T> clazz;
    private final Map<String, String> params;
    private final String mimeType;
    private final String fileName;
    private final byte[] data;
    private final Response.Listener<T> listener;

    public MultipartRequest(String url, Class<T> clazz, Map<String, String> params, String mimeType, String fileName, byte[] data,
                            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Delegates with POST, so both constructors set up the same fields.
        this(Method.POST, url, clazz, params, mimeType, fileName, data, listener, errorListener);
    }

    public MultipartRequest(int method, String url, Class<T> clazz, Map<String, String> params, String mimeType, String fileName, byte[] data,
                            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.params = params;
        this.mimeType = mimeType;
        this.fileName = fileName;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With null params, the body holds only the file part.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each text part is a delimiter line, a header, a blank line and the value. For
                // params {"userId": "7"} this gives "--Boundary-…\r\nContent-Disposition:
                // form-data; name=\"userId\"\r\n\r\n7\r\n".
                write(out, TWO_HYPHENS + boundary + LINE_END);
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                write(out, LINE_END);
                write(out, entry.getValue() + LINE_END);
            }
        }
        write(out, TWO_HYPHENS + boundary + LINE_END);
        write(out, "Content-Disposition: form-data; name=\"" + FILE_PART_NAME + "\"; filename=\"" + fileName + "\"" + LINE_END);
        write(out, "Content-Type: " + mimeType + LINE_END);
        write(out, LINE_END);
        // The file bytes are copied as they are, with no encoding, so data must not be null or
        // data.length throws.
        out.write(data, 0, data.length);
        write(out, LINE_END);
        // The closing delimiter ends with an extra "--", which marks the last part.
        write(out, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // Header and text values are encoded as UTF-8.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // An empty response gives null, and malformed JSON becomes a ParseError for the error
        // listener.
        return GetRequest.parse(response, clazz);
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
