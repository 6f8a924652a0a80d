/*
 * Shows three tabs in a TabHost whose own tab content is only placeholder views from
 * DummyTabContent. The real page for each tab is a fragment kept in the activity's support
 * FragmentManager and swapped into R.id.realtabcontent. On every tab change the listener detaches
 * whichever of the three tagged fragments exist. It then attaches the chosen one, or creates it
 * and adds it under the same string that serves as both tab id and fragment tag. The menuVisible
 * field carries the pager's visibility to the "Manage Contacts" page, whether that page already
 * exists or is created later.
 */
package com.prinovik.android;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

public class FragmentTab2 extends Fragment implements
        TabHost.OnTabChangeListener {   TabHost tHost;
    // The tab fragments sit in the activity's manager, out of the pager's reach, so this page
    // hands the pager's menu visibility on to the one tab that has a menu.
    private boolean menuVisible = true;
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Kept so that a contacts page created later in the tab listener starts with the
        // visibility the pager last set.
        this.menuVisible = menuVisible;
        // Before attachment there is no activity manager to search, so only the field is updated
        // here.
        if (getActivity() != null) {
            Fragment contactFragment = getActivity().getSupportFragmentManager().findFragmentByTag("Manage Contacts");
            if (contactFragment != null)
                contactFragment.setMenuVisibility(menuVisible);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragmenttab2, container, false);
        TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

            public void onTabChanged(String tabId) {

                FragmentManager fm =   getActivity().getSupportFragmentManager();
                AddGroupContact groupFragment = (AddGroupContact) fm.findFragmentByTag("Manage Groups");
                ListContacts contactFragment = (ListContacts) fm.findFragmentByTag("Manage Contacts");
                DistributionList distListFragment = (DistributionList) fm.findFragmentByTag("Distribution List");

                FragmentTransaction ft = fm.beginTransaction();

                // TabHost has already moved to the new tab when it calls this listener, so
                // setTabColor highlights the tab just chosen.
                setTabColor(tHost);
                // Detach removes a page's view but keeps the fragment in the manager under its
                // tag, so a later attach reuses the same instance.
                if(groupFragment !=null)
                    ft.detach(groupFragment);

                 if(contactFragment !=null)
                    ft.detach(contactFragment);

                 if(distListFragment !=null)
                    ft.detach(distListFragment);

                 // The id is compared, ignoring case, with the strings passed to newTabSpec below;
                 // an id matching none of them leaves all three pages detached.
                 if(tabId.equalsIgnoreCase("Manage Groups")){
                      if(groupFragment==null){
                         ft.add(R.id.realtabcontent,new  AddGroupContact(), "Manage Groups");
                      }else{
                          ft.attach(groupFragment);
                      }
                 }else if(tabId.equalsIgnoreCase("Manage Contacts")){
                      if(contactFragment==null){
                          contactFragment = new ListContacts();
                          // Set before add so the new page does not show its menu while this page
                          // is hidden in the pager.
                          contactFragment.setMenuVisibility(menuVisible);
                          ft.add(R.id.realtabcontent,contactFragment,"Manage Contacts");
                      }else{
                          ft.attach(contactFragment);
                      }
                 }else if(tabId.equalsIgnoreCase("Distribution List")) {
                      if(distListFragment==null){
                          ft.add(R.id.realtabcontent,new  DistributionList(),"Distribution List");                          
                      }else{
                          ft.attach(distListFragment);
                      }
                 }
                 ft.commit();
            }
         };
         tHost = (TabHost) view.findViewById(android.R.id.tabhost);
        tHost.setup();
        // The listener is registered before any tab is added because adding the first tab makes it
        // current and fires the listener, which adds the "Manage Groups" page.
        tHost.setOnTabChangedListener(tabChangeListener);
        TabHost.TabSpec tSpecGroups = tHost.newTabSpec("Manage Groups");
        tSpecGroups.setIndicator("Manage Groups",getResources().getDrawable(R.drawable.pb_groups));
        tSpecGroups.setContent(new DummyTabContent(getActivity()));
        tHost.addTab(tSpecGroups);

        TabHost.TabSpec tSpecContacts = tHost.newTabSpec("Manage Contacts");
        tSpecContacts.setIndicator("Manage Contacts",getResources().getDrawable(R.drawable.pb_contacts));
        tSpecContacts.setContent(new DummyTabContent(getActivity()));
        tHost.addTab(tSpecContacts);
        
         TabHost.TabSpec tSpecDistList = tHost.newTabSpec("Distribution List");
        tSpecDistList.setIndicator("Distribution List",  getResources().getDrawable(R.drawable.distribution_list));
        tSpecDistList.setContent(new DummyTabContent(getActivity()));
        tHost.addTab(tSpecDistList);
        setTabColor(tHost);
        return view;
    }
    /**
     * Each pass paints child i with the unselected color and then repaints the current tab with
     * the selected one. After the loop, every tab except the current one has the unselected color;
     * with three tabs and tab 1 current, tab 1 is repainted three times and ends selected.
     */
    public static  void setTabColor(TabHost tabhost) {
         for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)         {
             tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#292929")); //unselected
             tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor("#4E514E")); // selected
        }
    }
     public void onTabChanged(String arg0) {
         throw new UnsupportedOperationException("Not supported yet.");
     }
}
