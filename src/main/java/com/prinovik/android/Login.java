/*
 * Runs the login screen: after checking that both fields are filled and a network is available, it
 * sends the credentials to three servers from DataBean in a fixed order until one replies "yes".
 * On success it can save the credentials, records the session user, password and server URL in
 * DataBean, and starts MainActivity. If no server accepts, the last server exception is rethrown
 * to the outer handlers, which pick the toast text; otherwise the fields are cleared. The Exit
 * button and the Back key both ask for confirmation before sending the task to the background and
 * finishing.
 */
package com.prinovik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.prinovik.client.util.DataBean;
import com.prinovik.client.util.StoreCredentials;
import com.prinovik.client.util.WebServiceSimpleMobileClient;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class Login extends Activity {
	private EditText txtUsername;
	private EditText txtPassword;
	private Button btnLogin;
	private Button btnExit;
	/**
	 * Set only after a server accepts, when the remember-password box is read.
	 */
	private CheckBox checkbox = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		txtUsername = (EditText) findViewById(R.id.txtUsername);
		txtPassword = (EditText) findViewById(R.id.txtPassword);

		btnLogin = (Button) findViewById(R.id.buttonLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = txtUsername.getText().toString();
				String password = txtPassword.getText().toString();
				boolean islogin = false;

				// matches("") is true only for an empty string, so whitespace-only input passes;
				// the username is checked first, so at most one toast appears.
				if (username.matches("")) {
					Toast.makeText(getBaseContext(),
							"Please enter username.", Toast.LENGTH_LONG)
							.show();
				} else if (password.matches("")) {
					Toast.makeText(getBaseContext(),
							"Please enter password.", Toast.LENGTH_LONG)
							.show();
				} else {
					String returnString = "";
					// Declared outside the try so the outer catch blocks can read the server URL
					// of the client that failed.
					WebServiceSimpleMobileClient service = null;
					try {
						if (DataBean.isNetworkAvailable(getBaseContext())) {
							// try each server in turn until one accepts the credentials; a
							// server that fails is skipped, and its error is shown only when no
							// later server accepts them
							Exception failure = null;
							// Paired with failure so the rethrow reports the URL of the server
							// that threw; both are overwritten on each failure, so the last
							// failing server wins. Example: server 0 times out and servers 1 and 2
							// reply "no", so the timeout is rethrown with server 0's URL.
							WebServiceSimpleMobileClient failedService = null;
							for (int count = 0; count < 3; count++) {
								// Holds the URL of the current attempt so that an accepting server
								// can be stored and set as the session server.
								String url = "";
								try {
									if (count == 0) {
										url = DataBean.getSmsPlusUAE();
										service = new WebServiceSimpleMobileClient(
												DataBean.getSmsPlusUAE());
										returnString = service.getAuthentication(
												username, password);
									} else if (count == 1) {
										url = DataBean.getSmsplusUrl();
										service = new WebServiceSimpleMobileClient(
												DataBean.getSmsplusUrl());
										returnString = service.getAuthentication(
												username, password);
									} else if (count == 2) {
										url = DataBean.getSms6Url();
										service = new WebServiceSimpleMobileClient(
												DataBean.getSms6Url());
										returnString = service.getAuthentication(
												username, password);
									} else {
										break;
									}
								} catch (Exception ex) {
									failure = ex;
									failedService = service;
									// Skips the reply check; returnString still holds an earlier
									// non-"yes" reply, so nothing is misread as success.
									continue;
								}

								// Case-insensitive match; any other reply, including an empty one,
								// moves on to the next server.
								if (returnString.equalsIgnoreCase("yes")) {
									checkbox = (CheckBox) findViewById(R.id.chkRememberPassword);
									islogin = true;
									if (checkbox.isChecked() == true) {
										StoreCredentials st = new StoreCredentials(
												Login.this);
										// Clearing first leaves exactly one saved entry, for this
										// user and server.
										st.deleteAll();
										st.insert(username, password, url);
									}
									// These static values carry the session into MainActivity,
									// whose logout "No" path writes them back to storage.
									DataBean.setUsername(username);
									DataBean.setPassword(password);
									DataBean.setServer(url);

									Intent intent = new Intent(Login.this,
											MainActivity.class);
									startActivity(intent);
									// Stops trying the remaining servers; islogin is true, so
									// neither the rethrow nor the failure toast below runs.
									break;
								}

							}

							// A server exception takes precedence over "Authentication failed."
							// only when no server accepted the login.
							if (islogin == false && failure != null) {
								// Restores the client that threw, since service may by now refer
								// to a later server that replied normally.
								service = failedService;
								throw failure;
							}
							if (islogin == false) {
								Toast.makeText(getBaseContext(),
										"Authentication failed.",
										Toast.LENGTH_LONG).show();
								// Clears both fields and puts focus back on the username for a
								// fresh attempt.
								txtUsername.setText("");
								txtPassword.setText("");
								txtUsername.requestFocus();
							}
						} else {
							Toast.makeText(getBaseContext(),
									"No internet connectivity.",
									Toast.LENGTH_LONG).show();
						}
					} catch (UnknownHostException ex) {
						Toast.makeText(
								getBaseContext(),
								"Could not connect to server unkown host. Please try again..."
										+ service.getServerURL(),
								Toast.LENGTH_LONG).show();
					} catch (SocketTimeoutException ex) {
						Toast.makeText(
								getBaseContext(),
								"Could not connect to server time out. Please try again."
										+ service.getServerURL(),
								Toast.LENGTH_LONG).show();
					} catch (Exception ex) {
						// Appends the exception's toString to the message.
						Toast.makeText(getBaseContext(),
								"Request failed. Please try again later."
										+ ex, Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		btnExit = (Button) findViewById(R.id.buttonExit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new AlertDialog.Builder(Login.this)

				.setTitle("Exit MobileClient???")
						.setMessage("Are you sure you want to exit application?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Sends the whole task to the background, then ends this
										// activity.
										moveTaskToBack(true);
										Login.this.finish();
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// do nothing
									}
								})
						.setIcon(android.R.drawable.ic_dialog_alert).show();

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as true so the Back key is consumed and only the dialog's Yes button leaves;
		// other keys get the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)

			.setTitle("Exit MobileClient???")
					.setMessage("Are you sure you want to exit application?")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									moveTaskToBack(true);
									Login.this.finish();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// do nothing
								}
							})
					.setIcon(android.R.drawable.ic_dialog_alert).show();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
