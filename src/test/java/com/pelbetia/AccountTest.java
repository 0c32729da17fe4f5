/*
 * Robolectric tests that drive the account screens against the backend, context and helpers that
 * AppCase provides. Each test types into fields, clicks buttons and waits with waitFor for the
 * asynchronous reply. It then checks the activity started next, field errors, the latest toast, or
 * values stored through Variable. logIn runs a full login on a fresh Login screen and takes it
 * down afterwards, so several logins in one test each use their own screen. Role and follow state
 * decide where a login leads, which the routing test checks one case at a time.
 */
package com.pelbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelbetia.ui.FollowTopic;
import com.pelbetia.ui.ForgotPassword;
import com.pelbetia.ui.Login;
import com.pelbetia.ui.MainActivity;
import com.pelbetia.ui.SignUp;
import com.pelbetia.ui.Verification;
import com.pelbetia.utils.Variable;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sign up, log in, forgot password, verification and their error paths. */
public class AccountTest extends AppCase {

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String error(Activity screen, int field) {
        // String.valueOf turns a missing error into "null", so the checks compare plain strings.
        return String.valueOf(((EditText) screen.findViewById(field)).getError());
    }

    private static String startedClass(Activity from) {
        // The shadow hands out each started intent once, so a second call returns the intent
        // started after it.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Logs in on a fresh Login screen, closed after as the system closes a finished one; returns the screen it opened. */
    private String logIn(String name, String password) throws Exception {
        // setup() takes the screen through create, start and resume before any typing.
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
        Login login = screen.get();
        type(login, R.id.tUsername, name);
        type(login, R.id.tPassword, password);
        login.findViewById(R.id.bLogin).performClick();
        // Login finishes only after a successful reply, so this wait covers the whole request.
        waitFor(login::isFinishing);
        // Pausing, stopping and destroying the screen runs onPause, as the system would for a
        // finished activity.
        screen.pause().stop().destroy();
        // The started intent stays queued after teardown, so it can still be read here.
        return startedClass(login);
    }

    @Test
    public void signUpFromLoginRegistersAnUnconfirmedUserAndReturnsToLogin() throws Exception {
        Login login = launch(Login.class);
        login.findViewById(R.id.lSignUp).performClick();
        SignUp signUp = (SignUp) next(login);
        type(signUp, R.id.tUsername, "newbie");
        type(signUp, R.id.tFullname, "New Bie");
        type(signUp, R.id.tEmail, "newbie@campus.example");
        type(signUp, R.id.tPassword, "secret1");
        signUp.findViewById(R.id.bSignUp).performClick();
        waitFor(signUp::isFinishing);
        assertEquals(Login.class.getName(), startedClass(signUp));
        backend.confirmationLink("newbie@campus.example"); // throws unless the stand-in holds the user
        // An account made through the form starts unconfirmed.
        assertFalse(backend.isConfirmed("newbie@campus.example"));
    }

    @Test
    public void logInByEmailOrUsernameStoresTheUserAndRoutesByRole() throws Exception {
        String newbie = backend.addUser("newbie", "newbie@campus.example", "secret1", "user", "New", false);
        // An unconfirmed user logging in by email is sent to Verification.
        assertEquals(Verification.class.getName(), logIn("newbie@campus.example", "secret1"));
        assertEquals(newbie, Variable.getIdUser(context));
        assertEquals(backend.profileId(newbie), Variable.getIdProfile(context));
        assertFalse(Variable.isAdmin(context));

        // Login by username; with the follow flag unset, the seeded student goes to FollowTopic.
        assertEquals(FollowTopic.class.getName(), logIn("student", "student123"));
        assertEquals("student@pelbetia.example", Variable.getEmail(context));

        // Role "opr" makes the user an admin but not a super admin.
        backend.addUser("editor", "editor@campus.example", "secret1", "opr", "Ed", false);
        assertEquals(FollowTopic.class.getName(), logIn("editor@campus.example", "secret1"));
        assertTrue(Variable.isAdmin(context));
        assertFalse(Variable.isSuperAdmin(context));

        Variable.setFollow(context, true); // as FollowPublisher leaves it
        // Once the follow flag is set, the same login opens MainActivity.
        assertEquals(MainActivity.class.getName(), logIn("student", "student123"));
        assertTrue(Variable.isLogin(context));
    }

    @Test
    public void forgotPasswordFromLoginShowsTheNoticeForARegisteredEmail() throws Exception {
        Login login = launch(Login.class);
        login.findViewById(R.id.bForgot).performClick();
        Activity forgot = next(login);
        type(forgot, R.id.tEmail, "student@pelbetia.example");
        forgot.findViewById(R.id.bReset).performClick();
        View notice = forgot.findViewById(R.id.notifSukses);
        // The reset reply arrives asynchronously, so the test polls until the notice becomes
        // visible.
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
    }

    @Test
    public void verificationWaitsForTheConfirmationLinkThenOpensFollowTopic() throws Exception {
        String id = backend.addUser("newbie", "newbie@campus.example", "secret1", "user", "New", false);
        Variable.setToken(context, backend.token(id)); // as Login leaves an unconfirmed user
        Variable.setEmail(context, "newbie@campus.example");
        Verification verification = launch(Verification.class);
        View verify = verification.findViewById(R.id.bVerify), notConfirmed = verification.findViewById(R.id.tConfirm);
        verify.performClick();
        // The button is disabled while the check is pending, so waiting for it to be enabled waits
        // for the reply.
        waitFor(verify::isEnabled);
        assertEquals(View.VISIBLE, notConfirmed.getVisibility());

        // Opening the link over HTTP confirms the account on the backend.
        HttpURLConnection link = (HttpURLConnection) new URL(backend.confirmationLink("newbie@campus.example")).openConnection();
        assertEquals(200, link.getResponseCode());
        link.disconnect();
        verify.performClick();
        waitFor(verify::isEnabled);
        assertFalse(notConfirmed.getVisibility() == View.VISIBLE);
        // The main looper clock moves on two seconds before the started screen is read, so a start
        // delayed up to that long is seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(FollowTopic.class.getName(), startedClass(verification));
        assertTrue(Variable.isVerified(context));

        // A second Verification screen, whose bChange leads back to Login.
        Verification again = launch(Verification.class);
        again.findViewById(R.id.bChange).performClick();
        assertEquals(Login.class.getName(), startedClass(again));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        Login login = launch(Login.class);
        View button = login.findViewById(R.id.bLogin);
        button.performClick();
        // With both fields empty, only the username is marked.
        assertEquals("Required", error(login, R.id.tUsername));
        type(login, R.id.tUsername, "student");
        button.performClick();
        assertEquals("Required", error(login, R.id.tPassword));

        type(login, R.id.tPassword, "wrong");
        button.performClick();
        // The button is disabled while the request runs and enabled again once the error toast is
        // shown.
        assertFalse(button.isEnabled());
        waitFor(button::isEnabled);
        assertTrue(toast().contains("error"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void signUpNamesTheFirstMissingOrIncorrectField() {
        SignUp signUp = launch(SignUp.class);
        // Each round taps Sign Up, expects errors[i] on fields[i], then types then[i] to clear
        // that failure. Email appears twice, first empty and then without "@", and the password is
        // still empty at the end.
        int[] fields = {R.id.tUsername, R.id.tFullname, R.id.tEmail, R.id.tEmail, R.id.tPassword};
        String[] errors = {"Required", "Required", "Required", "Incorrect email", "Required"};
        String[] then = {"newbie", "New Bie", "newbie.campus", "newbie@campus.example", null};
        for (int i = 0; i < fields.length; i++) {
            signUp.findViewById(R.id.bSignUp).performClick();
            assertEquals(errors[i], error(signUp, fields[i]));
            if (then[i] != null)
                type(signUp, fields[i], then[i]);
        }
        // SignUp shows a progress dialog before posting, so no dialog means signUp() never ran.
        assertNull(ShadowDialog.getLatestDialog()); // nothing was sent
    }

    @Test
    public void forgotPasswordRefusesEmptyMalformedAndUnknownEmail() throws Exception {
        ForgotPassword forgot = launch(ForgotPassword.class);
        View reset = forgot.findViewById(R.id.bReset);
        reset.performClick();
        assertEquals("Please insert email", error(forgot, R.id.tEmail));
        type(forgot, R.id.tEmail, "nobody");
        reset.performClick();
        assertEquals("Incorrect email", error(forgot, R.id.tEmail));

        type(forgot, R.id.tEmail, "nobody@pelbetia.example");
        reset.performClick();
        // The server's text for an unknown email comes up as a toast, and the success notice stays
        // hidden.
        waitFor(() -> "email not registered".equals(toast()));
        assertEquals(View.GONE, forgot.findViewById(R.id.notifSukses).getVisibility());
    }
}
