package za.co.belnera.jaldavel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

import za.co.belnera.jaldavel.JaldavelApplication;
import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.network.NetworkRequestQueue;
import za.co.belnera.jaldavel.widgets.RecordingView;

public class Utility {

    private static final String AUDIO_EXTENSION = ".3gp";

    /**
     * Loads the picture at url into imageView through the shared image loader. A given spinner is
     * shown until the image arrives or the request fails; progress may be null.
     */
    public static void loadProfilePicture(Context context, String url, NetworkImageView imageView, final ProgressBar progress) {
        ImageLoader imageLoader = NetworkRequestQueue.getInstance(context).getImageLoader();
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // An immediate call without a bitmap only means the download has started.
                    if (response.getBitmap() != null) {
                        progress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.setVisibility(View.GONE);
                }
            });
        }
        imageView.setImageUrl(url, imageLoader);
    }

    /**
     * A file name (no directories) for the cached profile audio, derived from the whole URL or
     * path text.
     */
    public static String getAudioProfileFilename(String urlOrPath) {
        return getFileNameAudio(urlOrPath);
    }

    /**
     * A file name (no directories) derived from the whole URL: every character that is not a
     * letter or digit becomes '_'. Callers append ".3gp".
     */
    public static String getFileNameAudio(String url) {
        return url.replaceAll("[^A-Za-z0-9]", "_");
    }

    /**
     * Receives the media URL with ".3gp" appended and deletes the cached file saved for that URL,
     * i.e. getFileNameAudio(url) + ".3gp" in the cache directory.
     */
    public static void deleteVoiceMessage(Context context, String nameOrUrl) {
        String url = nameOrUrl;
        if (url.endsWith(AUDIO_EXTENSION)) {
            url = url.substring(0, url.length() - AUDIO_EXTENSION.length());
        }
        new File(context.getCacheDir(), getFileNameAudio(url) + AUDIO_EXTENSION).delete();
    }

    public static byte[] getBytes(Context context, String path) throws IOException {
        InputStream input = new FileInputStream(path);
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            return output.toByteArray();
        } finally {
            input.close();
        }
    }

    /**
     * The absolute path of name inside the app's private files directory.
     */
    public static String getFilePathForName(String name) {
        return new File(JaldavelApplication.getAppContext().getFilesDir(), name).getAbsolutePath();
    }

    /**
     * Overwrites the file named RecordingView.PROFILE_AUDIO_MESSAGE with message. A failed write
     * is only printed.
     */
    public static void saveUserMessage(byte[] message) {
        try {
            FileOutputStream output = new FileOutputStream(getFilePathForName(RecordingView.PROFILE_AUDIO_MESSAGE));
            try {
                output.write(message);
                output.flush();
            } finally {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int getDeviceWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Warns that deleted chats cannot be restored. The caller records that it was seen.
     */
    public static void showDeleteWarningDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.deleteChatWarningTitle)
                .setMessage(R.string.deleteChatWarningText)
                .setPositiveButton(R.string.errorOkButton, null)
                .show();
    }

    /**
     * Blocking download, so it must not run on the main thread. Returns null on any failure.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Local midnight of the given day. month is zero-based, as in Calendar.
     */
    public static Date createDateOfBirth(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }
}
