/*
 * Drives the Login activity through its own views under Robolectric and checks what it does in
 * response: the validation toasts, the server chosen for each account, the remembered credentials
 * and the exit question. Every login attempt goes through logIn, and each test builds a fresh
 * activity with setup() before touching its views.
 */
package com.prinovik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prinovik.client.util.DataBean;
import com.prinovik.client.util.StoreCredentials;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    /**
     * Fills both fields, taps the login button and calls idle() before returning, so callers
     * assert only after that step; the same activity can take several attempts in a row.
     */
    private static void logIn(Login login, String user, String password) {
        ((EditText) login.findViewById(R.id.txtUsername)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        idle();
    }

    @Test
    public void loginTriesTheThreeServersAndRemembersTheAcceptedOne() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        logIn(login, "", "carol123");
        assertEquals("Please enter username.", toast());
        logIn(login, "carol", "");
        assertEquals("Please enter password.", toast());

        StoreCredentials store = new StoreCredentials(login);
        // A stale entry seeded before the remembered login; the [carol] result below shows it is
        // replaced, so the store ends up holding a single entry.
        store.insert("old", "old", "old");
        ((CheckBox) login.findViewById(R.id.chkRememberPassword)).setChecked(true);
        logIn(login, "carol", "carol123");
        assertEquals(MainActivity.class.getName(), started(login));
        // carol's account is answered by the sms6 server and alice's below by the UAE one, so the
        // chosen server depends on which one accepts the credentials.
        assertEquals(DataBean.getSms6Url(), DataBean.getServer());
        assertEquals("carol", DataBean.getUsername());
        assertEquals("[carol]", store.selectAll().toString());

        // The checkbox is still checked on this same activity, so this login also overwrites the
        // remembered entry.
        logIn(login, "alice", "alice123");
        assertEquals(DataBean.getSmsPlusUAE(), DataBean.getServer());
        assertEquals("[alice]", store.selectAll().toString());

        // Points the UAE address at a path of another server; carol still lands on sms6, whose
        // address is unchanged.
        DataBean.smsPlusUAE = DataBean.getSmsplusUrl() + "/gone";
        logIn(login, "carol", "carol123");
        assertEquals(DataBean.getSms6Url(), DataBean.getServer());
    }

    @Test
    public void wrongCredentialsFailAndClearTheFields() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // carol exists but with alice's password the pair does not match, so no screen is started
        // and both fields are emptied for a new try.
        logIn(login, "carol", "alice123");
        assertEquals("Authentication failed.", toast());
        assertEquals(null, started(login));
        assertEquals("", ((EditText) login.findViewById(R.id.txtUsername)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.txtPassword)).getText().toString());
    }

    @Test
    public void exitButtonAndBackKeyAskBeforeLeaving() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.buttonExit).performClick();
        idle();
        assertEquals("Exit MobileClient???", shadowOf(latestDialog()).getTitle());
        // Negative dismisses the question and keeps the activity; the Back key below raises the
        // same dialog, where positive finishes it.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(login.isFinishing());

        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("Exit MobileClient???", shadowOf(latestDialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
    }
}
