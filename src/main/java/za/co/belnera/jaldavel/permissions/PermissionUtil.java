package za.co.belnera.jaldavel.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public abstract class PermissionUtil
{
    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @see Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            // Any single denial fails the whole set. An empty array returns true.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the Activity or Fragment has access to all given permissions.
     * Always returns true on platforms below M.
     *
     * @see Activity#checkSelfPermission(String).
     */
    public static boolean hasSelfPermission(Activity activity, String[] permissions) {
        // Below API 23 permissions are granted at install, so there is nothing to check at
        // runtime.
        if (isMNC()) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            // An empty permissions array also returns true.
            return true;
        }
        return true;
    }

    /**
     * Returns true if the Activity or Fragment has access to the given permissions.
     * Always returns true on platforms below M.
     *
     * @see Activity#checkSelfPermission(String).
     */
    public static boolean hasSelfPermission(Activity activity, String permission) {
        if (isMNC()) {
            return ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Check if version is marshmallow and above.
     * */
    public static boolean isMNC() {
        // Runtime permission checks exist from API 23 (M) onward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
