/*
 * Stand-in for the SMS gateway server that MobileClient logs in to and sends through; the real
 * gateway can't be had here. It serves the app's three server paths (smsplusuae, smsplus, sms6)
 * and the upload address on the JDK's own HTTP server. Accounts come from a text file; groups,
 * contacts and distribution lists live in memory per user. Sends are printed, not delivered.
 *
 * Run: java stubs/SmsGateway.java [port] [accounts file] [latest app version]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsGateway {
    public static final int DEFAULT_PORT = 8095;

    static class Account {
        String password;
        int balance;
        List<String> senders = new ArrayList<>();
    }

    private final HttpServer server;
    private final String latestVersion;
    /** server path, then username. */
    private final Map<String, Map<String, Account>> accounts = new HashMap<>();
    private final Map<String, Map<String, Map<String, String>>> groups = new HashMap<>();
    private final Map<String, Map<String, List<String>>> lists = new HashMap<>();
    /** One line a send: user, sender, type, destinations and text. */
    public final List<String> sent = new ArrayList<>();

    public SmsGateway(int port, File accountsFile, String latestVersion) throws IOException {
        this.latestVersion = latestVersion;
        for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.trim().split("\\s+");
            Account a = new Account();
            a.password = f[2];
            a.balance = Integer.parseInt(f[3]);
            if (f.length > 4) {
                a.senders.addAll(Arrays.asList(f[4].split(",")));
            }
            accounts.computeIfAbsent(f[0], k -> new HashMap<>()).put(f[1], a);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String[] path = ex.getRequestURI().getPath().substring(1).split("/");
        String reply;
        if (path.length == 1 && path[0].equals("upload")) {
            reply = upload(multipart(ex.getRequestHeaders().getFirst("Content-Type"), body));
        } else if (path.length == 2 && accounts.containsKey(path[0])) {
            reply = operation(path[0], path[1], form(new String(body, StandardCharsets.UTF_8)));
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String operation(String serverPath, String method, Map<String, String> p) {
        String user = p.get("user");
        Account account = accounts.get(serverPath).get(user);
        switch (method) {
            case "getAuthentication":
                return account != null && account.password.equals(p.get("password")) ? "yes" : "no";
            case "getUpdateAvailable":
                return latestVersion.equals(p.get("version")) ? "NOT_AVAILABLE" : "AVAILABLE";
            case "sendSingleMessage":
                if (account == null || !account.password.equals(p.get("password"))) {
                    return "AUTH_FAIL";
                }
                if (account.balance < 1) {
                    return "1025 Insufficient balance";
                }
                account.balance--;
                record(user, p.get("sender"), p.get("type"), p.get("destination"), p.get("message"));
                return "Success";
        }
        if (account == null) {
            return method.contains("DstrList") ? "AUTH_FAIL" : "USER_NOT_FOUND";
        }
        Map<String, Map<String, String>> userGroups = groups.computeIfAbsent(user, k -> new LinkedHashMap<>());
        Map<String, List<String>> userLists = lists.computeIfAbsent(user, k -> new LinkedHashMap<>());
        Map<String, String> group = userGroups.get(p.get("group"));
        String name = p.get("name");
        String list = p.get("list");
        switch (method) {
            case "getBalance":
                return String.valueOf(account.balance);
            case "getSender":
                return account.senders.isEmpty() ? "Not_Exists" : String.join("|", account.senders) + "|";
            case "getGroup":
                return userGroups.isEmpty() ? "Not Exists" : String.join("|", userGroups.keySet());
            case "addGroup":
                if (userGroups.containsKey(p.get("group"))) {
                    return "GROUP_NAME_EXIST.ADD FAILED";
                }
                userGroups.put(p.get("group"), new LinkedHashMap<>());
                return "SUCCESS";
            case "deleteGroup":
                return userGroups.remove(p.get("group")) == null ? "DELETE_FAILED" : "SUCCESS";
            case "getContact":
                if (group == null || group.isEmpty()) {
                    return "Not Exists";
                }
                List<String> entries = new ArrayList<>();
                group.forEach((n, number) -> entries.add(n + "," + number));
                return String.join("|", entries);
            case "addContact":
                if (group == null) {
                    return "FAIL";
                }
                if (group.containsKey(name)) {
                    return "CONTACT_NAME_EXIST.ADD_FAILED";
                }
                group.put(name, p.get("number"));
                return "SUCCESS";
            case "updateContact":
                if (group == null) {
                    return "GROUP_NOT_FOUND";
                }
                if (!p.get("oldNumber").equals(group.get(p.get("oldName")))) {
                    return "UPDATE_FAILED";
                }
                if (!name.equals(p.get("oldName")) && group.containsKey(name)) {
                    return "CONTACT_NAME_EXIST.UPDATE_FAILED";
                }
                Map<String, String> updated = new LinkedHashMap<>();
                group.forEach((n, number) -> {
                    if (n.equals(p.get("oldName"))) {
                        updated.put(name, p.get("number"));
                    } else {
                        updated.put(n, number);
                    }
                });
                userGroups.put(p.get("group"), updated);
                return "SUCCESS";
            case "deleteContact":
                if (group == null) {
                    return "DELETE_FAILED";
                }
                for (String entry : p.get("contacts").split("\\|")) {
                    String[] c = entry.split(",", 2);
                    if (c.length < 2 || !c[1].equals(group.get(c[0]))) {
                        return "DELETE_FAILED";
                    }
                }
                for (String entry : p.get("contacts").split("\\|")) {
                    group.remove(entry.split(",", 2)[0]);
                }
                return "SUCCESS";
            case "getDstrList":
                return userLists.isEmpty() ? "Not_Exists" : String.join("|", userLists.keySet());
            case "getDstrListContacts":
                List<String> numbers = userLists.get(list);
                return numbers == null || numbers.isEmpty() ? "Not_Exists" : String.join("|", numbers);
            case "addDstrList":
                if (userLists.containsKey(list)) {
                    return "DistrList_NAME_EXIST.ADD FAILED";
                }
                userLists.put(list, Arrays.asList(p.get("numbers").split("\\|")));
                return "SUCCESS";
            case "updateDstrList":
                if (!userLists.containsKey(list)) {
                    return "DISTRIBUTION_LIST_NOT_FOUND";
                }
                userLists.put(list, Arrays.asList(p.get("numbers").split("\\|")));
                return "SUCCESS";
            case "deleteDstrList":
                return userLists.remove(list) == null ? "DISTRIBUTION_LIST_NOT_FOUND" : "SUCCESS";
            default:
                return "UNKNOWN_ERROR";
        }
    }

    private String upload(Map<String, String> p) {
        Account account = null;
        for (Map<String, Account> byUser : accounts.values()) {
            Account a = byUser.get(p.get("user"));
            if (a != null && a.password.equals(p.get("password"))) {
                account = a;
            }
        }
        if (account == null) {
            return "Authentication failed. Job not uploaded";
        }
        List<String> destinations = new ArrayList<>();
        for (String line : p.getOrDefault("file", "").split("\r?\n")) {
            if (!line.trim().isEmpty()) {
                destinations.add(line.trim());
            }
        }
        if (account.balance < destinations.size()) {
            return "Insufficient balance. Job not uploaded";
        }
        account.balance -= destinations.size();
        record(p.get("user"), p.get("sender"), p.get("type"), String.join(",", destinations), p.get("message"));
        return "Job uploaded successfully";
    }

    private void record(String user, String sender, String type, String destinations, String text) {
        String line = "user=" + user + " sender=" + sender + " type=" + type + " to=" + destinations + " text=" + text;
        sent.add(line);
        System.out.println("SENT " + line);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static Map<String, String> multipart(String contentType, byte[] body) {
        Map<String, String> p = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.UTF_8);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : text.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(part);
            if (headerEnd < 0 || !m.find() || m.start() > headerEnd) {
                continue;
            }
            String value = part.substring(headerEnd + 4);
            p.put(m.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File accountsFile = new File(args.length > 1 ? args[1] : "stubs/accounts.txt");
        String version = args.length > 2 ? args[2] : versionName();
        SmsGateway gateway = new SmsGateway(port, accountsFile, version);
        System.out.println("SMS gateway stand-in on http://localhost:" + gateway.port() + " (latest version " + version + ")");
    }

    /** The manifest's versionName, the version the app reports when it asks for an update. */
    private static String versionName() throws IOException {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("versionName=\"([^\"]*)\"").matcher(manifest);
        return m.find() ? m.group(1) : "";
    }
}
