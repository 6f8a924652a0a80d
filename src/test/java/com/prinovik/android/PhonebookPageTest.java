/*
 * Drives the three tabs of the Phonebook page, Manage Groups, Manage Contacts and Distribution
 * List, against the gateway of the session's server, reading each result back through
 * WebServiceSimpleMobileClient. openTab must run first: it starts a main screen, stores it in
 * main, moves the pager and selects the tab by its tag, and every other helper finds the tab's
 * fragment by that same tag through main's fragment manager. Each test ends by tapping the tab's
 * back control, which starts a new MainActivity.
 */
package com.prinovik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.prinovik.client.util.DataBean;
import com.prinovik.client.util.WebServiceSimpleMobileClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class PhonebookPageTest extends AppTestBase {
    /**
     * Main screen of the latest openTab call; every fragment lookup goes through it.
     */
    private MainActivity main;

    private WebServiceSimpleMobileClient gatewayClient() {
        // A new client on each call, bound to whatever DataBean.getServer() names at that moment,
        // so it follows the session set at the start of the test.
        return new WebServiceSimpleMobileClient(DataBean.getServer());
    }

    /** Starts the main screen on the Phonebook page with the given tab chosen. */
    private void openTab(String tag) {
        // Starts a fresh main screen and stores it in main; page 1 of the pager, set next, holds
        // the Phonebook tabs.
        main = startMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        idle();
    }

    private Fragment fragment(String tag) {
        // Null when the tag matches no tab, so a mistyped tag fails with a NullPointerException in
        // the callers.
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Clicks a view of the fragment's current view (it is rebuilt after each change). */
    private void click(String tag, int id) {
        fragment(tag).getView().findViewById(id).performClick();
        idle();
    }

    private void select(String tag, int spinnerId, int position) {
        ((Spinner) fragment(tag).getView().findViewById(spinnerId)).setSelection(position);
        idle();
    }

    private ListView contactRows() {
        // The Manage Contacts fragment is a ListContacts, whose ListView holds one row per contact
        // of the chosen group.
        return ((ListContacts) fragment("Manage Contacts")).getListView();
    }

    private String[] spinnerItems(String tag, int spinnerId) {
        Spinner spinner = (Spinner) fragment(tag).getView().findViewById(spinnerId);
        // Item 0 of each spinner is the "Select" entry, so group and list positions start at 1.
        String[] items = new String[spinner.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = spinner.getItemAtPosition(i).toString();
        }
        return items;
    }

    private void type(String tag, int id, String text) {
        ((EditText) fragment(tag).getView().findViewById(id)).setText(text);
    }

    private String text(String tag, int id) {
        return ((TextView) fragment(tag).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void manageGroupsAddsAndDeletesGroupsAndAddsContacts() throws Exception {
        session("alice", "alice123", "smsplusuae");
        gatewayClient().addGroup("alice", "Family");
        gatewayClient().addGroup("alice", "Work");
        String groups = "Manage Groups";
        openTab(groups);
        // Groups appear in the order the gateway returns them, after "Select".
        assertEquals("[Select, Family, Work]", Arrays.toString(spinnerItems(groups, R.id.Spinner)));

        // imageView1 and txtAddGroup open the same Add Group dialog, as imageView2 and
        // txtDeleteGroup do for deletion below.
        click(groups, R.id.imageView1);
        assertEquals("Add Group", shadowOf(latestDialog()).getTitle());
        answer("");
        assertEquals("Please enter group name.", toast());
        click(groups, R.id.txtAddGroup);
        answer("Family");
        assertEquals("Group name already exists.", toast());
        click(groups, R.id.txtAddGroup);
        // Back pressed on the dialog, down then up, closes it without creating anything.
        latestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        latestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(latestDialog().isShowing());
        click(groups, R.id.imageView1);
        answer("Friends");
        assertEquals("New group created.", toast());
        // A new group goes to the end, both in the gateway's "|" list and in the spinner.
        assertEquals("Family|Work|Friends", gatewayClient().getGroup("alice"));
        assertEquals("[Select, Family, Work, Friends]", Arrays.toString(spinnerItems(groups, R.id.Spinner)));

        // Position 1 is Family; the inline form needs a contact name as well as a number before it
        // adds.
        select(groups, R.id.Spinner, 1);
        type(groups, R.id.txtMobile, "0501111111");
        click(groups, R.id.buttonAdd);
        assertEquals("Please enter contact name.", toast());
        type(groups, R.id.txtContactName, "Ann");
        click(groups, R.id.buttonAdd);
        assertEquals("Contact added successfully.", toast());
        click(groups, R.id.txtAddContact);
        answer("Bob", "0502222222");
        // The dialog reached through txtAddContact takes a name and a number and adds to the same
        // chosen group.
        assertEquals("Ann,0501111111|Bob,0502222222", gatewayClient().getContact("alice", "Family"));

        // Position 2 is Work; answering No keeps it, and the second attempt through txtDeleteGroup
        // confirms.
        select(groups, R.id.Spinner, 2);
        click(groups, R.id.imageView2);
        assertEquals("Delete group 'Work' and it's contacts?", shadowOf(latestDialog()).getMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        click(groups, R.id.txtDeleteGroup);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Group deleted.", toast());
        assertEquals("Family|Friends", gatewayClient().getGroup("alice"));

        click(groups, R.id.buttonBack);
        assertEquals(MainActivity.class.getName(), started(main));
    }

    @Test
    public void manageContactsListsUpdatesAddsAndDeletesContacts() throws Exception {
        session("alice", "alice123", "smsplusuae");
        String contacts = "Manage Contacts";
        openTab(contacts);
        // With no groups on the gateway the tab cannot work, so it toasts and starts a new main
        // screen with tab number "1", which makes that screen open on the Phonebook page.
        assertEquals("Groups not available. Please add atleast one group.", toast());
        assertEquals(MainActivity.class.getName(), started(main));
        assertEquals("1", DataBean.getTabNo());

        gatewayClient().addGroup("alice", "Family");
        gatewayClient().addGroup("alice", "Work");
        gatewayClient().addContact("alice", "Family", "Ann", "0501111111");
        gatewayClient().addContact("alice", "Family", "Bob", "0502222222");
        openTab(contacts);
        select(contacts, R.id.SpinnerGroup, 1);
        // Position 1 of SpinnerGroup is Family; its two contacts give two row views, each with the
        // name on textLine and the number on textLine2.
        assertEquals(2, contactRows().getChildCount());
        View row = contactRows().getChildAt(1);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.textLine)).getText().toString());
        assertEquals("0502222222", ((TextView) row.findViewById(R.id.textLine2)).getText().toString());

        row.findViewById(R.id.imageView1).performClick();
        idle();
        assertEquals("Update Contact", shadowOf(latestDialog()).getTitle());
        // The row's edit icon updates the contact in place: Bob becomes Bert and keeps his
        // position after Ann.
        answer("Bert", "0503333333");
        assertEquals("Contact updated successfully.", toast());
        assertEquals("Ann,0501111111|Bert,0503333333", gatewayClient().getContact("alice", "Family"));

        contactRows().getChildAt(0).findViewById(R.id.imageView2).performClick();
        idle();
        assertEquals("Delete 'Ann' from your contact list?", shadowOf(latestDialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Contact deleted successfully.", toast());
        assertEquals("Bert,0503333333", gatewayClient().getContact("alice", "Family"));

        click(contacts, R.id.txtAddContact);
        answer("", "0504444444");
        assertEquals("Please enter contact name.", toast());
        click(contacts, R.id.txtAddContact);
        answer("Cid", "0504444444");
        // Menu item 1 opens the same add-contact dialog as txtAddContact; each answer appends to
        // Family.
        assertTrue(shadowOf(main).clickMenuItem(1));
        answer("Dan", "0505555555");
        assertEquals("Bert,0503333333|Cid,0504444444|Dan,0505555555", gatewayClient().getContact("alice", "Family"));

        click(contacts, R.id.txtRemoveContact);
        assertEquals("Delete All Contacts?", shadowOf(latestDialog()).getTitle());
        // After everything is deleted the gateway answers "Not Exists" for the group; showedToast
        // looks through every toast shown, not just the latest.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("Contact(s) deleted successfully."));
        assertEquals("Not Exists", gatewayClient().getContact("alice", "Family"));
        gatewayClient().addContact("alice", "Work", "Eve", "0506666666");
        select(contacts, R.id.SpinnerGroup, 2);
        // With Work chosen, menu item 2 deletes all of that group's contacts once confirmed.
        assertTrue(shadowOf(main).clickMenuItem(2));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Not Exists", gatewayClient().getContact("alice", "Work"));

        // The contacts menu answers on the Phonebook page alone.
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        idle();
        // On the Templates page item 1 means Add Template, on the Send SMS page it is not handled,
        // and on the Phonebook page item 3 starts a new main screen.
        assertTrue(shadowOf(main).clickMenuItem(1));
        assertEquals("Add Template", shadowOf(latestDialog()).getTitle());
        pager.setCurrentItem(0);
        idle();
        assertFalse(shadowOf(main).clickMenuItem(1));
        pager.setCurrentItem(1);
        idle();
        assertTrue(shadowOf(main).clickMenuItem(3));
        assertEquals(MainActivity.class.getName(), started(main));

        click(contacts, R.id.txtBack);
        assertEquals(MainActivity.class.getName(), started(main));
    }

    @Test
    public void distributionListAddsEditsAndDeletesLists() throws Exception {
        session("alice", "alice123", "smsplusuae");
        gatewayClient().addDstrList("alice", "Team", "0501111111|0502222222");
        String lists = "Distribution List";
        openTab(lists);
        assertEquals("[Select, Team]", Arrays.toString(spinnerItems(lists, R.id.SpinnerList)));

        type(lists, R.id.txtListName, "Sales");
        // Numbers may be separated by commas or new lines; a list with no valid number is refused
        // outright, while a mixed one is saved with its valid numbers only, after a count toast
        // that reads 3 given, 2 valid, 1 invalid for this entry.
        type(lists, R.id.txtListContacts, "12345");
        click(lists, R.id.buttonSave);
        assertEquals("Please enter valid contacts.", toast());
        type(lists, R.id.txtListContacts, "0503333333,0504444444\n12345");
        click(lists, R.id.buttonSave);
        assertTrue(ShadowToast.showedToast("Total numbers : 3,\nValid numbers : 2,\nInvalid numbers : 1"));
        assertEquals("Distribution list added and saved successfully.", toast());
        assertEquals("0503333333|0504444444", gatewayClient().getDstrListContacts("alice", "Sales"));
        assertEquals("[Select, Team, Sales]", Arrays.toString(spinnerItems(lists, R.id.SpinnerList)));
        // A name already on the gateway is refused instead of being overwritten.
        type(lists, R.id.txtListName, "Team");
        type(lists, R.id.txtListContacts, "0505555555");
        click(lists, R.id.buttonSave);
        assertEquals("Distribution list already exists.", toast());

        select(lists, R.id.SpinnerList, 1);
        // Edit loads the chosen list with its "|"-separated numbers shown one per line, and the
        // next Save updates that list rather than adding a new one.
        click(lists, R.id.txtEditList);
        assertEquals("Team", text(lists, R.id.txtListName));
        assertEquals("0501111111\n0502222222", text(lists, R.id.txtListContacts));
        type(lists, R.id.txtListContacts, "0501111111\n0506666666");
        click(lists, R.id.buttonSave);
        assertEquals("Distribution list updated successfully.", toast());
        assertEquals("0501111111|0506666666", gatewayClient().getDstrListContacts("alice", "Team"));

        // imageView1 loads the chosen list the same way, still showing the edited numbers.
        click(lists, R.id.imageView1);
        assertEquals("0501111111\n0506666666", text(lists, R.id.txtListContacts));
        // txtAddList empties both fields and leaves the name field enabled for a new list.
        click(lists, R.id.txtAddList);
        assertEquals("", text(lists, R.id.txtListName) + text(lists, R.id.txtListContacts));
        assertTrue(fragment(lists).getView().findViewById(R.id.txtListName).isEnabled());
        // An edit with no list chosen leaves the next Save an add.
        select(lists, R.id.SpinnerList, 0);
        click(lists, R.id.txtEditList);
        assertEquals("Please select list.", toast());
        type(lists, R.id.txtListName, "Ops");
        type(lists, R.id.txtListContacts, "0507777777");
        click(lists, R.id.buttonSave);
        assertEquals("Distribution list added and saved successfully.", toast());

        select(lists, R.id.SpinnerList, 1);
        // Position 1 is Team here; once it is gone the spinner reads Select, Sales, Ops, so the
        // next position 1 is Sales, which txtDeleteList removes the same way.
        click(lists, R.id.imageView2);
        assertEquals("Delete List 'Team'?", shadowOf(latestDialog()).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Distribution list deleted successfully.", toast());
        assertEquals("Sales|Ops", gatewayClient().getDstrList("alice"));
        select(lists, R.id.SpinnerList, 1);
        click(lists, R.id.txtDeleteList);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ops", gatewayClient().getDstrList("alice"));
        // With the gateway stopped, a save fails with a request error toast instead of a gateway
        // answer.
        gateway.stop();
        type(lists, R.id.txtListName, "Field");
        type(lists, R.id.txtListContacts, "0508888888");
        click(lists, R.id.buttonSave);
        assertEquals("Request failed. Please try again later.", toast());

        click(lists, R.id.buttonBack);
        assertEquals(MainActivity.class.getName(), started(main));
    }

    @Test
    public void aUserWithNoAccountOnTheServerIsRefused() {
        // The smsplus server has no account for alice, and the two tabs report this differently:
        // Manage Groups says the user is not found, Distribution List that authentication failed.
        session("alice", "alice123", "smsplus");
        openTab("Manage Groups");
        click("Manage Groups", R.id.imageView1);
        answer("Family");
        assertEquals("User not found.", ShadowToast.getTextOfLatestToast());

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Distribution List");
        idle();
        type("Distribution List", R.id.txtListName, "Team");
        type("Distribution List", R.id.txtListContacts, "0501111111");
        click("Distribution List", R.id.buttonSave);
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
    }
}
