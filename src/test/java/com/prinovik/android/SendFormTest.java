/*
 * Drives the Send SMS page of MainActivity through its real views under Robolectric, while the
 * gateway field records every accepted send as one line in gateway.sent. Each test opens a
 * session, starts the activity, fills the four fields, presses Send and picks a service from the
 * popup. It then checks the toast, the recorded lines and whether the form was cleared. The lines
 * come from the gateway's record in user, sender, type, to and text order, so type codes and
 * converted text compare as plain strings. DataBean.selectedFile and the upload folder on external
 * storage are shared state, so steps within a test depend on running in the order written.
 */
package com.prinovik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinovik.client.util.DataBean;
import com.prinovik.client.util.ManageTemplates;
import com.prinovik.client.util.myDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class SendFormTest extends AppTestBase {

    /** The Send SMS page's own view (page 0, tagged by FragmentPagerAdapter), as ids recur on other pages. */
    private static View form(MainActivity main) {
        // findFragmentByTag gives null until the pager has made page 0, and getView() on that null
        // throws, so this works only once the activity's pager is laid out.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
    }

    private static TextView field(MainActivity main, int id) {
        // The cast also serves buttons, since Button extends TextView, which is how send and tap
        // reach buttonSend and btntemplate.
        return (TextView) form(main).findViewById(id);
    }

    /**
     * Sets text directly, so the type and sender pickers are bypassed and any string, even an
     * empty one, goes in as given.
     */
    private static void fill(MainActivity main, String destination, String sender, String type, String message) {
        field(main, R.id.txtMobile).setText(destination);
        field(main, R.id.txtSender).setText(sender);
        field(main, R.id.txtMessageType).setText(type);
        field(main, R.id.txtMessage).setText(message);
    }

    private static void send(MainActivity main, String service) {
        field(main, R.id.buttonSend).performClick();
        // The idle between click and pick lets the click's posted work show the service popup
        // before its item is tapped.
        idle();
        tapPopupItem(service);
    }

    private static void tap(MainActivity main, int id) {
        field(main, id).performClick();
        // Idling runs queued main-thread work, so a dialog the click opens is already showing when
        // the caller asks for latestDialog.
        idle();
    }

    private static void assertFormCleared(MainActivity main) {
        // All four must be empty text; a failed send keeps them, as the balance and AUTH_FAIL
        // steps show.
        for (int id : new int[] {R.id.txtMobile, R.id.txtSender, R.id.txtMessageType, R.id.txtMessage}) {
            assertEquals("", field(main, id).getText().toString());
        }
    }

    private static File uploadFile() {
        File folder = new File(Environment.getExternalStorageDirectory(), DataBean.uploadFileFolder);
        // Only the folder is made here; upload.txt itself is not created, just its path returned,
        // so a test can later check whether the app left it behind.
        folder.mkdirs();
        return new File(folder, "upload.txt");
    }

    private static List<String> templates() {
        // A fresh ManageTemplates on the application context reads what the app stored, so a send
        // can be checked for the template it saved.
        return new ManageTemplates(RuntimeEnvironment.getApplication()).selectAllTemplates();
    }

    @Test
    public void messageTypeDialogFillsTheFieldAndUnicodeIsSentAsHex() {
        session("carol", "carol123", "sms6");
        MainActivity main = startMain();
        tap(main, R.id.txtMessageType);
        AlertDialog types = latestDialog();
        assertEquals("Message Types", shadowOf(types).getTitle());
        assertEquals("[Text, Flash, Unicode, Unicode Flash]", Arrays.toString(shadowOf(types).getItems()));
        // Index 2 is Unicode in the item order asserted above, so the field must read Unicode
        // after the click.
        shadowOf(types).clickOnItem(2);
        idle();
        assertEquals("Unicode", field(main, R.id.txtMessageType).getText().toString());

        // Unicode text reaches the gateway as four hex digits per UTF-16 unit: H 0048, i 0069,
        // space 0020 and U+0645 0645 give 0048006900200645, with type 2.
        fill(main, "0501234567", "INFO", "Unicode", "Hi \u0645");
        send(main, "RML Service");
        // Text already written as hex is sent unchanged, 00480069 rather than its own 32-digit
        // hex, and Unicode Flash gets type 6.
        fill(main, "0501234567", "INFO", "Unicode Flash", "00480069");
        send(main, "RML Service");
        assertEquals(Arrays.asList(
                "user=carol sender=INFO type=2 to=0501234567 text=0048006900200645",
                "user=carol sender=INFO type=6 to=0501234567 text=00480069"), gateway.sent);
    }

    @Test
    public void senderIsPickedFromTheGatewayListOnSms6OrTyped() {
        session("carol", "carol123", "sms6");
        MainActivity main = startMain();
        // On sms6 with a sender list the field cannot be typed into, so the Sender List dialog is
        // the only way to fill it.
        assertFalse(field(main, R.id.txtSender).isFocusableInTouchMode());
        tap(main, R.id.txtSender);
        AlertDialog senders = latestDialog();
        assertEquals("Sender List", shadowOf(senders).getTitle());
        assertEquals("[INFO, PROMO]", Arrays.toString(shadowOf(senders).getItems()));
        shadowOf(senders).clickOnItem(1);
        idle();
        assertEquals("PROMO", field(main, R.id.txtSender).getText().toString());

        session("dave", "dave123", "sms6");
        main = startMain();
        tap(main, R.id.txtSender);
        // assertSame against carol's old dialog proves dave's tap opened no new one; with the
        // field now typeable, dave types a sender instead.
        assertSame(senders, latestDialog());
        assertTrue(field(main, R.id.txtSender).isFocusableInTouchMode());

        session("alice", "alice123", "smsplusuae");
        main = startMain();
        // On smsplusuae the field is typeable from the start.
        assertTrue(field(main, R.id.txtSender).isFocusableInTouchMode());
    }

    @Test
    public void templatePickerListsStoredTemplatesAndAppendsTheFullText() {
        ManageTemplates store = new ManageTemplates(RuntimeEnvironment.getApplication());
        String longText = "Dear customer, your order has been shipped and will arrive soon.";
        // Stored before startMain so the picker's list is built from these two rows.
        store.insertTemplate("Hello");
        store.insertTemplate(longText);
        session("alice", "alice123", "smsplusuae");
        MainActivity main = startMain();
        field(main, R.id.txtMessage).setText("Note: ");
        tap(main, R.id.btntemplate);

        myDialog dialog = (myDialog) ShadowDialog.getLatestDialog();
        assertEquals("Select Template", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) dialog.findViewById(R.id.lstTemplates);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Hello", list.getAdapter().getItem(0));
        // The adapter holds a shortened label for the 64-character text, its first 40 characters
        // plus ..., while Hello shows whole.
        assertEquals(longText.substring(0, 40) + "...", list.getAdapter().getItem(1));
        // A null view still reaches the list's item click listener, here with position 1 and id 1.
        list.performItemClick(null, 1, 1);
        idle();
        assertFalse(dialog.isShowing());
        // Picking the shortened row appends the full text, not its label, after what the field
        // already held.
        assertEquals("Note: " + longText, field(main, R.id.txtMessage).getText().toString());
    }

    @Test
    public void rmlServiceOneNumberChecksEachFieldSendsAndReportsLowBalance() {
        session("bob", "bob123", "smsplus");
        MainActivity main = startMain();
        // Each row leaves exactly one field empty and names the toast that field must give.
        String[][] cases = {
            {"", "BOB", "Text", "Hi", "Please enter/select destination."},
            {"0501234567", "", "Text", "Hi", "Please enter sender."},
            {"0501234567", "BOB", "", "Hi", "Please select message type."},
            {"0501234567", "BOB", "Text", "", "Please enter message."},
        };
        for (String[] c : cases) {
            fill(main, c[0], c[1], c[2], c[3]);
            send(main, "RML Service");
            assertEquals(c[4], toast());
        }
        // None of the four incomplete forms reached the gateway.
        assertTrue(gateway.sent.isEmpty());

        fill(main, "0501234567", "BOB", "Flash", "Meeting at five");
        send(main, "RML Service");
        assertEquals("Message sent successfully", toast());
        assertEquals("[user=bob sender=BOB type=1 to=0501234567 text=Meeting at five]", gateway.sent.toString());
        // A successful send stores its text as a template, and the list holds exactly this
        // message.
        assertEquals("[Meeting at five]", templates().toString());
        assertFormCleared(main);

        fill(main, "0501234567", "BOB", "Text", "Again");
        send(main, "RML Service");
        // The gateway answers 1025 Insufficient balance once an account's balance is below 1, and
        // bob has none left after one send; the count stays 1 and the form keeps its text.
        assertEquals("Insufficient balance.", toast());
        assertEquals(1, gateway.sent.size());
        assertEquals("Again", field(main, R.id.txtMessage).getText().toString());

        // No refill: the fields still hold Again and the rest. The gateway checks the password
        // before the balance, so the stale password gets AUTH_FAIL although the balance is zero.
        session("bob", "stale", "smsplus");
        send(main, "RML Service");
        assertEquals("Could not send message. AUTH_FAIL", toast());
        assertEquals("Again", field(main, R.id.txtMessage).getText().toString());
    }

    @Test
    public void rmlServiceSeveralNumbersUploadsTheValidOnesAsAJob() {
        // Makes sure the upload folder exists before the several-number send.
        uploadFile();
        session("alice", "alice123", "smsplusuae");
        MainActivity main = startMain();
        // With no valid number among the three the send is refused outright and nothing is
        // uploaded.
        fill(main, "12345, 0000000, 05012x4567", "ALICE", "Text", "Hi all");
        send(main, "RML Service");
        assertEquals("Invalid destinations found.", toast());
        assertTrue(gateway.sent.isEmpty());

        // One valid number is enough: 123 and the empty entry after the trailing comma are
        // dropped, and the two valid numbers go as one job.
        fill(main, "0501234567, 123, +971501234567,", "ALICE", "Text", "Hi all");
        send(main, "RML Service");
        assertEquals("Job uploaded successfully", toast());
        // The gateway's upload joins the file's non-blank lines with commas and charges one unit
        // per line, so to= lists the valid numbers in input order; Text is type 0.
        assertEquals("[user=alice sender=ALICE type=0 to=0501234567,+971501234567 text=Hi all]",
                gateway.sent.toString());
        assertFormCleared(main);
    }

    @Test
    public void rmlServiceChosenFileIsCheckedThenItsValidNumbersUploaded() throws Exception {
        File upload = uploadFile();
        File chosen = new File(Environment.getExternalStorageDirectory(), "numbers.txt");
        // Set before startMain so the form opens with the chosen path as its destination.
        DataBean.selectedFile = chosen.getAbsolutePath();
        session("alice", "alice123", "smsplusuae");
        MainActivity main = startMain();
        assertEquals(chosen.getAbsolutePath(), field(main, R.id.txtMobile).getText().toString());
        field(main, R.id.txtSender).setText("ALICE");
        field(main, R.id.txtMessageType).setText("Text");
        field(main, R.id.txtMessage).setText("From file");
        send(main, "RML Service");
        // The file does not exist yet, so the check fails; it finishes outside the test thread's
        // control, hence sleeping and idling in turns up to 200 × 50 ms, about 10 s.
        for (int waited = 0; toast() == null && waited < 200; waited++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(String.valueOf(toast()).startsWith("Unable to read file."));
        // The dialog shown for the failed check is closed again.
        assertFalse(latestDialog().isShowing());

        // Four lines: 0501234567 and 0507654321 pass, 123 and abcdefgh fail, which the summary
        // counts as 4, 2 and 2.
        Files.write(chosen.toPath(), "0501234567\n123\n0507654321\nabcdefgh\n".getBytes("UTF-8"));
        send(main, "RML Service");

        // Waits until the latest dialog is no longer a ProgressDialog, that is until the summary
        // has replaced the Check File progress.
        for (int waited = 0; latestDialog() instanceof ProgressDialog && waited < 200; waited++) {
            Thread.sleep(50);
            idle();
        }
        // Shown dialogs are kept in show order and the first run's dialog is index 0, so index 1
        // is this run's Check File progress.
        Dialog progress = ShadowDialog.getShownDialogs().get(1);
        assertEquals("Check File", shadowOf((AlertDialog) progress).getTitle());
        assertFalse(progress.isShowing());
        assertEquals("Total destinations: 4\n Valid destinations: 2\n Invalid destinations: 2",
                shadowOf(latestDialog()).getMessage());
        // Confirming the summary uploads: the gateway gets the valid lines only, charges 2 and
        // records them comma-joined.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Job uploaded successfully", toast());
        assertEquals("[user=alice sender=ALICE type=0 to=0501234567,0507654321 text=From file]",
                gateway.sent.toString());
        assertFormCleared(main);
        // A finished upload clears the chosen file and removes upload.txt.
        assertEquals("", DataBean.selectedFile);
        assertFalse(upload.exists());
    }

    @Test
    public void simServiceHandsNumbersAndTextToThePhoneSmsApp() {
        session("alice", "alice123", "smsplusuae");
        MainActivity main = startMain();
        // Sender and type are blank yet no validation toast stops the send, so the SIM path checks
        // neither.
        fill(main, "0501234567, 0507654321", "", "", "See you");
        send(main, "SIM Service");
        // The phone's SMS app is reached through an ACTION_VIEW intent with address and sms_body
        // extras; the gateway gets nothing.
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The input has a space after the comma, yet splitting address on commas yields no leading
        // space, so the app passes the numbers trimmed.
        assertEquals("[0501234567, 0507654321]", Arrays.toString(sms.getStringExtra("address").split(",")));
        assertEquals("See you", sms.getStringExtra("sms_body"));
        assertTrue(gateway.sent.isEmpty());
        assertFormCleared(main);

        // The SMS app gets Unicode text as typed; only the gateway needs it as hex.
        fill(main, "0501234567", "", "Unicode", "نلتقي في المقهى");
        send(main, "SIM Service");
        assertEquals("نلتقي في المقهى", shadowOf(main).getNextStartedActivity().getStringExtra("sms_body"));
    }
}
