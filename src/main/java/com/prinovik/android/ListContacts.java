/*
 * Shows the contacts of one server-side group in a list and lets the user add, edit, delete one,
 * or delete all of them through a remote web-service client. When the view is created, the group
 * names are fetched, and the list is filled only after a group is picked in the spinner. Each pick
 * splits the server reply into static parallel name and number arrays and rebinds a fresh adapter,
 * which reads those arrays directly. Every change that succeeds stores the group name in DataBean
 * and then detaches and reattaches the fragment tagged "Manage Contacts" so that its view is built
 * again. The same add and delete-all actions can be reached both from text buttons in a sliding
 * drawer and from the options menu.
 */
package com.prinovik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prinovik.client.util.DataBean;
import com.prinovik.client.util.WebServiceSimpleMobileClient;

import java.net.SocketTimeoutException;
import java.util.Hashtable;

/**
 * List fragment for the contacts screen. Most of its state is shared between onCreateView, the
 * spinner listener, the dialogs and the inner adapter, so the order matters: a group must be
 * selected and its contacts loaded before the row, edit and delete actions have any data to use.
 */
public class ListContacts extends ListFragment {

    View view;
    ListView lst;
    TextView txtAddContact, txtRemoveContact, txtBack;
    /**
     * Row keys for the adapter, one string index per contact ("0", "1", ...). The adapter's
     * getCount reads the length of this array, so it must always be as long as TitleString and
     * DetailString.
     */
    private static String[] data = null;
    /**
     * Contact names, in the same order as DetailString and data. Position n of the list shows
     * TitleString[n] and DetailString[n].
     */
    private static String[] TitleString = null;
    /**
     * Contact numbers, parallel to TitleString. The edit and delete dialogs send these values back
     * to the server as the current number.
     */
    private static String[] DetailString = null;
    String[] groupList;
    String[] groupNames;
    /**
     * Group spinner. Its selected item is read again each time a dialog sends a request, so every
     * add, update and delete goes to the group that is selected when the request is sent.
     */
    private static Spinner groupNamesSpin;
    SlidingDrawer slidingDrawer;
    Button slideButton;
    String group = "", spinnerGroup = "";
    /**
     * Raw contact reply for the selected group, or "" when no group or no contacts are shown. The
     * delete-all actions check this field to decide whether anything can be deleted.
     */
    private static String contact = "";
    /**
     * Web-service client created in onCreateView and used by every request in this class,
     * including those made from the adapter's dialogs.
     */
    private static WebServiceSimpleMobileClient ws;
    String contactName = "", contactNumbers = "";
    /**
     * Name-to-number map built on each group load. A duplicate name keeps only its last number
     * here, while the parallel arrays keep every entry.
     */
    private Hashtable<String, String> contactNumber;
    /**
     * Entries from the last successful contact load, each in "name,number" form. Delete-all
     * rebuilds its request from this array.
     */
    String[] contactArray = null;
    /**
     * Adapter currently bound to the list. A new one is created every time the static arrays are
     * replaced.
     */
    private EfficientAdapter adap;

    /**
     * Builds the screen only if the server returns at least one group. Otherwise it sends the user
     * to MainActivity with tab "1" set in DataBean. In that branch nothing is inflated, so the
     * method returns whatever the view field already holds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the fragment manager does not call onCreateOptionsMenu, and the Add,
        // Delete All and Back menu items never appear.
        setHasOptionsMenu(true);

        try {
            ws = new WebServiceSimpleMobileClient(DataBean.getServer());
            // This local variable is separate from the group field of the same name. It holds the
            // pipe-separated group names for the current user, or one of the error words checked
            // below.
            String group = ws.getGroup(DataBean.getUsername());

            // Each of the three error replies is handled the same way as having no groups, and the
            // comparison ignores case.
            if (group.equalsIgnoreCase("Not Exists") || group.equalsIgnoreCase("DB_ERROR") || group.equalsIgnoreCase("UNKNOWN_ERROR")) {
                Toast.makeText(getActivity(), "Groups not available. Please add atleast one group.", Toast.LENGTH_LONG).show();
                DataBean.setTabNo("1");
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            } else {
                view = inflater.inflate(R.layout.listcontacts, container, false);
                slideButton = (Button) view.findViewById(R.id.slideButtonTab2);
                slidingDrawer = (SlidingDrawer) view.findViewById(R.id.SlidingDrawerTab2);
                // The two drawer listeners swap the handle's background between the collapse and
                // expand drawables, so the icon always matches the drawer's state.
                slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                    @Override
                    public void onDrawerOpened() {
                        slideButton.setBackgroundResource(R.drawable.collapse);
                    }
                });

                slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
                    @Override
                    public void onDrawerClosed() {
                        slideButton.setBackgroundResource(R.drawable.expand);
                    }
                });

                txtAddContact = (TextView) view.findViewById(R.id.txtAddContact);
                txtRemoveContact = (TextView) view.findViewById(R.id.txtRemoveContact);
                txtBack = (TextView) view.findViewById(R.id.txtBack);


                // Example: the reply "Family|Work" splits into ["Family","Work"]. The "|" is
                // escaped because split takes a regular expression, in which a bare pipe means
                // alternation.
                String[] arrGroups = group.split("\\|");
                // One extra slot is kept at index 0 for the "Select" placeholder, so "Family|Work"
                // becomes ["Select","Family","Work"] and the real groups start at position 1.
                groupList = new String[arrGroups.length + 1];
                groupList[0] = "Select";

                for (int j = 0; j < arrGroups.length; j++) {
                    groupList[j + 1] = arrGroups[j];
                }

                ArrayAdapter<String> adGroup = new ArrayAdapter<String>(getActivity(), R.layout.spinneritem, groupList);
                adGroup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                groupNamesSpin = (Spinner) view.findViewById(R.id.SpinnerGroup);
                groupNamesSpin.setAdapter(adGroup);
                // Each selection change reloads the list from the server. The placeholder, a
                // missing group and a load error each leave the list in a defined state.
                groupNamesSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                        try {

                            // The group is read from the spinner rather than from the callback's
                            // position argument. Both refer to the same selection.
                            String groupname = groupNamesSpin.getSelectedItem().toString();
                            spinnerGroup = DataBean.getGroupName();
                            // Picking "Select" goes to the last branch, which empties the list and
                            // clears contact.
                            if (!groupname.equalsIgnoreCase("Select")) {
                                // The reply is either "Not Exists" or pipe-separated "name,number"
                                // entries.
                                contact = ws.getContact(DataBean.getUsername(), groupname);

                                int i = 0;
                                // The map is replaced on every load, so names from a group shown
                                // earlier do not carry over.
                                contactNumber = new Hashtable<String, String>();

                                // matches takes a regular expression and must match the whole
                                // string. Here it acts as an exact comparison, because "Not
                                // Exists" holds no special characters.
                                if (!contact.matches("Not Exists")) {
                                    contactArray = contact.split("\\|");
                                    TitleString = new String[contactArray.length];
                                    DetailString = new String[contactArray.length];
                                    data = new String[contactArray.length];


                                    // Example: "Ann,555|Bob,777" gives TitleString ["Ann","Bob"],
                                    // DetailString ["555","777"] and data ["0","1"]. The counter i
                                    // always equals j, so all three arrays fill index by index.
                                    for (int j = 0; j < contactArray.length; j++) {
                                        // An entry with no comma makes index [1] fail with
                                        // ArrayIndexOutOfBoundsException. The general catch below
                                        // turns that into the "Request failed" toast, and the
                                        // arrays stay partly filled. An entry with extra commas
                                        // keeps only its first two fields.
                                        contactName = contactArray[j].split(",")[0];
                                        contactNumbers = contactArray[j].split(",")[1];
                                        contactNumber.put(contactName, contactNumbers);
                                        TitleString[i] = contactName;
                                        DetailString[i] = contactNumbers;
                                        data[i] = String.valueOf(i);
                                        i++;
                                    }

                                    // The adapter reads the static arrays on every call, so it
                                    // must be created and set only after all three arrays have
                                    // been filled.
                                    adap = new EfficientAdapter(getActivity());
                                    setListAdapter(adap);

                                } else if (contact.matches("Not Exists")) {
                                    Toast.makeText(getActivity(), "Contact does not exist for group '" + groupname + "'.", Toast.LENGTH_LONG).show();
                                    // Empty arrays give getCount a result of 0, so the list shows
                                    // no rows instead of the previous group's contacts.
                                    TitleString = new String[0];
                                    DetailString = new String[0];
                                    data = new String[0];
                                    // Clearing contact makes the delete-all actions report "No
                                    // contact(s) found." for this group.
                                    contact = "";
                                    adap = new EfficientAdapter(getActivity());
                                    setListAdapter(adap);
                                }
                            } else {
                                Toast.makeText(getActivity(), "Please select group to view contacts.", Toast.LENGTH_SHORT).show();
                                TitleString = new String[0];
                                DetailString = new String[0];
                                data = new String[0];
                                contact = "";
                                adap = new EfficientAdapter(getActivity());
                                setListAdapter(adap);
                            }

                        } catch (SocketTimeoutException cn) {
                            // A socket timeout gets its own message. Every other failure,
                            // including a parse failure from a malformed entry, falls to the
                            // general message.
                            Toast.makeText(getActivity(), "Could not connect to server. Please try again.", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Request failed. Please try again later.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

                // Opens an add-contact dialog for the selected group. The options-menu item 1 runs
                // the same steps.
                txtAddContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Both conditions must hold: a real group that happens to be named
                        // "Select" sits at position 1 or later, so it is not blocked by this
                        // check.
                        if (groupNamesSpin.getSelectedItem().toString().equalsIgnoreCase("Select") && groupNamesSpin.getSelectedItemPosition() == 0) {
                            Toast.makeText(getActivity(), "Please select group first.", Toast.LENGTH_LONG).show();
                        } else {
                            // The dialog body is built in code as a vertical stack of label, name
                            // field, label and number field, so no layout resource is needed.
                            AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());
                            myDialog.setTitle("Add Contact");
                            TextView name = new TextView(getActivity());
                            name.setText(" Contact Name: ");
                            ViewGroup.LayoutParams nameLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            name.setLayoutParams(nameLayoutParams);
                            final EditText txtContactName = new EditText(getActivity());
                            ViewGroup.LayoutParams contactNameLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            txtContactName.setLayoutParams(contactNameLayoutParams);

                            TextView contact = new TextView(getActivity());
                            contact.setText(" Contact Number: ");
                            ViewGroup.LayoutParams contactLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            contact.setLayoutParams(contactLayoutParams);
                            final EditText txtContactNumber = new EditText(getActivity());
                            ViewGroup.LayoutParams contactNumberLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            txtContactNumber.setLayoutParams(contactNumberLayoutParams);

                            LinearLayout addContactLayout = new LinearLayout(getActivity());
                            addContactLayout.setOrientation(LinearLayout.VERTICAL);
                            addContactLayout.addView(name);
                            addContactLayout.addView(txtContactName);
                            addContactLayout.addView(contact);
                            addContactLayout.addView(txtContactNumber);
                            myDialog.setView(addContactLayout);
                            // Runs when "Add" is pressed. The field values are read only then, so
                            // they reflect what the user typed.
                            myDialog.setPositiveButton("Add", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface arg0, int arg1) {
                                    try {
                                        String contactName = txtContactName.getText().toString();
                                        String contactNumber = txtContactNumber.getText().toString();
                                        // matches("") is true only for an empty string, so a value
                                        // made only of spaces passes this check and is sent to the
                                        // server.
                                        if (contactName.matches("")) {
                                            Toast.makeText(getActivity(), "Please enter contact name.", Toast.LENGTH_LONG).show();
                                        } else if (contactNumber.matches("")) {
                                            Toast.makeText(getActivity(), "Please enter contact number.", Toast.LENGTH_LONG).show();
                                        } else {
                                            // The new contact goes to the group selected when
                                            // "Add" is pressed. The server reply is then matched
                                            // against known status words, and an unknown reply
                                            // shows no message.
                                            String response = ws.addContact(DataBean.getUsername(), groupNamesSpin.getSelectedItem().toString(), contactName, contactNumber);
                                            if (response.matches("USER_NOT_FOUND")) {
                                                Toast.makeText(getActivity(), "User not found.", Toast.LENGTH_LONG).show();
                                            } else if (response.matches("SUCCESS")) {
                                                Toast.makeText(getActivity(), "Contact added successfully.", Toast.LENGTH_LONG).show();
                                                // The group name is stored before the rebuild so
                                                // that the shared DataBean holds the current group
                                                // when the fragment's view is built again.
                                                DataBean.setGroupName(groupNamesSpin.getSelectedItem().toString());
                                                // Detaching and then attaching the fragment
                                                // registered under this tag makes the fragment
                                                // manager tear down and recreate its view, which
                                                // runs its onCreateView again. For this class, that
                                                // reloads the group list from the server.
                                                Fragment currentFragment = getFragmentManager().findFragmentByTag("Manage Contacts");
                                                FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                                                fragTransaction.detach(currentFragment);
                                                fragTransaction.attach(currentFragment);
                                                fragTransaction.commit();
                                            } else if (response.matches("UNKNOWN_ERROR")) {
                                                Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
                                            } else if (response.matches("CONTACT_NAME_EXIST.ADD_FAILED")) {
                                                Toast.makeText(getActivity(), "Contact name already exists.", Toast.LENGTH_LONG).show();
                                            } else if (response.matches("FAIL")) {
                                                Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
                                            }
                                        }

                                    } catch (SocketTimeoutException cn) {
                                        Toast.makeText(getActivity(), "Could not connect to server. Please try again.", Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            myDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            });
                            myDialog.show();
                        }
                    }
                });

                // Asks for confirmation and then deletes every contact of the selected group in
                // one request. The options-menu item 2 repeats this flow.
                txtRemoveContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        final String groupName = groupNamesSpin.getSelectedItem().toString();
                        if (groupName.equalsIgnoreCase("Select") && groupNamesSpin.getSelectedItemPosition() == 0) {
                            Toast.makeText(getActivity(), "Please select group first.", Toast.LENGTH_LONG).show();
                        } else {
                            // contact is "" whenever the list was emptied or no group was loaded,
                            // so the dialog opens only after a successful load.
                            if (contact == null || contact.equalsIgnoreCase("")) {
                                Toast.makeText(getActivity(), "No contact(s) found.", Toast.LENGTH_LONG).show();
                            } else {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("Delete All Contacts?")
                                        .setMessage("Delete all contacts from group '" + groupName + "'?")
                                        .setNegativeButton(android.R.string.no, null)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                // Rebuilds "name,number" pairs from contactArray.
                                                // Example: ["Ann,555","Bob,777"] gives
                                                // "Ann,555|Bob,777|" before the trailing pipe is
                                                // removed.
                                                String deleteString = "";
                                                for (int i = 0; i < contactArray.length; i++) {
                                                    String name = contactArray[i].split(",")[0];
                                                    String number = contactArray[i].split(",")[1];
                                                    deleteString += name + "," + number + "|";
                                                }
                                                // Removes the final separator so the request ends
                                                // with the last contact's number and not with a
                                                // pipe.
                                                if (deleteString.endsWith("|")) {
                                                    deleteString = deleteString.substring(0, deleteString.length() - 1);
                                                }
                                                try {
                                                    // All contacts from the last load go in a single
                                                    // deleteContact call, the same call that the
                                                    // single-row delete uses with one pair.
                                                    String response = ws.deleteContact(DataBean.getUsername(), groupNamesSpin.getSelectedItem().toString(), deleteString);
                                                    if (response.matches("USER_NOT_FOUND")) {
                                                        Toast.makeText(getActivity(), "User not found.", Toast.LENGTH_LONG).show();
                                                    } else if (response.matches("DELETE_FAILED")) {
                                                        Toast.makeText(getActivity(), "Contact not deleted.", Toast.LENGTH_LONG).show();
                                                    } else if (response.matches("DB_ERROR")) {
                                                        Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
                                                    } else if (response.matches("SUCCESS")) {
                                                        Toast.makeText(getActivity(), "Contact(s) deleted successfully.", Toast.LENGTH_LONG).show();
                                                        DataBean.setGroupName(groupNamesSpin.getSelectedItem().toString());
                                                        Fragment currentFragment = getFragmentManager().findFragmentByTag("Manage Contacts");
                                                        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                                                        fragTransaction.detach(currentFragment);
                                                        fragTransaction.attach(currentFragment);
                                                        fragTransaction.commit();
                                                        // The group name is cleared only after commit has
                                                        // been called, which schedules the transaction on
                                                        // the fragment manager.
                                                        DataBean.setGroupName("");
                                                    } else if (response.matches("FAIL")) {
                                                        Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
                                                    }
                                                } catch (SocketTimeoutException cn) {
                                                    Toast.makeText(getActivity(), "Could not connect to server. Please try again.", Toast.LENGTH_LONG).show();
                                                } catch (Exception e) {
                                                    Toast.makeText(getActivity(), "Request failed. Please try again later.", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }).show();
                            }
                        }
                    }
                });

                // Back starts MainActivity as a new activity. It does not pop the fragment stack.
                txtBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        startActivity(i);
                    }
                });
            }
        } catch (Exception e) {
            // This catch covers the group fetch and the view setup. The exception's text is added
            // to the end of the message.
            Toast.makeText(getActivity(), "Request failed. Please try again later." + e, Toast.LENGTH_LONG).show();
        }
        // On the normal path this is the view inflated above, with all listeners attached.
        return view;
    }

    // Back button operation
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key the host activity's result is set to RESULT_OK with an empty intent,
        // and then the activity is finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

        }
        // The key event is passed to the host activity for every key, including back after finish
        // has been called. Its return value becomes this method's result.
        return getActivity().onKeyDown(keyCode, event);

    }

    /**
     * Binds the static TitleString and DetailString arrays to rows that each hold a name, a
     * number, an edit icon and a delete icon. Each icon opens a dialog that calls the web service
     * and then rebuilds the fragment on success.
     */
    public class EfficientAdapter extends BaseAdapter implements Filterable {
        private LayoutInflater mInflater;
        private Bitmap mIcon1;
        private Context context;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            // The context is kept for the row dialogs and toasts, which run outside the fragment's
            // own callbacks.
            this.context = context;
        }

        /**
         * The row count comes from the static data array, so the arrays must be replaced before
         * this adapter is set on the list.
         */
        public int getCount() {
            return data.length;
        }

        /**
         * Returns the string index of the row, for example "2" for position 2, and not the contact
         * itself.
         */
        public Object getItem(int position) {
            return data[position];
        }

        /**
         * Every row reports id 0, so stable ids cannot tell rows apart.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Uses the view-holder pattern. Listeners are attached only when a row view is first
         * inflated, and they find their contact through holder.selectedId, which every bind
         * updates.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // A null convertView means there is no recycled row to reuse, so a new row is inflated
            // and its holder and listeners are created once.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitems, null);
                holder = new ViewHolder();

                holder.textLine = (TextView) convertView.findViewById(R.id.textLine);
                holder.editImage = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.removeImage = (ImageView) convertView.findViewById(R.id.imageView2);
                holder.textLine2 = (TextView) convertView.findViewById(R.id.textLine2);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });

                // Opens an update dialog filled with the row's current name and number. The old
                // values are read again from the arrays when "Update" is pressed.
                holder.editImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
                        myDialog.setTitle("Update Contact");
                        TextView textView = new TextView(context);
                        textView.setText(" Contact Name: ");
                        ViewGroup.LayoutParams textViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        textView.setLayoutParams(textViewLayoutParams);
                        final EditText editText = new EditText(context);
                        ViewGroup.LayoutParams editTextLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // selectedId is read when the click happens. Example: a row first built
                        // for position 0 and later recycled to show position 7 fills in
                        // TitleString[7].
                        editText.setText(TitleString[holder.selectedId]);
                        editText.setLayoutParams(editTextLayoutParams);

                        TextView numberTextView = new TextView(context);
                        numberTextView.setText(" Contact Number: ");
                        ViewGroup.LayoutParams numberTextViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        numberTextView.setLayoutParams(numberTextViewLayoutParams);
                        final EditText numberEditText = new EditText(context);
                        ViewGroup.LayoutParams numberEditTextLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        numberEditText.setText(DetailString[holder.selectedId]);
                        numberEditText.setLayoutParams(numberEditTextLayoutParams);

                        LinearLayout layout = new LinearLayout(context);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.addView(textView);
                        layout.addView(editText);
                        layout.addView(numberTextView);
                        layout.addView(numberEditText);
                        myDialog.setView(layout);
                        myDialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface arg0, int arg1) {
                                try {
                                    String contactName = editText.getText().toString();
                                    String contactNumber = numberEditText.getText().toString();

                                    // Empty input is rejected before any request, and as with add,
                                    // only a fully empty string is caught.
                                    if (contactName.matches("")) {
                                        Toast.makeText(context, "Please enter contact name.", Toast.LENGTH_LONG).show();
                                    } else if (contactNumber.matches("")) {
                                        Toast.makeText(context, "Please enter contact number.", Toast.LENGTH_LONG).show();
                                    } else {
                                        // The request carries the new name and number followed by
                                        // the old name and number. The old pair comes from the
                                        // arrays at selectedId, so it is the contact currently
                                        // shown in this row.
                                        String response = ws.updateContact(DataBean.getUsername(), groupNamesSpin.getSelectedItem().toString(), contactName, contactNumber, TitleString[holder.selectedId], DetailString[holder.selectedId]);
                                        if (response.matches("USER_NOT_FOUND")) {
                                            Toast.makeText(context, "User not found.", Toast.LENGTH_LONG).show();
                                        } else if (response.matches("SUCCESS")) {
                                            Toast.makeText(context, "Contact updated successfully.", Toast.LENGTH_LONG).show();
                                            DataBean.setGroupName(groupNamesSpin.getSelectedItem().toString());
                                            // The fragment manager is reached through the outer
                                            // fragment, because this code runs inside the
                                            // adapter's anonymous dialog listener.
                                            Fragment currentFragment = ListContacts.this.getFragmentManager().findFragmentByTag("Manage Contacts");
                                            FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                                            fragTransaction.detach(currentFragment);
                                            fragTransaction.attach(currentFragment);
                                            fragTransaction.commit();
                                            DataBean.setGroupName("");
                                        } else if (response.matches("UPDATE_FAILED")) {
                                            Toast.makeText(context, "Update failed.", Toast.LENGTH_LONG).show();
                                        } else if (response.matches("CONTACT_NAME_EXIST.UPDATE_FAILED")) {
                                            Toast.makeText(context, "Contact name already exists.", Toast.LENGTH_LONG).show();
                                        } else if (response.matches("GROUP_NOT_FOUND")) {
                                            Toast.makeText(context, "Group not found.", Toast.LENGTH_LONG).show();
                                        } else if (response.matches("FAIL")) {
                                            Toast.makeText(context, "Request failed. Please try again.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (SocketTimeoutException cn) {
                                    Toast.makeText(context, "Could not connect to server. Please try again.", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    Toast.makeText(context, "Request failed. Please try again.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        myDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                        myDialog.show();
                    }
                });


                holder.removeImage.setOnClickListener(new View.OnClickListener() {
                    private int pos = position;

                    @Override
                    public void onClick(View v) {
                        // The confirmation message names the row's current contact, found through
                        // selectedId at click time.
                        new AlertDialog.Builder(context)
                                .setTitle("Delete Contact?")
                                .setMessage("Delete '" + TitleString[holder.selectedId] + "' from your contact list?")
                                .setNegativeButton(android.R.string.no, null)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // One "name,number" pair, for example "Ann,555". This
                                            // is the same format each entry has in the delete-all
                                            // request.
                                            String deleteString = TitleString[holder.selectedId] + "," + DetailString[holder.selectedId];

                                            String response = ws.deleteContact(DataBean.getUsername(), groupNamesSpin.getSelectedItem().toString(), deleteString);
                                            if (response.matches("USER_NOT_FOUND")) {
                                                Toast.makeText(context, "User not found.", Toast.LENGTH_LONG).show();
                                            } else if (response.matches("DELETE_FAILED")) {
                                                Toast.makeText(context, "Contact not deleted.", Toast.LENGTH_LONG).show();
                                            } else if (response.matches("SUCCESS")) {
                                                Toast.makeText(context, "Contact deleted successfully.", Toast.LENGTH_LONG).show();
                                                DataBean.setGroupName(groupNamesSpin.getSelectedItem().toString());
                                                Fragment currentFragment = getFragmentManager().findFragmentByTag("Manage Contacts");
                                                FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                                                fragTransaction.detach(currentFragment);
                                                fragTransaction.attach(currentFragment);
                                                fragTransaction.commit();
                                                DataBean.setGroupName("");
                                            } else if (response.matches("FAIL")) {
                                                Toast.makeText(context, "Request failed. Please try again.", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (SocketTimeoutException cn) {
                                            Toast.makeText(context, "Could not connect to server. Please try again.", Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {
                                            Toast.makeText(context, "Request failed. Please try again.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }).show();
                    }
                });
                // The holder is stored on the row so that a recycled row gets its fields back
                // without calling findViewById again.
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // Text is set on every call, for new and recycled rows alike, so a reused row never
            // keeps the previous contact's text.
            holder.textLine.setText(TitleString[position]);
            holder.textLine2.setText(DetailString[position]);

            // Records which position this row now shows. The edit and delete listeners attached at
            // inflation read this value to pick their contact.
            holder.selectedId = position;
            return convertView;
        }

        /**
         * Caches the four child views of a row and the list position the row currently shows.
         */
        class ViewHolder {
            TextView textLine;
            TextView textLine2;
            ImageView editImage;
            ImageView removeImage;
            int selectedId;

        }


        public Filter getFilter() {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Adds three items in group 1 with ids 1 to 3. onOptionsItemSelected switches on these ids, so
     * the ids must stay in step with it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(1, 1, 0, "Add Contact").setIcon(R.drawable.pb_contacts);
        menu.add(1, 2, 1, "Delete All Contacts").setIcon(R.drawable.removegroup);
        menu.add(1, 3, 2, "Back").setIcon(R.drawable.back);

    }

    /**
     * Item 1 opens the add dialog, item 2 the delete-all confirmation, and item 3 returns to
     * MainActivity. Each one repeats the flow of the matching drawer button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Same guard as the drawer button: the "Select" text and position 0 must both hold
                // before the user is told to pick a group.
                if (groupNamesSpin.getSelectedItem().toString().equalsIgnoreCase("Select") && groupNamesSpin.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity(), "Please select group first.", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());
                    myDialog.setTitle("Add Contact");
                    TextView name = new TextView(getActivity());
                    name.setText(" Contact Name: ");
                    ViewGroup.LayoutParams nameLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    name.setLayoutParams(nameLayoutParams);
                    final EditText txtContactName = new EditText(getActivity());
                    ViewGroup.LayoutParams contactNameLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    txtContactName.setLayoutParams(contactNameLayoutParams);

                    TextView contact = new TextView(getActivity());
                    contact.setText(" Contact Number: ");
                    ViewGroup.LayoutParams contactLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    contact.setLayoutParams(contactLayoutParams);
                    final EditText txtContactNumber = new EditText(getActivity());
                    ViewGroup.LayoutParams contactNumberLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    txtContactNumber.setLayoutParams(contactNumberLayoutParams);

                    LinearLayout addContactLayout = new LinearLayout(getActivity());
                    addContactLayout.setOrientation(LinearLayout.VERTICAL);
                    addContactLayout.addView(name);
                    addContactLayout.addView(txtContactName);
                    addContactLayout.addView(contact);
                    addContactLayout.addView(txtContactNumber);
                    myDialog.setView(addContactLayout);
                    myDialog.setPositiveButton("Add", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                String contactName = txtContactName.getText().toString();
                                String contactNumber = txtContactNumber.getText().toString();
                                if (contactName.matches("")) {
                                    Toast.makeText(getActivity(), "Please enter contact name.", Toast.LENGTH_LONG).show();
                                } else if (contactNumber.matches("")) {
                                    Toast.makeText(getActivity(), "Please enter contact number.", Toast.LENGTH_LONG).show();
                                } else {
                                    // Adds the contact to the group selected when "Add" is
                                    // pressed, using the same reply handling as the drawer's add
                                    // dialog.
                                    String response = ws.addContact(DataBean.getUsername(), groupNamesSpin.getSelectedItem().toString(), contactName, contactNumber);
                                    if (response.matches("USER_NOT_FOUND")) {
                                        Toast.makeText(getActivity(), "User not found.", Toast.LENGTH_LONG).show();
                                    } else if (response.matches("SUCCESS")) {
                                        Toast.makeText(getActivity(), "Contact added successfully.", Toast.LENGTH_LONG).show();
                                        DataBean.setGroupName(groupNamesSpin.getSelectedItem().toString());
                                        Fragment currentFragment = getFragmentManager().findFragmentByTag("Manage Contacts");
                                        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                                        fragTransaction.detach(currentFragment);
                                        fragTransaction.attach(currentFragment);
                                        fragTransaction.commit();
                                    } else if (response.matches("UNKNOWN_ERROR")) {
                                        Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
                                    } else if (response.matches("CONTACT_NAME_EXIST.ADD_FAILED")) {
                                        Toast.makeText(getActivity(), "Contact name already exists.", Toast.LENGTH_LONG).show();
                                    } else if (response.matches("FAIL")) {
                                        Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
                                    }
                                }

                            } catch (SocketTimeoutException cn) {
                                Toast.makeText(getActivity(), "Could not connect to server. Please try again.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    myDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    myDialog.show();
                }
                break;
            case 2:
                // Final, so that the confirmation message built below can use it.
                final String groupName = groupNamesSpin.getSelectedItem().toString();
                if (groupName.equalsIgnoreCase("Select") && groupNamesSpin.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity(), "Please select group first.", Toast.LENGTH_LONG).show();
                } else {
                    // Deletion is offered only if the last load left a non-empty reply in contact.
                    if (contact == null || contact.equalsIgnoreCase("")) {
                        Toast.makeText(getActivity(), "No contact(s) found.", Toast.LENGTH_LONG).show();
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Delete All Contacts?")
                                .setMessage("Delete all contacts from group '" + groupName + "'?")
                                .setNegativeButton(android.R.string.no, null)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        String deleteString = "";
                                        // Joins every loaded entry into "name,number|name,number".
                                        // A single contact gives just "name,number" once the
                                        // trailing pipe is removed.
                                        for (int i = 0; i < contactArray.length; i++) {
                                            String name = contactArray[i].split(",")[0];
                                            String number = contactArray[i].split(",")[1];
                                            deleteString += name + "," + number + "|";
                                        }
                                        if (deleteString.endsWith("|")) {
                                            deleteString = deleteString.substring(0, deleteString.length() - 1);
                                        }
                                        try {
                                            String response = ws.deleteContact(DataBean.getUsername(), groupNamesSpin.getSelectedItem().toString(), deleteString);
                                            if (response.matches("USER_NOT_FOUND")) {
                                                Toast.makeText(getActivity(), "User not found.", Toast.LENGTH_LONG).show();
                                            } else if (response.matches("DELETE_FAILED")) {
                                                Toast.makeText(getActivity(), "Contact not deleted.", Toast.LENGTH_LONG).show();
                                            } else if (response.matches("DB_ERROR")) {
                                                Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
                                            } else if (response.matches("SUCCESS")) {
                                                Toast.makeText(getActivity(), "Contact(s) deleted successfully.", Toast.LENGTH_LONG).show();
                                                DataBean.setGroupName(groupNamesSpin.getSelectedItem().toString());
                                                Fragment currentFragment = getFragmentManager().findFragmentByTag("Manage Contacts");
                                                FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                                                fragTransaction.detach(currentFragment);
                                                fragTransaction.attach(currentFragment);
                                                fragTransaction.commit();
                                                DataBean.setGroupName("");
                                            } else if (response.matches("FAIL")) {
                                                Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (SocketTimeoutException cn) {
                                            Toast.makeText(getActivity(), "Could not connect to server. Please try again.", Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {
                                            Toast.makeText(getActivity(), "Request failed. Please try again later.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }).show();
                    }
                }

                break;
            case 3:
                // Starts MainActivity as a new activity, the same as the drawer's Back text.
                Intent i = new Intent(getActivity(), MainActivity.class);
                startActivity(i);
                break;

        }

        // True is returned for every item, including ids that no case handles, so no other handler
        // receives the selection.
        return true;
    }
}
