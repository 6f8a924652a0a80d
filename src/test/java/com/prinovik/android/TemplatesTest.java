/*
 * Walks the templates page of MainActivity through add, edit and delete, checking each toast, the
 * list's row count and what ManageTemplates finally holds. Two templates are stored before the
 * activity starts, so the list opens with them. Row positions follow the stored order, which later
 * steps rely on.
 */
package com.prinovik.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prinovik.client.util.ManageTemplates;

import org.junit.Test;

public class TemplatesTest extends AppTestBase {

    @Test
    public void templatesAreListedAddedEditedAndDeleted() {
        session("alice", "alice123", "smsplusuae");
        ManageTemplates store = new ManageTemplates(org.robolectric.RuntimeEnvironment.getApplication());
        store.insertTemplate("Call me.");
        store.insertTemplate("On my way.");
        MainActivity main = startMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        ListView list = (ListView) main.findViewById(R.id.listView1);
        assertEquals(2, list.getCount());

        // Menu item 1 adds a template; text that is blank after trimming and an exact duplicate
        // are both refused.
        shadowOf(main).clickMenuItem(1);
        answer(" ");
        assertEquals("Please enter message.", toast());
        shadowOf(main).clickMenuItem(1);
        answer("On my way.");
        assertEquals("Template already exists.", toast());
        shadowOf(main).clickMenuItem(1);
        answer("See you at five.");
        assertEquals("Template created.", toast());
        assertEquals(3, list.getCount());

        // A row click offers Edit, whose dialog shows the row's text in an EditText at child 1;
        // renaming onto an existing template is refused as adding one is.
        shadowOf(list).performItemClick(0);
        tapPopupItem("Edit");
        assertEquals("Call me.", ((EditText) ((LinearLayout) shadowOf(latestDialog()).getView()).getChildAt(1)).getText().toString());
        answer("On my way.");
        assertEquals("Template already exists.", toast());
        shadowOf(list).performItemClick(0);
        tapPopupItem("Edit");
        answer("Call me later.");
        assertEquals("Template updated.", toast());
        // After the edit the rows read Call me later., On my way., See you at five., so position 1
        // deletes On my way. and the edited row kept its place.
        shadowOf(list).performItemClick(1);
        tapPopupItem("Delete");
        assertEquals("Template deleted.", toast());
        assertEquals("[Call me later., See you at five.]", store.selectAllTemplates().toString());
        assertEquals(2, list.getCount());

        // Menu item 2 starts MainActivity again.
        shadowOf(main).clickMenuItem(2);
        assertEquals(MainActivity.class.getName(), started(main));
    }
}
