/*
 * Checks MainActivity once a session has been set up: the three pager pages and the starting page
 * chosen through DataBean's tab number, the balance dialog, the logout question, and how the Back
 * key or back button walks back through the pages to Login or out. Each check starts a fresh main
 * screen with startMain(), so one test can run several screens in turn.
 */
package com.prinovik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.prinovik.client.util.DataBean;
import com.prinovik.client.util.StoreCredentials;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainScreenTest extends AppTestBase {

    /**
     * Sends only the key-down event of Back and calls idle() before the caller checks the result.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void threeTitledPagesAndTabOneOpensPhonebook() {
        session("alice", "alice123", "smsplusuae");
        ViewPager pager = (ViewPager) startMain().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Send SMS", pager.getAdapter().getPageTitle(0));
        assertEquals("Phonebook", pager.getAdapter().getPageTitle(1));
        assertEquals("Templates", pager.getAdapter().getPageTitle(2));
        assertEquals(0, pager.getCurrentItem());

        // A tab number of "1" makes the next main screen open on the Phonebook page; it is read
        // once and reset to an empty string.
        DataBean.setTabNo("1");
        pager = (ViewPager) startMain().findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("", DataBean.getTabNo());
    }

    @Test
    public void balanceShowsWhatTheGatewayHolds() {
        session("carol", "carol123", "sms6");
        MainActivity main = startMain();
        main.findViewById(R.id.buttonBalance).performClick();
        idle();
        assertEquals("Balance Info", shadowOf(latestDialog()).getTitle());
        // The figure of 50 is what the gateway holds for carol on sms6, shown as the dialog
        // message.
        assertEquals("Your current balance is 50", shadowOf(latestDialog()).getMessage());
    }

    @Test
    public void logoutYesClearsCredentialsNoKeepsTheSession() {
        session("alice", "alice123", "smsplusuae");
        StoreCredentials store = new StoreCredentials(RuntimeEnvironment.getApplication());
        store.insert("alice", "alice123", DataBean.getServer());
        MainActivity main = startMain();
        main.findViewById(R.id.buttonLogout).performClick();
        idle();
        assertEquals("Remove Credentials", shadowOf(latestDialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, store.selectAll().size());
        assertEquals(Login.class.getName(), started(main));

        // The store was emptied above, so the [alice] entry checked below was written again after
        // this point; answering No keeps the session stored and only closes the main screen.
        main = startMain();
        main.findViewById(R.id.buttonLogout).performClick();
        idle();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[alice]", store.selectAll().toString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backGoesToPageZeroThenLeavesOrOpensLogin() {
        session("alice", "alice123", "smsplusuae");
        MainActivity main = startMain();
        DataBean.selectedFile = "/sdcard/numbers.txt";
        // A key other than Back leaves the chosen file untouched.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("/sdcard/numbers.txt", DataBean.selectedFile);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        idle();
        // The first Back from page 2 clears the chosen file and returns to page 0 without
        // finishing; the second Back, with no credentials stored, opens Login and finishes.
        back(main);
        assertEquals("", DataBean.selectedFile);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());
        back(main);
        assertEquals(Login.class.getName(), started(main));
        assertTrue(main.isFinishing());

        // With credentials stored, the back button finishes the screen without starting any
        // activity, whereas with none stored, leaving above opened Login.
        new StoreCredentials(main).insert("alice", "alice123", DataBean.getServer());
        main = startMain();
        main.findViewById(R.id.buttonBack).performClick();
        idle();
        assertEquals(null, started(main));
        assertTrue(main.isFinishing());
    }

}
