/*
 * Static helpers shared across screens, holding no state of their own. Every preference read and
 * write goes to one private SharedPreferences file. Unsaved keys read as false or 0, and writes
 * use apply. The card checks test number, CVV and expiry separately. Each permission check has a
 * matching request whose code comes back to the activity's result callback.
 */
package com.lorlenor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

/**
 * Shared helpers: one preferences file, network state, toasts, input checks, permissions and
 * fragment switching.
 */
public class CommonUtils {

    /**
     * Name of the single preferences file; changing it makes every saved value unreachable.
     */
    private static final String PREFERENCES = "kipit_prefs";
    /**
     * Passed to requestPermissions and returned to onRequestPermissionsResult, where it tells a
     * camera grant from a storage grant.
     */
    public static final int REQUEST_CODE_CAMERA = 123;
    public static final int REQUEST_CODE_STORAGE = 125;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" for a key that was never saved.
     */
    public static String getPreferences(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void savePreferences(Context context, String key, String value) {
        // apply updates the in-memory map at once and writes to disk later, so a read right after
        // sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getPreferencesBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void savePreferencesBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntPreferences(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public static void saveIntPreferences(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as offline.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showToast(Context context, String message) {
        // A null message becomes an empty toast instead of going to makeText.
        Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 12 to 19 digits passing the Luhn check.
     */
    public static boolean isValidCardNumber(String number) {
        // The pattern rejects spaces, dashes and lengths outside 12 to 19 before any sum is taken.
        // For example, "100000000008" passes: the rightmost 8 counts as is, the leading 1 is the
        // 12th digit from the right so it is doubled to 2, and the sum of 10 ends in 0.
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                // Taking 9 away equals adding the two digits of the doubled value: 7 doubles to
                // 14, and 1 + 4 = 5 = 14 - 9.
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    public static boolean isValidCVV(String cvv) {
        return cvv != null && cvv.matches("\\d{3,4}");
    }

    /**
     * "MM/YY" or "MM/YYYY"; true when that month is this month or later.
     */
    public static boolean validateCardExpiryDate(String expiry) {
        try {
            String[] parts = expiry.split("/");
            int month = Integer.parseInt(parts[0].trim());
            int year = Integer.parseInt(parts[1].trim());
            // Two-digit years are read as 2000s, so "08/27" becomes month 8 of 2027. A same-year
            // card passes only if its month is this month or later.
            if (year < 100) {
                year += 2000;
            }
            Calendar now = Calendar.getInstance();
            int thisYear = now.get(Calendar.YEAR);
            int thisMonth = now.get(Calendar.MONTH) + 1;
            return month >= 1 && month <= 12 && (year > thisYear || (year == thisYear && month >= thisMonth));
        } catch (Exception e) {
            return false;
        }
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 drops any alpha. Base64.DEFAULT breaks the text into lines.
        image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static boolean checkPermissionStorage(Activity activity) {
        // True only when both read and write storage are granted.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissionStorage(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
    }

    public static boolean checkPermissionCamera(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissionCamera(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
    }

    public static void setFragment(Fragment fragment, boolean addToBackStack, FragmentActivity activity, int containerId) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Replaces whatever the container holds. Every fragment gets the same tag "x1", so a
        // lookup by that tag finds the one placed last.
        transaction.replace(containerId, fragment, "x1");
        if (addToBackStack) {
            // Without this, Back leaves the activity instead of returning to the previous
            // fragment.
            transaction.addToBackStack(null);
        }
        // commit runs the transaction later, not at once, and throws if the activity has already
        // saved its state.
        transaction.commit();
    }

    public static void showKeyboard(Context context, EditText editText) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The session length in hours as text, e.g. "1 Hour" or "2 Hours".
     */
    public static String getTimeFormatSessionTime(Context context, String noOfSession) {
        if (noOfSession == null || noOfSession.trim().length() == 0) {
            return "";
        }
        // The value is trimmed before comparing: " 1 " gives "1 Hour", "2" gives "2 Hours" and
        // "1.5" gives "1.5 Hours".
        return noOfSession.trim() + ("1".equals(noOfSession.trim()) ? " Hour" : " Hours");
    }
}
