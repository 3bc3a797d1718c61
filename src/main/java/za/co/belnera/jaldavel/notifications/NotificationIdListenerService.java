/*
 * Reacts to a new Firebase registration token by storing it on the application object. If a user
 * is logged in, it also submits the token to the backend with that user's id. The Volley callbacks
 * record success or failure through setDeviceTokenSent. With no logged-in user, only the token is
 * stored and the sent flag is left unchanged.
 */
package za.co.belnera.jaldavel.notifications;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import za.co.belnera.jaldavel.JaldavelApplication;
import za.co.belnera.jaldavel.models.response.BaseResponse;
import za.co.belnera.jaldavel.network.ApiService;

public class NotificationIdListenerService  extends FirebaseInstanceIdService {
    private static final String TAG = "NotifIdListenerService";
    /**
     * Assigned in sendRegistrationToServer before the request starts, so both callbacks can read
     * it.
     */
    private JaldavelApplication jaldavelApp;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        jaldavelApp = (JaldavelApplication) getApplicationContext();
        jaldavelApp.setDeviceToken(token);

        // The server request needs a user id, so without one the token waits locally.
        if (jaldavelApp.getLoggedInUserId() != null) {
            ApiService apiService = new ApiService();

            apiService.submitDeviceToken(getApplicationContext(),
                    jaldavelApp.getLoggedInUserId(),
                    token,
                    new Response.Listener<BaseResponse>() {
                        @Override
                        public void onResponse(BaseResponse response) {
                            jaldavelApp.setDeviceTokenSent(true);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            jaldavelApp.setDeviceTokenSent(false);
                        }
                    });
        }
    }
}
