/*
 * Opens Profile with an intent carrying "idprofile" and waits until it has loaded. One test shows
 * another user's profile, which is read-only. The other edits the user's own profile: EditProfile
 * is opened from iEdit and saved, and the paused Profile reloads the new values when it is
 * restarted.
 */
package com.pelbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbetia.ui.EditProfile;
import com.pelbetia.ui.Profile;
import com.pelbetia.utils.Variable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Profile (own or another's) -> EditProfile -> saved, Profile reloads. */
public class ProfileTest extends AppCase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ActivityController<Profile> profile(String idProfile) throws Exception {
        ActivityController<Profile> c = Robolectric.buildActivity(Profile.class,
                new Intent(context, Profile.class).putExtra("idprofile", idProfile)).setup();
        Profile p = c.get();
        // Both conditions must hold: the progress view gone and a name shown. A hidden spinner
        // with an empty name does not count as loaded.
        waitFor(() -> p.findViewById(R.id.proses).getVisibility() == View.GONE && text(p, R.id.tName).length() > 0);
        return c;
    }

    @Test
    public void anotherUsersProfileShowsTheirDataWithoutEdit() throws Exception {
        loggedIn("tess", "user");
        // addUser's return value is turned into the profile id by profileId, and that id is what
        // the intent needs.
        String other = backend.addUser("rina", "rina@campus.example", "secret1", "opr", "Rina");
        Profile p = profile(backend.profileId(other)).get();
        assertEquals("Rina", text(p, R.id.tName));
        assertEquals("rina", text(p, R.id.tUsername));
        // iEdit is hidden when the profile shown is not the user's own.
        assertEquals(View.GONE, p.findViewById(R.id.iEdit).getVisibility());
    }

    @Test
    public void ownProfileEditSaveAndReload() throws Exception {
        loggedIn("tess", "user");
        ActivityController<Profile> c = profile(Variable.getIdProfile(context));
        Profile p = c.get();
        assertEquals("tess", text(p, R.id.tUsername));
        // A gender that was never set shows as "-".
        assertEquals("-", text(p, R.id.tGender));
        View iEdit = p.findViewById(R.id.iEdit);
        assertEquals(View.VISIBLE, iEdit.getVisibility());

        iEdit.performClick();
        // The Profile is paused and stopped while EditProfile is in front. The restart and resume
        // further down is what makes it reload.
        c.pause().stop();
        EditProfile edit = (EditProfile) next(p);
        assertEquals("Tess", text(edit, R.id.tFirstName));
        ((EditText) edit.findViewById(R.id.tLastName)).setText("Rahma");
        ((EditText) edit.findViewById(R.id.tCity)).setText("Bandung");
        ((EditText) edit.findViewById(R.id.tAbout)).setText("Finds errors in campus maps");
        ((EditText) edit.findViewById(R.id.tBirthday)).setText("2001-05-17");
        edit.findViewById(R.id.tGender).performClick();
        Dialog gender = ShadowDialog.getLatestDialog();
        gender.findViewById(R.id.tFemale).performClick();
        // Choosing in the dialog writes "Female" straight back into the EditProfile field.
        assertEquals("Female", text(edit, R.id.tGender));

        shadowOf(edit).clickMenuItem(R.id.action_save);
        waitFor(edit::isFinishing);
        assertEquals("Profile saved", toast());

        c.restart().resume();
        // The name shown is first and last name joined by a space, as "Tess Rahma" shows after the
        // last name was changed.
        waitFor(() -> text(p, R.id.tName).equals("Tess Rahma"));
        assertEquals("Bandung", text(p, R.id.tLocation));
        assertEquals("Female", text(p, R.id.tGender));
        assertEquals("2001-05-17", text(p, R.id.tBirthday));
        assertEquals("Finds errors in campus maps", text(p, R.id.tAbout));
        // The profile string kept in local storage also holds the new last name, not only the
        // screen.
        assertTrue(Variable.getProfile(context).contains("Rahma"));
    }
}
