/*
 * Base screen class that keeps the display on, gives subclasses typed helpers over one private
 * SharedPreferences file, places phone calls and builds the spinning loading dialog that
 * UniversalPostAsyncTask also uses. Every preference helper goes through getPrefs, so they all
 * read and write the file named by PREFS_NAME in PREFS_MODE, the same name and mode BaseFragment
 * uses. Implementing Constant lets subclasses use its keys without qualifying them.
 */
package com.raldevan.lapiquera.base;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.raldevan.lapiquera.R;

public class BaseActivity extends AppCompatActivity implements Constant, WebservicesCommon {

    public int PREFS_MODE = Context.MODE_PRIVATE;
    public String PREFS_NAME = "com.raldevan.lapiquera";
    public String VERSION_NAME = "1";
    ObjectAnimator imageViewObjectAnimator;

    public BaseActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_KEEP_SCREEN_ON holds only while this activity's window is visible, so each subclass
        // gets it by calling super.onCreate.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void clearPrefs(Context context) {
        // Removes every key in the shared file, so values saved through BaseFragment are cleared
        // too; commit writes synchronously and its result is ignored.
        context.getSharedPreferences(PREFS_NAME, PREFS_MODE).edit().clear().commit();
    }

    /**
     * Static so code without an activity instance can call it; it only builds the dialog, and the
     * caller decides when to show and dismiss it.
     */
    public static Dialog creatDialog(Context context, boolean isSearchingCabsVisible) {
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.custom_animation, null);
        FrameLayout flMailLayout = (FrameLayout) view.findViewById(R.id.flMailLayout);
        ImageView image = (ImageView) view.findViewById(R.id.car1);
        AlphaAnimation alphaAnimation;
        final Dialog loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With both cancel paths off, back presses and outside taps cannot close the dialog, so
        // only a call to dismiss can.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(view);
        // 36000 degrees over 200000 ms is 100 turns in 200 s, which is one turn every 2 s,
        // repeated without end while the dialog shows.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                flMailLayout, "rotation", 0f, 36000f).setDuration(200000);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Starting on show and cancelling on dismiss keeps the endless rotation from running while
        // the dialog is off screen.
        loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                objectAnimator.start();
            }
        });
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                objectAnimator.cancel();
            }
        });

        TextView tvSearchingCabs = (TextView) view.findViewById(R.id.tvSearchingTaxi);
        // The flag only toggles visibility; the fade below is started in both cases.
        if (isSearchingCabsVisible) {
            tvSearchingCabs.setVisibility(View.VISIBLE);
        } else {
            tvSearchingCabs.setVisibility(View.GONE);
        }
        // Fades from transparent to opaque in 2000 ms and back again in reverse, so one full pulse
        // takes 4 s, after a 20 ms start delay, forever.
        alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setStartOffset(20);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        tvSearchingCabs.startAnimation(alphaAnimation);
        return loadingDialog;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard of this window; a hidden keyboard stays hidden.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, PREFS_MODE);
    }

    public String getPrefString(Context context, String key) {
        // Without a default this falls back to VERSION_NAME, so a missing key reads as "1" here,
        // while BaseFragment's one-argument version has a different fallback.
        return getPrefs(context).getString(key, VERSION_NAME);
    }

    public String getPrefString(Context context, String key, String defaultString) {
        return getPrefs(context).getString(key, defaultString);
    }

    public void setPrefString(Context context, String key, String value) {
        // Each setter uses commit, which writes to disk before returning, on the calling thread.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public boolean getPrefBoolean(Context context, String key, boolean defaultBoolean) {
        return getPrefs(context).getBoolean(key, defaultBoolean);
    }

    public void setPrefBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public int getPrefInt(Context context, String key, int defaultInt) {
        return getPrefs(context).getInt(key, defaultInt);
    }

    public void setPrefInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public void CallTOPhone(String number) {
        Intent call = new Intent(Intent.ACTION_CALL);
        call.setData(Uri.parse("tel:" + number));
        try {
            // Without CALL_PHONE granted it only shows a toast and requests nothing; an
            // ActivityNotFoundException from startActivity also ends in a toast.
            if (ContextCompat.checkSelfPermission(BaseActivity.this, android.Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {

                startActivity(call);
            } else {
                Toast.makeText(BaseActivity.this, getResources().getString(R.string.you_need_to_provide_call_permission_first), Toast.LENGTH_SHORT).show();
            }

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(BaseActivity.this, R.string.lbl_appnot_installed, Toast.LENGTH_SHORT).show();
        }
    }
}
