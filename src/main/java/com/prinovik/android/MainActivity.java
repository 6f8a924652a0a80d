/*
 * Hosts the main screen: a ViewPager filled by ViewPagerAdapter, a balance button and a logout
 * button, all sharing session state through DataBean's static values and the saved credentials in
 * StoreCredentials. The balance button shows DataBean's credits in a dialog. Logout either wipes
 * the saved credentials and returns to Login, or saves the session credentials and leaves the app.
 * The Back key depends on the current page, on whether FragmentTab1's side layout is open, and on
 * whether any credentials are saved.
 */
package com.prinovik.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.prinovik.client.util.DataBean;
import com.prinovik.client.util.StoreCredentials;

public class MainActivity extends FragmentActivity {
	/**
	 * Package-private; also read by onKeyDown to pick what Back does.
	 */
	ViewPager viewPager;
	private TextView btnBalance;
	private TextView btnLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any setup exception becomes a toast instead of a crash, which can leave the screen only
		// partly wired.
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.main);

			btnBalance = (TextView) findViewById(R.id.buttonBalance);
			btnBalance.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						if (DataBean.isNetworkAvailable(getBaseContext())) {
							// An empty credits string shows nothing at all, not even a message.
							if (!DataBean.getCredits().equalsIgnoreCase("")) {
								AlertDialog alertDialog = new AlertDialog.Builder(
										MainActivity.this).create();
								alertDialog.setTitle("Balance Info");
								alertDialog.setMessage("Your current balance is "
										+ DataBean.getCredits());
								alertDialog.setButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										});
								// Set the Icon for the Dialog
								alertDialog.setIcon(R.drawable.balance);
								alertDialog.show();
							}

						} else {
							Toast.makeText(getBaseContext(),
									"No internet connectivity.",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception ex) {
						Toast.makeText(getBaseContext(),
								"Request failed. Please try again later."
										+ ex, Toast.LENGTH_LONG).show();
					}
				}
			});

			btnLogout = (TextView) findViewById(R.id.buttonLogout);
			btnLogout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Cleared before the dialog opens, so the selection is reset whichever button
					// is chosen, or if the dialog is dismissed.
					DataBean.selectedFile = "";
					DataBean.setBulkDestinations("");
					new AlertDialog.Builder(MainActivity.this)
							.setTitle("Remove Credentials")
							.setMessage(
									"Are you sure you want to remove credentials?")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										// Yes wipes saved credentials and opens Login without
										// finishing this activity.
										public void onClick(
												DialogInterface dialog,
												int which) {
											StoreCredentials st = new StoreCredentials(
													getBaseContext());
											st.deleteAll();
											Intent intent = new Intent(
													getBaseContext(),
													Login.class);
											startActivity(intent);
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// No saves the current session credentials whether or
											// not "remember" was ticked at login, then leaves the
											// app.
											StoreCredentials st = new StoreCredentials(
													MainActivity.this);
											st.deleteAll();
											st.insert(
													DataBean.getUsername(),
													DataBean.getPassword(),
													DataBean.getServer());
											moveTaskToBack(true);
											MainActivity.this.finish();
										}
									}).show();
				}
			});

			// setup pager
			viewPager = (ViewPager) findViewById(R.id.pager);
			ViewPagerAdapter vw = new ViewPagerAdapter(
					getSupportFragmentManager());
			vw.setContext(this);
			viewPager.setAdapter(vw);

			// A one-shot request: tab "1" opens the second page, and the value is cleared so later
			// creations start on page 0.
			if (DataBean.getTabNo().equalsIgnoreCase("1")) {
				viewPager.setCurrentItem(1, true);
				DataBean.setTabNo("");
			}
		} catch (Exception ex) {
			Toast.makeText(getBaseContext(),
					"Request failed. Please try again later." + ex,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays false while the side layout is open, so the key is neither handled here nor passed
		// to super.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back resets the selection even when no navigation follows.
			DataBean.selectedFile = "";
			DataBean.setBulkDestinations("");
		}
		// Depends on FragmentTab1's static sideSlideLayout already being set; while it is open, no
		// page or exit handling happens.
		if (FragmentTab1.sideSlideLayout.isScrollerOpen() == false) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& viewPager.getCurrentItem() == 0) {
				DataBean.selectedFile = "";

				StoreCredentials st = new StoreCredentials(getBaseContext());
				// Saved credentials decide the exit: with at least one entry the app goes to the
				// background and returns RESULT_OK; with none, Login opens again.
				int listSize = st.selectAll().size();
				if (listSize > 0) {
					moveTaskToBack(true);
					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					finish();
				} else if (listSize == 0) {
					Intent intent = new Intent(MainActivity.this,
							Login.class);
					startActivity(intent);
					finish();
				}
				result = true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK
					&& viewPager.getCurrentItem() == 1) {
				// Back on page 1 or 2 returns to page 0 instead of leaving.
				viewPager.setCurrentItem(0, true);
				result = true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK
					&& viewPager.getCurrentItem() == 2) {
				viewPager.setCurrentItem(0, true);
				result = true;
			} else {
				// Other keys, or Back on any page after 2, get the default handling.
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}
}
