/*
 * Shows five language images; tapping one locks all of them, rotates a container (or, for the
 * Kurdish image, the arrow) around its centre, bounces the chosen image, and three seconds after
 * the tap saves the choice, applies it as the locale and opens the login screen. The five click
 * handlers run the same sequence with their own angle and language code, sharing the rotate field
 * and the "isLanguageSelectedOrNot" and "languageType" preference keys. On Android 6.0 and later
 * the screen also asks for phone, storage and location permissions at creation. checkPermissions
 * fills notGrantedList, and onRequestPermissionsResult compares the granted count against that
 * list, offering a retry-or-quit dialog when they differ.
 */
package com.raldevan.lapiquera;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raldevan.lapiquera.base.BaseActivity;
import com.raldevan.lapiquera.login.LoginActivity;
import com.raldevan.lapiquera.utils.InfoDialog;
import com.github.florent37.viewanimator.AnimationBuilder;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageSelectionActivity extends BaseActivity implements Animation.AnimationListener {
    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored there.
     */
    public static final int REQUEST_REQUIRED_PERMISSIONS = 5;
    private static final int REQUEST_LOCATION = 1;
    Animation animation;
    AnimationBuilder builder;
    Context context;

    ImageView ivKurdishLanguage, ivAribicLanguage, ivEnglishLanguage, ivTurkish, ivFarsi;
    ImageView imgToolbarBack;
    TextView tvToolbarTitle;
    RotateAnimation rotate;
    RelativeLayout rlMain;
    private GLSurfaceView mGLView;
    private RotateLayout rotateLayout;
    RelativeLayout viewRl;
    ViewGroup mParent;
    private float rotation = 0;
    private ImageView imgAerrow;
    ObjectAnimator imageViewObjectAnimator;

    /**
     * Set true when checkPermissions issues a request; cleared when a result arrives with every
     * asked permission granted or with an empty grant array, and left true after a partial grant.
     */
    public boolean isPermissionRequested;
    /**
     * Permissions found missing by the latest checkPermissions call; onRequestPermissionsResult
     * relies on its size being the number of permissions that were asked for.
     */
    protected ArrayList<String> notGrantedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);
        context = LanguageSelectionActivity.this;

        rotateLayout = findViewById(R.id.form1_container);
        rlMain = (RelativeLayout) findViewById(R.id.rlMain);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        imgToolbarBack = findViewById(R.id.imgToolbarBack);
        imgAerrow = findViewById(R.id.imgAerrow);

        tvToolbarTitle.setText(context.getResources().getString(R.string.lbl_choose_language));
        imgToolbarBack.setVisibility(View.GONE);
        ivEnglishLanguage = findViewById(R.id.ivEnglishLanguage);
        ivKurdishLanguage = findViewById(R.id.ivKurdishLanguage);
        ivAribicLanguage = findViewById(R.id.ivAribicLanguage);
        ivTurkish = findViewById(R.id.ivTurkish);
        ivFarsi = findViewById(R.id.ivFarsi);

        // The flag is reset to false on every creation of this screen, so it only reads true after
        // one of the delayed runnables below has run.
        setPrefBoolean(LanguageSelectionActivity.this, "isLanguageSelectedOrNot", false);

        ivTurkish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five images are disabled before anything starts, so a second tap cannot
                // launch another rotation and a second delayed navigation.
                ivEnglishLanguage.setEnabled(false);
                ivKurdishLanguage.setEnabled(false);
                ivAribicLanguage.setEnabled(false);
                ivFarsi.setEnabled(false);
                ivTurkish.setEnabled(false);

                // Negative degrees turn counterclockwise: the container swings 130° to the left
                // around its own centre (pivot at half its width and height) over 1500 ms at
                // constant speed.
                rotate = new RotateAnimation(0, -130.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setDuration(1500);
                // Fill-after keeps the container at -130° once the rotation ends instead of
                // snapping back to 0°, so the turned pose stays visible during the bounce and the
                // wait.
                rotate.setFillAfter(true);
                rotate.setFillEnabled(true);
                rotateLayout.startAnimation(rotate);

                rotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Runs when the 1500 ms rotation finishes, so the 2000 ms bounce would run
                        // until about 3500 ms after the tap.
                        Animation bounce = AnimationUtils.loadAnimation(LanguageSelectionActivity.this, R.anim.bounce);

                        bounce.setDuration((long) 2000.0);
                        // This interpolator replaces whatever the XML sets; it overshoots and
                        // settles, e.g. at progress 0.157 it returns about 1 + e^-0.785 ≈ 1.46.
                        bounce.setInterpolator(new MyBounceInterpolator(0.2, 20));
                        ivTurkish.startAnimation(bounce);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // The 3000 ms delay counts from the tap, not from the end of either animation, so
                // navigation happens 1500 ms into the 2000 ms bounce.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag and the language code are saved before languageSelection
                        // finishes the activity, and later reads of "languageType" get this code
                        // string.
                        setPrefBoolean(LanguageSelectionActivity.this, "isLanguageSelectedOrNot", true);
                        setPrefString(LanguageSelectionActivity.this, "languageType", "tr");
                        languageSelection("tr");
                    }
                }, 3000);
            }
        });

        ivFarsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivEnglishLanguage.setEnabled(false);
                ivKurdishLanguage.setEnabled(false);
                ivAribicLanguage.setEnabled(false);
                ivFarsi.setEnabled(false);
                ivTurkish.setEnabled(false);

                // Same sequence as the Turkish handler, mirrored: a 130° clockwise turn.
                rotate = new RotateAnimation(0, +130.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setDuration(1500);
                rotate.setFillAfter(true);
                rotate.setFillEnabled(true);
                rotateLayout.startAnimation(rotate);

                rotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation bounce = AnimationUtils.loadAnimation(LanguageSelectionActivity.this, R.anim.bounce);

                        bounce.setDuration((long) 2000.0);
                        bounce.setInterpolator(new MyBounceInterpolator(0.2, 20));
                        ivFarsi.startAnimation(bounce);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setPrefBoolean(LanguageSelectionActivity.this, "isLanguageSelectedOrNot", true);
                        setPrefString(LanguageSelectionActivity.this, "languageType", "fa");
                        languageSelection("fa");
                    }
                }, 3000);
            }
        });

        ivAribicLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivEnglishLanguage.setEnabled(false);
                ivKurdishLanguage.setEnabled(false);
                ivAribicLanguage.setEnabled(false);
                ivFarsi.setEnabled(false);
                ivTurkish.setEnabled(false);

                // Arabic turns the container 50° counterclockwise, a smaller swing than the
                // Turkish and Farsi handlers.
                rotate = new RotateAnimation(0, -50f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setDuration(1500);
                rotate.setFillAfter(true);
                rotate.setFillEnabled(true);
                rotateLayout.startAnimation(rotate);

                rotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation bounce = AnimationUtils.loadAnimation(LanguageSelectionActivity.this, R.anim.bounce);

                        bounce.setDuration((long) 2000.0);
                        bounce.setInterpolator(new MyBounceInterpolator(0.2, 20));
                        ivAribicLanguage.startAnimation(bounce);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setPrefBoolean(LanguageSelectionActivity.this, "isLanguageSelectedOrNot", true);
                        setPrefString(LanguageSelectionActivity.this, "languageType", "ar");
                        languageSelection("ar");
                    }
                }, 3000);
            }
        });

        ivEnglishLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivEnglishLanguage.setEnabled(false);
                ivKurdishLanguage.setEnabled(false);
                ivAribicLanguage.setEnabled(false);
                ivFarsi.setEnabled(false);
                ivTurkish.setEnabled(false);

                // English mirrors Arabic with a 50° clockwise turn.
                rotate = new RotateAnimation(0, 50f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setDuration(1500);
                rotate.setFillAfter(true);
                rotate.setFillEnabled(true);

                rotateLayout.startAnimation(rotate);
                rotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation bounce = AnimationUtils.loadAnimation(LanguageSelectionActivity.this, R.anim.bounce);

                        bounce.setDuration((long) 2000.0);
                        bounce.setInterpolator(new MyBounceInterpolator(0.2, 20));
                        ivEnglishLanguage.startAnimation(bounce);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setPrefBoolean(LanguageSelectionActivity.this, "isLanguageSelectedOrNot", true);
                        setPrefString(LanguageSelectionActivity.this, "languageType", "en");
                        languageSelection("en");
                    }
                }, 3000);
            }
        });

        ivKurdishLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivEnglishLanguage.setEnabled(false);
                ivKurdishLanguage.setEnabled(false);
                ivAribicLanguage.setEnabled(false);
                ivFarsi.setEnabled(false);
                ivTurkish.setEnabled(false);

                // A rotation from 0° to 0° turns nothing visibly, but its 1500 ms run still times
                // when the bounce starts.
                rotate = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setDuration(1500);
                rotate.setFillAfter(true);
                rotate.setFillEnabled(true);

                // Unlike the other four handlers, this one animates the arrow image rather than
                // the rotating container, so the container keeps its current angle.
                imgAerrow.startAnimation(rotate);
                rotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation bounce = AnimationUtils.loadAnimation(LanguageSelectionActivity.this, R.anim.bounce);

                        bounce.setDuration((long) 2000.0);
                        bounce.setInterpolator(new MyBounceInterpolator(0.2, 20));
                        ivKurdishLanguage.startAnimation(bounce);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setPrefBoolean(LanguageSelectionActivity.this, "isLanguageSelectedOrNot", true);
                        setPrefString(LanguageSelectionActivity.this, "languageType", "ka");
                        languageSelection("ka");
                    }
                }, 3000);
            }
        });

        // The permission request only runs on Android 6.0 (API 23) and later; checkPermissions
        // itself applies the same version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkPermissionIfNeeded();
    }

    /**
     * Asks for all five permissions under REQUEST_REQUIRED_PERMISSIONS; returns true only when
     * every one is already granted, and false when a request dialog was started.
     */
    public boolean checkPermissionIfNeeded() {
        return checkPermissions(new String[]{CALL_PHONE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, REQUEST_REQUIRED_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_REQUIRED_PERMISSIONS) {
            if (grantResults.length > 0) {
                int permCount = 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permCount++;
                    }
                }
                // Compares the granted count with the number asked: asking for 3 and getting 2
                // grants gives 2 != 3, so the dialog shows and the method returns with
                // isPermissionRequested still true.
                if (permCount != notGrantedList.size()) {
                    showPermissionNotGrantedDialog(R.string.text_message_permissions_not_granted);
                    return;
                }
            } else {
                // An empty grant array also shows the dialog, but with no return here the method
                // goes on to clear isPermissionRequested.
                showPermissionNotGrantedDialog(R.string.text_message_permissions_not_granted);
            }
            isPermissionRequested = false;
        }
    }

    /**
     * Builds a new bitmap of the whole source rotated by angle degrees, with filtering on; the
     * output takes the rotated bounds, so a 100×50 source turned 90° comes out 50×100.
     */
    public Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Makes the animator repeat forever (INFINITE) in the given repeat mode (ValueAnimator.RESTART
     * or REVERSE), each cycle lasting duration ms and easing in and out.
     */
    public void setAnimValues(ObjectAnimator objectAnimate, int duration, int reverseMode) {
        objectAnimate.setDuration(duration);
        objectAnimate.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimate.setRepeatMode(reverseMode);
        objectAnimate.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * The positive button re-runs the permission check, which rebuilds notGrantedList and asks
     * only for what is still missing; the negative button closes the dialog and finishes this
     * activity.
     */
    private void showPermissionNotGrantedDialog(int messageId) {
        new InfoDialog(LanguageSelectionActivity.this, messageId, R.string.text_got_it, R.string.dialog_cancel) {
            @Override
            public void onPositiveClicked(DialogInterface dialog) {
                checkPermissionIfNeeded();
                dialog.dismiss();
            }

            @Override
            public void onNegativeClicked(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        }.show();
    }

    /**
     * Rebuilds notGrantedList from scratch on every call and requests just those permissions under
     * the given code; returns true when none are missing or when the API level is below 23.
     */
    public boolean checkPermissions(String[] permissions, int requestCode) {
        // checking for android version
        // if android version is less than 6 then no need to check permissions as it is already granted
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // clearing the list before use
        notGrantedList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                notGrantedList.add(permissions[i]);
            }
        }
        if (notGrantedList.size() > 0) {
            // ask for the permissions that are not granted yet
            isPermissionRequested = true;
            String[] toBeAskedPermissions = new String[notGrantedList.size()];
            // The answer arrives asynchronously in onRequestPermissionsResult with this same
            // requestCode.
            ActivityCompat.requestPermissions(this, notGrantedList.toArray(toBeAskedPermissions), requestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Applies the language code as the JVM default locale and writes it into the base context's
     * resource configuration, so strings loaded through that context afterwards use it, then opens
     * the login screen.
     */
    public void languageSelection(String languageName) {
        Locale locale = new Locale(languageName);
        Locale.setDefault(locale);
        // The Configuration is created new rather than copied from the current resources; only its
        // locale is set before the update.
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        Intent intent = new Intent(LanguageSelectionActivity.this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back in the login screen
        // does not come back here.
        finish();
    }

    /**
     * The activity's own AnimationListener callbacks do nothing; each tap's rotation reports to
     * its own anonymous listener instead.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    protected void onResume() {
        // Forces left-to-right layout on the root before resuming, so the images keep the same
        // left-to-right order even under a right-to-left locale such as Arabic or Farsi.
        rlMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);   //RTL = 1;LTR = 0;
        super.onResume();
    }
}
