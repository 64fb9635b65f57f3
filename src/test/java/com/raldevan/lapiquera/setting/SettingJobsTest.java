/*
 * Runs the rider's settings screen under Robolectric against the stub server. A logged-in rider
 * reaches it from the dashboard, and each tap is checked by the intent it starts; that intent is
 * then run where the started screen's page or form is checked. The password test walks the change
 * form through every local check, then through a refusal and an acceptance by the server, and
 * finally logs in with the new password. setUp runs before each test so that no test sees server
 * state or permissions left by another.
 */
package com.raldevan.lapiquera.setting;

import static com.raldevan.lapiquera.TestSupport.MOBILE;
import static com.raldevan.lapiquera.TestSupport.PASSWORD;
import static com.raldevan.lapiquera.TestSupport.app;
import static com.raldevan.lapiquera.TestSupport.logIn;
import static com.raldevan.lapiquera.TestSupport.logInNew;
import static com.raldevan.lapiquera.TestSupport.nextStartedActivity;
import static com.raldevan.lapiquera.TestSupport.start;
import static com.raldevan.lapiquera.TestSupport.waitFor;
import static com.raldevan.lapiquera.login.LoginJobsTest.api;
import static com.raldevan.lapiquera.login.LoginJobsTest.assertError;
import static com.raldevan.lapiquera.login.LoginJobsTest.type;
import static com.raldevan.lapiquera.login.LoginJobsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.StubServer;
import com.raldevan.lapiquera.about.AboutFragment;
import com.raldevan.lapiquera.base.WebservicesCommon;
import com.raldevan.lapiquera.changepassword.ChangePasswordActivity;
import com.raldevan.lapiquera.contact.ContactFragment;
import com.raldevan.lapiquera.dashboard.DashboardActivity;
import com.raldevan.lapiquera.faq.FaqFragment;
import com.raldevan.lapiquera.help.HelpFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen (from the dashboard's menu), changing the password, the FAQ and the about, contact and
 * help pages, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    @Before
    public void setUp() {
        // The password test changes the rider's password on the stub server, so the server is
        // reset before every test and logIn with PASSWORD keeps working whatever ran earlier.
        StubServer.reset();
        // Robolectric reports a permission as denied until it is granted through the shadow, so
        // these are granted before any screen starts and checks them.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The rider logs in and opens the settings from the dashboard's menu. */
    private static SettingActivity openSettings() {
        DashboardActivity dashboard = start(logIn());
        dashboard.findViewById(R.id.txtSettings).performClick();
        // The settings tap only starts an intent; start runs it to give the SettingActivity whose
        // rows the tests tap.
        return start(nextStartedActivity());
    }

    /**
     * Clicks one view of the settings screen and returns the intent that the click started,
     * without running it, so the caller can check the intent's target or start it.
     */
    private static Intent tap(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        return nextStartedActivity();
    }

    /**
     * Taps every row in turn on the same settings screen, then tries the share button, first with
     * WhatsApp missing and then with it installed.
     */
    @Test
    public void theSettingsRowsOpenTheirScreensAndTheShareButtonsNeedTheApp() throws Exception {
        SettingActivity settings = openSettings();
        // The three arrays line up by index: row i must start screens[i], and pages[i] is the URL
        // that screen's WebView must load, or null where no page is checked (the FAQ list and the
        // password form).
        int[] rows = {R.id.tvFaq, R.id.tvAboutUs, R.id.tvContactUs, R.id.tvHelp, R.id.tvChangePassword};
        Class<?>[] screens = {FaqFragment.class, AboutFragment.class, ContactFragment.class, HelpFragment.class,
                ChangePasswordActivity.class};
        String[] pages = {null, WebservicesCommon.ABOUT_US_URL, WebservicesCommon.CONTACT_US_URL, WebservicesCommon.HELP_URL, null};
        for (int i = 0; i < rows.length; i++) {
            Intent opened = tap(settings, rows[i]);
            // Only the target class is compared, so the intent's extras are not checked.
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (pages[i] != null) {
                // Robolectric's WebView loads nothing, but its shadow records the last URL passed
                // to it, and that URL is what is compared.
                assertEquals(pages[i], shadowOf((WebView) start(opened).findViewById(R.id.webView)).getLastLoadedUrl());
            }
        }

        // as on a device, an app that isn't installed can't be started
        shadowOf(app()).checkActivities(true);
        // No activity answers the share intent yet, so starting it fails and the screen must show
        // the not-installed toast instead, compared by the app's own string.
        settings.findViewById(R.id.btnWhatsApp).performClick();
        assertEquals(app().getString(R.string.lbl_appnot_installed), ShadowToast.getTextOfLatestToast());

        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        // Registers a WhatsApp activity that takes plain-text ACTION_SEND. The default category is
        // needed because startActivity only resolves implicit intents to activities that declare
        // it.
        packages.addActivityIfNotPresent(whatsApp);
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        share.addDataType("text/plain");
        packages.addIntentFilterForActivity(whatsApp, share);
        // The share now resolves, so the tap starts an intent, which must carry ACTION_SEND,
        // WhatsApp's package and the app's share text.
        Intent shared = tap(settings, R.id.btnWhatsApp);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals(app().getString(R.string.txt_share_text), shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Fills the form one field at a time. Each submit must stop at the next empty or bad field, in
     * this order: old password, new password, new password's length, confirmation, and
     * confirmation matching.
     */
    @Test
    public void thePasswordIsChangedAfterTheChecksAndTheOldPassword() throws Exception {
        ChangePasswordActivity change = start(tap(openSettings(), R.id.tvChangePassword));
        int submit = R.id.btnChangeDialogSubmit;
        // With the whole form empty, the old password must be flagged first; each later step fills
        // the flagged field and expects the next check to fail.
        assertError(change, submit, R.id.etOldPassword, R.string.err_password_old);
        type(change, R.id.etOldPassword, "wrong-password");
        assertError(change, submit, R.id.etNewPassword, R.string.err_password_new);
        type(change, R.id.etNewPassword, "short");
        // "short" has 5 characters, under the 8 the message asks for.
        assertError(change, submit, R.id.etNewPassword, R.string.error_password_must_be_8_char);
        // "password2" has 9 characters, so it passes the length check.
        type(change, R.id.etNewPassword, "password2");
        assertError(change, submit, R.id.etConfirmNewPassword, R.string.err_password_confirm);
        type(change, R.id.etConfirmNewPassword, "password3");
        assertError(change, submit, R.id.etConfirmNewPassword, R.string.password_mismatch);

        // Every local check now passes, so the request reaches the server, which refuses the wrong
        // old password; the screen shows the server's message and stays open.
        type(change, R.id.etConfirmNewPassword, "password2");
        change.findViewById(submit).performClick();
        waitForToast("The old password is wrong");
        assertFalse(change.isFinishing());

        // With the right old password the server accepts the change, and the screen finishes.
        type(change, R.id.etOldPassword, PASSWORD);
        change.findViewById(submit).performClick();
        waitForToast("Your password was changed");
        assertTrue(change.isFinishing());
        // A login to the stub server with the new password must succeed, which shows that the
        // change was stored.
        assertEquals("success", api(WebservicesCommon.WEBSERVICE_LOGINV2, "mobile_no=" + MOBILE + "&password=password2").getString("status"));
    }

    @Test
    public void theFaqListsTheQuestionsOfTheRidersCountry() {
        FaqFragment faq = start(tap(openSettings(), R.id.tvFaq));
        RecyclerView list = faq.findViewById(R.id.recyclerViewFaq);
        // The list is filled only after the FAQ request returns, so the test waits for an adapter
        // and a laid-out row; counting earlier would see an empty list.
        waitFor("the FAQ", () -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        // Only the first laid-out row is read; its question and answer must be the stub server's
        // first FAQ entry.
        View first = list.getChildAt(0);
        assertEquals("How do I book a taxi?", ((TextView) first.findViewById(R.id.tvQuestion)).getText().toString());
        assertEquals("Choose where to go, pick a car type and tap Book.", ((TextView) first.findViewById(R.id.tvAnswer)).getText().toString());
    }

    @Test
    public void whereToGoActivitysDrawerOpensTheHelpPage() {
        NavigationView drawer = start(logInNew()).findViewById(R.id.navigation_view);
        // performIdentifierAction runs the menu item's action as a tap would, without the drawer
        // being opened.
        drawer.getMenu().performIdentifierAction(R.id.help, 0);
        assertEquals(HelpFragment.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
