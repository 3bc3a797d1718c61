/*
 * Turns a Volley error into a string resource id the UI can show. getMessage tests error kinds in
 * a fixed order: timeouts first, then server and auth failures, which are refined by HTTP status
 * code, then connectivity failures, with a generic message for anything else, including objects
 * that are not Volley errors.
 */
package za.co.belnera.jaldavel.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import za.co.belnera.jaldavel.R;

public class VolleyErrorHelper {

    /**
     * Returns the string resource id describing the error.
     */
    public static int getMessage(Object error) {
        if (error instanceof TimeoutError) {
            return R.string.volley_timeout;
        } else if (isServerProblem(error)) {
            return handleServerError(error);
        } else if (isNetworkProblem(error)) {
            return R.string.no_internet;
        }
        return R.string.generic_error;
    }

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Maps the server's HTTP status code to a string resource id
     */
    private static int handleServerError(Object err) {
        // The cast holds because this method is only reached after isServerProblem matched a
        // Volley error subtype.
        VolleyError error = (VolleyError) err;
        NetworkResponse response = error.networkResponse;
        int responseReason = 0;
        if (response != null) {
            // For example 404 maps to client_side_error, 500 to generic_server_down, and 503 falls
            // through to networkError.
            switch (response.statusCode) {
                case 400:
                case 404:
                case 401:
                case 422:
                    responseReason = R.string.client_side_error;
                    break;
                case 500:
                    responseReason = R.string.generic_server_down;
                    break;
                default:
                    responseReason = R.string.networkError;
                    break;
            }
        } else {
            responseReason = R.string.generic_error;
        }
        return responseReason;
    }
}
