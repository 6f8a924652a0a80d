/*
 * Shows an animated splash image and, after a 3000 ms delay or a tap on the image, runs goHome to
 * decide where the app starts. goHome requires a connected mobile or Wi-Fi network, prepares an
 * upload folder on external storage, resets two DataBean values, and asks the web service whether
 * an update exists for the installed version name. On "AVAILABLE" a dialog offers the download or
 * continuing. Continuing, like the no-update path, seeds six default templates into an empty
 * store. It then opens Login when no credentials are stored, or loads them into DataBean and opens
 * MainActivity. GoHomeAfterDelay holds the delay; onClick and onDestroy cancel it.
 */
package com.prinovik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinovik.client.util.DataBean;
import com.prinovik.client.util.ManageTemplates;
import com.prinovik.client.util.StoreCredentials;
import com.prinovik.client.util.WebServiceSimpleMobileClient;

import java.io.File;
import java.util.List;

public class LauncherActivity extends Activity implements View.OnClickListener {
    /**
     * The pending delayed start; set in onCreate and cleared when the task posts its result or the
     * activity is destroyed, so onClick cancels it only while it is still waiting.
     */
    protected GoHomeAfterDelay mDelayTask = null;
    /**
     * Starts empty, so if the update check throws, the test below fails and startup goes on as if
     * no update existed.
     */
    String updateInfo="";
    private TextView txt;
        
    /**
     * Both callers, onClick and onPostExecute, run on the main thread, so dialogs and toasts can
     * be shown directly here. doFinish decides whether the launcher closes after starting the next
     * activity.
     */
    public void goHome(final boolean doFinish) {
        try{      
             ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
             // Continues only when the mobile or Wi-Fi network is connected. Otherwise only the
             // "No Internet Connection." toast is shown.
             // A device without a mobile radio or without Wi-Fi has no NetworkInfo for it.
             NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
             NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
             if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
                   DataBean.ctx = this.getBaseContext();
                   // mkdir creates only the last directory of the path, so the folder is made
                   // directly under the external storage root.
                   String filename = Environment.getExternalStorageDirectory().getAbsolutePath();
                   File f = new File(filename + "/" + DataBean.uploadFileFolder);
                   if (!f.exists()) {
                       f.mkdir();
                   }
                   // Clears the bulk destinations and selected file held in DataBean's static
                   // fields before a new session starts.
                   DataBean.setBulkDestinations(""); 
                   DataBean.selectedFile ="";
                   
                   PackageInfo pinfo = null;
                   try {
                     pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                   } catch (PackageManager.NameNotFoundException e) {
                       Toast.makeText(this.getBaseContext(), "Request failed to get package info. Please try again later.", Toast.LENGTH_LONG).show();
                   }
                    // If the package lookup failed, pinfo is still null and this line throws,
                    // which the outer catch turns into the launch-failure toast.
                    final String versionName = pinfo.versionName;   
                     try {
                         WebServiceSimpleMobileClient ws = new WebServiceSimpleMobileClient(DataBean.smsplusUrl);
                         // updateInfo changes only if the call returns; on an exception it keeps
                         // its previous value.
                         updateInfo  = ws.getUpdateAvailable(versionName);
                     } catch (Exception ex) {
                         Toast.makeText(this.getBaseContext(), "Request failed to check update. Please try again later.", Toast.LENGTH_LONG).show();
                     }
                     // matches treats its argument as a regular expression over the whole string;
                     // with this literal it holds only for the exact reply AVAILABLE.
                     if (updateInfo.matches("AVAILABLE")) {	
                                new AlertDialog.Builder(this).setTitle("Update Available")
                                        .setMessage("An update for application available! Replace Application with updated version?")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) { 
                                                Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse("https://www.vendor.example/application/Android/MobileClient.apk"));
                                                startActivity(intent);
                                                // Ends the process right after the download is
                                                // handed to a viewing app, so neither login nor main
                                                // screen is opened.
                                                System.exit(0);
                                            } 
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                               // Declining the update runs the same seeding and
                                                               // routing as the no-update branch below, so both
                                                               // copies must be changed together.
                                                               String[] defaultTemplates = {"What's your number?", "Sorry, I missed your call.","I'll talk to you soon.","Where's the meeting?","Please call me when you get this message.","Thank You."};
                                                              ManageTemplates storetemp = new ManageTemplates(getBaseContext());
                                                              List<String> templateList = storetemp.selectAllTemplates();
                                                              
                                                              if(templateList.size()==0){
                                                                  for (int i = 0; i < defaultTemplates.length; i++) {
                                                                      String template = defaultTemplates[i];
                                                                       try {
                                                                           ManageTemplates store = new ManageTemplates(getBaseContext());
                                                                           store.insertTemplate(template);
                                                                       }catch(Exception e){
                                                                           Toast.makeText(getBaseContext(), "Request failed. Please try again later.", Toast.LENGTH_LONG).show();
                                                                        }
                                                                  }
                                                              }
                                                          try {
                                                             StoreCredentials store = new StoreCredentials(LauncherActivity.this);
                                                             List<String> list1 = store.selectAll();
                                                             Cursor cur = store.selectUser();
                                                              
                                                              if (list1.size() == 0) {                                                                   
                                                                     Intent intent = new Intent(LauncherActivity.this, Login.class);
                                                                     startActivity(intent);
                                                              } else if (list1.size() > 0) {
                                                                     if (cur.moveToFirst()) {
                                                                         if (!cur.getString(cur.getColumnIndex("name")).matches("")) {
                                                                             DataBean.setUsername(cur.getString(cur.getColumnIndex("name")));
                                                                             DataBean.setPassword(cur.getString(cur.getColumnIndex("password")));
                                                                             DataBean.setServer(cur.getString(cur.getColumnIndex("server")));
                                                                             Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                                                                             startActivity(intent);
                                                                         }
                                                                     }
                                                               }
                                                              cur.close();
                                                              if (doFinish) {
                                                                 finish();
                                                               }
                                                          }catch(Exception e){
                                                              Toast.makeText(getBaseContext(), "Request failed. Please try again later.", Toast.LENGTH_LONG).show();
                                                          }
                                            }
                                        }).show();
                     }else {
                               // Seed the default templates when none are stored yet
                               String[] defaultTemplates = { "What's your number?",
                                     "Sorry, I missed your call.",
                                     "I'll talk to you soon.",
                                     "Where's the meeting?",
                                     "Please call me when you get this message.",
                                     "Thank You." };
                             ManageTemplates storetemp = new ManageTemplates(getBaseContext());
                             List<String> templateList = storetemp.selectAllTemplates();
                             // Because the store must be empty, defaults are written on first
                             // start and come back only after every template has been deleted.
                             if (templateList.size() == 0) {
                                 for (int i = 0; i < defaultTemplates.length; i++) {
                                     String template = defaultTemplates[i];
                                     // Each insert has its own try, so one failed insert shows a
                                     // toast and the loop goes on with the rest.
                                     try {
                                         ManageTemplates store = new ManageTemplates(getBaseContext());
                                         store.insertTemplate(template);
                                     } catch (Exception e) {
                                         Toast.makeText(getBaseContext(), "Request failed. Please try again later.",Toast.LENGTH_LONG).show();
                                     }
                                 }
                             }
                             try {
                                 StoreCredentials store = new StoreCredentials(this);
                                 List<String> list1 = store.selectAll();
                                 Cursor cur = store.selectUser();

                                 // With no stored credential rows the user goes to Login;
                                 // otherwise the first row from selectUser is used.
                                 if (list1.size() == 0) {
                                     Intent intent = new Intent(this, Login.class);
                                     startActivity(intent);
                                 } else if (list1.size() > 0) {
                                     if (cur.moveToFirst()) {
                                         // A first row with an empty name starts no activity, but
                                         // the launcher still finishes below when doFinish is
                                         // true.
                                         if (!cur.getString(cur.getColumnIndex("name")).matches("")) {
                                             // Name, password and server from the first row are
                                             // copied into DataBean before MainActivity starts.
                                             DataBean.setUsername(cur.getString(cur.getColumnIndex("name")));
                                             DataBean.setPassword(cur.getString(cur.getColumnIndex("password")));
                                             DataBean.setServer(cur.getString(cur.getColumnIndex("server")));
                                             Intent intent = new Intent(this, MainActivity.class);
                                             startActivity(intent);
                                         }
                                     }
                                 }       
                                 cur.close();
                                 if (doFinish) {
                                      finish();
                                 }
                             }catch(Exception e){
                              Toast.makeText(getBaseContext(), "Request failed. Please try again later.", Toast.LENGTH_LONG).show();
                         }
                     }    
                    
             }else{
                  // Without a connection nothing is started and the launcher stays open; a tap on
                  // the image calls goHome again.
                  Toast.makeText(getBaseContext(), "No Internet Connection.", Toast.LENGTH_LONG).show();
             }     
          }catch(Exception e){
                 // Any exception not caught inside, including the null package info case, ends
                 // here.
                 Toast.makeText(getBaseContext(), "Application could not launch.", Toast.LENGTH_LONG).show();
          }
          
        
    }
    public void onClick(View v) {
        // Cancelling stops the delayed call, so goHome is not run a second time when the wait
        // ends.
        if (mDelayTask != null) {
            mDelayTask.cancel(true);
        }
        goHome(true);
    }
    
    /**
     * Waits the given number of milliseconds off the main thread, then calls goHome(true) on the
     * main thread unless cancelled; disconnect drops the activity reference.
     */
    public class GoHomeAfterDelay extends AsyncTask<Integer, Integer, Integer> {
        private boolean mCancelled = false;

        private LauncherActivity mActivity = null;
        public GoHomeAfterDelay(LauncherActivity context) {
            mActivity = context;
        }
        public void disconnect() {
            mActivity = null;
        }

        @Override
        protected Integer doInBackground(Integer... args) {
            // args[0] is the delay in milliseconds; onCreate passes 3000.
            int msToWait = args[0];
            try {
                // cancel(true) interrupts this sleep; the exception is ignored and the isCancelled
                // check below reports the cancel.
                Thread.sleep(msToWait);
            } catch (InterruptedException e) {
            }
           // The 0 or 1 result is not read by onPostExecute, which relies on mCancelled and
           // mActivity instead.
           if (isCancelled()) {
               return 0;
           } else {
               return 1;
           }
       }

       @Override
       protected void onCancelled() {
           mCancelled = true;
       }

       @Override
       protected void onPostExecute(Integer result) {
           if (!mCancelled && mActivity != null) {
               mActivity.goHome(true);
           }
           // Clearing the activity's field marks the task as done, so a later tap does not try to
           // cancel it.
           mActivity.mDelayTask = null;
       }

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        final ImageView image = (ImageView) findViewById(R.id.splash_image);
        image.setOnClickListener(this);
        BitmapFactory.decodeResource(getResources(), R.drawable.splash);

        long animationDuration = 2500;
        // true makes the animations in the set share one interpolator.
        final AnimationSet animationSet = new AnimationSet(true);

        final AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(animationDuration);
        animationSet.addAnimation(alpha);
        // Starting the set below replaces this single fade, so the image fades in and grows at the
        // same time.
        image.startAnimation(alpha);

        // Scales from 30% to full size about the image's center, 0.5 of its own width and height.
        final ScaleAnimation scale = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(animationDuration);
        animationSet.addAnimation(scale);
        image.startAnimation(animationSet);

        // 3000 ms is 500 ms longer than the 2500 ms animation, so the next screen opens just after
        // the splash finishes.
        int delay = 3000;
        mDelayTask = new GoHomeAfterDelay(this);
        mDelayTask.execute(delay);
    }
    @Override
    protected void onDestroy() {
    if (mDelayTask != null) {
         // Cancel and disconnect together, so neither a pending nor a late result calls goHome on
         // the destroyed activity.
         mDelayTask.cancel(true);
         mDelayTask.disconnect();
    }
    mDelayTask = null;
    super.onDestroy();
    }
}
