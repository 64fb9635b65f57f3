/*
 * Robolectric tests of the language screen and of the permission prompt shared by three screens.
 * The first test starts LanguageSelectionActivity from a launcher intent, taps a flag and advances
 * the looper clock. It then checks that the choice reached the preference file, the JVM default
 * locale and the activity's own resources, and that LoginActivity was started. The second test
 * loops over three screens and answers each CALL_PHONE request with a denial through refuse(). The
 * prompt's positive button must request again. Its negative button, after a second refusal, must
 * finish the screen. The JVM default locale is put back after each test, because the flag test
 * changes it for the whole JVM.
 */
package com.raldevan.lapiquera;

import static com.raldevan.lapiquera.TestSupport.app;
import static com.raldevan.lapiquera.TestSupport.idleFor;
import static com.raldevan.lapiquera.TestSupport.nextStartedActivity;
import static com.raldevan.lapiquera.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.raldevan.lapiquera.login.LoginActivity;
import com.raldevan.lapiquera.login.NewLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Locale;

/**
 * The launcher's language screen and the permission prompt of the language and both login screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionJobsTest {

    /**
     * Taken when JUnit creates the instance, before the test body can switch the app to another
     * language.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this, tests that run later in the same JVM would see "ar" as the default
        // language.
        Locale.setDefault(locale);
    }

    @Test
    public void aTappedFlagAppliesItsLanguageAndOpensLogin() {
        // A launcher intent with the class set explicitly, so start() can load the activity from
        // the intent's component.
        LanguageSelectionActivity languages = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), LanguageSelectionActivity.class));
        languages.findViewById(R.id.ivAribicLanguage).performClick();
        // one choice only: the flags are off until the screen closes
        assertFalse(languages.findViewById(R.id.ivEnglishLanguage).isEnabled());

        // Advances the paused main looper's clock by 3 s and runs what was posted for that time;
        // the assertions below hold only if the language change and the login start fall within
        // that delay.
        idleFor(3000);
        // The app's preference file is named after the package; "languageType" is where the chosen
        // code is kept.
        assertEquals("ar", app().getSharedPreferences("com.raldevan.lapiquera", Context.MODE_PRIVATE).getString("languageType", null));
        assertEquals("ar", Locale.getDefault().getLanguage());
        // Checks the activity's base context as well as the JVM default, so the activity's
        // resources are switched too.
        assertEquals("ar", languages.getBaseContext().getResources().getConfiguration().locale.getLanguage());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(languages.isFinishing());
    }

    @Test
    public void aRefusedPermissionIsAskedAgainOrClosesTheScreen() {
        // The same refuse, ask again, refuse, close sequence is checked on every screen that asks
        // for the permission when it starts.
        for (Class<? extends Activity> screen : Arrays.asList(LanguageSelectionActivity.class, LoginActivity.class, NewLoginActivity.class)) {
            Activity activity = start(screen);
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // Request code 5 is the one all three screens must use; a different code fails here
            // before any prompt is checked.
            assertEquals(5, asked.requestCode);
            assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CALL_PHONE));

            AlertDialog prompt = refuse(activity, asked);
            assertEquals(app().getString(R.string.text_message_permissions_not_granted),
                    ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
            // The positive button must send a fresh request; assertNotSame shows a new request was
            // recorded, not the earlier one read again.
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
            assertNotSame(asked, again);
            assertFalse(activity.isFinishing());

            // The second denial brings the prompt back; its negative button must finish the
            // activity once the looper has run.
            refuse(activity, again).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    /** The system's answer to the permission request: every permission refused; returns the prompt the screen shows. */
    private static AlertDialog refuse(Activity activity, ShadowActivity.PermissionsRequest request) {
        // Under Robolectric, the activity's permission request is queued as a started intent with
        // ACTION_REQUEST_PERMISSIONS; taking it here also clears it from the queue.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        // One result per requested name, all PERMISSION_DENIED, so the names and results arrays
        // have the same length.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Delivering the result for that intent makes the activity's permission callback run with
        // these names and results, as if the user had denied them.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // The prompt may appear only after posted work runs, so this idles the looper until the
        // latest AlertDialog exists and is showing.
        TestSupport.waitFor("the permission prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
