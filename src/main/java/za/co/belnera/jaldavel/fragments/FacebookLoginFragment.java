/*
 * Shows a Facebook sign-in screen over one of four randomly chosen backgrounds. The visible image
 * button checks connectivity and then clicks the SDK LoginButton and shows a spinner. The SDK
 * returns its result through onActivityResult to callbackManager, which calls the callback
 * registered here. Success hands the token, user id and declined permissions to MainActivity;
 * cancel hides the spinner, and error also shows a retry dialog.
 */
package za.co.belnera.jaldavel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.Random;

import za.co.belnera.jaldavel.MainActivity;
import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.utils.dialogs.FacebookReTryDialog;
import za.co.belnera.jaldavel.utils.dialogs.ShowTermsDialog;
import za.co.belnera.jaldavel.utils.dialogs.SimpleErrorAlertDialog;

public class FacebookLoginFragment extends BaseFragment {

    private ImageView facebookBtn;
    private ProgressBar progressBar;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private LoginButton loginButton;
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The SDK is initialised before super.onCreate and before any SDK view is inflated.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_facebook_login, container, false);

        // Must exist before registerCallback and before onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        RelativeLayout backgroundLayout = (RelativeLayout) view.findViewById(R.id.facebook_login_background);
        backgroundLayout.setBackgroundResource(backgroundId());
        progressBar = (ProgressBar) view.findViewById(R.id.facebookProgress);
        facebookBtn = (ImageView) view.findViewById(R.id.facebookLogin);
        loginButton = (LoginButton) view.findViewById(R.id.login_button);
        loginButton.setReadPermissions(Arrays.asList("public_profile, email, user_birthday, user_friends,user_relationship_details"));
        // Binding to this fragment makes the login result return through this fragment's
        // onActivityResult.
        loginButton.setFragment(this);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // On success the spinner is left showing here; MainActivity takes over.
            @Override
            public void onSuccess(LoginResult loginResult) {
                ((MainActivity) getActivity()).saveFacebookToken(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getDeclinedPermissions());
            }

            @Override
            public void onCancel() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(FacebookException exception) {
                progressBar.setVisibility(View.GONE);
                DialogFragment newFragment = FacebookReTryDialog.newInstance(R.string.facebookErrorDialogTitle, exception.getMessage());
                newFragment.show(getActivity().getSupportFragmentManager(), "errorDialog");
            }
        });

        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline presses never start the SDK login; they show a network error dialog
                // instead.
                if (Utility.isConnectedToInternet(getContext())) {
                    clickFacebookButton();
                } else {

                    DialogFragment dialog = SimpleErrorAlertDialog.newInstance(R.string.errorTitle, R.string.networkError);
                    dialog.show(getActivity().getSupportFragmentManager(), "ShowNetworkErrorDialog");
                }
            }
        });

        TextView termsLink = (TextView) view.findViewById(R.id.txt2);
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment dialog = ShowTermsDialog.newInstance();
                dialog.show(getActivity().getSupportFragmentManager(), "ShowTermsDialog");
            }
        });

        jaldavelApp.logScreen("facebook_login");
        return view;
    }

    /**
     * getIdentifier looks the drawable up by name and returns 0 when none matches; each new view
     * picks its own background.
     */
    private int backgroundId() {

        return getActivity().getResources().getIdentifier(getBackgroundName(), "drawable", getActivity().getPackageName());
    }

    // Picks one of the background_0..background_3 drawables at random
    private String getBackgroundName() {
        Random random = new Random();
        int value = random.nextInt(4);
        return "background_" + value;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded; without this call the login callback never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void clickFacebookButton() {
        // Starts the SDK login; the spinner is hidden again only by onCancel or onError.
        loginButton.performClick();
        progressBar.setVisibility(View.VISIBLE);
    }
}
