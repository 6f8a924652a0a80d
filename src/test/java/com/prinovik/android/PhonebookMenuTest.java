/*
 * Exercises the phonebook side menu of the send form and the screens reached from it, feeding them
 * data from two sources: the gateway, filled through a WebServiceSimpleMobileClient bound to the
 * session's server, and a stub contacts provider registered under the contacts authority. Each
 * test opens the menu on a fresh main screen, taps a child row of one of its four headings, then
 * checks the started activity, a toast, or the values handed over through DataBean, such as the
 * group contact list, the bulk destinations and the selected file. Those DataBean values are how a
 * chosen screen passes numbers back to a new main screen, which shows them in its destination
 * field.
 */
package com.prinovik.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prinovik.client.util.DataBean;
import com.prinovik.client.util.WebServiceSimpleMobileClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.PhoneContactsProvider;

/** The send form's phonebook menu and the screens it opens: ShowPhoneBookGroups, ViewContact, FileBrowser. */
public class PhonebookMenuTest extends AppTestBase {
    /**
     * Gateway client for the session's server, used to seed groups, contacts and lists before the
     * menu is opened.
     */
    private WebServiceSimpleMobileClient client;

    @Before
    public void logIn() {
        session("alice", "alice123", "smsplusuae");
        // Built after session() so that DataBean.getServer() already names the server of alice's
        // session.
        client = new WebServiceSimpleMobileClient(DataBean.getServer());
    }

    /** Starts the main screen and taps the phonebook button of its send form. */
    private static MainActivity openMenu() {
        MainActivity main = startMain();
        main.findViewById(R.id.buttonPhonebook1).performClick();
        idle();
        return main;
    }

    private static ExpandableListView menu() {
        // The menu is reached through the static sideSlideLayout field rather than through an
        // activity, so it refers to whichever layout that field was last given.
        return (ExpandableListView) FragmentTab1.sideSlideLayout.findViewById(R.id.list1);
    }

    /** Expands the heading and clicks the child row as the list does. */
    private static void tapChild(int group, int child) {
        ExpandableListView list = menu();
        // Expanding comes first because getFlatListPosition gives a visible position only for a
        // child of an expanded group.
        list.expandGroup(group);
        idle();
        // The row is built anew with a null convertView and passed with its flat position, so the
        // click reaches the list's listener as a real tap would, with the child index as id.
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
        idle();
    }

    private static void tapRow(ListView list, int position) {
        // Builds the row anew from the adapter and passes the position as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static String destinationField() {
        return ((EditText) FragmentTab1.sideSlideLayout.findViewById(R.id.txtMobile)).getText().toString();
    }

    private static PhoneContactsProvider phoneContacts() {
        // Registers the stub under ContactsContract.AUTHORITY, so the app's queries on the
        // contacts URIs read the rows inserted through it.
        return Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * Inserts one contact row, flagged as having a phone only when numbers are given, plus one
     * phone row per number; addContact(p, 2, "Bob", "0502222222", "0503333333") gives one contact
     * and two phone rows, each labelled "mobile".
     */
    private static void addContact(PhoneContactsProvider provider, int id, String name, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put("_id", id);
        contact.put("display_name", name);
        contact.put("has_phone_number", numbers.length > 0 ? 1 : 0);
        provider.insert(ContactsContract.Contacts.CONTENT_URI, contact);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put("contact_id", id);
            phone.put("display_name", name);
            phone.put("data1", number);
            phone.put("data3", "mobile");
            provider.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
    }

    @Test
    public void phonebookButtonLoadsGroupsAndListsIntoTheSideMenu() throws Exception {
        client.addGroup("alice", "Friends");
        client.addGroup("alice", "Work");
        client.addDstrList("alice", "Team", "0501234567|0507654321");
        openMenu();
        assertTrue(FragmentTab1.sideSlideLayout.isScrollerOpen());
        ExpandableListAdapter adapter = menu().getExpandableListAdapter();
        assertTrue(adapter instanceof SendSmsAdapter);
        String[] headings = new String[adapter.getGroupCount()];
        for (int i = 0; i < headings.length; i++) {
            // Headings are trimmed before comparing, so any padding in the group labels does not
            // matter.
            headings[i] = adapter.getGroup(i).toString().trim();
        }
        assertArrayEquals(new String[] {"Mobile PhoneBook", "Application Groups", "Import file", "Distribution Lists"}, headings);
        // Group 1 lists the gateway's groups in the order they were added, and group 3 its
        // distribution lists.
        assertEquals(2, adapter.getChildrenCount(1));
        assertEquals("Friends", childText(adapter, 1, 0));
        assertEquals("Work", childText(adapter, 1, 1));
        assertEquals(1, adapter.getChildrenCount(3));
        assertEquals("Team", childText(adapter, 3, 0));
    }

    private String childText(ExpandableListAdapter adapter, int group, int child) {
        View row = adapter.getChildView(group, child, false, null, menu());
        // Reads the childname text of a freshly built row for the given group and child.
        return ((TextView) row.findViewById(R.id.childname)).getText().toString();
    }

    @Test
    public void applicationGroupOpensItsContactsOrToastsWhenEmpty() throws Exception {
        client.addGroup("alice", "Friends");
        client.addGroup("alice", "Work");
        client.addContact("alice", "Friends", "Ann", "0501111111");
        client.addContact("alice", "Friends", "Bob", "0502222222");
        MainActivity main = openMenu();

        tapChild(1, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewContact.class.getName(), next.getComponent().getClassName());
        assertEquals("Friends", next.getStringExtra("groupname"));
        // A gateway group's members arrive in DataBean as name,number pairs joined by "|", with no
        // trailing separator.
        assertEquals("Ann,0501111111|Bob,0502222222", DataBean.getGroup_ContactList());

        // Work has no contacts, so this row only toasts and starts nothing.
        tapChild(1, 1);
        assertEquals("No Contact found in selected group.", toast());
        assertEquals(null, started(main));
    }

    @Test
    public void distributionListBecomesTheDestinationsOfANewMainScreen() throws Exception {
        MainActivity main = openMenu();
        // With no list on the gateway, the Distribution Lists heading still has a row 0, and
        // tapping it only toasts.
        tapChild(3, 0);
        assertEquals("Distribution list does not exist.", toast());
        assertEquals(null, started(main));

        client.addDstrList("alice", "Team", "0501234567|0507654321");
        main = openMenu();
        tapChild(3, 0);
        assertEquals(MainActivity.class.getName(), started(main));
        // The list's "|"-separated numbers become a comma-separated bulk destination,
        // "0501234567|0507654321" turning into "0501234567,0507654321", which the next main screen
        // puts in its destination field.
        assertEquals("0501234567,0507654321", DataBean.getBulkDestinations());
        startMain();
        assertEquals("0501234567,0507654321", destinationField());
    }

    @Test
    public void phoneBookOpensThePhoneContactsWithNumbers() {
        PhoneContactsProvider provider = phoneContacts();
        addContact(provider, 1, "Carl");
        MainActivity main = openMenu();
        // Carl has no phone number, so a phonebook holding only him counts as empty.
        tapChild(0, 0);
        assertEquals("No Contact found in PhoneBook.", toast());
        assertEquals(null, started(main));

        addContact(provider, 2, "Bob", "0502222222", "0503333333");
        addContact(provider, 3, "Ann", "050-111 1111");
        tapChild(0, 0);
        assertEquals(ViewContact.class.getName(), started(main));
        // Rows come sorted by name, Ann before Bob although she was inserted after him, with one
        // entry per number, numbers kept as stored and a trailing "|", unlike the gateway group
        // list.
        assertEquals("Ann,050-111 1111|Bob,0502222222|Bob,0503333333|", DataBean.getGroup_ContactList());
    }

    @Test
    public void phoneBookGroupsOpenTheChosenGroupsMembers() {
        MainActivity main = openMenu();
        tapChild(0, 1);
        assertEquals(ShowPhoneBookGroups.class.getName(), started(main));

        PhoneContactsProvider provider = phoneContacts();
        ShowPhoneBookGroups screen = Robolectric.buildActivity(ShowPhoneBookGroups.class).setup().get();
        assertEquals("<No Groups>", ((TextView) screen.findViewById(R.id.txtcontact)).getText().toString());
        for (int button : new int[] {R.id.showContact, R.id.btnSend}) {
            // Cleared before each button so the check cannot pass on the toast left by the
            // previous one.
            ShadowToast.reset();
            screen.findViewById(button).performClick();
            idle();
            assertEquals("Please create group.", toast());
        }

        addContact(provider, 1, "Ann", "0501111111");
        addContact(provider, 2, "Bob", "0502222222");
        addContact(provider, 3, "Carl");
        String[] groups = {"Family", "Empty"};
        for (int i = 0; i < groups.length; i++) {
            ContentValues group = new ContentValues();
            group.put("_id", i + 1);
            group.put("title", groups[i]);
            provider.insert(ContactsContract.Groups.CONTENT_URI, group);
        }
        for (int id = 1; id <= 3; id++) {
            ContentValues member = new ContentValues();
            member.put("contact_id", id);
            member.put("display_name", new String[] {"Ann", "Bob", "Carl"}[id - 1]);
            member.put("mimetype", ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
            // All three contacts join group 1, Family; Carl has no number, which is why only Ann
            // and Bob reach the contact list checked below, while group 2 stays empty.
            member.put("data1", 1);
            provider.insert(ContactsContract.Data.CONTENT_URI, member);
        }
        screen = Robolectric.buildActivity(ShowPhoneBookGroups.class).setup().get();
        RadioGroup radios = screen.findViewById(R.id.RadioGroup);
        // One radio button per phone group.
        assertEquals(2, radios.getChildCount());
        screen.findViewById(R.id.showContact).performClick();
        idle();
        // With no group chosen, the two buttons answer with different messages.
        assertEquals("......Please select Group......", toast());
        screen.findViewById(R.id.btnSend).performClick();
        idle();
        assertEquals("Please select Group", toast());

        radios.getChildAt(0).performClick();
        // Once Family is chosen, both buttons open ViewContact with the same extra and the same
        // list.
        for (int button : new int[] {R.id.showContact, R.id.btnSend}) {
            screen.findViewById(button).performClick();
            idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(ViewContact.class.getName(), next.getComponent().getClassName());
            assertEquals("Family", next.getStringExtra("groupname"));
            assertEquals("Ann,0501111111|Bob,0502222222", DataBean.getGroup_ContactList());
        }

        radios.getChildAt(1).performClick();
        screen.findViewById(R.id.showContact).performClick();
        idle();
        // A group with no members toasts instead of opening ViewContact.
        assertEquals("No contact exists in this group.", toast());
        assertEquals(null, started(screen));

        screen.findViewById(R.id.btnBack).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void viewContactSendsTheCheckedNumbersCleaned() {
        DataBean.setGroup_ContactList("Ann,(050) 111-1111|Bob,0502222222|Carl,050 333 3333");
        ViewContact screen = Robolectric.buildActivity(ViewContact.class).setup().get();
        ListView list = screen.findViewById(R.id.multipleNos);
        assertEquals(3, list.getCount());
        // The list's items are the names, while the numbers show up in what Send hands over.
        assertEquals("Bob", list.getAdapter().getItem(1));

        screen.findViewById(R.id.btnSend).performClick();
        idle();
        assertEquals("Please select atleast one number to send message.", toast());
        assertEquals(null, started(screen));

        // Select All toggles: the first tap checks all three rows and the second clears them.
        screen.findViewById(R.id.btnSelectAll).performClick();
        assertEquals(3, list.getCheckedItemCount());
        screen.findViewById(R.id.btnSelectAll).performClick();
        assertEquals(0, list.getCheckedItemCount());

        tapRow(list, 0);
        tapRow(list, 2);
        screen.findViewById(R.id.btnSend).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), started(screen));
        // Only checked rows are sent, their numbers stripped of brackets, dashes and spaces:
        // "(050) 111-1111" becomes "0501111111" and "050 333 3333" becomes "0503333333", joined by
        // a comma.
        assertEquals("0501111111,0503333333", DataBean.getBulkDestinations());
    }

    @Test
    public void importFileBrowsesExternalStorageAndPicksAFile() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File folder = new File(storage, "lists");
        // Creates a folder holding numbers.txt and a file beside it at the storage root, so the
        // browser has a directory to enter and files at two levels.
        assertTrue(folder.mkdirs());
        File numbers = new File(folder, "numbers.txt");
        assertTrue(numbers.createNewFile());
        assertTrue(new File(storage, "readme.txt").createNewFile());

        MainActivity main = openMenu();
        tapChild(2, 0);
        assertEquals(FileBrowser.class.getName(), started(main));

        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class).setup().get();
        ListView list = browser.getListView();
        TextView path = browser.findViewById(R.id.path);
        assertEquals(storage.getAbsolutePath(), path.getText().toString());
        // Folders are listed with a trailing "/", files by name alone.
        int folderRow = rowOf(list, "lists/");
        assertTrue(rowOf(list, "readme.txt") >= 0);

        tapRow(list, folderRow);
        assertEquals(folder.getAbsolutePath(), path.getText().toString());
        // Inside a folder the first row is "../", which leads back to the parent.
        assertEquals("../", list.getAdapter().getItem(0));
        tapRow(list, 0);
        assertEquals(storage.getAbsolutePath(), path.getText().toString());

        // folderRow, found earlier, is used again, so the test relies on the root listing keeping
        // its order.
        tapRow(list, folderRow);
        tapRow(list, rowOf(list, "numbers.txt"));
        // Picking a file stores its absolute path, starts MainActivity and finishes the browser;
        // the new main screen shows that path as its destination.
        assertEquals(numbers.getAbsolutePath(), DataBean.selectedFile);
        assertEquals(MainActivity.class.getName(), started(browser));
        assertTrue(browser.isFinishing());
        startMain();
        assertEquals(numbers.getAbsolutePath(), destinationField());
    }

    private static int rowOf(ListView list, String name) {
        // Linear search over the adapter's items by equality; -1 means absent, which callers use
        // to test presence.
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }
}
