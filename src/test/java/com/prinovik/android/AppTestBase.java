/*
 * Base for Robolectric tests. Before each test it starts SmsGateway, points every DataBean address
 * at it, and clears the session and the chosen destinations. After each test it stops the gateway.
 * The helpers drive the UI synchronously: each action is followed by idling the main looper so
 * that posted work runs before the asserts. Dialogs, popups and toasts are read back through
 * Robolectric's shadows.
 */
package com.prinovik.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinovik.client.util.DataBean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.SmsGateway;

/** Starts the stand-in gateway on a free port for each test and points DataBean at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SmsGateway gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = new SmsGateway(0, new File("stubs/accounts.txt"), "1.0");
        // The port is read from the running gateway rather than fixed, and every address below is
        // built on it.
        String base = "http://localhost:" + gateway.port() + "/";
        // Every gateway address in DataBean is overwritten, so no test reaches the default
        // addresses.
        DataBean.smsPlusUAE = base + "smsplusuae";
        DataBean.smsplusUrl = base + "smsplus";
        DataBean.sms6Url = base + "sms6";
        DataBean.uploadServerUri = base + "upload";
        // Resetting these values is needed because DataBean's static fields keep their values from
        // one test to the next within a process.
        session("", "", "");
        DataBean.selectedFile = "";
        DataBean.setBulkDestinations("");
        DataBean.setTabNo("");
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** A logged-in session as Login leaves it; serverPath is one of the gateway's paths. */
    protected void session(String user, String password, String serverPath) {
        DataBean.setUsername(user);
        DataBean.setPassword(password);
        // An empty path leaves the server empty, the same value DataBean starts with.
        DataBean.setServer(serverPath.isEmpty() ? "" : "http://localhost:" + gateway.port() + "/" + serverPath);
    }

    protected static void idle() {
        // Runs every task due on the main looper, so posted UI work finishes before the test reads
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The class name of the activity that the given one started last, or null. */
    protected static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Each call takes the next start from the queue of recorded starts, so a second call
        // returns the start after it, or null.
        return next == null ? null : next.getComponent().getClassName();
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the latest alert dialog. */
    protected static void press(int button) {
        // The click runs the dialog's listener; idle then lets any work it posted finish.
        latestDialog().getButton(button).performClick();
        idle();
    }

    /** Taps the item with this title in the latest QuickAction popup. */
    protected static void tapPopupItem(String title) {
        // Taken from the application's shadow, so it finds the newest popup whichever activity
        // showed it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = findByText(popup.getContentView(), title);
        ((View) item.getParent()).performClick();
        idle();
    }

    /** The first TextView below root that shows exactly this text. */
    protected static TextView findByText(View root, String text) {
        // contentEquals compares the displayed CharSequence, styled or not, with the plain text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // Searches depth-first with children in order, so the first match in layout order wins;
        // with no match the result is null.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the values into the latest dialog's fields in order and presses its positive button. */
    protected static void answer(String... values) {
        List<EditText> fields = new ArrayList<EditText>();
        // Fields are collected depth-first, so values fill the EditTexts in layout order. More
        // values than fields throws IndexOutOfBoundsException.
        collectFields(shadowOf(latestDialog()).getView(), fields);
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void collectFields(View root, List<EditText> fields) {
        if (root instanceof EditText) {
            fields.add((EditText) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collectFields(((ViewGroup) root).getChildAt(i), fields);
            }
        }
    }
}
