/*
 * Lets the user create, edit and delete named contact lists kept on a server, using one
 * WebServiceSimpleMobileClient made in onCreateView. onCreateView fetches the user's list names
 * into a spinner and then wires the listeners. The edit actions load a list's contacts into the
 * text fields and set isEdit. The delete actions ask for confirmation and then call the server.
 * Save checks the contacts with checkDestinations, then calls add or update depending on isEdit.
 * After any successful change, the fragment tagged "Distribution List" is detached and reattached,
 * which rebuilds the view and reloads the spinner.
 */
package com.prinovik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prinovik.client.util.DataBean;
import com.prinovik.client.util.WebServiceSimpleMobileClient;

import java.net.SocketTimeoutException;

public class DistributionList extends Fragment {

	private  EditText txtListname;
	private EditText txtContactList;
	private Button 	btnSave;
	private Button 	btnCancel;
	private ImageView imgEdit;
	private ImageView imgDelete;
	/**
	 * Chooses the Save path: true after a list is loaded for editing, so Save calls
	 * updateDstrList; false for a new list, so Save calls addDstrList. It is a field of the
	 * fragment instance, so it keeps its value across the detach and attach refresh.
	 */
	private boolean isEdit = false;
	
	/**
	 * Spinner items. Index 0 is always the "Select" placeholder, followed by the server's list
	 * names in their reply order.
	 */
	String[] ListNames;
	/**
	 * Name last read from the spinner by an edit or delete handler. The delete confirmation
	 * callback reads this field later, when the user answers the dialog.
	 */
	String listname;
	Spinner distributionListSpin;
	/**
	 * Created once in onCreateView and shared by every handler below for all server calls.
	 */
	WebServiceSimpleMobileClient ws;
	
	Button slideButton;
	SlidingDrawer slidingDrawer;
	TextView txtAddList,txtEditList,txtDeleteList;
    /**
     * Inflates the layout, finds the widgets, loads the list names and attaches all listeners.
     * Everything from the client creation onward sits in one try block. If the names request
     * throws, a toast is shown and the view is returned without the spinner adapter or any of the
     * later click listeners set.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState ) {
         
    	View view = inflater.inflate(R.layout.distributionlist, container, false);
    	 
    	slideButton = (Button) view.findViewById(R.id.slideButtonTab3);
         slidingDrawer = (SlidingDrawer) view.findViewById(R.id.SlidingDrawerTab3);
         
         // The toggle button's image follows the drawer state: the collapse image while open, the
         // expand image once closed.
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
    	
         
         txtListname =(EditText)view.findViewById(R.id.txtListName);
        txtContactList = (EditText)view.findViewById(R.id.txtListContacts);
         btnSave =(Button)view.findViewById(R.id.buttonSave);
         btnCancel =(Button)view.findViewById(R.id.buttonBack);
         imgEdit =(ImageView)view.findViewById(R.id.imageView1);
         imgDelete =(ImageView)view.findViewById(R.id.imageView2);
         
         try {
         	 // DataBean supplies the server address here and the username for every request in
         	 // this fragment.
         	 ws = new WebServiceSimpleMobileClient(DataBean.getServer());
         	 
         	 // The reply is either one of the status words tested below or the list names joined
         	 // by '|'.
         	 String listName = ws.getDstrList(DataBean.getUsername());
         	 // Each status reply leaves the spinner with only the placeholder, so no real list can
         	 // be picked.
         	 if(listName.equalsIgnoreCase("AUTH_FAIL"))
         		{
         		ListNames=new String[1];
         		ListNames[0]="Select";
         		}
 			
         	else if(listName.equalsIgnoreCase("Not_Exists"))
         	{

         		ListNames=new String[1];
         		ListNames[0]="Select";
         	}
         	else if(listName.equalsIgnoreCase("DB_ERROR"))
         	{
         		ListNames=new String[1];
         		ListNames[0]="Select";
         		
         	}
         	else if(listName.equalsIgnoreCase("UNKNOWN_ERROR"))
         	{
         		ListNames=new String[1];
         		ListNames[0]="Select";
         	
         	}
         	
         	else 
         	{
         		// Names are split on a literal pipe (escaped because split takes a regex) and
         		// shifted up one slot behind the placeholder. For example, "Friends|Work" becomes
         		// {"Select", "Friends", "Work"}, and an empty reply yields the placeholder plus
         		// one empty name.
         		String [] listArray =listName.split("\\|");
         		ListNames=new String[listArray.length+1];
         		ListNames[0]="Select";
         			for ( int j=0; j<listArray.length; j++)
 	        		{ ListNames[j+1] = listArray[j]; 
 	        		}
         		}
  			
 			ArrayAdapter adList = new ArrayAdapter<String>(getActivity(), R.layout.spinneritem, ListNames);
 			adList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 			distributionListSpin = (Spinner) view.findViewById(R.id.SpinnerList);
 	         distributionListSpin.setAdapter(adList); 
 			
 			
 			imgEdit.setOnClickListener(new View.OnClickListener() 
   	        {
   				@Override
   				public void onClick(View arg0) 
   				{
   					// The selected text decides the action. The placeholder, or a name equal to
   					// "Not_Exists" in any letter case, is refused before any server call.
   					listname = distributionListSpin.getSelectedItem().toString();
   		   		   
   					if(listname.equalsIgnoreCase("Select")||listname.equalsIgnoreCase("Not_Exists"))
   		   			{
   		   							
   		   				Toast.makeText(getActivity(), "Please select list.", Toast.LENGTH_LONG).show();
   		   			}
   		   	
   		   			else
   		   			{
   							isEdit=true;
   							try 	
   							{
   								// A red tint on the edit icon marks edit mode; the delete icon's
   								// tint is cleared so only one icon is tinted at a time.
   								imgDelete.clearColorFilter();
   	   							imgEdit.setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
   		   						// The reply is a status word or the contacts joined by '|'.
   		   						// matches treats each word as a regex that must cover the whole
   		   						// reply, so only an exact reply hits a status branch.
   		   						String contacts = ws.getDstrListContacts(DataBean.getUsername(),listname);
   		   						if (contacts.matches("Not_Exists")) 
   		   						{
   									Toast.makeText(getActivity(), "No contact present in distribution list." + listname,Toast.LENGTH_LONG).show();
   		   							
   		   						} 
   		   						else if(contacts.matches("UNKNOWN_ERROR")) 
   		   						{
   									Toast.makeText(getActivity(), "Request failed. Please try again later.",
   											Toast.LENGTH_LONG).show();
   		   						}
   		   						else if(contacts.matches("DB_ERROR")) 
   		   						{
   		   							
   									Toast.makeText(getActivity(), "Request failed. Please try again later.",
   											Toast.LENGTH_LONG).show();
   		   						}	
   		   						else if(contacts.matches("AUTH_FAIL")) 
   		   						{
   		   						
   									Toast.makeText(getActivity(), "Request failed. Please try again later.",
   											Toast.LENGTH_LONG).show();
   		   						}
   		   						else 
   		   						{
   		   							// Pipes become newlines so the contact box shows one number
   		   							// per line, which is the form checkDestinations reads on Save.
   		   							contacts = contacts.replaceAll("\\|","\n");
   		   							DataBean.setDistListContacts(contacts);
   		   							txtListname.setText(listname);
   		   							// The name field is locked in edit mode so the name later sent
   		   							// with updateDstrList stays the one that was loaded; Save
   		   							// re-enables it at its start.
   		   							txtListname.setEnabled(false);
   		   							txtContactList.setText(contacts);
   		   								
   		   						}
   		   					}
   		   		    catch (Exception e) 
	        		{
	        			Toast.makeText(getActivity(), "Request failed. Please try again later."+e.getMessage(),
  									Toast.LENGTH_LONG).show();
	        		}
   		   }		   
   				}
   				});
   	        
   	        imgDelete.setOnClickListener(new View.OnClickListener() 
   	        {
   				@Override
   				public void onClick(View arg0) 
   				{
   					// Only the exact placeholder is refused here; there is no "Not_Exists" test as
   					// in the edit handler.
   					listname = distributionListSpin.getSelectedItem().toString();										
   					
   					if(listname.matches("Select"))
   			   			{
   			   							
   			   				Toast.makeText(getActivity(), "Please select list.", Toast.LENGTH_LONG).show();
   			   			}
   			   			else
   			   			{
   			   				// The server call runs only if the user confirms; the negative button
   			   				// has no listener and just closes the dialog.
   			   				new AlertDialog.Builder(getActivity())
   			   			    .setTitle("Delete List?")
   			   			    .setMessage("Delete List '"+ listname+"'?")
   			   			    .setNegativeButton(android.R.string.no, null)
   			   			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { 

   			   			        public void onClick(DialogInterface dialog, int which) 
   			   			        {
   			   			        	try 
   			   			        	{
   			   			        		imgEdit.clearColorFilter();
   			   			        		imgDelete.setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
   			   			        		
   			   			        		String response = ws.deleteDstrList(DataBean.getUsername(),listname);
   			   			        		// validate response and show user
   			   			        		
   			   			        		if (response.matches("AUTH_FAIL")) {
   			   			        			
   											Toast.makeText(getActivity(),"Authentication failed.", Toast.LENGTH_LONG).show();
   			   							}
   			   			        		else if (response.matches("DISTRIBUTION_LIST_NOT_FOUND")) {
   			   									
   											Toast.makeText(getActivity(),"Distribution list not found.", Toast.LENGTH_LONG).show();
   			   							}
   			   			        		else if (response.matches("FAIL")) {
   			   			        			
   											Toast.makeText(getActivity(),"Request failed. Cannot delete distribution list.", Toast.LENGTH_LONG).show();
   			   							}
   			   			        		else if (response.matches("DB_ERROR"))
   			   			        		{
   											
   											Toast.makeText(getActivity(), "Request failed. Please try again later.",
														Toast.LENGTH_LONG).show();
   									}
   									else if (response.matches("UNKNOWN_ERROR"))
   									{
   										
   											Toast.makeText(getActivity(), "Request failed. Please try again later.",
														Toast.LENGTH_LONG).show();
   									}
   									else if (response.matches("SUCCESS"))
   									{
   									
   											Toast.makeText(getActivity(), "Distribution list deleted successfully.", Toast.LENGTH_LONG).show();
   											txtListname.setText("");							
   					                		txtContactList.setText("");   					               	   					           
   					   				    // On success the fields are cleared, and this fragment,
   					   				    // found by its tag, is detached and reattached in one
   					   				    // transaction. Reattaching runs onCreateView again, which
   					   				    // refetches the names so the deleted list leaves the
   					   				    // spinner.
   					   				    Fragment currentFragment = getFragmentManager()
   											.findFragmentByTag("Distribution List");

   									FragmentTransaction fragTransaction = getFragmentManager()
   											.beginTransaction();
   									fragTransaction.detach(currentFragment);
   									fragTransaction.attach(currentFragment);
   									fragTransaction.commit();
   									}
   			   					
   								} 
   			   				catch (Exception e)	
   			   				{		
   			   					Toast.makeText(getActivity(), "Request failed. Please try again later.", 
   			   							Toast.LENGTH_LONG).show();
   			   				}	      	        	
   			   			    
   			   			        	
   			   			        }})
   			   			     .show();				  		   			
   			   			}
   					
   				}
   	        });
   	        
   	        btnSave.setOnClickListener(new View.OnClickListener() 
   	        {
   				@Override
   				public void onClick(View arg0) 
   				{
   				
   					try 
   					{   
   						// The name field and icon tints are reset before any check, so they are
   						// reset even when Save then stops on an error toast.
   						txtListname.setEnabled(true);
   						imgDelete.clearColorFilter();
   						imgEdit.clearColorFilter();
   						String listName = txtListname.getText().toString();
   						// Commas become newlines so either can separate numbers. checkDestinations
   						// returns {accepted numbers joined by newlines, total, accepted count,
   						// rejected count}, with the counts as decimal strings.
   						String[] destinations = checkDestinations(txtContactList.getText().toString().replace(',', '\n'));
   						String finalDestinations = destinations[0];
   						String totalDestinations = destinations[1];
   						String validDestinations = destinations[2];
   						String invalidDestinations = destinations[3];
   						
						// Checks run in this order: empty name, no accepted numbers, zero accepted
						// count; only then are the counts shown and the server called.
						if (listName.matches("")) 
						{
							
							Toast.makeText(getActivity(), "Please enter list name.",Toast.LENGTH_LONG).show();
							
						} 
						else if (finalDestinations.matches("")) 
						{
								Toast.makeText(getActivity(), "Please enter valid contacts.", Toast.LENGTH_LONG).show();
								
						}

						else if (validDestinations.equalsIgnoreCase("0")) 
						{
								Toast.makeText(getActivity(),"All numbers are invalid. Please enter valid numbers.",Toast.LENGTH_LONG).show();
								
						}
						else 
						 
						{
							// Rejected numbers are left out of the saved list and appear only in
							// these counts.
							Toast.makeText(
									getActivity(),
									"Total numbers : " + totalDestinations + ",\nValid numbers : "
											+ validDestinations + ",\nInvalid numbers : "
											+ invalidDestinations, Toast.LENGTH_LONG).show();

							// Convert entries from lines to pipe separated
							finalDestinations = finalDestinations.replace('\n', '|');
							// check last character is '|' remove
							if (finalDestinations.endsWith("|"))
								finalDestinations = finalDestinations.substring(0,
										finalDestinations.length() - 1);

							
							// By here the numbers are pipe-joined like the server's replies, e.g.
							// "A\nB\n" becomes "A|B|" and then "A|B". isEdit picks update for a
							// list loaded by an edit action and add otherwise.
							if (isEdit==true) 
							  {			  
									String response =ws.updateDstrList(DataBean.getUsername(), listName, finalDestinations);
									
									// Each failure status shows a toast and returns, leaving
									// isEdit true and the fields filled, so the user can retry the
									// update.
									if (response.matches("AUTH_FAIL")) {
										
										Toast.makeText(getActivity(),"Authentication failed.", Toast.LENGTH_LONG).show();
										return;
									}
									
									if (response.matches("DISTRIBUTION_LIST_NOT_FOUND")) {

										Toast.makeText(getActivity(), "Distribution list not found.", Toast.LENGTH_LONG).show();
										return;
									}

									if (response.matches("FAIL")) {
										
										Toast.makeText(getActivity(), "Request failed. Please try again later.",
												Toast.LENGTH_LONG).show();
										return;
									}
									if (response.matches("DB_ERROR")) 
									{
											Toast.makeText(getActivity(), "Request failed. Please try again later.",
													Toast.LENGTH_LONG).show();
											return;
									} 
									if (response.matches("UNKNOWN_ERROR")) 
									{
										Toast.makeText(getActivity(), "Request failed. Please try again later.",
												Toast.LENGTH_LONG).show();
										return;
									} 
									// isEdit is reset only here. A reply matching none of the
									// listed words shows no message.
									if (response.matches("SUCCESS"))
								  		{
											Toast.makeText(getActivity(), "Distribution list updated successfully.", Toast.LENGTH_LONG).show();
															
											isEdit =false;
											txtListname.setText("");							
					                		txtContactList.setText("");
					                		
					                	    Fragment currentFragment = getFragmentManager()
												.findFragmentByTag("Distribution List");

										FragmentTransaction fragTransaction = getFragmentManager()
												.beginTransaction();
										fragTransaction.detach(currentFragment);
										fragTransaction.attach(currentFragment);
										fragTransaction.commit();
								  		}
							  }

							 else if (isEdit==false) 
							 {
									
									// In add mode the status checks form one else-if chain instead
									// of early returns; the outcome is the same because nothing
									// follows the chain.
									String response = ws.addDstrList(DataBean.getUsername(),listName, finalDestinations);
								    
									if (response.matches("AUTH_FAIL")) {
										
										Toast.makeText(getActivity(),"Authentication failed.", Toast.LENGTH_LONG).show();
									}
									
									
									else if (response.matches("DistrList_NAME_EXIST.ADD FAILED")) {
										
										Toast.makeText(getActivity(), "Distribution list already exists.", Toast.LENGTH_LONG).show();
									}
									
									
									else if (response.matches("FAIL")) {
										
										Toast.makeText(getActivity(), "Request failed. Please try again later.",
												Toast.LENGTH_LONG).show();
									}
									else if (response.matches("DB_ERROR")) 
									{
											Toast.makeText(getActivity(), "Request failed. Please try again later.",
													Toast.LENGTH_LONG).show();
									} 
									else if (response.matches("UNKNOWN_ERROR")) 
									{
										Toast.makeText(getActivity(), "Request failed. Please try again later.",
												Toast.LENGTH_LONG).show();
									} 
									else if (response.matches("SUCCESS"))
								  		{
											Toast.makeText(getActivity(), "Distribution list added and saved successfully.", Toast.LENGTH_LONG).show();
											txtListname.setText("");							
					                		txtContactList.setText("");
					                		
					                	    // Same refresh as after update and delete: reattaching
					                	    // rebuilds the view and reloads the spinner, so the
					                	    // new list appears.
					                	    Fragment currentFragment = getFragmentManager()
												.findFragmentByTag("Distribution List");

										FragmentTransaction fragTransaction = getFragmentManager()
												.beginTransaction();
										fragTransaction.detach(currentFragment);
										fragTransaction.attach(currentFragment);
										fragTransaction.commit();
								  		}
							 }
						}		
										
					} 
   					catch (SocketTimeoutException e) 
   					{
   						// A timeout from any server call in Save gets its own message; every other
   						// exception falls to the generic toast below.
   						Toast.makeText(getActivity(),"Could not connect to server. Please try again.", Toast.LENGTH_LONG).show();
   				
   					}
   					catch (Exception e) 
   					{
   						Toast.makeText(getActivity(), "Request failed. Please try again later.", Toast.LENGTH_LONG).show();
   					}
   				
   				}
   	        });

   	        btnCancel.setOnClickListener(new View.OnClickListener() {
   				@Override
   				public void onClick(View arg0) {

   					// Leaves this screen by starting MainActivity; this handler does not finish
   					// the current activity.
   					Intent i = new Intent(getActivity(), MainActivity.class);
   					startActivity(i);
   				}
   	        });
        	 
   	     
   	  // These links give add, edit and delete actions. Add closes the drawer at once, and edit
   	  // closes it once the contacts have loaded.
   	  txtAddList = (TextView)view.findViewById(R.id.txtAddList);
   	txtEditList = (TextView)view.findViewById(R.id.txtEditList);
	txtDeleteList = (TextView)view.findViewById(R.id.txtDeleteList);
	
	txtAddList.setOnClickListener(new View.OnClickListener() {				
		@Override
		public void onClick(View arg0) {
			
			// a new list is saved with add, not update
			isEdit=false;
			// The name field is unlocked because an earlier edit through the icon may have
			// disabled it.
			txtListname.setEnabled(true);
			txtListname.setText("");							
    		txtContactList.setText("");
    		txtListname.requestFocus();
    		if(slidingDrawer.isOpened())
    		{
    			slidingDrawer.close();
    		}			
		}
	});
	
	txtEditList.setOnClickListener(new View.OnClickListener() {				
		@Override
		public void onClick(View arg0) {
		
			// Same flow as the edit icon, except that the name field is not locked here and the
			// drawer is closed after the contacts load.
			listname = distributionListSpin.getSelectedItem().toString();
   		   
			if(listname.equalsIgnoreCase("Select")||listname.equalsIgnoreCase("Not_Exists"))
   			{
   							
   				Toast.makeText(getActivity(), "Please select list.", Toast.LENGTH_LONG).show();
   			}
   	
   			else
   			{
				isEdit=true;
				try 	
				{
					imgDelete.clearColorFilter();
						imgEdit.setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
   						String contacts = ws.getDstrListContacts(DataBean.getUsername(),listname);
   						if (contacts.matches("Not_Exists")) 
   						{
							Toast.makeText(getActivity(), "No contact present in distribution list." + listname,Toast.LENGTH_LONG).show();
   							
   						} 
   						else if(contacts.matches("UNKNOWN_ERROR")) 
   						{
							Toast.makeText(getActivity(), "Request failed. Please try again later.",
									Toast.LENGTH_LONG).show();
   						}
   						else if(contacts.matches("DB_ERROR")) 
   						{
   							
							Toast.makeText(getActivity(), "Request failed. Please try again later.",
									Toast.LENGTH_LONG).show();
   						}	
   						else if(contacts.matches("AUTH_FAIL")) 
   						{
   						
							Toast.makeText(getActivity(), "Request failed. Please try again later.",
									Toast.LENGTH_LONG).show();
   						}
   						else 
   						{
   							contacts = contacts.replaceAll("\\|","\n");
   							DataBean.setDistListContacts(contacts);
   						
   							txtListname.setText(listname);
   							txtContactList.setText(contacts);
   							
   							if(slidingDrawer.isOpened())
   				    		{
   				    			slidingDrawer.close();
   				    		}	
   								
   						}
   					}
   		    catch (Exception e) 
    		{
    			Toast.makeText(getActivity(), "Request failed. Please try again later."+e.getMessage(),
						Toast.LENGTH_LONG).show();
    		}
   }
		}
	});
	
	txtDeleteList.setOnClickListener(new View.OnClickListener() {				
		@Override
		public void onClick(View arg0) {
			
			
			
			// Same confirm-and-delete flow as the delete icon; the only difference is that the
			// exception toast appends the exception message.
			listname = distributionListSpin.getSelectedItem().toString();										
			
			if(listname.matches("Select"))
	   			{
	   							
	   				Toast.makeText(getActivity(), "Please select list.", Toast.LENGTH_LONG).show();
	   			}
	   			else
	   			{
	   				new AlertDialog.Builder(getActivity())
	   			    .setTitle("Delete List?")
	   			    .setMessage("Delete List '"+ listname+"'?")
	   			    .setNegativeButton(android.R.string.no, null)
	   			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { 

	   			        public void onClick(DialogInterface dialog, int which) 
	   			        {
	   			        	try 
	   			        	{
	   			        		imgEdit.clearColorFilter();
	   			        		imgDelete.setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
	   			        		
	   			        		String response = ws.deleteDstrList(DataBean.getUsername(),listname);
	   			        		// validate response and show user
	   			        		
	   			        		if (response.matches("AUTH_FAIL")) {
	   			        			
									Toast.makeText(getActivity(),"Authentication failed.", Toast.LENGTH_LONG).show();
	   							}
	   			        		else if (response.matches("DISTRIBUTION_LIST_NOT_FOUND")) {
	   									
									Toast.makeText(getActivity(),"Distribution list not found.", Toast.LENGTH_LONG).show();
	   							}
	   			        		else if (response.matches("FAIL")) {
	   			        			
									Toast.makeText(getActivity(),"Request failed. Cannot delete distribution list.", Toast.LENGTH_LONG).show();
	   							}
	   			        		else if (response.matches("DB_ERROR"))
	   			        		{
									
									Toast.makeText(getActivity(), "Request failed. Please try again later.",
											Toast.LENGTH_LONG).show();
							}
							else if (response.matches("UNKNOWN_ERROR"))
							{
								
									Toast.makeText(getActivity(), "Request failed. Please try again later.",
											Toast.LENGTH_LONG).show();
							}
							else if (response.matches("SUCCESS"))
							{
							
									Toast.makeText(getActivity(), "Distribution list deleted successfully.", Toast.LENGTH_LONG).show();
									txtListname.setText("");							
					        		txtContactList.setText("");   					               	   					           
					   				    Fragment currentFragment = getFragmentManager()
											.findFragmentByTag("Distribution List");

							FragmentTransaction fragTransaction = getFragmentManager()
									.beginTransaction();
							fragTransaction.detach(currentFragment);
							fragTransaction.attach(currentFragment);
							fragTransaction.commit();
							}
	   					
	   								} 
	   			   				catch (Exception e)	
	   			   				{		
	   			   					Toast.makeText(getActivity(), "Request failed. Please try again later."+e.getMessage(), 
	   			   							Toast.LENGTH_LONG).show();
	   			   				}	      	        	
	   			   			    
	   			   			        	
	   			   			       }})
	   			     .show();				  		   			
	   			}
			
		}
	});
        

   	        
         	} 
         		catch (SocketTimeoutException e1) 
         		{
         			// Reached if creating the client or fetching the names throws; nothing after
         			// the failed call inside the try has run.
         			Toast.makeText(getActivity(), "Could not connect to server. Please try again.", Toast.LENGTH_LONG).show();
         		}
			catch (Exception e1) 	{
				Toast.makeText(getActivity(), "Request failed. Please try again later.", Toast.LENGTH_LONG).show();}    
    	 
    	 return view;
    }
    
    
    /**
     * On the back key, sets RESULT_OK with an empty intent and finishes the host activity. Every
     * key, back included, is then passed on to the activity's own onKeyDown, and that result is
     * returned.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
       if ( keyCode == KeyEvent.KEYCODE_BACK ) {
          Intent intent = new Intent();      
          getActivity().setResult(Activity.RESULT_OK, intent);            
          getActivity().finish();   
       }
       return getActivity().onKeyDown(keyCode, event);      
    }
    
    /**
     * Splits newline-separated text into entries, trims each one, and keeps those that pass both
     * Validator checks. Returns the kept entries joined by newlines (possibly with a trailing
     * newline), then the total, passed and failed counts as strings. Example: for "\nA\nB\n" with
     * A passing and B failing, the leading newline is dropped, A is kept as "A\n", the rest trims
     * to "B", and B fails, giving {"A\n", "2", "1", "1"}.
     */
    public static  String[] checkDestinations(String temp)
	{
		String destinations="";
		String[] destnStatus = new String[4];
		
		int ok = 0;
		int fail = 0;
		// One Validator serves all entries. An entry is kept only if validNumber and then
		// validDestination both accept it, and a rejection at either step adds one to fail.
		Validator vld = new Validator();
		// Each pass consumes one entry from the front of temp, or empties temp for the last entry,
		// so the loop ends.
		while (temp.length() != 0) 
		{
			// check for "\n" in start and end of string
			if (temp.startsWith("\n")) 
			{
				temp = temp.substring(1, temp.length());
			} 
			else if (temp.endsWith("\n"))
				{
					temp = temp.substring(0, temp.length() - 1);
			}

			// While a newline remains, the text before it is one entry. The rest is trimmed, which
			// also drops blank lines between entries; for example, "A\n\nB" leaves "B" after A is
			// taken.
			if (temp.indexOf("\n") >= 0) 
			{
				String dstn = temp.substring(0, temp.indexOf("\n")).trim();
				if (vld.validNumber(dstn)) 
				{
					if (vld.validDestination(dstn)) 
					{
						destinations += dstn +"\n";
						ok++;
					} 
					else 
					{
						fail++;
					}
				} 
				else 
				{
					fail++;
				}
				temp = temp.substring(temp.indexOf("\n") + 1, temp.length()).trim();
				
				
			} 
			else 
			{
				// No newline means this is the last entry. It is appended without a newline, and
				// temp is emptied to end the loop.
				if (vld.validNumber(temp.trim()))
				{
					if (vld.validDestination(temp.trim())) 
					{
						destinations += temp.trim();
						ok++;
					} 
					else 
					{
						fail++;
					}
				} 
				else
				{
					fail++;
				}
				temp = "";
			}
		}
		// Each tested entry is counted in exactly one of ok or fail, so total is the number of
		// entries tested.
		int total = ok + fail;
		
		destnStatus[0] = destinations;
		// The counts are returned as decimal strings, which Save compares with "0" and shows in
		// its toast.
		destnStatus[1] = "" + total;
		destnStatus[2] = "" + ok;
		destnStatus[3] = "" + fail;
		
		return destnStatus;
	}
}
