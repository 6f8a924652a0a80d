/*
 * Builds and drives an SMS compose screen with destination, sender, message type and message
 * fields, a template picker, a slide-out panel for choosing recipients, and a two-item quick
 * action. The quick action sends either through a web service (RSL) or through the device's own
 * SMS app (SIM). Recipients chosen elsewhere reach the form through static DataBean fields, which
 * onCreateView reads when the view is built and which the send paths reset after success.
 * Destinations are split on commas and filtered by validatDestinations: one valid number goes
 * through sendSingleMessage, while several are written to upload.txt and uploaded as a job. When a
 * text file is selected, readFile filters its lines into upload.txt on a worker thread, then asks
 * on the main thread before uploading.
 */
package com.prinovik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.prinovik.client.util.DataBean;
import com.prinovik.client.util.ManageTemplates;
import com.prinovik.client.util.StoreCredentials;
import com.prinovik.client.util.WebServiceSimpleMobileClient;
import com.prinovik.client.util.myDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.UTFDataFormatException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * createTabContent below throws UnsupportedOperationException, so the fragment view returned by
 * onCreateView is the only content this class supplies.
 */
public class FragmentTab1 extends Fragment implements TabHost.TabContentFactory {

    /**
     * Static, so every instance shares the one layout last assigned in onCreateView; the phonebook
     * button scrolls it to reveal the recipient panel.
     */
    public static ScrollerLinearLayout sideSlideLayout;
    private ImageButton btnPhonebook;
    private EditText txtDestination;
    private EditText txtSender;
    private EditText txtMessageType;
    private EditText txtMessage;
    private Button btnSendMessage;
    private Button btnBack;
    private Button btnTemplate;
    View view;
    public static boolean isScrolled = false;
    /**
     * Action ids given to the two quick action items; the item click handler compares the clicked
     * actionId against them to choose the RSL path or the SIM path.
     */
    private static final int ID_RSL = 1;
    private static final int ID_SIM = 2;
    QuickAction quickAction;
    ActionItem rmlItem;
    ActionItem simItem;
    /**
     * Shared progress dialog: the phonebook contact read and the file validation both assign it,
     * and readFile dismisses it when its scan ends or fails.
     */
    ProgressDialog dialog;
    /**
     * Assigned only when the phonebook button is pressed; the child click handler reuses it for
     * application groups and distribution lists, so those clicks depend on that button having run
     * first.
     */
    WebServiceSimpleMobileClient ws;
    /**
     * Maps a row position in the template list to the untruncated template text; put overwrites by
     * position on each fill, so a click at position n reads the text stored for the nth row of the
     * latest fill.
     */
    private Hashtable<Integer, String> templatetable = new Hashtable<Integer, String>();
    List templateList;
    /**
     * Set by readFile when it stops at 300000 lines; the confirmation dialog reads it to choose
     * between the count summary and the over-limit notice.
     */
    boolean ifLargeFile = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // All setup sits in one try, so an exception in any step skips the remaining wiring and
        // only shows the toast in the catch at the end.
        try {
            view = inflater.inflate(R.layout.fragmenttab1, container, false);

            // txtMessage and btnTemplate are looked up inside the included custom text area rather
            // than in the root view.
            View textAreaView = view.findViewById(R.id.customtextarea);
            txtDestination = (EditText) view.findViewById(R.id.txtMobile);
            txtMessage = (EditText) textAreaView.findViewById(R.id.txtMessage);
            btnTemplate = (Button) textAreaView.findViewById(R.id.btntemplate);
            sideSlideLayout = (ScrollerLinearLayout) view.findViewById(R.id.menu_content_side_slide_layout);
            // Template picker: opens a custom dialog listing stored templates and appends the
            // chosen template's full text to the message.
            btnTemplate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    final myDialog dialog = new myDialog(getActivity());
                    LinearLayout body = (LinearLayout) dialog.findViewById(R.id.body);
                    TextView txtDialogTitle = (TextView) dialog.findViewById(R.id.title);
                    txtDialogTitle.setText("Select Template");
                    Button btnDismiss = (Button) dialog.findViewById(R.id.close);
                    btnDismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                    try {
                        ManageTemplates store = new ManageTemplates(getActivity().getBaseContext());
                        // selectAllTemplates serves to test whether any templates exist; a
                        // non-empty result is cleared and refilled from the selectTemplate cursor,
                        // so the same list object is later handed to the adapter.
                        templateList = store.selectAllTemplates();
                        if (templateList.size() != 0) {
                            if (templateList.size() > 0) {
                                templateList.clear();
                                Cursor cur = store.selectTemplate();
                                if (cur.moveToFirst()) {
                                    // If the first row's template text is empty, no rows are added
                                    // at all and the cleared list gives an empty picker.
                                    if (!cur.getString(cur.getColumnIndex("template")).matches("")) {
                                        int ctr = 0;
                                        do {
                                            String item = cur.getString(cur.getColumnIndex("template"));
                                            // full text is kept by position, the list shows a shortened form
                                            templatetable.put(ctr, item);
                                            if (item.length() > 40) {
                                                // Example: a 55-character template shows as its
                                                // first 40 characters plus "...", while
                                                // templatetable keeps all 55.
                                                item = item.substring(0, 40) + "...";
                                            }
                                            templateList.add(item);
                                            ctr++;
                                        } while (cur.moveToNext());
                                    }
                                }
                            }
                        }
                    } catch (Exception ewe) {
                    }
                    // Any database failure above is swallowed and the dialog still opens with
                    // whatever templateList holds; a cache colour hint of 0 keeps the list's
                    // scroll cache transparent over the dialog background.
                    ListView templateListView = (ListView) body.findViewById(R.id.lstTemplates);
                    templateListView.setCacheColorHint(0);
                    templateListView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, templateList));
                    templateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // The text comes from templatetable, not from the adapter, so
                                // truncated rows still insert the whole template; append places it
                                // after any text already typed.
                                String selectedFromList = templatetable.get(position);
                                dialog.dismiss();
                                txtMessage.append(selectedFromList);

                            } catch (Exception exe) {
                            }
                        }
                    });
                    dialog.show();
                }
            });
            // A file chosen in the file browser takes priority over bulk destinations from a
            // distribution list; both are DataBean statics read once when this view is built.
            String destinations = DataBean.getBulkDestinations();
            if (!DataBean.selectedFile.equalsIgnoreCase("")) {
                txtDestination.setText(DataBean.selectedFile);
            } else {
                if (!destinations.matches("") || destinations != null) {
                    txtDestination.setText(destinations);
                }
            }

            btnPhonebook = (ImageButton) view.findViewById(R.id.buttonPhonebook1);

            // Phonebook button: loads the user's application groups and distribution lists from
            // the web service, slides the side panel open and fills its expandable list under four
            // fixed headers.
            btnPhonebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A new client is built against the current DataBean server on every press
                        // and kept in ws for the later child clicks.
                        ws = new WebServiceSimpleMobileClient(DataBean.getServer());
                        String allGroups = ws.getGroup(DataBean.getUsername());
                        // Both replies are '|'-separated and each piece becomes one child row as
                        // it stands. Example: "Sales|Staff" gives the children "Sales" and
                        // "Staff".
                        String[] groups = allGroups.split("\\|");
                        String allDistLists = ws.getDstrList(DataBean.getUsername());
                        String[] distLists = allDistLists.split("\\|");
                        // The panel scrolls before the list is built, so if building fails
                        // afterwards the catch below shows its toast with the panel already moved.
                        sideSlideLayout.scroll();

                        ArrayList<String> groupNames = new ArrayList<String>();

                        // The order of these headers must match the order in which childItems is
                        // filled, and the groupPosition values 0 to 3 tested in onChildClick.
                        groupNames.add(" Mobile PhoneBook");
                        groupNames.add(" Application Groups");
                        groupNames.add(" Import file");
                        groupNames.add(" Distribution Lists");

                        // The outer index is the group position and the inner index the child
                        // position that onChildClick receives.
                        ArrayList<ArrayList<ExpandedChildItem>> childItems = new ArrayList<ArrayList<ExpandedChildItem>>();
                        ArrayList<ExpandedChildItem> childItem;

                        // collect children for mobile PhoneBook
                        childItem = new ArrayList<ExpandedChildItem>();
                        childItem.add(new ExpandedChildItem("PhoneBook"));
                        childItem.add(new ExpandedChildItem("PhoneBook Groups"));
                        childItems.add(childItem);
                        // collect children for Application Groups
                        childItem = new ArrayList<ExpandedChildItem>();
                        
                        // An empty reply still yields one child with empty text, because splitting
                        // an empty string returns that string as the only element.
                        for (int i = 0; i < groups.length; i++) {
                            String userGroups = groups[i];
                            childItem.add(new ExpandedChildItem(userGroups));
                        }

                        childItems.add(childItem);

                        // collect children for Import file
                        childItem = new ArrayList<ExpandedChildItem>();
                        // Import file has a single fixed child; clicking it opens FileBrowser,
                        // which is where DataBean.selectedFile gets its value.
                        String file = "Select text file from SDCard";

                        childItem.add(new ExpandedChildItem(file));

                        childItems.add(childItem);
                        childItem = new ArrayList<ExpandedChildItem>();

                        // for Distribution Lists
                        for (int i = 0; i < distLists.length; i++) {
                            String distList = distLists[i];
                            childItem.add(new ExpandedChildItem(distList));
                        }
                        childItems.add(childItem);
                        SendSmsAdapter expListAdapter = new SendSmsAdapter(getActivity(), groupNames, childItems);
                        // The list is looked up in the fragment's root view, not in the clicked
                        // button.
                        final ExpandableListView list = (ExpandableListView) view.findViewById(R.id.list1);
                        try {
                            list.setAdapter(expListAdapter);
                            list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                // Starts at -1, so the first expansion asks to collapse group -1
                                // before recording the new position.
                                int previousItem = -1;

                                // keep only one group expanded at a time
                                public void onGroupExpand(int groupPosition) {
                                    // Re-expanding the group that is already recorded skips the
                                    // collapse, so it stays open.
                                    if (groupPosition != previousItem)
                                        list.collapseGroup(previousItem);
                                    previousItem = groupPosition;
                                }
                            });
                            list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                public boolean onChildClick(ExpandableListView parent, View childView, int groupPosition, int childPosition, long id) {
                                    try {
                                        // Any earlier file or distribution-list selection is
                                        // cleared before a branch runs, so even a click that only
                                        // shows a toast leaves no earlier selection behind.
                                        DataBean.selectedFile = "";
                                        DataBean.setBulkDestinations("");
                                        TextView child = (TextView) childView.findViewById(R.id.childname);

                                        // Phonebook: builds one "name,number|" entry per phone row
                                        // of every contact, in display-name order. Example: a
                                        // contact Ann with numbers 111 and 222 contributes
                                        // "Ann,111|Ann,222|".
                                        if ((groupPosition == 0) && (childPosition == 0)) {
                                            try {
                                                String newContact = "";
                                                ContentResolver cr = getActivity().getContentResolver();
                                                Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                                                dialog = ProgressDialog.show(getActivity(), "PhoneBook Contacts", "Reading Contacts...", true);
                                                while (cursor.moveToNext()) {
                                                    String[] PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.LABEL};
                                                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                                    // Phone rows are selected per contact by CONTACT_ID;
                                                    // projection column 1 is the display name and column
                                                    // 2 the number, matching the getString indices
                                                    // below.
                                                    Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
                                                    while (phone.moveToNext()) {
                                                        String strName = phone.getString(1);
                                                        String strNumber = phone.getString(2);
                                                        newContact += strName + "," + strNumber + "|";
                                                    }
                                                    phone.close();
                                                }
                                                dialog.dismiss();
                                                // With no phone rows at all, the string stays empty
                                                // and a toast is shown instead of opening
                                                // ViewContact.
                                                if (newContact.matches("")) {
                                                    Toast.makeText(getActivity(), "No Contact found in PhoneBook.", Toast.LENGTH_LONG).show();
                                                } else {
                                                    // ViewContact receives the list through DataBean
                                                    // rather than through the intent.
                                                    DataBean.setGroup_ContactList(newContact);
                                                    Intent intent = new Intent(getActivity(), ViewContact.class);
                                                    startActivity(intent);
                                                }
                                                cursor.close();
                                            } catch (Exception phonebookEx) {
                                                Toast.makeText(getActivity(), "Error in retrieving phonebook contacts.", Toast.LENGTH_LONG).show();
                                            }
                                        } else if ((groupPosition == 0) && (childPosition == 1)) {
                                            Intent intent = new Intent(getActivity(), ShowPhoneBookGroups.class);
                                            startActivity(intent);
                                        } else if (groupPosition == 1) //Application Groups
                                        {
                                            // Application groups test the sentinel "Not Exists"
                                            // with a space, while distribution lists below test
                                            // "Not_Exists" with an underscore; each branch checks
                                            // only its own form, ignoring case.
                                            if (!child.getText().toString().equalsIgnoreCase("Not Exists")) {
                                                String contact = ws.getContact(DataBean.getUsername(), child.getText().toString());
                                                // matches takes a regular expression, but these
                                                // reply codes have no special characters, so each
                                                // test is a case-sensitive whole-string comparison.
                                                // Any other reply is treated as the contact list and
                                                // passed on with the group name in the "groupname"
                                                // extra.
                                                if (contact.matches("Not Exists")) {
                                                    Toast.makeText(getActivity(), "No Contact found in selected group.", Toast.LENGTH_LONG).show();
                                                } else if (contact.matches("USER_NOT_FOUND")) {
                                                    Toast.makeText(getActivity(), "User not found.", Toast.LENGTH_LONG).show();
                                                } else if (contact.matches("FAIL")) {
                                                    Toast.makeText(getActivity(), "Request failed. Please try again." + contact, Toast.LENGTH_LONG).show();
                                                } else {
                                                    DataBean.setGroup_ContactList(contact);
                                                    Intent intent = new Intent(getActivity(), ViewContact.class);
                                                    Bundle b = new Bundle();
                                                    b.putString("groupname", child.getText().toString());
                                                    intent.putExtras(b);
                                                    startActivity(intent);
                                                }
                                            } else if (child.getText().toString().equalsIgnoreCase("Not Exists")) {
                                                String message = "Group does not exist.";
                                                Toast.makeText(getActivity(), message + "319:", Toast.LENGTH_LONG).show();
                                            }
                                        } else if (groupPosition == 2) //Import file
                                        {
                                            // The Import file group has only child 0, so this test
                                            // matches every click in that group.
                                            if ((childPosition == 0)) {
                                                Intent intent = new Intent(getActivity(), FileBrowser.class);
                                                startActivity(intent);
                                            }
                                        } else if (groupPosition == 3) //Distribution Lists
                                        {
                                            if (!child.getText().toString().equalsIgnoreCase("Not_Exists")) {
                                                // Members come back '|'-separated; turning bars into
                                                // commas gives the comma list that the destination
                                                // field and validatDestinations expect. Example:
                                                // "111|222" becomes "111,222". A newly built form
                                                // reads this value into the destination field.
                                                String destinations = ws.getDstrListContacts(DataBean.getUsername(), child.getText().toString());
                                                destinations = destinations.replace("|", ",");
                                                DataBean.setBulkDestinations(destinations);
                                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                                startActivity(intent);
                                            } else if (child.getText().toString().equalsIgnoreCase("Not_Exists")) {
                                                String message = "Distribution list does not exist.";
                                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(getActivity(), "Request failed. Please try again later." + e, Toast.LENGTH_LONG).show();
                                    }
                                    // Returning true marks every child click as handled, including
                                    // the error paths.
                                    return true;
                                }
                            });
                        } catch (Exception i) {
                            Toast.makeText(getActivity(), "Request failed. Please try again later." + i, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Request failed. Please try again later." + e, Toast.LENGTH_LONG).show();
                    }
                }
            });

            setContent(0);
            txtSender = (EditText) view.findViewById(R.id.txtSender);

            // Only servers whose address contains "sms6" get a sender picker; on other servers the
            // field is simply made editable by touch.
            if (DataBean.getServer().contains("sms6")) {
                txtSender.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String sender[] = null;
                        try {
                            WebServiceSimpleMobileClient ws = new WebServiceSimpleMobileClient(DataBean.getServer());
                            String response = ws.getSender(DataBean.getUsername());
                            // Stripping one trailing '|' lets replies such as "Not_Exists|" match
                            // the exact checks below. Example: "ABC|XYZ|" becomes "ABC|XYZ" and
                            // splits into two senders.
                            if (response.endsWith("|")) {
                                response = response.substring(0, response.length() - 1);
                            }
                            if (!response.equalsIgnoreCase("")) {
                                if (!response.equalsIgnoreCase("Not_Exists")
                                        && !response.equalsIgnoreCase("DB_Error") && !response.equalsIgnoreCase("Error")) {

                                    sender = response.split("\\|");
                                }
                            }
                            // sender stays null for an empty reply or for any of the three error
                            // codes; the field then becomes editable so a sender can be typed.
                            if (sender != null) {
                                Dialog dialog = onCreateDialogSingleChoice(txtSender, sender, "Sender List");
                                dialog.show();
                            } else {
                                txtSender.setFocusableInTouchMode(true);
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Request failed. Please try again later." + e, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                txtSender.setFocusableInTouchMode(true);

            }

            txtMessageType = (EditText) view.findViewById(R.id.txtMessageType);
            // With no key listener the field cannot be typed into; its value comes only from the
            // picker, so it holds one of the four labels or stays empty.
            txtMessageType.setKeyListener(null);
            txtMessageType.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    String messageTypes[] = {"Text", "Flash", "Unicode", "Unicode Flash"};
                    Dialog dialog = onCreateDialogSingleChoice(txtMessageType, messageTypes, "Message Types");
                    dialog.show();
                }
            });

            //********************************************************************
            //*  RML QUICKACTION
            //********************************************************************
            rmlItem = new ActionItem(ID_RSL, "RML Service", getResources().getDrawable(R.drawable.ic_launcher));
            simItem = new ActionItem(ID_SIM, "SIM Service", getResources().getDrawable(R.drawable.sim));

            simItem.setSticky(true);
            // The click handler turns stickiness off on the chosen item and dismisses the popup
            // itself.
            rmlItem.setSticky(true);

            quickAction = new QuickAction(getActivity(), QuickAction.VERTICAL);

            quickAction.addActionItem(rmlItem);

            quickAction.addActionItem(simItem);

            // Send handler: reads all four fields, maps the message type label to its code, then
            // validates and sends by the RSL web service or through the device's SMS app,
            // depending on the chosen item.
            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    quickAction.getActionItem(pos);


                    String destination = txtDestination.getText().toString();
                    String sender = txtSender.getText().toString();
                    String messageType = txtMessageType.getText().toString();
                    String message = txtMessage.getText().toString();
                    // originalMessage keeps the typed text; message may be replaced by hex below,
                    // while saved templates and the SIM path use the typed text.
                    String originalMessage = txtMessage.getText().toString();
                    String validNos = "";

                    // Label to code: Text 0, Flash 1, Unicode 2, Unicode Flash 6. An empty field
                    // stays empty and is rejected by the RSL checks; the SIM path ignores the
                    // type.
                    if (messageType.equalsIgnoreCase("Text")) {
                        messageType = "0";
                    } else if (messageType.equalsIgnoreCase("Flash")) {
                        messageType = "1";
                    } else if (messageType.equalsIgnoreCase("Unicode")) {
                        messageType = "2";
                    } else if (messageType.equalsIgnoreCase("Unicode Flash")) {
                        messageType = "6";
                    }

                    // Unicode messages are sent as hex unless already given in hex
                    if ((messageType == "2") || (messageType == "6")) {
                        // A message made only of hex digits is sent unchanged, so typed text such
                        // as "CAFE" counts as already encoded. Otherwise, for example, "Hi"
                        // becomes "00480069".
                        boolean isHex = message.matches("[0-9A-Fa-f]+");
                        if (!isHex) {
                            message = convertStringToHex(message);
                        }
                    }
                    // The popup closes before validation, so a toast about a missing field appears
                    // with the popup already gone.
                    quickAction.dismiss();
                    //here we can filter which action item was clicked with pos or actionId parameter
                    if (actionId == ID_RSL) {
                        rmlItem.setSticky(false);
                        // Checks run in a fixed order, and only the first missing field is
                        // reported.
                        if (destination.equalsIgnoreCase("")) {
                            Toast.makeText(getActivity(), "Please enter/select destination.", Toast.LENGTH_LONG).show();

                        } else if (sender.equalsIgnoreCase("")) {
                            if (DataBean.getServer().contains("sms6")) {
                                Toast.makeText(getActivity(), "Please select sender.", Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(getActivity(), "Please enter sender.", Toast.LENGTH_LONG).show();

                            }
                        } else if (messageType.equalsIgnoreCase("")) {
                            Toast.makeText(getActivity(), "Please select message type.", Toast.LENGTH_LONG).show();

                        } else if (message.equalsIgnoreCase("")) {
                            Toast.makeText(getActivity(), "Please enter message.", Toast.LENGTH_LONG).show();

                        } else {
                            final String msg = message;
                            final String msgType = messageType;
                            // A selected file bypasses the destination text: validation and upload
                            // run in readFile on a new thread so the file scan does not block this
                            // handler, and readFile dismisses the progress dialog.
                            if (!DataBean.selectedFile.equalsIgnoreCase("")) {
                                dialog = ProgressDialog.show(getActivity(), "Check File", "Validating destinations...\n Please wait for a while.", true);
                                Thread t1 = new Thread(new Runnable() {
                                    public void run() {
                                        // readFile receives the possibly hex-converted message and
                                        // the numeric type code as they were captured here.
                                        readFile(DataBean.selectedFile, DataBean.getUsername(), DataBean.getPassword(), msgType, sender, msg);
                                    }
                                });
                                t1.start();

                            } else if (DataBean.selectedFile.equalsIgnoreCase("")) {
                                // validatDestinations returns one valid number per line followed
                                // by a newline, which is trimmed so the newline test below counts
                                // only separators. Example: "111, 222" with both passing gives
                                // "111\n222" and takes the upload branch with a count of 2.
                                validNos = validatDestinations(destination);
                                if (validNos.endsWith("\n")) {
                                    validNos = validNos.substring(0, validNos.length() - 1);
                                }
                                // Nothing passing validation leaves an empty string.
                                if (validNos.matches("")) {
                                    Toast.makeText(getActivity(), "Invalid destinations found.", Toast.LENGTH_LONG).show();

                                } else if (validNos.contains("\n")) {
                                    // several destinations: upload them as a file job
                                    try {
                                        WebServiceSimpleMobileClient ws = new WebServiceSimpleMobileClient(DataBean.getServer());
                                        String filename = Environment.getExternalStorageDirectory().getAbsolutePath();

                                        String[] destArray = validNos.split("\n");
                                        // destCount is the number of lines written, and it is sent
                                        // to the server alongside the file.
                                        int destCount = destArray.length;
                                        // The upload file in DataBean.uploadFileFolder on external
                                        // storage is overwritten each time (append is false);
                                        // readFile writes to the same path.
                                        File f = new File(filename + "/" + DataBean.uploadFileFolder + "/upload.txt");
                                        PrintWriter pw = new PrintWriter(new FileWriter(f, false));
                                        pw.print(validNos);
                                        pw.close();

                                        // The server's reply text is shown as it is, and the form
                                        // is cleared after any reply that does not throw.
                                        String resp = DataBean.uploadFile(DataBean.getUploadServerUri(), f.getAbsolutePath(), DataBean.getUsername(), DataBean.getPassword(), messageType, sender, message, "" + destCount);
                                        Toast.makeText(getActivity(), resp, Toast.LENGTH_LONG).show();
                                        txtDestination.setText("");
                                        txtSender.setText("");
                                        txtMessageType.setText("");
                                        txtMessage.setText("");
                                        DataBean.setBulkDestinations("");
                                    } catch (SocketTimeoutException e) {
                                        Toast.makeText(getActivity(), "Could not connect to server. Please try again.", Toast.LENGTH_LONG).show();

                                    } catch (UTFDataFormatException e) {
                                        Toast.makeText(getActivity(), "Destinations exceed 1500000.", Toast.LENGTH_LONG).show();

                                    } catch (Exception e) {
                                        Toast.makeText(getActivity(), "Request failed. Please try again later." + e, Toast.LENGTH_LONG).show();

                                    }
                                } else if (!validNos.contains("\n")) {
                                    try {
                                        WebServiceSimpleMobileClient ws = new WebServiceSimpleMobileClient(DataBean.getServer());
                                        // Arguments go in the order destination, sender, message,
                                        // type code, then credentials.
                                        String auth = ws.sendSingleMessage(validNos, sender, message, messageType, DataBean.getUsername(), DataBean.getPassword());


                                        // A response starting with "1025" means insufficient
                                        // balance and "Success" means sent. Any other response
                                        // is shown as a failure and leaves the form filled.
                                        if (auth.startsWith("1025")) {
                                            Toast.makeText(getActivity(), "Insufficient balance.", Toast.LENGTH_LONG).show();

                                        } else if (auth.equalsIgnoreCase("Success")) {
                                            Toast.makeText(getActivity(), "Message sent successfully", Toast.LENGTH_LONG).show();
                                            try {
                                                ManageTemplates store = new ManageTemplates(getActivity().getBaseContext());
                                                // A message that sent successfully is saved as a
                                                // template in its typed form; a constraint violation
                                                // or any other store error is ignored, so the form
                                                // is still cleared.
                                                store.insertTemplate(originalMessage);
                                            } catch (SQLiteConstraintException excep) {
                                            } catch (Exception ex) {
                                            }

                                            txtDestination.setText("");
                                            txtSender.setText("");
                                            txtMessageType.setText("");
                                            txtMessage.setText("");
                                            DataBean.setBulkDestinations("");
                                        } else {
                                            Toast.makeText(getActivity(), "Could not send message. " + auth, Toast.LENGTH_LONG).show();
                                        }
                                    } catch (SocketTimeoutException e) {
                                        Toast.makeText(getActivity(), "Could not connect to server. Please try again.", Toast.LENGTH_LONG).show();

                                    } catch (Exception e) {
                                        Toast.makeText(getActivity(), "Request failed. Please try again later." + e, Toast.LENGTH_LONG).show();

                                    }
                                }
                            }
                        }
                    } else if (actionId == ID_SIM)
                    {
                        try {
                            // The SIM path needs only a destination and a message; sender and type
                            // are not used.
                            simItem.setSticky(false);

                            if (destination.equalsIgnoreCase("")) {
                                Toast.makeText(getActivity(), "Please enter/select destination.", Toast.LENGTH_LONG).show();

                            } else if (message.equalsIgnoreCase("")) {
                                Toast.makeText(getActivity(), "Please enter message.", Toast.LENGTH_LONG).show();

                            } else {
                                try {
                                    // Typed destinations are validated, but file lines are taken
                                    // as they are, without validation.
                                    if (DataBean.selectedFile.equalsIgnoreCase("")) {
                                        validNos = validatDestinations(destination);
                                    } else if (!DataBean.selectedFile.equalsIgnoreCase("")) {
                                        int ctr = 0;

                                        FileReader fr = null;
                                        try {

                                            fr = new FileReader(DataBean.selectedFile);
                                            BufferedReader br = new BufferedReader(fr);
                                            String line;
                                            while ((line = br.readLine()) != null) {
                                                if (line.startsWith("\n")) {
                                                    line = line.substring(1, line.length());
                                                }
                                                if (line.endsWith("\n")) {
                                                    line = line.substring(0, line.length() - 1);
                                                }


                                                // Each line, blank ones included, adds an entry, so
                                                // blank lines in the middle of the file count toward
                                                // the limit.
                                                validNos += line + "\n";
                                                ctr++;
                                                if (ctr > 500) {
                                                    break;
                                                }
                                            }
                                            br.close();
                                            fr.close();
                                        } catch (Exception iex) {
                                            Toast.makeText(getActivity(), "Error while reading file." + iex, Toast.LENGTH_LONG).show();
                                            // return leaves the whole click handler, so nothing is
                                            // sent and the form keeps its contents.
                                            return;

                                        }
                                    }
                                    String[] no = validNos.split("\n");
                                    // When destinations come from a file, the read loop above
                                    // stops after 501 lines, enough to exceed this limit.
                                    if (no.length <= 500) {
                                        // hand the message over to the device's SMS app
                                        validNos = validNos.replaceAll("\n", ",");
                                        // ACTION_VIEW with the mms-sms type and the address and
                                        // sms_body extras opens the SMS app's composer with the
                                        // joined recipients and the typed text. Example:
                                        // "111\n222\n" becomes "111,222,".
                                        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                                        i.putExtra("address", validNos);
                                        i.putExtra("sms_body", originalMessage);
                                        i.setType("vnd.android-dir/mms-sms");
                                        startActivity(i);
                                        try {
                                            ManageTemplates store = new ManageTemplates(getActivity().getBaseContext());
                                            store.insertTemplate(originalMessage);
                                        } catch (SQLiteConstraintException excep) {
                                        } catch (Exception ex) {
                                        }
                                        // The form is cleared as soon as the composer is started,
                                        // whether or not the user then sends from it.
                                        txtDestination.setText("");
                                        txtSender.setText("");
                                        txtMessageType.setText("");
                                        txtMessage.setText("");
                                        DataBean.setBulkDestinations("");
                                    } else {
                                        Toast.makeText(getActivity(), "Cannot send more than 500 messages via SIM card. Use RSL Service.", Toast.LENGTH_LONG).show();
                                    }

                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), "Could not send message." + e, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception ii) {
                            Toast.makeText(getActivity(), "error ." + ii, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });

            btnSendMessage = (Button) view.findViewById(R.id.buttonSend);

            btnSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The send button only opens the popup; the actual sending happens in the item
                    // click handler above.
                    quickAction.show(arg0);
                }
            });

            btnBack = (Button) view.findViewById(R.id.buttonBack);

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Clears the pending selection, then leaves: with saved credentials the task
                    // moves to the background and the activity finishes with RESULT_OK; with none,
                    // Login is opened and this activity finishes.
                    DataBean.selectedFile = "";
                    DataBean.setBulkDestinations("");
                    StoreCredentials sr = new StoreCredentials(getActivity());
                    List list = sr.selectAll();
                    int listSize = list.size();
                    if (listSize > 0) {
                        getActivity().moveTaskToBack(true);
                        Intent intent = new Intent();
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();

                    } else if (listSize == 0) {
                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            });

        } catch (Exception e) {
            // Reached if any setup step throws; the view is still returned, with only the wiring
            // done before the failure.
            Toast.makeText(getActivity(), "Group does not exist.690:" + e.getStackTrace(), Toast.LENGTH_LONG).show();
        }
        return view;

    }

    private void setContent(int i) {
    }

    @Override
    public View createTabContent(String arg0) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Builds, but does not show, a single-choice dialog: tapping a row writes its text into the
     * given field and closes the dialog, while Ok and Cancel only close it. Row 0 appears checked
     * at first, yet the field changes only when a row is actually tapped.
     */
    public Dialog onCreateDialogSingleChoice(final EditText text, final String[] array, String title) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setSingleChoiceItems(array, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String value = array[which].toString();
                        text.setText(value);
                        dialog.dismiss();
                    }
                }
                )
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Splits on commas, trims each piece and keeps those that pass both Validator checks, each
     * followed by a newline. Example: " 111 ,abc,222" gives "111\n222\n" when only 111 and 222
     * pass. An exception ends the loop, and whatever was collected so far is returned.
     */
    public String validatDestinations(String mobileNos) {
        StringBuffer sb = new StringBuffer();
        try {
            String[] destnArray = mobileNos.split(",");
            int validNumber = 0;
            Validator dv = new Validator();
            String string = null;
            for (int i = 0; i < destnArray.length; i++) {
                string = destnArray[i].trim();
                if (string.startsWith(",")) {
                    string = string.substring(1, string.length());
                }
                if (string.endsWith(",")) {
                    string = string.substring(0, string.length() - 1);
                }
                if (dv.validNumber(string)) {
                    if (dv.validDestination(string)) {
                        sb.append(string);
                        sb.append("\n");
                        validNumber++;
                    }
                }
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    // each character becomes four hex digits
    public String convertStringToHex(String str) {
        char[] chars = str.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            // Integer.toHexString gives one to four lowercase digits for a char, and the branches
            // pad the result to four. Example: 'A' is 41 and becomes "0041"; a character outside
            // the basic plane is two chars and so takes eight digits.
            String iniHexString = Integer.toHexString(chars[i]);
            if (iniHexString.length() == 1) {
                iniHexString = "000" + iniHexString;
            } else if (iniHexString.length() == 2) {
                iniHexString = "00" + iniHexString;
            } else if (iniHexString.length() == 3) {
                iniHexString = "0" + iniHexString;
            }
            hex.append(iniHexString);
        }
        return hex.toString();
    }

    /**
     * Runs on the worker thread started by the RSL path: copies lines of the selected file that
     * pass DataBean.checkdestination into upload.txt, counts total, valid and invalid lines, then
     * moves to the main thread to show the counts and ask before uploading.
     */
    public void readFile(String selectedFile, String username, String password, String msgType, String sender, String message) {
        int ctr = 0;
        int validNumber = 0;
        ifLargeFile = false;
        try {
            String filename = Environment.getExternalStorageDirectory().getAbsolutePath();
            File f = new File(filename + "/" + DataBean.uploadFileFolder + "/upload.txt");
            PrintWriter pw = new PrintWriter(new FileWriter(f, false));
            FileReader fr = new FileReader(selectedFile);
            BufferedReader br = new BufferedReader(fr);
            String line;
            String[] destCounts = new String[4];
            while ((line = br.readLine()) != null) {
                if (line.startsWith("\n")) {
                    line = line.substring(1, line.length());

                }
                if (line.endsWith("\n")) {
                    line = line.substring(0, line.length() - 1);
                }
                // Lines are tested trimmed but written as they were read, so surrounding spaces
                // reach the uploaded file.
                if (DataBean.checkdestination(line.trim())) {
                    validNumber++;
                    pw.println(line);

                }
                // ctr counts every line, valid or not; reaching 300000 stops the scan and sets
                // ifLargeFile, so at most 300000 lines are read.
                ctr++;
                if (ctr >= 300000) {
                    ifLargeFile = true;
                    break;
                }
            }
            br.close();
            fr.close();
            pw.close();

            // Example: 10 lines of which 7 pass give the counts "10", "7" and "3".
            int invalidNumber = ctr - validNumber;
            destCounts[0] = String.valueOf(ctr);
            destCounts[1] = String.valueOf(validNumber);
            destCounts[2] = String.valueOf(invalidNumber);

            try {
                dialog.dismiss();
                // runOnUiThread, plus a Handler created there, queues the result dialog on the
                // main thread, where the UI calls inside must run.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                quickAction.dismiss();
                                // Over the limit, the counts are replaced by a notice; either way
                                // OK uploads the file exactly as it was written.
                                new AlertDialog.Builder(getActivity()).setMessage((!ifLargeFile) ? "Total destinations: " + destCounts[0] + "\n Valid destinations: " + destCounts[1] + "\n Invalid destinations: " + destCounts[2] : "Destinations exceed 300000. First 300000 destinations will be processed.")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Integer.parseInt(destCounts[1]) <= 300000) {
                                                    try {
                                                        // The valid count is sent as the destination count.
                                                        // Only the reply "Job uploaded successfully" (case
                                                        // ignored) clears the form and the selection and
                                                        // deletes upload.txt; any other reply leaves both in
                                                        // place.
                                                        String resp = DataBean.uploadFile(DataBean.getUploadServerUri(), f.getAbsolutePath(), DataBean.getUsername(), DataBean.getPassword(), msgType, sender, message, destCounts[1]);
                                                        Toast.makeText(getActivity(), resp, Toast.LENGTH_LONG).show();
                                                        if (resp.equalsIgnoreCase("Job uploaded successfully")) {
                                                            try {
                                                                ManageTemplates storetemp = new ManageTemplates(getActivity());
                                                                // The template saved here is the field's current
                                                                // text, not the message as uploaded, so a Unicode
                                                                // job stores the readable text rather than hex.
                                                                storetemp.insertTemplate(txtMessage.getText().toString());
                                                            } catch (SQLiteConstraintException excep) {
                                                            } catch (Exception ex) {
                                                            }
                                                            txtDestination.setText("");
                                                            txtSender.setText("");
                                                            txtMessageType.setText("");
                                                            txtMessage.setText("");
                                                            DataBean.setBulkDestinations("");
                                                            DataBean.selectedFile = "";

                                                            if (f.exists()) {
                                                                f.delete();
                                                            }
                                                        }

                                                    } catch (Exception e) {
                                                        Toast.makeText(getActivity(), "Error ; " + e, Toast.LENGTH_LONG).show();
                                                    }
                                                } else if (Integer.parseInt(destCounts[1]) > 300000) {
                                                    Toast.makeText(getActivity(), "Destinations exceed 300000. Please select another text file.", Toast.LENGTH_LONG).show();
                                                    if (f.exists()) {
                                                        f.delete();
                                                    }
                                                }
                                            }
                                        }).show();
                            }
                        });
                    }
                });
            } catch (Exception exx) {
                Toast.makeText(getActivity(), "Error to close dialog " + exx, Toast.LENGTH_LONG).show();
            }
        } catch (final Exception e4) {
            // Still on the worker thread: the toast is posted to the main thread.
            dialog.dismiss();
            // Reached when opening, reading or writing the files fails; nothing is uploaded.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Unable to read file." + e4, Toast.LENGTH_LONG).show();
                }
            });
        }

    }
}
