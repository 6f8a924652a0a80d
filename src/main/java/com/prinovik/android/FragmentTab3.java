/*
 * Lists saved message templates and lets the user add, edit and delete them. initTemplate reads
 * the templates through ManageTemplates, stores each full text in templatetable under its row
 * position, and shows a version cut to 40 characters. A tap on a row opens a QuickAction popup,
 * whose Edit and Delete items find the full text through that table. Every change goes through a
 * new ManageTemplates object and is followed by initTemplate, which rebuilds the adapter from the
 * store. The options menu offers a create dialog and a Back item that starts MainActivity.
 */
package com.prinovik.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinovik.client.util.ManageTemplates;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FragmentTab3  extends Fragment   {

    private List<String> templateList = new ArrayList<String>();
    /**
     * Maps list position to the untruncated template text, since the adapter holds only shortened
     * strings; Edit and Delete read the full text from here.
     */
    private Hashtable<Integer, String> templatetable = new Hashtable<Integer,String>();
    private QuickAction mQuickAction;
    /**
     * Static so the popup listener reaches the list through the class; it is reassigned each time
     * the view is created.
     */
    public static ListView templateListView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragmenttab3, container, false);
        getActivity().supportInvalidateOptionsMenu();
        // Without this, onCreateOptionsMenu and onOptionsItemSelected of this fragment are not
        // called.
        setHasOptionsMenu(true);
        
        ActionItem editAction = new ActionItem();
        editAction.setTitle("Edit");
        editAction.setIcon(getResources().getDrawable(R.drawable.edit));

        ActionItem deleteAction = new ActionItem();
        deleteAction.setTitle("Delete");
        deleteAction.setIcon(getResources().getDrawable(R.drawable.removegroup));

        mQuickAction = new QuickAction(getActivity());
        mQuickAction.addActionItem(editAction);        
        mQuickAction.addActionItem(deleteAction);
        templateListView = (ListView)view.findViewById(R.id.listView1);
        
        // Must run after the list view is found, since initTemplate sets the adapter and item
        // click listener on it.
        initTemplate();
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = mQuickAction.getActionItem(pos);
                // The template is found from the first checked item id of the list, cast to int
                // and used as the templatetable key, which is the row position assigned in
                // initTemplate.
                long selectedIds[] = FragmentTab3.templateListView.getCheckItemIds();
                final String selectedTemplate = templatetable.get((int)selectedIds[0]);
                // Actions are told apart by title text, so these strings must match the titles set
                // on the ActionItems above.
                if (actionItem.getTitle().toString().equalsIgnoreCase("Edit")) {
                    actionItem.setSticky(false);
                    AlertDialog.Builder myDialog  = new AlertDialog.Builder(getActivity());
                        myDialog.setTitle("Edit Template");
                        TextView textView = new TextView(getActivity());
                        textView.setText(" Edit Message: ");
                        ViewGroup.LayoutParams textViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            textView.setLayoutParams(textViewLayoutParams);
                        final EditText  editText = new EditText(getActivity());
                            ViewGroup.LayoutParams editTextLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            editText.setLayoutParams(editTextLayoutParams);
                            LinearLayout layout = new LinearLayout(getActivity());
                            layout.setOrientation(LinearLayout.VERTICAL);
                            layout.addView(textView);
                            layout.addView(editText);
                            editText.setText(selectedTemplate);
                    myDialog.setView(layout);
                    myDialog.setPositiveButton("Update", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String etMessage = editText.getText().toString().trim();
                            // matches("") is true only for the empty string, so after trim a
                            // message made only of spaces is refused.
                            if(etMessage.matches("")){
                                 Toast.makeText(getActivity(), "Please enter message.", Toast.LENGTH_LONG).show();
                            }else{
                                  try {
                                        ManageTemplates store = new ManageTemplates(getActivity().getBaseContext());
                                        // New text goes first and the old full text second, so the
                                        // store finds the row by its previous content.
                                        store.updatetemplates(editText.getText().toString().trim(), selectedTemplate);
                                        Toast.makeText(getActivity().getBaseContext(),  "Template updated." , Toast.LENGTH_LONG).show();
                                        initTemplate();
                                  }catch(SQLiteConstraintException e){
                                      Toast.makeText(getActivity(), "Template already exists.",Toast.LENGTH_LONG).show();
                                  }catch (Exception e) {
                                       Toast.makeText(getActivity(), "Error to created." +e,Toast.LENGTH_LONG).show();
                                  }
                            }
                        }
                    });
                    myDialog.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    myDialog.show(); 
                } else if (actionItem.getTitle().toString().equalsIgnoreCase("Delete")) {
                    actionItem.setSticky(false);
                 try {
                    ManageTemplates store = new ManageTemplates(getActivity().getBaseContext());
                    // The row is named by its full text from templatetable, not by the shortened
                    // list label.
                    store.deletetemplate(selectedTemplate);
                    Toast.makeText(getActivity().getBaseContext(), "Template deleted.", Toast.LENGTH_LONG).show();
                    // Reloading rebuilds the list and the position keys, so rows after the removed
                    // one move up by one position.
                    initTemplate();
                  } catch (Exception e) {
                     Toast.makeText(getActivity(), "Error to delete." + e, Toast.LENGTH_LONG).show();
                 }
                }
            }
        });
        return view;
    }
    /**
     * When selectAllTemplates returns an empty list, that list itself is shown, so the view
     * empties. Otherwise the list is cleared and refilled row by row from the selectTemplate
     * cursor.
     */
    private void initTemplate() {
        try {
            ManageTemplates store = new ManageTemplates(getActivity().getBaseContext());
            templateList = store.selectAllTemplates();
            if (templateList.size() != 0) {
                if (templateList.size() > 0) {
                    templateList.clear();
                    Cursor cur = store.selectTemplate();
                    if (cur.moveToFirst()) {
                        // If the first row's template is empty, no row is read and the list stays
                        // cleared.
                        if (!cur.getString(cur.getColumnIndex("template")).matches("")) {
                            int i = 0;
                            do {
                                String item = cur.getString(cur.getColumnIndex("template"));
                                // Key i is the row's cursor position, which equals its adapter
                                // position because both lists grow in step.
                                templatetable.put(i, item);
                                // Example: a 55-character template is shown as its first 40
                                // characters plus "...", 43 characters in all, while templatetable
                                // keeps all 55.
                                if (item.length() > 40) {
                                    item = item.substring(0, 40) + "...";
                                }
                                templateList.add(item);
                                i++;
                            } while (cur.moveToNext());
                        }
                    }
                    cur.close();
                }
            }
        } catch (Exception e) {
           // After a failure the adapter below is still set, using whatever templateList holds at
           // that point.
           Toast.makeText(getActivity(), "Error to get : " + e,Toast.LENGTH_LONG).show();
        }
        // A new adapter is built on each call, so the list reflects templateList without any
        // notify call.
        templateListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, templateList));
        templateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                templateListView.getItemAtPosition(position).toString();
                // The popup is anchored to the tapped row's view.
                mQuickAction.show(view);
                mQuickAction.setAnimStyle(3);
            }
        });
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().supportInvalidateOptionsMenu();
        // Clearing drops items already placed in this menu, leaving only these two.
        menu.clear();
        // Ids 1 and 2 are the cases handled in onOptionsItemSelected.
        menu.add(1, 1, 0, "Add New Template").setIcon(R.drawable.addgroup);          
        menu.add(1, 2, 1, "Back").setIcon(R.drawable.back);  
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                AlertDialog.Builder myDialog  = new AlertDialog.Builder(getActivity());
                    myDialog.setTitle("Add Template");
                    TextView textView = new TextView(getActivity());
                    textView.setText(" Add Message: ");
                    ViewGroup.LayoutParams textViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        textView.setLayoutParams(textViewLayoutParams);
                    final EditText  editText = new EditText(getActivity());
                        ViewGroup.LayoutParams editTextLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        editText.setLayoutParams(editTextLayoutParams);            
                        LinearLayout layout = new LinearLayout(getActivity());
                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.addView(textView);
                        layout.addView(editText);
                 myDialog.setView(layout);
                 myDialog.setPositiveButton("Create", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String textmsg = editText.getText().toString().trim();
                        // Blank input only shows a toast; the dialog has already closed and
                        // nothing is stored.
                        if(textmsg.matches("")){
                             Toast.makeText(getActivity(), "Please enter message.", Toast.LENGTH_LONG).show();
                         }else{
                              try{
                                    ManageTemplates store = new ManageTemplates(getActivity().getBaseContext());
                                    // The trimmed text is stored; a constraint failure below is
                                    // taken to mean the template already exists.
                                    store.insertTemplate(textmsg);
                                    Toast.makeText(getActivity().getBaseContext(), "Template created." , Toast.LENGTH_LONG).show();
                                    initTemplate();
                              }catch(SQLiteConstraintException e){
                                  Toast.makeText(getActivity(), "Template already exists.",Toast.LENGTH_LONG).show();
                              }catch (Exception e) {
                                   Toast.makeText(getActivity(), "Request failed. Please try again later.",Toast.LENGTH_LONG).show();
                              } 
                        }
                    }
                 });
                myDialog.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                myDialog.show();
                break;
            case 2:
                Intent i = new Intent(getActivity(), MainActivity.class);
                startActivity(i);
                break;
        }
        // Returns true for every item, so the selection counts as handled even for ids other than
        // 1 and 2.
        return true;
    }
}
