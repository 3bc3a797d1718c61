/*
 * One page of the profile carousel, showing a single profile's name, age, distance, picture and
 * last-online text, with skip, back and report-abuse controls. The create factory puts the page
 * index and the profile into the arguments, onCreate reads them back, and onCreateView binds the
 * views and fills them. Skip and back hand off to the hosting CarouselActivity, so the page keeps
 * no carousel position of its own; the index only decides whether back is shown. A profile flagged
 * to show no profiles leaves the inflated layout unfilled.
 */
package za.co.belnera.jaldavel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.JaldavelApplication;
import za.co.belnera.jaldavel.models.JaldavelProfile;
import za.co.belnera.jaldavel.network.request.InputStreamVolleyRequest;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.utils.dialogs.CarouselReportAbuseDialog;
import za.co.belnera.jaldavel.widgets.BoldFontTextView;
import za.co.belnera.jaldavel.widgets.FontTextView;

public class CarouselProfileFragment extends Fragment {

    // Store instance variables
    public static final String ARG_PAGE = "page";
    /**
     * Position in the carousel, 0 for the first page, where back is hidden.
     */
    private int pageNumber;
    private JaldavelProfile profile;

    //Fragment UI references
    private TextView lastOnline;
    private FontTextView tvAge;
    private BoldFontTextView tvName;
    private FontTextView tvMiles, tvDuration;
    private NetworkImageView ivPicture;
    private ImageView ivSkip, ivBack, ivAbuse;
    private Context context;
    private ProgressBar progressImgDownload;

    private InputStreamVolleyRequest messageRequest;
    private boolean preFetchVoiceMessages = true;
    private JaldavelApplication jaldavelApp;

    /**
     * Create new profile fragment
     */
    public static CarouselProfileFragment create(int page, JaldavelProfile item) {
        CarouselProfileFragment fragment = new CarouselProfileFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_PAGE, page);
        // The profile is stored as a Parcelable under "carouselProfile", the key onCreate reads;
        // fragment arguments are kept when the fragment is re-created.
        arguments.putParcelable("carouselProfile", item);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile = getArguments().getParcelable("carouselProfile");
        pageNumber = getArguments().getInt(ARG_PAGE);
        // Uses getContext, so the fragment must be attached; the cast assumes the application
        // class is JaldavelApplication.
        jaldavelApp = (JaldavelApplication) getContext().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_carousel_profile, container, false);
        initUiElements(rootView);
        populateUiElements();
        return rootView;
    }

    private void populateUiElements() {

        if (!profile.isShowNoProfiles()) {
            tvName.setText(profile.getFirstName());
            // The age is cast to int, dropping any fraction, e.g. 29.9 shows as "Age: 29".
            tvAge.setText("Age: " + (int) profile.getAge());
            if (hasCoordinatesSet()) {
                // One decimal place in the default locale, e.g. 3.456 becomes "3.5 km", and some
                // locales print a comma instead of the point.
                tvMiles.setText(String.format("%.1f km", profile.getDistanceFromUser()));
                tvMiles.setVisibility(View.VISIBLE);
            } else {
                // Invisible rather than gone keeps the layout spacing when no location is known.
                tvMiles.setVisibility(View.INVISIBLE);
            }

            // Asks for the picture sized to the device by appending width and height query
            // parameters, e.g. "?width=1080&height=1920".
            Utility.loadProfilePicture(getContext(), profile.getImageURL() + "?width=" + Utility.getDeviceWidth(getContext()) + "&height=" + Utility.getDeviceHeight(getContext()),
                    ivPicture, progressImgDownload);

            ivSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CarouselActivity) getContext()).skipProfile();
                }
            });

            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CarouselActivity) getContext()).backProfile();
                }
            });

            // Back is offered only from the second page on, since page 0 has nothing before it.
            if (pageNumber > 0) {
                ivBack.setVisibility(View.VISIBLE);
            } else {
                ivBack.setVisibility(View.GONE);
            }

            ivAbuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The report dialog gets both the reporting user's id and the reported
                    // profile's id.
                    DialogFragment newFragment = CarouselReportAbuseDialog.newInstance(jaldavelApp.getLoggedInUserId(), profile.getProfileId());
                    newFragment.show(getActivity().getSupportFragmentManager(), "CarouselReportAbuseDialog");
                }
            });

            lastOnline.setText(getLastOnlineText(profile.getLastOnline()));
        }
    }

    private boolean hasCoordinatesSet() {
        // Coordinates count as set when present and not both zero, so (0, 0) means no location;
        // compareTo is used because it treats 0.0 and 0 as equal, which BigDecimal.equals does
        // not.
        return profile.getCoordinates() != null && (profile.getCoordinates().getLatitude().compareTo(BigDecimal.ZERO) != 0 || profile.getCoordinates().getLongitude().compareTo(BigDecimal.ZERO) != 0);
    }

    private String getLastOnlineText(Date lastOnline) {
        boolean online = false;
        boolean timeFormat = true;
        String onlineString = getString(R.string.lastOnlineText);
        String lastOnlineText;
        // Cases are checked in order: within ONLINE_STATUS_DELAY of now reads as online with no
        // time; today or yesterday use the HH:mm time; anything older uses the dd/MM/yyyy date.
        if (new Date().getTime() - lastOnline.getTime() <= JaldavelApplication.ONLINE_STATUS_DELAY) {
            lastOnlineText = getString(R.string.onlineStatusOnline);
            online = true;
        } else if (DateUtils.isToday(lastOnline.getTime())) {
            // Fills the resource's {day} and {when} placeholders; {time} is filled below for every
            // case but online.
            lastOnlineText = onlineString.replace("{day}", "today").replace("{when}", "at");
        } else if (isYesterday(lastOnline)) {
            lastOnlineText = onlineString.replace("{day}", "yesterday").replace("{when}", "at");
        } else {
            // The day and when placeholders are blanked, leaving only the date from formatTime.
            lastOnlineText = onlineString.replace("{day}", "").replace("{when}", "");
            timeFormat = false;
        }
        if (!online) {
            lastOnlineText = lastOnlineText.replace("{time}", formatTime(lastOnline, timeFormat));
        }
        return lastOnlineText;
    }

    private String formatTime(Date date, boolean timeFormat) {
        String formattedDate;
        SimpleDateFormat sdf;
        if (timeFormat) {
            // HH is the 24-hour clock, e.g. 18:05 rather than 6:05 PM; both patterns format in the
            // device's default time zone.
            sdf = new SimpleDateFormat("HH:mm");
            sdf.setTimeZone(TimeZone.getDefault());
            formattedDate = sdf.format(date);
        } else {
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            sdf.setTimeZone(TimeZone.getDefault());
            formattedDate = sdf.format(date);
        }
        return formattedDate;
    }

    private boolean isYesterday(Date d) {
        // Moves the date one day forward and asks whether that lands today, e.g. 23:00 yesterday
        // plus 24 hours falls today.
        d = new Date(d.getTime() + DateUtils.DAY_IN_MILLIS);
        return DateUtils.isToday(d.getTime());
    }

    private void initUiElements(ViewGroup rootView) {
        tvAge = (FontTextView) rootView.findViewById(R.id.age);
        tvName = (BoldFontTextView) rootView.findViewById(R.id.name);
        tvMiles = (FontTextView) rootView.findViewById(R.id.miles);
        ivPicture = (NetworkImageView) rootView.findViewById(R.id.profilePicture);
        ivAbuse = (ImageView) rootView.findViewById(R.id.abuse);
        progressImgDownload = (ProgressBar) rootView.findViewById(R.id.progressImgDownload);
        tvDuration = (FontTextView) rootView.findViewById(R.id.duration);
        ivSkip = (ImageView) rootView.findViewById(R.id.skip);
        ivBack = (ImageView) rootView.findViewById(R.id.back);
        lastOnline = (TextView) rootView.findViewById(R.id.lastOnline);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
