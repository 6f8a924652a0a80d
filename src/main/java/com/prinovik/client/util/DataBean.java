/*
 * Holds the app's session in static fields that every screen reads and writes, and adds helpers
 * built on them. The helpers are a connectivity check, a destination check, a balance query and a
 * multipart upload of a destinations file. The balance query uses the server, username and
 * password set at login, so those setters must run first. The values last only as long as the
 * process and are never saved. The public address fields can be reassigned, as the tests do.
 */
package com.prinovik.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prinovik.android.Validator;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Session state shared by the screens: the logged-in user, the server that accepted the login,
 * the chosen destinations, and the gateway addresses. Everything is static.
 */
public class DataBean {
	public static Context ctx;
	/**
	 * Holds the absolute path that FileBrowser stores when a file is picked; it starts empty.
	 */
	public static String selectedFile = "";
	/** Folder under external storage that holds upload.txt. */
	public static String uploadFileFolder = "MobileClient";
	/** Gateway addresses, tried by Login in the order smsPlusUAE, smsplusUrl, sms6Url. */
	public static String smsPlusUAE = "http://localhost:8095/smsplusuae";
	public static String smsplusUrl = "http://localhost:8095/smsplus";
	public static String sms6Url = "http://localhost:8095/sms6";
	public static String uploadServerUri = "http://localhost:8095/upload";

	/**
	 * These start as empty strings rather than null, so reads made before login still get a
	 * string.
	 */
	private static String username = "";
	private static String password = "";
	private static String server = "";
	private static String bulkDestinations = "";
	private static String tabNo = "";
	private static String group_ContactList = "";
	private static String groupName = "";
	private static String distListContacts = "";

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		DataBean.username = username;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		DataBean.password = password;
	}

	public static String getServer() {
		return server;
	}

	public static void setServer(String server) {
		DataBean.server = server;
	}

	public static String getBulkDestinations() {
		return bulkDestinations;
	}

	public static void setBulkDestinations(String bulkDestinations) {
		DataBean.bulkDestinations = bulkDestinations;
	}

	public static String getTabNo() {
		return tabNo;
	}

	public static void setTabNo(String tabNo) {
		DataBean.tabNo = tabNo;
	}

	public static String getGroup_ContactList() {
		return group_ContactList;
	}

	public static void setGroup_ContactList(String group_ContactList) {
		DataBean.group_ContactList = group_ContactList;
	}

	public static String getGroupName() {
		return groupName;
	}

	public static void setGroupName(String groupName) {
		DataBean.groupName = groupName;
	}

	public static void setDistListContacts(String distListContacts) {
		DataBean.distListContacts = distListContacts;
	}

	public static String getSmsPlusUAE() {
		return smsPlusUAE;
	}

	public static String getSmsplusUrl() {
		return smsplusUrl;
	}

	public static String getSms6Url() {
		return sms6Url;
	}

	public static String getUploadServerUri() {
		return uploadServerUri;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline, and so does a network that exists
		// but is not yet connected.
		return info != null && info.isConnected();
	}

	/** True for a number that passes both Validator checks. */
	public static boolean checkdestination(String destination) {
		new Validator();
		// Both checks must pass. In the tests, "123456" fails validNumber for having too few
		// digits, and "0000000" fails validDestination for being all zeros.
		return Validator.validNumber(destination) && Validator.validDestination(destination);
	}

	/** The user's balance, as the session's server holds it. */
	public static String getCredits() throws IOException {
		// Builds a client on the server stored at login. If the server is still empty, the address
		// becomes just "/getBalance", which has no protocol, so the call throws.
		return new WebServiceSimpleMobileClient(server).getBalance(username, password);
	}

	/**
	 * Posts the destinations file and the message fields to the upload address as multipart form
	 * data and returns the gateway's reply.
	 */
	public static String uploadFile(String uri, String filePath, String username, String password, String msgType,
			String sender, String message, String count) throws IOException {
		// The current time gives each request a new boundary. The boundary must not appear in any
		// field or in the file, or the body would be split at that point.
		String boundary = "----MobileClient" + System.currentTimeMillis();
		HttpURLConnection conn = WebServiceSimpleMobileClient.post(uri, "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		// Flat name and value pairs, read two at a time below, so the array length must stay even.
		String[] fields = { "user", username, "password", password, "type", msgType, "sender", sender,
				"message", message, "count", count };
		// Each text field becomes one part: a boundary line, a Content-Disposition header, a blank
		// line, the value and CRLF. For example, user "u1" yields "--" plus the boundary, the
		// header naming user, an empty line, then u1.
		for (int i = 0; i < fields.length; i += 2) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
					+ fields[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		File file = new File(filePath);
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
		// The file is streamed as raw bytes in 8 KB chunks, so it is sent exactly as stored,
		// whatever its charset.
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		// The closing boundary, marked by its two trailing dashes, ends the body and tells the
		// server that the last part is complete.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// Reading the reply is what sends the request and waits for the gateway; an error status
		// makes the read throw IOException.
		return WebServiceSimpleMobileClient.readReply(conn);
	}
}
