/*
 * Shows the members of one contact group as a multiple-choice list and sends the checked numbers
 * to MainActivity. onCreate splits DataBean's group contact list, in the "name,number|name,number"
 * form, into parallel names and numbers arrays whose indexes match list positions. Select All
 * toggles every row. Send builds a comma-separated number string in temp with punctuation and
 * spaces removed, stores it as DataBean's bulk destinations and passes it in the intent. The
 * image-button footer, the balance and credential dialogs and Back behave as on the groups screen.
 */
package com.prinovik.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.prinovik.client.util.DataBean;
import com.prinovik.client.util.StoreCredentials;

import java.util.Hashtable;

public class ViewContact extends FragmentActivity {

    private Button btnBack, btnSelectAll, btnSend;
    /**
     * contactNumber and selectedNos map display name to number, so a repeated name keeps only its
     * last number. selectedNos is static and is replaced on each onCreate.
     */
    private Hashtable<String, String> contactNumber;
    private static Hashtable<String, String> selectedNos;
    private ImageButton imgSend, imgContacts, imgBalance, imgLogout;
    /**
     * Stays null if parsing fails, which the Send and Select All handlers then meet as an
     * exception.
     */
    ListView listView;
    /**
     * Holds the output of getSelectedItems and getSelectedItemsToRemove, which the Send handler
     * reads right after the call.
     */
    String temp;
    String[] names = null;
    String[] numbers = null;
    String[] contactName = null;
    String[] contactNumbers = null;
    String checked = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.viewcontact);
        imgSend = (ImageButton) findViewById(R.id.imageButton1);
        imgContacts = (ImageButton) findViewById(R.id.imageButton2);
        imgBalance = (ImageButton) findViewById(R.id.imageButton3);
        imgLogout = (ImageButton) findViewById(R.id.imageButton4);
        imgSend.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ViewContact.this, MainActivity.class);
                startActivity(i);
            }
        });
        imgContacts.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Stores tab number "1" in DataBean before opening MainActivity.
                DataBean.setTabNo("1");
                Intent i = new Intent(ViewContact.this, MainActivity.class);
                startActivity(i);
            }
        });
        imgBalance.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    // Shown only for a non-empty credits value; any exception shows the failure
                    // toast.
                    if (!DataBean.getCredits().equalsIgnoreCase("")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(ViewContact.this).create();
                        alertDialog.setTitle("Balance Info");
                        alertDialog.setMessage("Your current balance is " + DataBean.getCredits());
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.setIcon(R.drawable.balance);
                        alertDialog.show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Request failed. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        });
        imgLogout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(ViewContact.this).setTitle("Remove Credentials").setMessage("Are you sure you want to remove credentials?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        StoreCredentials store = new StoreCredentials(getBaseContext());
                        store.deleteAll();
                        Intent intent = new Intent(getBaseContext(), Login.class);
                        startActivity(intent);
                    }

                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No rewrites the store from DataBean's username, password and server,
                        // sends the task to the background and finishes. Yes, above, clears the
                        // store and opens Login.
                        StoreCredentials store = new StoreCredentials(ViewContact.this);
                        store.deleteAll();
                        store.insert(DataBean.getUsername(), DataBean.getPassword(), DataBean.getServer());
                        moveTaskToBack(true);
                        finish();
                    }
                }).show();
            }
        });
        btnBack = (Button) findViewById(R.id.btnBack);

        btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
        btnSelectAll.setOnClickListener(selectAllListener);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(sendListener);

        contactNumber = new Hashtable<String, String>();
        selectedNos = new Hashtable<String, String>();
        try {
            String s = DataBean.getGroup_ContactList();
            // Splitting "Ann,555 1|Bob,(02) 3" gives names {Ann, Bob} and numbers {"555 1", "(02)
            // 3"}. A part with no comma, as in "Not Exists" or an empty list, makes [1] throw, and
            // the catch shows the failure toast before the list is set up.
            String[] contactArray = s.split("\\|");
            names = new String[contactArray.length];
            numbers = new String[contactArray.length];
            for (int j = 0; j < contactArray.length; j++) {
                String contactName = contactArray[j].split(",")[0];
                // Only the text between the first and second comma is kept as the number.
                String contactNumbers = contactArray[j].split(",")[1];
                contactNumber.put(contactName, contactNumbers);
                names[j] = contactName;
                numbers[j] = contactNumbers;
                selectedNos.put(contactName, contactNumbers);
            }
            listView = (ListView) findViewById(R.id.multipleNos);
            // The adapter shows the names. With ArrayAdapter each item id is its position, so
            // checked ids index straight into names and numbers.
            listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, names));
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), "Request failed. Please try again later.", Toast.LENGTH_LONG).show();
        }

        btnBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (v == btnBack) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private OnClickListener sendListener = new OnClickListener() {
        public void onClick(View v) {
            if (v == btnSend) {
                try {
                    // The count of checked ids is passed as length, so getSelectedItems visits
                    // each of them once. When listView is null, the exception lands in the catch
                    // with the add-a-contact toast.
                    getSelectedItems(listView.getCheckItemIds().length);
                    // An empty temp means nothing was checked.
                    if (!temp.matches("")) {
                        DataBean.setBulkDestinations(temp);//store destination
                        Intent intent = new Intent(ViewContact.this, MainActivity.class);
                        Bundle b = new Bundle();
                        // MainActivity receives the same string under "numbers", with "pagevalue"
                        // set to "false".
                        b.putString("numbers", temp);
                        b.putString("pagevalue", "false");
                        intent.putExtras(b);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getBaseContext(), "Please select atleast one number to send message.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Please add atleast one contact to send message.", Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    private OnClickListener selectAllListener = new OnClickListener() {
        public void onClick(View v) {
            if (v == btnSelectAll) {
                try {
                    // the inner loops reuse i, so only the first item's state decides the toggle
                    for (int i = 0; i < listView.getCount(); i++) {
                        // Either inner loop leaves i at the count, so the outer loop ends after
                        // one pass. With three rows and the first unchecked, all three become
                        // checked, and an empty list does nothing.
                        if (listView.isItemChecked(i)) {
                            for (i = 0; i < listView.getCount(); i++) {
                                listView.setItemChecked(i, false);
                            }
                        } else if (!listView.isItemChecked(i)) {
                            for (i = 0; i < listView.getCount(); i++) {
                                listView.setItemChecked(i, true);
                            }
                        }
                    }
                } catch (Exception ex1) {
                    Toast.makeText(getBaseContext(), "There is no contact in this group.", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Builds temp in the name,number|name,number form for the checked rows: checking Ann and Bob
     * gives "Ann,555 1|Bob,(02) 3" once the last "|" is dropped.
     */
    private void getSelectedItemsToRemove(int length) {
        temp = "";
        for (int i = 0; i < length; i++) {
            temp += names[(int) listView.getCheckItemIds()[i]] + "," + numbers[(int) listView.getCheckItemIds()[i]] + "|";
        }
        if (temp.endsWith("|")) {
            temp = temp.substring(0, temp.length() - 1);
        }
    }

    /**
     * Joins the numbers of the checked rows with commas, then strips '-', '(', ')' and spaces:
     * "(02) 555-1" and "0777" give "(02) 555-1,0777," and then "025551,0777". The indexOf checks
     * only skip a replaceAll that would change nothing.
     */
    private void getSelectedItems(int length) {
        try {
            temp = "";
            for (int i = 0; i < length; i++) {
                temp += numbers[(int) listView.getCheckItemIds()[i]] + ",";
            }
            if (temp.indexOf('-') > -1) {
                temp = temp.replaceAll("\\-", "");
            }
            if (temp.indexOf('(') > -1) {
                temp = temp.replaceAll("\\(", "");
            }
            if (temp.indexOf(')') > -1) {
                temp = temp.replaceAll("\\)", "");
            }
            if (temp.indexOf(' ') > -1) {
                temp = temp.replaceAll(" ", "");
            }
            // Removes the trailing comma; with nothing checked, temp stays empty.
            if (temp.endsWith(",")) {
                temp = temp.substring(0, temp.length() - 1);
            }
        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), "Request failed. Please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The back key returns RESULT_OK and finishes, then passes the event on to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
