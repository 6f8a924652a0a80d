/*
 * Each public method names one gateway operation and passes its arguments to call as alternating
 * name and value strings. call form-encodes them as UTF-8, opens a POST through post, writes the
 * body and reads the reply through readReply. DataBean.uploadFile reuses post and readReply for
 * its multipart request. Every request first lifts the network ban on the calling thread, then
 * blocks until it finishes. It throws IOException on a failed connection, a timeout or an error
 * status.
 */
package com.prinovik.client.util;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the SMS gateway. Each operation posts its arguments form-encoded to the server
 * address followed by "/" and the operation's name, and returns the reply body as text.
 */
public class WebServiceSimpleMobileClient {
	/** Connect and read timeout in milliseconds; a slow gateway ends in SocketTimeoutException. */
	private static final int TIMEOUT = 30000;
	/**
	 * Base address without a trailing slash; each call appends "/" and the operation name, so a
	 * base ending in sms6 becomes sms6/getBalance.
	 */
	private String url;

	public WebServiceSimpleMobileClient(String url) {
		this.url = url;
	}

	public String getServerURL() {
		return url;
	}

	public String getAuthentication(String user, String password) throws IOException {
		// The credentials travel as form fields in the request body, not in the address.
		return call("getAuthentication", "user", user, "password", password);
	}

	public String getUpdateAvailable(String version) throws IOException {
		return call("getUpdateAvailable", "version", version);
	}

	public String getBalance(String user, String password) throws IOException {
		return call("getBalance", "user", user, "password", password);
	}

	public String getGroup(String user) throws IOException {
		return call("getGroup", "user", user);
	}

	public String addGroup(String user, String group) throws IOException {
		return call("addGroup", "user", user, "group", group);
	}

	public String deleteGroup(String user, String group) throws IOException {
		return call("deleteGroup", "user", user, "group", group);
	}

	public String getContact(String user, String group) throws IOException {
		return call("getContact", "user", user, "group", group);
	}

	public String addContact(String user, String group, String name, String number) throws IOException {
		return call("addContact", "user", user, "group", group, "name", name, "number", number);
	}

	public String updateContact(String user, String group, String name, String number, String oldName,
			String oldNumber) throws IOException {
		return call("updateContact", "user", user, "group", group, "name", name, "number", number, "oldName",
				oldName, "oldNumber", oldNumber);
	}

	/** contacts: "name,number|name,number". */
	public String deleteContact(String user, String group, String contacts) throws IOException {
		return call("deleteContact", "user", user, "group", group, "contacts", contacts);
	}

	public String getDstrList(String user) throws IOException {
		return call("getDstrList", "user", user);
	}

	public String getDstrListContacts(String user, String list) throws IOException {
		return call("getDstrListContacts", "user", user, "list", list);
	}

	/** numbers: "n|n". */
	public String addDstrList(String user, String list, String numbers) throws IOException {
		return call("addDstrList", "user", user, "list", list, "numbers", numbers);
	}

	public String updateDstrList(String user, String list, String numbers) throws IOException {
		return call("updateDstrList", "user", user, "list", list, "numbers", numbers);
	}

	public String deleteDstrList(String user, String list) throws IOException {
		return call("deleteDstrList", "user", user, "list", list);
	}

	public String getSender(String user) throws IOException {
		return call("getSender", "user", user);
	}

	public String sendSingleMessage(String destination, String sender, String message, String type, String user,
			String password) throws IOException {
		return call("sendSingleMessage", "destination", destination, "sender", sender, "message", message, "type",
				type, "user", user, "password", password);
	}

	/**
	 * The screens call the gateway on the main thread and wait for the reply, so the platform's
	 * default ban on network use there is lifted for the calling thread.
	 */
	private static void allowNetwork() {
		// Starts from the current policy so its other rules stay in place and only the network
		// check is dropped. The change remains on the thread after the call returns.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitNetwork().build());
	}

	/** Posts the name/value pairs to url/method and returns the trimmed reply body. */
	private String call(String method, String... pairs) throws IOException {
		StringBuilder body = new StringBuilder();
		// Pairs are read two at a time, so the argument count must be even; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) {
			// Adds "&" before every pair except the first.
			if (body.length() > 0) {
				body.append('&');
			}
			// Only the values are encoded, because the names are fixed words. For example, message
			// "a b&c" becomes message=a+b%26c. A null value makes URLEncoder throw.
			body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = post(url + "/" + method, "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		// Closing the stream ends the body; the request is completed and answered when readReply
		// asks for the input.
		out.close();
		return readReply(conn);
	}

	/** Opens a POST of the given content type to address, with the gateway's timeouts. */
	static HttpURLConnection post(String address, String contentType) throws IOException {
		// Runs before any connection work, so callers that skip call, such as DataBean.uploadFile,
		// can also use the network on their thread.
		allowNetwork();
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// Enables a request body for the caller to write; the method is then set to POST
		// explicitly.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	static String readReply(HttpURLConnection conn) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		StringBuilder reply = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// Joins lines with "\n" and drops the reply's original line endings, so "a\r\nb\r\n"
			// becomes "a\nb".
			if (reply.length() > 0) {
				reply.append('\n');
			}
			reply.append(line);
		}
		reader.close();
		conn.disconnect();
		// Trimming removes leading and trailing blanks and newlines, so callers compare the bare
		// text.
		return reply.toString().trim();
	}
}
