// Stand-in for the vendor's API and image hosts, JDK only, for running and testing the client here.
// Alone: java stubs/server/apiserver/ApiServer.java PORT DIR; the app reaches it through the JVM's
// proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=PORT), so the hosts in its code stay.
// Accounts live in memory; DIR holds content.txt and notify.txt (one item a line, id = line
// number), version.txt (version, then address) and img/.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {
    static class Account {
        String name, password;
    }

    private final File dir;
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> byLogin = new HashMap<>();

    ApiServer(File dir) {
        this.dir = dir;
    }

    public static HttpServer start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ApiServer(dir));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ApiServer listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.endsWith(".json")) {
                body = api(path.substring(path.indexOf('/', 1) + 1, path.lastIndexOf('.')), q).getBytes(StandardCharsets.UTF_8);
            } else {
                type = "image/png";
                body = image(path, q);
            }
        } catch (Exception e) {
            ex.sendResponseHeaders(e instanceof IOException ? 404 : 500, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if ("1".equals(q.get("gzip"))) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(body);
            }
            body = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String api(String name, Map<String, String> q) throws IOException {
        Account me = byLogin.get(q.getOrDefault("EncryptUserInfo", ""));
        switch (name) {
            case "UserReg":
                return register(q.getOrDefault("UserName", ""), q.getOrDefault("PassWord", ""));
            case "UserRegAuto": {
                String base = q.getOrDefault("DevName", "user"), user = base;
                for (int i = 2; byName.containsKey(user); i++)
                    user = base + i;
                String password = UUID.randomUUID().toString().substring(0, 8);
                return register(user, password, "UserName", user, "PassWord", password);
            }
            case "UserLogin": {
                Account a = byName.get(q.getOrDefault("u", ""));
                if (a == null || !a.password.equals(q.get("p")))
                    return refuse("wrong user name or password");
                return login(a, "signed in");
            }
            case "UserPswEdit":
                if (me == null || !me.password.equals(q.get("OldPassWord")))
                    return refuse("wrong password");
                if (q.getOrDefault("NewPassWord", "").isEmpty())
                    return refuse("empty password");
                me.password = q.get("NewPassWord");
                return json("Status", true, "ReturnCode", "password changed");
            case "UserNameEdit": {
                String newName = q.getOrDefault("NewUserName", "");
                if (me == null || !me.password.equals(q.get("PassWord")))
                    return refuse("wrong password");
                if (newName.isEmpty() || byName.containsKey(newName))
                    return refuse(newName.isEmpty() ? "empty user name" : "user name taken");
                byName.remove(me.name);
                byName.put(newName, me);
                me.name = newName;
                return login(me, "user name changed");
            }
            case "NewCheck":
            case "Notify": {
                List<String> items = lines(name.equals("Notify") ? "notify.txt" : "content.txt");
                int last = Integer.parseInt(q.getOrDefault("LastID", "0"));
                String newest = items.isEmpty() ? "" : items.get(items.size() - 1);
                if (name.equals("NewCheck"))
                    return json("Status", true, "ReturnCode", "ok", "NewLastID", String.valueOf(items.size()),
                            "NewCount", Math.max(0, items.size() - last), "NewContent", items.size() > last ? newest : "");
                if (items.size() <= last)
                    return refuse("no new notice");
                return json("Status", true, "ReturnCode", "ok", "LastID", String.valueOf(items.size()), "Content", newest);
            }
            case "Update": {
                List<String> version = lines("version.txt");
                return json("Status", true, "ReturnCode", "ok", "Version", version.get(0), "URL", version.get(1));
            }
            case "NetCallBack":
                System.out.println("NetCallBack U=" + q.get("U") + " ShowDes=" + q.get("ShowDes"));
                return json("Status", true, "ReturnCode", "ok");
            default:
                throw new IOException("no such API: " + name);
        }
    }

    private String register(String user, String password, String... more) {
        if (user.isEmpty() || password.isEmpty())
            return refuse("user name and password are required");
        if (byName.containsKey(user))
            return refuse("user name taken");
        Account a = new Account();
        a.name = user;
        a.password = password;
        byName.put(user, a);
        return login(a, "registered", more);
    }

    private String login(Account a, String returnCode, String... more) {
        String loginStr = UUID.randomUUID().toString().replace("-", "");
        byLogin.put(loginStr, a);
        List<Object> reply = new ArrayList<Object>(Arrays.asList("Status", true, "ReturnCode", returnCode, "LoginStr", loginStr));
        reply.addAll(Arrays.asList(more));
        return json(reply.toArray());
    }

    private static String refuse(String returnCode) {
        return json("Status", false, "ReturnCode", returnCode);
    }

    private List<String> lines(String file) throws IOException {
        File f = new File(dir, file);
        return f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }

    /** ImageShow.ashx scales img/U to LimitWidth and LimitHeight (ShowOrg=1: as it is); imagedown.ashx serves img/p.e. */
    private byte[] image(String path, Map<String, String> q) throws IOException {
        File f;
        if (path.equals("/utility/imagedown.ashx"))
            f = new File(dir, "img/" + q.get("p") + "." + q.get("e"));
        else if (!path.equals("/utility/ImageShow.ashx"))
            f = new File(dir, "img" + path);
        else {
            BufferedImage img = ImageIO.read(new File(dir, "img/" + q.get("U")));
            int w = img.getWidth(), h = img.getHeight();
            if (!"1".equals(q.get("ShowOrg"))) {
                int limitW = Integer.parseInt(q.getOrDefault("LimitWidth", "0")), limitH = Integer.parseInt(q.getOrDefault("LimitHeight", "0"));
                if (limitW > 0) {
                    h = Math.max(1, h * limitW / w);
                    w = limitW;
                }
                if (limitH > 0 && h > limitH) {
                    w = Math.max(1, w * limitH / h);
                    h = limitH;
                }
            }
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            out.createGraphics().drawImage(img, 0, 0, w, h, null);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(out, "png", png);
            return png.toByteArray();
        }
        return Files.readAllBytes(f.toPath());
    }

    /** A flat JSON object of the given names and values. */
    private static String json(Object... pairs) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            s.append(i == 0 ? "\"" : ",\"").append(pairs[i]).append("\":");
            Object v = pairs[i + 1];
            if (v instanceof String)
                s.append('"').append(((String) v).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")).append('"');
            else
                s.append(v);
        }
        return s.append('}').toString();
    }
}
