/*
 * Shows the logged-in user's account screen: a switch for whether the profile is hidden, a
 * deactivate button, a logout button and the installed app version. onCreateView binds the views
 * first and then calls setData. setData fetches the profile and wires the hide switch only inside
 * that response, while the deactivate, logout and version steps run at once. A tap on the switch
 * changes only the local isHidden flag and marks updateProfile. The server is told in onPause, so
 * several taps send one request carrying the final state.
 */
package za.co.belnera.jaldavel.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.network.VolleyErrorHelper;
import za.co.belnera.jaldavel.utils.dialogs.DeleteUserDialog;
import za.co.belnera.jaldavel.widgets.BoldFontButton;
import za.co.jaldavel.clientbeans.domain.profile.Profile;
import za.co.jaldavel.clientbeans.domain.profile.ProfileSettings;

public class AccountFragment extends BaseFragment {

    /**
     * Image acting as the hide switch; its drawable always mirrors isHidden.
     */
    private ImageView switchHide;

    private BoldFontButton deactivate;

    private BoldFontButton logout;

    private TextView version;

    /**
     * Current hidden state, first taken from the fetched profile settings and then flipped by each
     * tap; it is read when the update is built.
     */
    private boolean isHidden;

    /**
     * Set by the first tap and never cleared, so every later pause sends the settings again; if
     * the user never taps, it stays false and no request is made.
     */
    private boolean updateProfile = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_account, container, false);
        // Views must be bound before setData, which sets listeners and text on these fields.
        initUiElements(rootView);
        setData();
        jaldavelApp.logScreen("accounts");
        return rootView;
    }

    private void setData() {
        // The switch gets its click listener only inside this response, so until the profile
        // arrives, or if the request fails, tapping it does nothing and updateProfile stays false.
        apiService.getUserProfile(getActivity(), jaldavelApp.getLoggedInUserId(),
                new Response.Listener<Profile>() {
                    @Override
                    public void onResponse(Profile response) {
                        if (response.getProfileSettings().getHidden()) {
                            isHidden = true;
                            switchHide.setImageResource(R.drawable.hidden);
                        } else {
                            isHidden = false;
                            switchHide.setImageResource(R.drawable.not_hidden);
                        }
                        // Each tap flips isHidden and swaps the drawable, e.g. hidden becomes
                        // not_hidden; two taps return to the starting value but still leave
                        // updateProfile true.
                        switchHide.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                updateProfile = true;
                                if (isHidden) {
                                    isHidden = false;
                                    switchHide.setImageResource(R.drawable.not_hidden);
                                } else {
                                    isHidden = true;
                                    switchHide.setImageResource(R.drawable.hidden);
                                }
                            }
                        });

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        deactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = DeleteUserDialog.newInstance();
                newFragment.show(getActivity().getSupportFragmentManager(), "DeleteUserDialog");
            }
        });

        // The cast assumes this fragment is hosted by CarouselActivity, which performs the logout.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CarouselActivity) getActivity()).logoutUser();
            }
        });

        try {
            // Appends the versionName of this app's own package to the localised label; if the
            // package lookup fails, the exception is logged and the text is left unchanged.
            version.setText(getContext().getString(R.string.versionText) + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initUiElements(ViewGroup view) {
        switchHide = (ImageView) view.findViewById(R.id.switchHide);
        deactivate = (BoldFontButton) view.findViewById(R.id.deactivate);
        logout = (BoldFontButton) view.findViewById(R.id.logout);
        version = (TextView) view.findViewById(R.id.version);
    }

    /**
     * Called only from onPause, and only after the user has tapped the switch.
     */
    private void updateProfile() {
        // Sends only the hidden flag, read from isHidden at pause time. The response is ignored;
        // an error is shown.
        apiService.updateProfileSettings(getActivity(), jaldavelApp.getLoggedInUserId(), null,
                new ProfileSettings(isHidden), new Response.Listener<Profile>() {

                    @Override
                    public void onResponse(Profile response) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(jaldavelApp, VolleyErrorHelper.getMessage(error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sending on pause folds every toggle made while the screen was shown into one request
        // with the latest isHidden.
        if (updateProfile) {
            updateProfile();
        }
    }
}
