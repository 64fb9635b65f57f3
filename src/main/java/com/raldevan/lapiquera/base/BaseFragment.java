/*
 * Fragment counterpart of BaseActivity, with the same preference helpers over the same file name
 * and mode, so a key written by either class is visible to the other. It adds phone call, SMS and
 * foreground-check helpers. Each helper that uses getActivity() needs the fragment attached to an
 * activity.
 */
package com.raldevan.lapiquera.base;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.raldevan.lapiquera.R;

import java.util.List;

public class BaseFragment extends Fragment implements Constant, WebservicesCommon {
    public int PREFS_MODE = Context.MODE_PRIVATE;
    public String PREFS_NAME = "com.raldevan.lapiquera";
    public String VERSION_NAME = "1";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Defers to Fragment, which inflates no view unless a layout id was given to its
        // constructor, so subclasses override this to supply one.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void hideKeyboard() {
        // Needs the fragment to be attached, because getActivity() returns null otherwise. It
        // hides the keyboard just as BaseActivity does.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public void sendTextSMS(String phoneNumber) {
        // An smsto: URI with the number opens a composer for that recipient, and sms_body prefills
        // its text; with no app to handle it, the toast is shown instead.
        Uri smsUri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        intent.putExtra("sms_body", "Write your message.");
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(getActivity(),
                    "Application is not installed on your device",
                    Toast.LENGTH_SHORT).show();
        }

    }

    public void CallTOPhone(String number) {
        Intent call = new Intent(Intent.ACTION_CALL);
        call.setData(Uri.parse("tel:" + number));
        try {
            // Same flow as in BaseActivity, except the missing-app message is literal text rather
            // than a string resource.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {

                startActivity(call);
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.you_need_to_provide_call_permission_first), Toast.LENGTH_SHORT).show();
            }

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(),
                    "Application is not installed on your device",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, PREFS_MODE);
    }

    public String getPrefString(Context context, String key) {
        // A missing key here yields an empty string, not the "1" that BaseActivity falls back to.
        return getPrefs(context).getString(key, "");
    }

    public String getPrefString(Context context, String key, String defaultString) {
        return getPrefs(context).getString(key, defaultString);
    }

    public void setPrefString(Context context, String key, String value) {
        // Each setter commits synchronously on the calling thread and ignores whether the write
        // succeeded.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public int getPrefInt(Context context, String key, int defaultInt) {
        return getPrefs(context).getInt(key, defaultInt);
    }

    public void setPrefInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public boolean getPrefBoolean(Context context, String key, boolean defaultBoolean) {
        return getPrefs(context).getBoolean(key, defaultBoolean);
    }

    public void setPrefBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * True only when some running process has this app's package name as its process name and
     * foreground importance; a null service, a null process list or no match all give false.
     */
    public boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            final List<ActivityManager.RunningAppProcessInfo> appProcesses =
                    activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // A process whose name differs from the package, such as one named with a ':'
                // suffix, never matches.
                if (appProcess.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcess.processName.equals(packageName)) {
                    return true;
                }
            }


        }
        return false;
    }

}
