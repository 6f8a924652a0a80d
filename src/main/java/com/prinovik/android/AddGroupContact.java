/*
 * Builds the screen for managing a user's contact groups. On view creation it asks the web service
 * for the user's groups and fills a spinner with them, behind a leading "Select" placeholder. Text
 * labels, two image buttons and an inline form then send add-group, add-contact and delete-group
 * requests through the shared ws client, using the user name from DataBean. The reply string
 * chooses a Toast message. On success, the fragment tagged "Manage Groups" is detached and
 * reattached so its view is rebuilt from fresh server data. The add-group image is tinted red
 * while its dialog is in use, and most ways out of that dialog clear the tint again.
 */
package com.prinovik.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prinovik.client.util.DataBean;
import com.prinovik.client.util.WebServiceSimpleMobileClient;

import java.net.SocketTimeoutException;

/**
 * onCreateView fills every field below, and the click listeners read them later. No request can
 * run before this method has set up ws, groupSpin and both images.
 */
public class AddGroupContact extends Fragment{
	/**
	 * Spinner over groupList. In every branch of onCreateView, index 0 holds the "Select"
	 * placeholder, and the handlers treat it as "no group chosen".
	 */
	Spinner groupSpin;
	/**
	 * Raw getGroup reply. It is either '|'-separated group names or one of the error words tested
	 * in onCreateView.
	 */
	String groupNames;
	/**
	 * The add-group image of this instance's view. Dialog callbacks and onKeyDown all clear the
	 * highlight through this reference.
	 */
	public ImageView addgroup;
	/**
	 * Delete-group image. It is tinted red once a delete is confirmed, and only the add-group
	 * handlers clear that tint.
	 */
	ImageView removegroup;
	/**
	 * The inline form fields read by btnAddContact. The add-contact dialog declares locals with
	 * the same names, and those locals shadow these fields inside the dialog.
	 */
	EditText txtContactName, txtContactNumber;
	Button btnBack, btnAddContact, slideButton;
	SlidingDrawer slidingDrawer;
	TextView txtAddGroup, txtAddContact, txtDeleteGroup;
	/**
	 * Created once in onCreateView from DataBean.getServer(). All request handlers share it.
	 */
	WebServiceSimpleMobileClient ws;
	/**
	 * Spinner entries: "Select" followed by the group names in server order.
	 */
	String[] groupList;
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view=inflater.inflate(R.layout.addgroupcontact,container,false);
		slideButton = (Button) view.findViewById(R.id.slideButtonTab1);
		slidingDrawer = (SlidingDrawer) view.findViewById(R.id.SlidingDrawerTab1);
		// The drawer callbacks swap the tab button's background, showing collapse while the drawer
		// is open and expand while it is closed.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override public void onDrawerOpened() {
				slideButton.setBackgroundResource(R.drawable.collapse);
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override public void onDrawerClosed() {
				slideButton.setBackgroundResource(R.drawable.expand);
			}
		});
		txtAddGroup = (TextView) view.findViewById(R.id.txtAddGroup);
		txtAddContact = (TextView) view.findViewById(R.id.txtAddContact);
		txtDeleteGroup = (TextView) view.findViewById(R.id.txtDeleteGroup);	
		// Opens the same Add Group dialog as the add-group image further down. This version also
		// registers key and cancel listeners. It can use addgroup and removegroup because a click
		// only arrives after this method has assigned them below.
		txtAddGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removegroup.clearColorFilter();	
				// The MULTIPLY red tint marks the add-group image as active until the dialog
				// resolves.
				addgroup.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);	
				AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());
				
				myDialog.setTitle("Add Group");
				
				final TextView textView = new TextView(getActivity());
				textView.setText(" Group Name: ");
				ViewGroup.LayoutParams textViewLayoutParams = new ViewGroup.LayoutParams
						(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(textViewLayoutParams);

				// The input is built in code and placed under its label in a vertical LinearLayout
				// that serves as the dialog body.
				final EditText editText = new EditText(getActivity());
				ViewGroup.LayoutParams editTextLayoutParams = new ViewGroup.LayoutParams
						(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				editText.setLayoutParams(editTextLayoutParams);

				LinearLayout layout = new LinearLayout(getActivity());
				layout.setOrientation(LinearLayout.VERTICAL);

				layout.addView(textView);
				layout.addView(editText);

				myDialog.setView(layout);
				myDialog.setPositiveButton("Create",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String groupName = editText.getText().toString();
								// String.matches tests the whole string as a regex, so this is
								// true only for empty text. A name made only of spaces passes and
								// is sent to the server.
								if(groupName.matches("")){
									Toast.makeText(getActivity(), "Please enter group name.", Toast.LENGTH_LONG).show();
									addgroup.clearColorFilter();		
								}
								else{	
									String resultGroup;
									try {
										// The call runs synchronously inside the button callback.
										// Its reply is compared against each status word by
										// full-string regex match.
										resultGroup = ws.addGroup(DataBean.getUsername(), groupName);
										if(resultGroup.matches("USER_NOT_FOUND")){
											Toast.makeText(getActivity(), "User not found.", Toast.LENGTH_LONG).show();
											addgroup.clearColorFilter();
										}else if(resultGroup.matches("GROUP_NAME_EXIST.ADD FAILED")){
											Toast.makeText(getActivity(), "Group name already exists.", Toast.LENGTH_LONG).show();
											addgroup.clearColorFilter();
										}else if(resultGroup.matches("SUCCESS")){
											Toast.makeText(getActivity(), "New group created.", Toast.LENGTH_LONG).show();
											addgroup.clearColorFilter();
											// Detaching and then reattaching in one transaction
											// destroys and recreates that fragment's view, so its
											// onCreateView runs again and reloads the group list.
											Fragment currentFrag =  getFragmentManager().findFragmentByTag("Manage Groups");
											FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
											fragTransaction.detach(currentFrag);
											fragTransaction.attach(currentFrag);
											fragTransaction.commit();
										}else if(resultGroup.matches("FAIL")){
											Toast.makeText(getActivity(), "Request failed. Please try again", Toast.LENGTH_LONG).show();
											addgroup.clearColorFilter();
										}
									} catch (SocketTimeoutException e) {
										Toast.makeText(getActivity(), "Could not connect to server. Please try again.", Toast.LENGTH_LONG).show();
									} catch (Exception e) {
										Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
										addgroup.clearColorFilter();
									}										
								}
							}
						});
				// Cancel button path. Closing by Back or by an outside touch goes to the cancel
				// listener below instead.
				myDialog.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								addgroup.clearColorFilter();
							}
						});
				
				// Keys go on to the dialog, so Back still cancels it. Only the soft-left key also
				// clears the tint.
				myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {			
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SOFT_LEFT) {
							addgroup.clearColorFilter();
						}
						return false;
					}
				});
				// Covers cancellation that bypasses the buttons, so the tint is cleared however
				// the dialog is dismissed without a choice.
				myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						addgroup.clearColorFilter();
					}
				});
				myDialog.show();
			}
		});
		txtAddContact.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The selection is read at click time, not cached from the spinner listener.
				String groupName = groupSpin.getSelectedItem().toString();
			    	// The placeholder test needs both the name and position 0. A real group called
			    	// "select" further down the list therefore still counts as chosen.
			    	if(groupName.equalsIgnoreCase("Select") && groupSpin.getSelectedItemPosition() == 0){
			    		Toast.makeText(getActivity(), "Please select group first.", Toast.LENGTH_LONG).show();
			    	}else{
						AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());

						myDialog.setTitle("Add Contact");			
						final TextView name = new TextView(getActivity());
						name.setText(" Contact Name: ");
						ViewGroup.LayoutParams nameLayoutParams = new ViewGroup.LayoutParams
								(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						name.setLayoutParams(nameLayoutParams);
	
						// These locals shadow the layout fields of the same names. The Add
						// callback reads these dialog inputs, not the inline form.
						final EditText txtContactName = new EditText(getActivity());
						ViewGroup.LayoutParams contactNameLayoutParams = new ViewGroup.LayoutParams
								(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						txtContactName.setLayoutParams(contactNameLayoutParams);
						
						final TextView contact = new TextView(getActivity());
						contact.setText(" Contact Number: ");
						ViewGroup.LayoutParams contactLayoutParams = new ViewGroup.LayoutParams
								(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						contact.setLayoutParams(contactLayoutParams);
	
						final EditText txtContactNumber = new EditText(getActivity());
						ViewGroup.LayoutParams contactNumberLayoutParams = new ViewGroup.LayoutParams
								(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						txtContactNumber.setLayoutParams(contactNumberLayoutParams);
						
	
						LinearLayout addContactLayout = new LinearLayout(getActivity());
						addContactLayout.setOrientation(LinearLayout.VERTICAL);
	
						addContactLayout.addView(name);
						addContactLayout.addView(txtContactName);
						addContactLayout.addView(contact);
						addContactLayout.addView(txtContactNumber);
						myDialog.setView(addContactLayout);
						myDialog.setPositiveButton("Add",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										try {	
												// Validation runs after the button is pressed.
												// AlertDialog buttons dismiss the dialog by default,
												// so an empty field shows a Toast and the user must
												// reopen the dialog.
												String contactName = txtContactName.getText().toString();
												String contactNumber = txtContactNumber.getText().toString();
												if(contactName.matches("")){
													Toast.makeText(getActivity(), "Please enter contact name.", Toast.LENGTH_LONG).show();		
												}
												else if(contactNumber.matches("")){
													Toast.makeText(getActivity(), "Please enter contact number.", Toast.LENGTH_LONG).show();		
												}
												else{							
													// The group is read from the spinner again at Add
													// time, not taken from the value checked when the
													// dialog opened.
													String addcontact = ws.addContact(DataBean.getUsername(), groupSpin.getSelectedItem().toString(),contactName, contactNumber);
													if(addcontact.matches("USER_NOT_FOUND")){
														Toast.makeText(getActivity(), "User not found.", Toast.LENGTH_LONG).show();
													}else if(addcontact.matches("SUCCESS")){
														Toast.makeText(getActivity(), "Contact added successfully.", Toast.LENGTH_LONG).show();
														// Stores the group that received the contact in
														// DataBean before the rebuild is scheduled.
														DataBean.setGroupName(groupSpin.getSelectedItem().toString());
														Fragment currentFrag =  getFragmentManager().findFragmentByTag("Manage Groups");
														FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
														fragTransaction.detach(currentFrag);
														fragTransaction.attach(currentFrag);
														fragTransaction.commit();					
													}else if(addcontact.matches("UNKNOWN_ERROR")){
														Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
													}else if(addcontact.matches("CONTACT_NAME_EXIST.ADD_FAILED")){
														Toast.makeText(getActivity(), "Contact name already exists.", Toast.LENGTH_LONG).show();
													}else if(addcontact.matches("FAIL")){
														Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
													}
												}
											} catch (SocketTimeoutException e) {
												Toast.makeText(getActivity(), "Could not connect to server. Please try again.", Toast.LENGTH_LONG).show();
											} catch (Exception e) {
												Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
											}										
									}
								});
						myDialog.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									// Intentionally empty; the default dismissal is all that
									// happens.
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						myDialog.show();
				
		    	}
			}
		});
	    // Delete-group flow reached from the label. The delete image further down repeats it.
	    txtDeleteGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The name is captured as final when the label is tapped, so the confirm callback
				// deletes that group even if the spinner changes in the meantime.
				final String group = groupSpin.getSelectedItem().toString();
			    if(group.equalsIgnoreCase("Select") && groupSpin.getSelectedItemPosition() == 0){
		    		Toast.makeText(getActivity(), "Please select group first.", Toast.LENGTH_LONG).show();
		    	}else{
		    		
		    		// Confirmation step. The "no" button has a null listener, so it only
		    		// dismisses.
		    		new AlertDialog.Builder(getActivity())
					.setTitle("Delete Group?")
					.setMessage("Delete group '" + groupSpin.getSelectedItem().toString() + "' and it's contacts?")
					.setNegativeButton(android.R.string.no, null)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The red tint moves to the delete image only after the user confirms.
							// Nothing in this flow clears it afterwards.
							addgroup.clearColorFilter();
							removegroup.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		
							try {
								// No separate timeout catch here, so any exception, timeouts
								// included, shows the generic failure message.
								String resultGroupDelete =ws.deleteGroup(DataBean.getUsername(),group);		
								if(resultGroupDelete.matches("DELETE_FAILED")){
									Toast.makeText(getActivity(), "Group not deleted.", Toast.LENGTH_LONG).show();
								}else if(resultGroupDelete.matches("USER_NOT_FOUND")){
									Toast.makeText(getActivity(), "User not found.", Toast.LENGTH_LONG).show();
								}else if(resultGroupDelete.matches("SUCCESS")){
									Toast.makeText(getActivity(), "Group deleted.", Toast.LENGTH_LONG).show();
									addgroup.clearColorFilter();
									Fragment currentFrag =  getFragmentManager().findFragmentByTag("Manage Groups");
									FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
									fragTransaction.detach(currentFrag);
									fragTransaction.attach(currentFrag);
									fragTransaction.commit();
								}else if(resultGroupDelete.matches("FAIL")){
									Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
							}				
						}
					}).show();					                    				    	    
		    	}
			}
		});
		// The inline add-contact form used by btnAddContact.
		btnAddContact = (Button) view.findViewById(R.id.buttonAdd);
		btnBack = (Button)view.findViewById(R.id.buttonBack);
		txtContactName=(EditText) view.findViewById(R.id.txtContactName);
		txtContactNumber = (EditText) view.findViewById(R.id.txtMobile);
		try {
			// ws is created before the listeners can fire, because clicks arrive only after this
			// method returns.
			ws=new WebServiceSimpleMobileClient(DataBean.getServer());
			groupNames = ws.getGroup(DataBean.getUsername());
			// Any of these error words, compared ignoring case, leaves the spinner with only the
			// placeholder.
			if(groupNames.equalsIgnoreCase("Not Exists") || groupNames.equalsIgnoreCase("DB_ERROR") || groupNames.equalsIgnoreCase("UNKNOWN_ERROR")){
				groupList = new String[1];
				groupList[0] = "Select"; 
			}else{
				// For example, the reply "Family|Work" splits into ["Family","Work"], giving
				// groupList ["Select","Family","Work"]. An empty reply splits into [""] and gives
				// ["Select",""]. Trailing separators are dropped by split, so "A|B|" yields two
				// names.
				String[] arrGroups = groupNames.split("\\|");
	            // One extra slot is kept so index 0 can hold the placeholder and every name shifts
	            // up by one.
	            groupList = new String[arrGroups.length+1];
	            groupList[0] = "Select";
	            for (int j=0; j<arrGroups.length; j++){
	            	groupList[j+1] = arrGroups[j];
	            }
			}

		} catch (SocketTimeoutException e) {
			Toast.makeText(getActivity(), "Could not connect to server. Please try again.", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Request failed. Please try again later.", Toast.LENGTH_LONG).show();
		}
		// fall back to the empty selection when the groups could not be loaded
		if (groupList == null) {
			groupList = new String[] { "Select" };
		}
		 // The closed spinner uses the app's spinneritem layout, and the open list uses the
		 // platform dropdown item layout.
		 ArrayAdapter ad = new ArrayAdapter<String>(getActivity(),R.layout.spinneritem, groupList);
		 ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 groupSpin = (Spinner) view.findViewById(R.id.Spinner);
		 groupSpin.setAdapter(ad);
		 	 
		 
		 // The callbacks are empty. Handlers read the selection directly from the spinner whenever
		 // they need it.
		 groupSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
		 
		  addgroup = (ImageView) view.findViewById(R.id.imageView1);
		  // Shows the same Add Group dialog as txtAddGroup but without key or cancel listeners.
		  // Closing it with Back therefore leaves the red tint on.
		  addgroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removegroup.clearColorFilter();	
				addgroup.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);	
				
				AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());
				
				myDialog.setTitle("Add Group");
				
				final TextView textView = new TextView(getActivity());
				textView.setText(" Group Name: ");
				ViewGroup.LayoutParams textViewLayoutParams = new ViewGroup.LayoutParams
						(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(textViewLayoutParams);

				final EditText editText = new EditText(getActivity());
				ViewGroup.LayoutParams editTextLayoutParams = new ViewGroup.LayoutParams
						(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				editText.setLayoutParams(editTextLayoutParams);

				LinearLayout layout = new LinearLayout(getActivity());
				layout.setOrientation(LinearLayout.VERTICAL);

				layout.addView(textView);
				layout.addView(editText);

				myDialog.setView(layout);
				myDialog.setPositiveButton("Create",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String groupName = editText.getText().toString();
								if(groupName.matches("")){
									Toast.makeText(getActivity(), "Please enter group name.", Toast.LENGTH_LONG).show();
									addgroup.clearColorFilter();
								}
								else{	
									String resultGroup;
									try {
										// The reply is compared exactly as in the label's dialog,
										// including the '.' wildcard in the duplicate-name
										// pattern.
										resultGroup = ws.addGroup(DataBean.getUsername(), groupName);
										if(resultGroup.matches("USER_NOT_FOUND")){
											Toast.makeText(getActivity(), "User not found.", Toast.LENGTH_LONG).show();
											addgroup.clearColorFilter();
											
										}else if(resultGroup.matches("GROUP_NAME_EXIST.ADD FAILED")){
											Toast.makeText(getActivity(), "Group name already exists.", Toast.LENGTH_LONG).show();
											addgroup.clearColorFilter();
										}else if(resultGroup.matches("SUCCESS")){
											Toast.makeText(getActivity(), "New group created.", Toast.LENGTH_LONG).show();
											addgroup.clearColorFilter();
											Fragment currentFrag =  getFragmentManager().findFragmentByTag("Manage Groups");
											FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
											fragTransaction.detach(currentFrag);
											fragTransaction.attach(currentFrag);
											fragTransaction.commit();
										}else if(resultGroup.matches("FAIL")){
											Toast.makeText(getActivity(), "Request failed. Please try again", Toast.LENGTH_LONG).show();
											addgroup.clearColorFilter();
										}
									} catch (SocketTimeoutException e) {
										Toast.makeText(getActivity(), "Could not connect to server. Please try again.", Toast.LENGTH_LONG).show();
									} catch (Exception e) {
										Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
										addgroup.clearColorFilter();
									}										
								}
							}
						});
				myDialog.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								addgroup.clearColorFilter();
							}
						});
				myDialog.show();
				
				
			}
		});
		  
		  
		  // Delete image. Its flow matches the txtDeleteGroup handler above.
		  removegroup = (ImageView) view.findViewById(R.id.imageView2);
		  removegroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Captured as final for the confirm callback, so the deleted group is the one
			    // selected at tap time.
			    final String groupName = groupSpin.getSelectedItem().toString();
			    
			    
			    if(groupName.equalsIgnoreCase("Select") && groupSpin.getSelectedItemPosition() == 0){
		    		Toast.makeText(getActivity(), "Please select group first.", Toast.LENGTH_LONG).show();
		    	}else{
		    		
		    		new AlertDialog.Builder(getActivity())
					.setTitle("Delete Group?")
					.setMessage("Delete group '" + groupSpin.getSelectedItem().toString() + "' and it's contacts?")
					.setNegativeButton(android.R.string.no, null)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							addgroup.clearColorFilter();
							removegroup.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		
							try {
								String resultGroupDelete =ws.deleteGroup(DataBean.getUsername(),groupName);		
								if(resultGroupDelete.matches("DELETE_FAILED")){
									Toast.makeText(getActivity(), "Group not deleted.", Toast.LENGTH_LONG).show();
								}else if(resultGroupDelete.matches("USER_NOT_FOUND")){
									Toast.makeText(getActivity(), "User not found.", Toast.LENGTH_LONG).show();
								}else if(resultGroupDelete.matches("SUCCESS")){
									Toast.makeText(getActivity(), "Group deleted.", Toast.LENGTH_LONG).show();
									addgroup.clearColorFilter();
									Fragment currentFrag =  getFragmentManager().findFragmentByTag("Manage Groups");
									FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
									fragTransaction.detach(currentFrag);
									fragTransaction.attach(currentFrag);
									fragTransaction.commit();
								}else if(resultGroupDelete.matches("FAIL")){
									Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
							}				
						}
					}).show();					                    				    	    
		    	}
			}
		});
		  
		  // The inline form checks only the name against "Select", ignoring case and position. A
		  // real group named "Select" is therefore refused here but accepted by the dialog flow.
		  btnAddContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String groupName = groupSpin.getSelectedItem().toString();
					if(!groupName.equalsIgnoreCase("Select")){
						String contactName = txtContactName.getText().toString();
						String contactNumber = txtContactNumber.getText().toString();
						if(contactName.matches("")){
							Toast.makeText(getActivity(), "Please enter contact name.", Toast.LENGTH_LONG).show();		
						}
						else if(contactNumber.matches("")){
							Toast.makeText(getActivity(), "Please enter contact number.", Toast.LENGTH_LONG).show();		
						}
						else{							
							try {
								// Any exception, including a timeout, ends in the generic failure
								// Toast below.
								String response = ws.addContact(DataBean.getUsername(), groupSpin.getSelectedItem().toString(),contactName, contactNumber);
								if(response.matches("CONTACT_NAME_EXIST.ADD_FAILED")){
									Toast.makeText(getActivity(), "Contact name already exists.", Toast.LENGTH_LONG).show();
								}else if(response.matches("SUCCESS")){
									Toast.makeText(getActivity(), "Contact added successfully.", Toast.LENGTH_LONG).show();
									DataBean.setGroupName(groupSpin.getSelectedItem().toString());
									Fragment currentFrag =  getFragmentManager().findFragmentByTag("Manage Groups");
									FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
									fragTransaction.detach(currentFrag);
									fragTransaction.attach(currentFrag);
									fragTransaction.commit();	
									// Clears both inputs only after a successful add. On any
									// failure the typed values stay so they can be retried.
									txtContactName.setText("");
									txtContactNumber.setText("");
								}else if(response.matches("USER_NOT_FOUND")){
									Toast.makeText(getActivity(), "User not found.", Toast.LENGTH_LONG).show();
								}else if(response.matches("FAIL")){
									Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
								}else if(response.matches("UNKNOWN_ERROR")){
									Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Toast.makeText(getActivity(), "Request failed. Please try again.", Toast.LENGTH_LONG).show();
							}																		
						}					
					}else{
						Toast.makeText(getActivity(), "Please select group.", Toast.LENGTH_LONG).show();
					}					
				}
			});
		  
			btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts MainActivity through a new Intent rather than popping the fragment back
				// stack.
				Intent i = new Intent(getActivity(),MainActivity.class);
				startActivity(i);
			}
		});
		return view;
	}
	   /**
	    * Fragment has no key callback of its own, so this method runs only when something passes
	    * key events to it. Back clears the add-group tint before the event is handed on.
	    */
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // handle event
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			addgroup.clearColorFilter();
		}
	    // The result is whatever the hosting activity's onKeyDown returns for the same key and
	    // event.
	    return getActivity().onKeyDown(keyCode, event);
	   }
}
