/*
 * Stand-in for the app's server (hosts api.example, appsapi.example, appsapi.vendor.example, all
 * under /secretbox/Apis/), run as its own process over HTTPS:
 *   java stubs/server/AppServer.java <port> <data dir> <bucket dir> <keystore> <password>
 * A plain sign-in service: it keeps the accounts it is given in <data dir>/accounts.properties,
 * checks their passwords, and "sends" its SMS (verification codes, forgotten pins) by printing
 * them and appending them to <data dir>/sms.log. It stores each user's uploaded contacts, and
 * gets3size counts the bytes under <bucket dir>/<bucketname>/<foldername>, the folder the
 * AmazonSyncService replacement writes to.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {
    private static File data;
    private static File bucket;
    private static final Properties accounts = new Properties();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        data = new File(args[1]);
        bucket = new File(args[2]);
        data.mkdirs();
        File store = new File(data, "accounts.properties");
        if (store.exists()) {
            try (InputStream in = new FileInputStream(store)) {
                accounts.load(in);
            }
        }
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(args[3])) {
            keys.load(in, args[4].toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, args[4].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/secretbox/Apis/", AppServer::handle);
        server.start();
        System.out.println("AppServer ready on " + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String name = exchange.getRequestURI().getPath().substring("/secretbox/Apis/".length());
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (AppServer.class) {
                reply = answer(name, q, new String(body, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply = "{\"error\":1,\"result\":\"" + e.getMessage() + "\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String answer(String name, Map<String, String> q, String body) throws IOException {
        switch (name) {
            case "CheckUser": {
                String id = find(q.get("username"));
                if (id == null) {
                    return "{\"error\":0,\"result\":\"new user\"}";
                }
                return password(id).equals(q.get("password")) ? "{\"error\":0,\"userId\":" + id + "}"
                        : "{\"error\":1,\"result\":\"This number is registered with another pin\"}";
            }
            case "Login": {
                String id = find(q.get("email"));
                if ("signup".equals(q.get("type"))) {
                    if (id != null) {
                        return "{\"error\":1,\"result\":\"This user already exists\"}";
                    }
                    id = String.valueOf(accounts.size() / 2 + 1);
                    accounts.setProperty(id + ".user", normal(q.get("email")));
                    accounts.setProperty(id + ".password", q.get("password"));
                    save();
                } else if (id == null || !password(id).equals(q.get("password"))) {
                    return "{\"error\":1,\"result\":\"Wrong user name or pin\"}";
                }
                return signedIn(id);
            }
            case "UpdateSignin": {
                String id = q.get("id");
                if (accounts.getProperty(id + ".user") == null) {
                    return "{\"error\":1,\"result\":\"No such account\"}";
                }
                accounts.setProperty(id + ".user", normal(q.get("PhoneNumber")));
                save();
                return signedIn(id);
            }
            case "UpdateUser": {
                String id = find(q.get("email"));
                if (id == null || !password(id).equals(q.get("oldpasscode"))) {
                    return "{\"error\":1,\"result\":\"Wrong current pin\"}";
                }
                accounts.setProperty(id + ".password", q.get("newpasscode"));
                save();
                return "{\"error\":0,\"result\":\"Pin changed\"}";
            }
            case "restorepincode": {
                String id = find(q.get("email"));
                if (id == null) {
                    return "{\"Error\":1,\"Result\":\"No account for " + q.get("email") + "\"}";
                }
                sms(accounts.getProperty(id + ".user"), "Your MyBox pin is " + password(id));
                return "{\"Error\":0,\"Result\":\"Your pin was sent by SMS\"}";
            }
            case "InAppPhoneNumberVerification": {
                String msisdn = normal(q.get("MSISDN"));
                if ("OTP".equals(q.get("Action"))) {
                    String code = String.valueOf(1000 + random.nextInt(9000));
                    codes.put(msisdn, code);
                    sms(msisdn, "Your MyBox code is " + code);
                    return "{\"Error\":0,\"Result\":\"Code sent\"}";
                }
                if (q.get("pincode") != null && q.get("pincode").equals(codes.get(msisdn))) {
                    codes.remove(msisdn);
                    return "{\"Error\":0,\"Result\":\"Verified\"}";
                }
                return "{\"Error\":1,\"Result\":\"Wrong verification code\"}";
            }
            case "gets3size":
                return "{\"folder_size\":\"" + size(new File(new File(bucket, q.get("bucketname")), q.get("foldername"))) + "\"}";
            case "AcceptContacts": {
                Matcher user = Pattern.compile("\"UserID\"\\s*:\\s*(\\d+)").matcher(body);
                if (!user.find()) {
                    return "{\"error\":1,\"result\":\"No UserID\"}";
                }
                // The app sends each name URL-encoded; it is kept decoded, as the app reads it back.
                Matcher userName = Pattern.compile("(\"UserName\"\\s*:\\s*\")([^\"]*)\"").matcher(array(body, "\"Contacts\""));
                StringBuffer stored = new StringBuffer();
                while (userName.find()) {
                    String decoded = URLDecoder.decode(userName.group(2), StandardCharsets.UTF_8).replace("\\", "\\\\").replace("\"", "\\\"");
                    userName.appendReplacement(stored, Matcher.quoteReplacement(userName.group(1) + decoded + "\""));
                }
                Files.write(contacts(user.group(1)).toPath(), userName.appendTail(stored).toString().getBytes(StandardCharsets.UTF_8));
                return "{\"error\":0,\"result\":\"Contacts saved\"}";
            }
            case "GetContacts": {
                File file = contacts(q.get("userid"));
                return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "[]";
            }
            default:
                return "{\"error\":1,\"result\":\"Unknown call " + name + "\"}";
        }
    }

    private static String signedIn(String id) {
        return "{\"error\":0,\"userId\":" + id + ",\"foldersize\":\"" + size(new File(new File(bucket, "secretbox1"), id)) + "\"}";
    }

    private static String normal(String user) {
        return user == null ? "" : user.contains("@") ? user.trim().toLowerCase() : user.replaceAll("[^0-9]", "");
    }

    private static String find(String user) {
        for (String key : accounts.stringPropertyNames()) {
            if (key.endsWith(".user") && accounts.getProperty(key).equals(normal(user)) && !normal(user).isEmpty()) {
                return key.substring(0, key.length() - ".user".length());
            }
        }
        return null;
    }

    private static String password(String id) {
        return accounts.getProperty(id + ".password");
    }

    private static void save() throws IOException {
        try (OutputStream out = new FileOutputStream(new File(data, "accounts.properties"))) {
            accounts.store(out, "accounts of the server stand-in");
        }
    }

    private static void sms(String to, String text) throws IOException {
        String line = "SMS to " + to + ": " + text;
        System.out.println(line);
        Files.write(new File(data, "sms.log").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static File contacts(String userId) {
        return new File(data, "contacts-" + userId.replaceAll("[^0-9]", "") + ".json");
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    /** The JSON array that follows key in json, as text. */
    private static String array(String json, String key) {
        int start = json.indexOf('[', json.indexOf(key));
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if ((c == ']' || c == '}') && --depth == 0) {
                return json.substring(start, i + 1);
            }
        }
        return "[]";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
