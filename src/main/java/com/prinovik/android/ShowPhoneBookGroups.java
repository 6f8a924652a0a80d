/*
 * Lists the device's contact groups as radio buttons and, for the chosen group, collects its
 * members' phone numbers into one string that it hands to ViewContact through DataBean. onCreate
 * queries the Groups provider once and adds one button per row; the button's id is its position
 * and its hint holds the group's row id. The show and send buttons run the same lookup: group id
 * to member rows, each member to its contact row, and each contact with phones to its phone rows.
 * A footer of image buttons leads to MainActivity, a balance dialog or a credential dialog. Back
 * ends the screen with RESULT_OK.
 */
package com.prinovik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prinovik.client.util.DataBean;
import com.prinovik.client.util.StoreCredentials;

import java.util.Hashtable;

public class ShowPhoneBookGroups extends Activity {
	private Button showContact, btnBack, btnSend;
	/**
	 * Also works as a flag: its text becomes "<No Groups>" when the group query is empty, and both
	 * list handlers read it back to refuse any lookup.
	 */
	private TextView contactText;
	private RadioGroup rgroup;
	private ImageButton imgSend, imgContacts, imgBalance, imgLogout;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.showphonebookgroups);
		imgSend = (ImageButton) findViewById(R.id.imageButton1);
		imgContacts = (ImageButton) findViewById(R.id.imageButton2);
		imgBalance = (ImageButton) findViewById(R.id.imageButton3);
		imgLogout = (ImageButton) findViewById(R.id.imageButton4);
		contactText = (TextView) findViewById(R.id.txtcontact);
		imgSend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens MainActivity without touching DataBean's tab number, unlike the contacts
				// button below.
				Intent i = new Intent(ShowPhoneBookGroups.this, MainActivity.class);
				startActivity(i);
			}
		});
		imgContacts.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Stores tab number "1" in DataBean, then opens MainActivity.
				DataBean.setTabNo("1");
				Intent i = new Intent(ShowPhoneBookGroups.this, MainActivity.class);
				startActivity(i);
			}
		});
		imgBalance.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// The dialog only appears when credits are non-empty, and an empty value does
					// nothing. Any exception, such as getCredits returning null, shows the failure
					// toast instead.
					if (!DataBean.getCredits().equalsIgnoreCase("")) {
						AlertDialog alertDialog = new AlertDialog.Builder(ShowPhoneBookGroups.this).create();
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
				new AlertDialog.Builder(ShowPhoneBookGroups.this).setTitle("Remove Credentials").setMessage("Are you sure you want to remove credentials?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Yes clears the credential store and opens Login.
						StoreCredentials store = new StoreCredentials(getBaseContext());
						store.deleteAll();
						Intent intent = new Intent(getBaseContext(), Login.class);
						startActivity(intent);
					}

				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// No rewrites the store with the username, password and server held in
						// DataBean, then sends the task to the background and closes this screen.
						StoreCredentials store = new StoreCredentials(ShowPhoneBookGroups.this);
						store.deleteAll();
						store.insert(DataBean.getUsername(), DataBean.getPassword(), DataBean.getServer());
						moveTaskToBack(true);
						finish();
					}
				}).show();
			}
		});
		rgroup = (RadioGroup) findViewById(R.id.RadioGroup);
		// The same resolver is captured by both click handlers for their later member, contact and
		// phone queries.
		ContentResolver cr = getContentResolver();
		// Only each group's title and _ID are read, at column indexes 0 and 1, and the loop below
		// reads them by position.
		Cursor groupCur = cr.query(ContactsContract.Groups.CONTENT_URI, new String[] { ContactsContract.Groups.TITLE, ContactsContract.Groups._ID }, null, null, null);
		int i = 0;
		if (groupCur.getCount() > 0) {
			while (groupCur.moveToNext()) {
				RadioButton rb = new RadioButton(this);
				rb.setText(groupCur.getString(0));
				// Ids start at 0 and match the child index passed to addView, which lets the click
				// handlers find the checked button with getChildAt(id). The hint carries the
				// group's _ID for the member query.
				rb.setId(i);
				rb.setHint(groupCur.getString(1));
				rb.setTextColor(Color.WHITE);
				rgroup.addView(rb, i);
				i++;
			}
		} else if (groupCur.getCount() <= 0) {
			contactText.setText("<No Groups>");
		}
		groupCur.close();
		showContact = (Button) findViewById(R.id.showContact);
		btnSend = (Button) findViewById(R.id.btnSend);
		showContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getCheckedRadioButtonId returns -1 when nothing is checked, which is the i < 0
				// case.
				int i = rgroup.getCheckedRadioButtonId();
				Cursor pCur = null;
				Cursor cur = null;
				if (!contactText.getText().toString().equalsIgnoreCase("<No Groups>")) {
					if (i < 0) {
						Toast.makeText(getBaseContext(), "......Please select Group......", Toast.LENGTH_LONG).show();
					} else if (i >= 0) {
						RadioButton btn = (RadioButton) rgroup.getChildAt(i);
						String selectedgroup = btn.getText().toString();
						// A group titled "google+ circles", compared ignoring case, is not looked
						// up and gets the "Cannot retrieve contact." toast.
						if (!selectedgroup.equalsIgnoreCase("google+ circles")) {
							String grpId = btn.getHint().toString();
							String phoneNumbers = "";
							Hashtable<String, String> gc = new Hashtable<String, String>();
							try {
								String[] projection = new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME };
								// Data rows whose GROUP_ROW_ID equals the group's id give one row
								// per member, with its contact id and display name. The id is
								// placed in quotes inside the selection string.
								Cursor contacts = cr.query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " =='" + grpId + "'", null, null);
								if (contacts.getCount() > 0) {
									while (contacts.moveToNext()) {
										// Any exception for one member, such as a non-numeric
										// HAS_PHONE_NUMBER, is caught and ignored, so the loop
										// moves on to the next member.
										try {
											String memberName = contacts.getString(contacts.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
											// Each member is looked up by its contact id and listed
											// under its display name.
											cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER }, ContactsContract.Contacts._ID + " = ?", new String[] { contacts.getString(contacts.getColumnIndex(ContactsContract.Data.CONTACT_ID)) }, null);
											if (cur.getCount() > 0) {
												while (cur.moveToNext()) {
													String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
													// HAS_PHONE_NUMBER is read as text and parsed, and
													// only a value above 0 leads to the phone query.
													if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
														pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
														while (pCur.moveToNext()) {
															gc.put(memberName, pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
															// Each phone row adds "name,number|", so a member
															// with two numbers appears twice: Ann with 555-1 and
															// 555-2 gives "Ann,555-1|Ann,555-2|".
															phoneNumbers += memberName + "," + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + "|";
														}
														pCur.close();
													}
												}

											}
											cur.close();
										} catch (Exception ex) {
										}
									}
									// Drops the final "|": "Ann,555-1|Bob,555-2|" becomes
									// "Ann,555-1|Bob,555-2", the form ViewContact splits. If no
									// member had a phone, the string stays empty.
									if (phoneNumbers.endsWith("|")) {
										phoneNumbers = phoneNumbers.trim();
										phoneNumbers = phoneNumbers.substring(0, phoneNumbers.length() - 1);
									}

								} else if (contacts.getCount() == 0) {
									// With no members the list becomes "Not Exists", but no
									// ViewContact is started for it.
									phoneNumbers = "Not Exists";
								}
								// DataBean carries the number list to ViewContact, and the intent
								// adds only the group name under "groupname".
								DataBean.setGroup_ContactList(phoneNumbers);
								if (contacts.getCount() > 0) {
									Intent intent = new Intent(ShowPhoneBookGroups.this, ViewContact.class);
									Bundle b = new Bundle();
									b.putString("groupname", selectedgroup);
									intent.putExtras(b);
									startActivity(intent);
								} else if (contacts.getCount() == 0) {
									Toast.makeText(getBaseContext(), "No contact exists in this group.", Toast.LENGTH_LONG).show();
								}
								contacts.close();
							} catch (Exception ex1) {
								Toast.makeText(getBaseContext(), "Request failed. Please try again later.", Toast.LENGTH_LONG).show();
							} finally {
								// Closes the cursors left in cur and pCur, including when the
								// outer query or the loop throws.
								if (cur != null)
									cur.close();
								if (pCur != null)
									pCur.close();
							}
						} else {
							Toast.makeText(getBaseContext(), "Cannot retrieve contact.", Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// Reached when onCreate found no groups.
					Toast.makeText(getBaseContext(), "Please create group.", Toast.LENGTH_LONG).show();
				}
			}
		});
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Returns RESULT_OK with an empty intent and closes the screen.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Send repeats the show-contacts lookup step for step and also ends in ViewContact, with
		// the same toasts for the same cases.
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int i = rgroup.getCheckedRadioButtonId();
				Cursor pCur = null;
				Cursor cur = null;
				if (!contactText.getText().toString().equalsIgnoreCase("<No Groups>")) {
					if (i < 0) {
						Toast.makeText(getBaseContext(), "Please select Group", Toast.LENGTH_LONG).show();
					} else if (i >= 0) {

						RadioButton btn = (RadioButton) rgroup.getChildAt(i);
						String selectedgroup = btn.getText().toString();
						if (!selectedgroup.equalsIgnoreCase("google+ circles")) {
							String grpId = btn.getHint().toString();
							String phoneNumbers = "";
							Hashtable<String, String> gc = new Hashtable<String, String>();
							try {
								String[] projection = new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME };
								Cursor contacts = cr.query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " =='" + grpId + "'", null, null);
								if (contacts.getCount() > 0) {
									while (contacts.moveToNext()) {
										try {
											String memberName = contacts.getString(contacts.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
											cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER }, ContactsContract.Contacts._ID + " = ?", new String[] { contacts.getString(contacts.getColumnIndex(ContactsContract.Data.CONTACT_ID)) }, null);
											if (cur.getCount() > 0) {

												while (cur.moveToNext()) {
													String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
													if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
														pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
														while (pCur.moveToNext()) {
															gc.put(memberName, pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
															phoneNumbers += memberName + "," + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + "|";
														}
														pCur.close();
													}
												}

											}
											cur.close();
										} catch (Exception ex) {
										}
									}
									if (phoneNumbers.endsWith("|")) {
										phoneNumbers = phoneNumbers.trim();
										phoneNumbers = phoneNumbers.substring(0, phoneNumbers.length() - 1);
									}

								} else if (contacts.getCount() == 0) {
									phoneNumbers = "Not Exists";
								}
								DataBean.setGroup_ContactList(phoneNumbers);
								if (contacts.getCount() > 0) {
									Intent intent = new Intent(ShowPhoneBookGroups.this, ViewContact.class);
									Bundle b = new Bundle();
									b.putString("groupname", selectedgroup);
									intent.putExtras(b);
									startActivity(intent);
								} else if (contacts.getCount() == 0) {
									Toast.makeText(getBaseContext(), "No contact exists in this group.", Toast.LENGTH_LONG).show();
								}
								contacts.close();
							} catch (Exception ex1) {
								Toast.makeText(getBaseContext(), "Request failed. Please try again later.", Toast.LENGTH_LONG).show();
							} finally {
								if (cur != null)
									cur.close();
								if (pCur != null)
									pCur.close();
							}
						} else {
							Toast.makeText(getBaseContext(), "Cannot retrieve contact.", Toast.LENGTH_LONG).show();
						}

					}// end of else if
				} else {
					Toast.makeText(getBaseContext(), "Please create group.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * The back key sets RESULT_OK and finishes, then still passes the event on to the default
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
