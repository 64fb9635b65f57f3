/*
 * Robolectric tests that drive the login, sign-up, code-confirmation, pending-verification and
 * password-recovery screens the way a rider would: they type into fields, tap views, then check
 * stored preferences, started intents, toasts, dialogs and the stub server's state. Every test
 * begins from a reset stub server, so accounts, codes and logged calls never carry over between
 * tests. The helpers at the bottom do the shared work: type fills a field, assertError taps and
 * checks one field's error, api posts straight to the stub server, and apiCalls counts logged
 * endpoint calls. The signUp and newSignUp helpers return the confirmation screen's intent without
 * starting it.
 */
package com.raldevan.lapiquera.login;

import static com.raldevan.lapiquera.TestSupport.MOBILE;
import static com.raldevan.lapiquera.TestSupport.PASSWORD;
import static com.raldevan.lapiquera.TestSupport.app;
import static com.raldevan.lapiquera.TestSupport.logIn;
import static com.raldevan.lapiquera.TestSupport.logInNew;
import static com.raldevan.lapiquera.TestSupport.nextStartedActivity;
import static com.raldevan.lapiquera.TestSupport.setLocation;
import static com.raldevan.lapiquera.TestSupport.start;
import static com.raldevan.lapiquera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.StubServer;
import com.raldevan.lapiquera.base.WebservicesCommon;
import com.raldevan.lapiquera.bean.VehicleCategoryDataBean;
import com.raldevan.lapiquera.dashboard.DashboardActivity;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Logging in on either login screen, signing up on either sign-up screen, confirming the code, verifying a
 * pending account by mobile and recovering the password, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() {
        // apiCalls counts only log lines after the last line ending in " RESET", so this reset
        // also gives each test its own call counts.
        StubServer.reset();
        // the rider allowed what the login screens ask for (the prompt itself: LanguageSelectionJobsTest)
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void logInStoresTheRiderAndTheRunningBookingThenKeepsTheRiderLoggedIn() throws Exception {
        // a ride the rider booked before (elsewhere), taken by a driver
        String booking = api(WebservicesCommon.WEBSERVICE_BOOKING_V2, "user_id=101&vehicle_category_id=1"
                + "&pickup_lat=23.1367&pickup_long=-82.388&drop_lat=23.114&drop_long=-82.411").getString("booking_id");
        // The booking exists and is accepted before logIn, so the login can bring it back as the
        // rider's running booking; the booking_id and driver_id checks below depend on this order.
        StubServer.driver(booking, "accept");

        logIn();
        assertEquals("101", prefs().getString("id", null));
        assertEquals("Ana", prefs().getString("firstname", null));
        assertEquals("106", prefs().getString("country_id", null));
        assertEquals("06:00:00", prefs().getString("day_start_time", null));
        // The categories are read back as an array through SharedPreferenceUtil, so index 1 is the
        // second category the login stored.
        VehicleCategoryDataBean[] categories = SharedPreferenceUtil.getObject("vehicle_category_data", VehicleCategoryDataBean[].class);
        assertEquals(3, categories.length);
        assertEquals("1.10", categories[1].getDayFlatRate());
        assertEquals(booking, prefs().getString("booking_id", null));
        assertEquals("11", prefs().getString("driver_id", null));
        // the new FCM token goes to the server
        waitFor("the FCM token", () -> !prefs().getBoolean("is_new_token", true));
        assertEquals(1, apiCalls("refreshtokenFCM"));

        // "keep me logged in" was checked: the next start goes straight to the dashboard
        LoginActivity again = start(LoginActivity.class);
        // The stored login from the first run is what makes this second start forward to the
        // dashboard and finish itself.
        assertEquals(DashboardActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void logInRefusesEmptyOrShortFieldsAndAWrongPasswordAndMayNotKeepTheRider() {
        setLocation(23.1367, -82.388);
        LoginActivity login = start(LoginActivity.class);
        // The fields are validated one at a time in a fixed order: with an empty mobile only the
        // mobile error shows, and the password error appears only once the mobile passes, so these
        // steps must keep this order.
        assertError(login, R.id.btnLogin, R.id.edtUserName, R.string.login_error_enter_mobile_no);
        type(login, R.id.edtUserName, "5351234");
        assertError(login, R.id.btnLogin, R.id.edtUserName, R.string.error_mobile_must_be_10_char);
        type(login, R.id.edtUserName, MOBILE);
        assertError(login, R.id.btnLogin, R.id.edtPassword, R.string.login_error_enter_password);

        type(login, R.id.edtPassword, "wrong-password");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password gets past local validation and is refused by the stub server, whose
        // message comes back as a toast.
        waitForToast("Invalid mobile number or password");
        // This reads the shadow directly, right after the toast, to prove the refused login opened
        // nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());

        ((CheckBox) login.findViewById(R.id.chkKeepMeLogin)).setChecked(false);
        type(login, R.id.edtPassword, PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(DashboardActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The default of true makes this fail if the key is missing, so it proves the unchecked
        // box stored false.
        assertFalse(prefs().getBoolean("islogin", true));
    }

    @Test
    public void newLoginOpensWhereToGoOrTheDashboardAndLinksToRecoveryAndSignUp() {
        logInNew();
        assertEquals("101", prefs().getString("id", null));
        // Waits until the log shows exactly one token call since the reset.
        waitFor("the FCM token", () -> apiCalls("refreshtokenFCM") == 1);

        // already logged in
        NewLoginActivity again = start(NewLoginActivity.class);
        assertEquals(DashboardActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        // With the stored login cleared the screen stays open instead of forwarding, so its links
        // can be tapped.
        prefs().edit().clear().commit();
        NewLoginActivity login = start(NewLoginActivity.class);
        login.findViewById(R.id.tv_forgot_password).performClick();
        assertEquals(NewForgotPasswordActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tv_nav_signup).performClick();
        assertEquals(NewSignUpActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpChecksTheFieldsRegistersAndOffersTheServiceCentre() {
        setLocation(23.1367, -82.388);
        start(LoginActivity.class).findViewById(R.id.btnSignup).performClick();
        SignUpActivity signUp = start(nextStartedActivity());
        // Each row holds the field to type into before tapping (0 means none), the field expected
        // to show the error, and the error text; typed[i] belongs to row i. For example, row 1
        // types "Lu" into the first name and expects error_valid_firstname, while row 2 types
        // "Luis", which passes, so the error moves on to the last name.
        int[][] steps = {
                {0, R.id.etFirstName, R.string.error_firstname},
                {R.id.etFirstName, R.id.etFirstName, R.string.error_valid_firstname},
                {R.id.etFirstName, R.id.etLastname, R.string.error_lastname},
                {R.id.etLastname, R.id.etLastname, R.string.error_valid_lastname},
                {R.id.etLastname, R.id.etMobileNumber, R.string.error_mobileno},
                {R.id.etMobileNumber, R.id.etMobileNumber, R.string.error_mobile_must_be_10_char},
                {R.id.etMobileNumber, R.id.etPassword, R.string.error_password},
                {R.id.etPassword, R.id.etPassword, R.string.error_password_must_be_8_char}};
        String[] typed = {null, "Lu", "Luis", "Gu", "Gomez", "5355", MOBILE, "secret"};
        for (int i = 0; i < steps.length; i++) {
            // Row 0 types nothing, which is why typed[0] is null and never used.
            if (steps[i][0] != 0) {
                type(signUp, steps[i][0], typed[i]);
            }
            assertError(signUp, R.id.btnSignup, steps[i][1], steps[i][2]);
        }
        // Eight characters pass the length check, and MOBILE is an existing account, so the stub
        // server refuses it.
        type(signUp, R.id.etPassword, "secret12");
        signUp.findViewById(R.id.btnSignup).performClick();
        waitForToast("This mobile number is already registered");

        type(signUp, R.id.etMobileNumber, "5355512345");
        signUp.findViewById(R.id.btnSignup).performClick();
        Intent verification = nextStartedActivity();
        assertEquals(SignupVerificationActivity.class.getName(), verification.getComponent().getClassName());
        assertEquals("53", verification.getStringExtra("countrycode"));
        // A non-null code shows the stub server issued a code for the new number.
        assertNotNull(StubServer.lastOtp("5355512345"));

        // no mobile: the service centre's number is called
        signUp.findViewById(R.id.tvDonotHaveMobile).performClick();
        assertEquals(app().getString(R.string.credit_service_not_avail),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDriverContactDetails)).getText().toString());
        // The call intent can start because CALL_PHONE was granted in setUp.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCall).performClick();
        Intent call = nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0550100", call.getDataString());
    }

    @Test
    public void newSignUpRegistersWithTheChosenCountry() {
        // opened offline the screen has no countries; back online, signing up says so instead of crashing
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The current network is saved so it can be put back after the screen has started with no
        // network and no country list.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NewSignUpActivity offline = start(NewSignUpActivity.class);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The network is back, but the screen still has no countries, so the tap must show
        // error_login.
        offline.findViewById(R.id.btn_signup).performClick();
        assertEquals(app().getString(R.string.error_login), ShadowToast.getTextOfLatestToast());

        NewSignUpActivity signUp = start(NewSignUpActivity.class);
        Spinner countries = signUp.findViewById(R.id.spiCountry);
        // The adapter is set only once the countries arrive, and the wait cannot end earlier.
        waitFor("the countries", () -> countries.getAdapter() != null);
        assertEquals(3, countries.getAdapter().getCount());
        assertEquals("(MX) +52", countries.getAdapter().getItem(1).toString());
        // Choosing the second entry is what sends countrycode 52 and stores country_id 142, as
        // asserted after the sign-up.
        countries.setSelection(1);

        type(signUp, R.id.editTextFirstName, "Luis");
        type(signUp, R.id.editTextLastName, "Gomez");
        type(signUp, R.id.editTextPhone, "5255512345");
        type(signUp, R.id.editTextPassword, "secret");
        // A six-character password is refused before the retyped one is compared.
        assertError(signUp, R.id.btn_signup, R.id.editTextPassword, R.string.error_password_must_be_8_char);
        type(signUp, R.id.editTextPassword, "secret12");
        type(signUp, R.id.editTextReTypePassword, "secret21");
        assertError(signUp, R.id.btn_signup, R.id.editTextReTypePassword, R.string.password_mismatch);
        type(signUp, R.id.editTextReTypePassword, "secret12");
        signUp.findViewById(R.id.btn_signup).performClick();
        Intent code = nextStartedActivity();
        assertEquals(SignupCodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("52", code.getStringExtra("countrycode"));
        assertEquals("142", prefs().getString("country_id", null));

        // "already registered": back to the login screen
        signUp.findViewById(R.id.tv_registered).performClick();
        assertEquals(NewLoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSignUpCodeIsCheckedResentAndConfirmedOnBothScreens() {
        // The two numbers differ because the stub server is not reset between the two iterations,
        // and a number registered in the first would be refused in the second.
        String[] mobiles = {"5355512345", "5255512345"};
        for (int screen = 0; screen < 2; screen++) {
            String mobile = mobiles[screen];
            Activity confirm = start(screen == 0 ? signUp(mobile) : newSignUp(mobile));
            int code = screen == 0 ? R.id.edtVerificationCode : R.id.ed_code_verification;
            int submit = screen == 0 ? R.id.btnSubmit : R.id.btn_confirm;
            // An empty code fails locally; "x" reaches the stub server and is refused there.
            assertError(confirm, submit, code, R.string.enter_verification_code);
            type(confirm, code, "x");
            confirm.findViewById(submit).performClick();
            waitForToast("Invalid verification code");

            String first = StubServer.lastOtp(mobile);
            confirm.findViewById(screen == 0 ? R.id.btnResendOtp : R.id.tv_nav_resend_code).performClick();
            waitForToast("A new verification code was sent to your mobile");
            // The resend must replace the number's latest code, so the code is read before and
            // after the tap.
            assertNotEquals(first, StubServer.lastOtp(mobile));

            type(confirm, code, StubServer.lastOtp(mobile));
            confirm.findViewById(submit).performClick();
            assertEquals(DashboardActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
            // Confirming the code logs the rider in and keeps them logged in.
            assertTrue(prefs().getBoolean("islogin", false));
        }
    }

    @Test
    public void aPendingAccountIsVerifiedByMobile() throws Exception {
        // The sign-up is never confirmed, so the account stays pending and logging in with it
        // opens the verification screen.
        signUp("5355512345");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edtUserName, "5355512345");
        type(login, R.id.edtPassword, "secret12");
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = nextStartedActivity();
        assertEquals(MobileNoVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Your mobile number is not verified yet: enter the code we sent you", ShadowToast.getTextOfLatestToast());

        MobileNoVerificationActivity verify = start(next);
        // The resend button also validates the mobile field before any request.
        assertError(verify, R.id.btnResendOtp, R.id.edtMobileNO, R.string.login_error_enter_mobile_no);
        type(verify, R.id.edtMobileNO, "535551234");
        assertError(verify, R.id.btnSubmit, R.id.edtMobileNO, R.string.error_mobile_must_be_10_char);
        type(verify, R.id.edtMobileNO, "5355512345");
        assertError(verify, R.id.btnSubmit, R.id.edtVerificationCode, R.string.enter_verification_code);

        String first = StubServer.lastOtp("5355512345");
        verify.findViewById(R.id.btnResendOtp).performClick();
        waitForToast("A new verification code was sent to your mobile");
        assertNotEquals(first, StubServer.lastOtp("5355512345"));
        type(verify, R.id.edtVerificationCode, StubServer.lastOtp("5355512345"));
        verify.findViewById(R.id.btnSubmit).performClick();
        // The screen finishes only after the stub server accepts the code.
        waitForToast("Your mobile number is verified");
        assertTrue(verify.isFinishing());
        // A direct login call proves the account is no longer pending.
        assertEquals("success", api(WebservicesCommon.WEBSERVICE_LOGINV2, "mobile_no=5355512345&password=secret12").getString("status"));
    }

    @Test
    public void thePasswordIsRecoveredFromTheLoginScreen() throws Exception {
        setLocation(23.1367, -82.388);
        start(LoginActivity.class).findViewById(R.id.tvForgotPassword).performClick();
        NewForgotPasswordActivity forgot = start(nextStartedActivity());
        assertError(forgot, R.id.btnSubmit, R.id.ed_mobile_number, R.string.error_mobileno);
        type(forgot, R.id.ed_mobile_number, "0");
        // "0" is also too short, yet it gets the invalid-number error, so that check runs before
        // the length check.
        assertError(forgot, R.id.btnSubmit, R.id.ed_mobile_number, R.string.please_enater_valid_mobile);
        type(forgot, R.id.ed_mobile_number, "5351234");
        assertError(forgot, R.id.btnSubmit, R.id.ed_mobile_number, R.string.error_mobile_must_be_10_char);
        type(forgot, R.id.ed_mobile_number, "5359999999");
        forgot.findViewById(R.id.btnSubmit).performClick();
        waitForToast("This mobile number is not registered");
        // An unknown number leaves the screen open so the rider can retry.
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.ed_mobile_number, MOBILE);
        forgot.findViewById(R.id.btnSubmit).performClick();
        waitForToast("A new password was sent to your mobile");
        assertTrue(forgot.isFinishing());
        String login = "mobile_no=" + MOBILE + "&password=";
        assertEquals("success", api(WebservicesCommon.WEBSERVICE_LOGINV2, login + StubServer.lastPassword(MOBILE)).getString("status"));
        // The stub server's new password logs in and the old one no longer does, which shows the
        // password was replaced.
        assertEquals("fail", api(WebservicesCommon.WEBSERVICE_LOGINV2, login + PASSWORD).getString("status"));
    }

    @Test
    public void theLoginScreensAskToAllowLocationWhenItIsOff() {
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are disabled, so neither login screen can find a location source.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        for (Class<? extends Activity> screen : Arrays.asList(LoginActivity.class, NewLoginActivity.class)) {
            start(screen);
            Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(popup.isShowing());
            popup.findViewById(R.id.btnAllow).performClick();
            // Tapping allow both dismisses the popup and opens the system location settings.
            assertFalse(popup.isShowing());
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStartedActivity().getAction());
        }
    }

    /** Signs up on SignUpActivity (from LoginActivity); returns the SignupVerificationActivity it opens. */
    private static Intent signUp(String mobile) {
        setLocation(23.1367, -82.388);
        start(LoginActivity.class).findViewById(R.id.btnSignup).performClick();
        SignUpActivity signUp = start(nextStartedActivity());
        type(signUp, R.id.etFirstName, "Luis");
        type(signUp, R.id.etLastname, "Gomez");
        type(signUp, R.id.etMobileNumber, mobile);
        type(signUp, R.id.etPassword, "secret12");
        signUp.findViewById(R.id.btnSignup).performClick();
        // The intent is returned without being started; the caller starts it.
        return nextStartedActivity();
    }

    /** Signs up on NewSignUpActivity (Cuba); returns the SignupCodeActivity it opens. */
    private static Intent newSignUp(String mobile) {
        NewSignUpActivity signUp = start(NewSignUpActivity.class);
        // No country is chosen, so the spinner's default selection is sent.
        waitFor("the countries", () -> ((Spinner) signUp.findViewById(R.id.spiCountry)).getAdapter() != null);
        type(signUp, R.id.editTextFirstName, "Luis");
        type(signUp, R.id.editTextLastName, "Gomez");
        type(signUp, R.id.editTextPhone, mobile);
        type(signUp, R.id.editTextPassword, "secret12");
        type(signUp, R.id.editTextReTypePassword, "secret12");
        signUp.findViewById(R.id.btn_signup).performClick();
        return nextStartedActivity();
    }

    static SharedPreferences prefs() {
        // The assertions read the app's own values from this file, so the name must match the one
        // the app writes to.
        return app().getSharedPreferences("com.raldevan.lapiquera", Context.MODE_PRIVATE);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the button and expects the field's error, with no request made. */
    public static void assertError(Activity activity, int button, int field, int error) {
        activity.findViewById(button).performClick();
        // A missing error is turned into null, so the assertion fails with a message instead of a
        // NullPointerException.
        CharSequence shown = ((EditText) activity.findViewById(field)).getError();
        assertEquals(app().getString(error), shown == null ? null : shown.toString());
        // This only proves no activity was started after the tap.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    public static void waitForToast(String text) {
        // Only the latest toast is compared, so a matching toast left over from an earlier step
        // ends the wait at once.
        waitFor("the toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A request to the stub server's API from outside the app (through the test JVM's proxy). */
    public static JSONObject api(String url, String body) throws Exception {
        // Setting output on and writing a body makes HttpURLConnection send a POST; the body is
        // sent as given, so callers pass already-encoded form pairs.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // A non-2xx reply makes getInputStream throw, so the caller sees an exception instead of
        // JSON.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** How many answered calls of this endpoint the stub server logged since its last reset. */
    static int apiCalls(String endpoint) {
        try {
            // The path is relative to the test JVM's working directory.
            List<String> lines = Files.readAllLines(new File("stubs/server/run/server.log").toPath(), StandardCharsets.UTF_8);
            int count = 0;
            for (String line : lines) {
                // The count restarts at each line ending in " RESET". For example, a call, then "
                // RESET", then two refreshtokenFCM calls gives 2. The " -> " after the endpoint
                // keeps an endpoint from matching a longer name that starts with it.
                count = line.endsWith(" RESET") ? 0 : count + (line.contains(" API " + endpoint + " -> ") ? 1 : 0);
            }
            return count;
        } catch (java.io.IOException e) {
            // A missing or unreadable log fails the test instead of counting zero.
            throw new AssertionError(e);
        }
    }
}
