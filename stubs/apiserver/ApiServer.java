// Stand-in for the shop directory's HTTP API server (BaseClass.baseUrl) and the image hosts the app
// loads from, which can't be had here. It serves only the endpoints the app calls, on loopback, and
// keeps its state in memory, starting from a JSON data file; every answer is computed from that
// state. It speaks HTTPS with a key that keytool makes for api.example and shops.example. The app
// reaches it through the JVM's proxy setting (https.proxyHost / https.proxyPort): the proxy port
// answers CONNECT and tunnels to the HTTPS server, so a request is answered by its path, whatever
// host it names. Clients trust the key through javax.net.ssl.trustStore (keyStore(), PASSWORD).
// Start: java apiserver.ApiServer DATA_FILE [PORT]   (README: mvn -q compile exec:java ...)
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers each request in one synchronized handler: query-string and form-body fields are merged
 * into one map (a body field replaces a query field of the same name), paths under /active/API/ go
 * to answer(), other /active/ paths return PNG bytes uploaded earlier, and anything else gets a
 * 404 JSON reply. answer() first looks up the vendor by auth and the shop by shop_id, and
 * shops/edit, shops/addShopImages and shops/payment go ahead only when both are found and share
 * the same auth. The constructor seeds lastId with the largest si_id or sp_id in the data file,
 * and new images and payments draw their ids from that one counter. Payment state is worked out on
 * each call: the payment with the greatest expiry_date string counts as the last one, and it is
 * active while today is on or before that date. start() must run before stop(), which closes the
 * proxy port and then the HTTPS server.
 */
public class ApiServer {
    static final String API = "/active/API/";
    static final String FILES = "/active/";
    /** Image URLs handed out; PaymentAdapter puts the same prefix before a bare logo path. */
    static final String IMAGE_BASE = "https://shops.example/active/";
    public static final String PASSWORD = "changeit";
    static final String[] SHOP_FIELDS = {"company_name", "company_description", "founding_year", "working_hour",
            "street1", "street2", "city", "state", "country", "zipcode", "website", "email", "mobile", "facebook",
            "instagram", "youtube", "pinterest", "whatsapp_number", "latitude", "longitude", "delivery"};

    final JsonObject data;
    final Map<String, byte[]> files = new HashMap<>();
    int lastId;
    HttpsServer server;
    ServerSocket proxy;

    public ApiServer(String dataFile) throws IOException {
        data = new JsonParser().parse(Files.readString(Paths.get(dataFile))).getAsJsonObject();
        for (JsonElement shop : data.getAsJsonArray("shops")) {
            for (String list : new String[]{"images", "payments"}) {
                for (JsonElement item : shop.getAsJsonObject().getAsJsonArray(list)) {
                    String id = str(item.getAsJsonObject(), list.equals("images") ? "si_id" : "sp_id");
                    lastId = Math.max(lastId, Integer.parseInt(id));
                }
            }
        }
    }

    /** Serves on the loopback address; port 0 takes a free one. Returns the proxy port. */
    public int start(int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try {
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys(), PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    Thread each = new Thread(() -> tunnel(client));
                    each.setDaemon(true);
                    each.start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return proxy.getLocalPort();
    }

    /** Answers a proxy client's CONNECT and pipes the connection both ways to the HTTPS server. */
    void tunnel(Socket client) {
        try (client; Socket upstream = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            for (int c, seen = 0; seen < 4 && (c = in.read()) >= 0; ) {
                seen = c == "\r\n\r\n".charAt(seen) ? seen + 1 : c == '\r' ? 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> {
                try {
                    upstream.getInputStream().transferTo(client.getOutputStream());
                    client.shutdownOutput();
                } catch (IOException closed) {
                    // either side went away
                }
            });
            back.setDaemon(true);
            back.start();
            in.transferTo(upstream.getOutputStream());
            upstream.shutdownOutput();
            back.join();
        } catch (IOException | InterruptedException closed) {
            // either side went away
        }
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
            // already closed
        }
        server.stop(0);
    }

    /** The server's key and certificate, made by keytool once per process. */
    public static synchronized Path keyStore() throws IOException {
        Path file = Paths.get(System.getProperty("java.io.tmpdir"), "apiserver-" + ProcessHandle.current().pid() + ".p12");
        if (!Files.exists(file)) {
            file.toFile().deleteOnExit();
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", file.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                    "-alias", "apiserver", "-keyalg", "RSA", "-dname", "CN=api.example",
                    "-ext", "SAN=dns:api.example,dns:shops.example").inheritIO().start();
            try {
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return file;
    }

    /** The key store, loaded; its certificate is under the alias "apiserver". */
    public static KeyStore keys() throws IOException {
        try (InputStream in = Files.newInputStream(keyStore())) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD.toCharArray());
            return keys;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new ApiServer(args[0]).start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("API stand-in on 127.0.0.1:" + port + "; point https.proxyHost/https.proxyPort at it and"
                + " javax.net.ssl.trustStore at " + keyStore() + " (password " + PASSWORD + ")");
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        byte[] body;
        String type = "application/json";
        int code = 200;
        if (path.startsWith(API)) {
            body = answer(path.substring(API.length()), params).toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith(FILES) && files.containsKey(path.substring(FILES.length()))) {
            body = files.get(path.substring(FILES.length()));
            type = "image/png";
        } else {
            body = "{\"status\":\"false\",\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8);
            code = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    JsonObject answer(String endpoint, Map<String, String> p) {
        JsonObject vendor = find(data.getAsJsonArray("vendors"), "auth", p.get("auth"));
        JsonObject shop = find(data.getAsJsonArray("shops"), "shop_id", p.get("shop_id"));
        boolean owned = vendor != null && shop != null && str(shop, "auth").equals(str(vendor, "auth"));
        switch (endpoint) {
            case "login": {
                JsonObject found = find(data.getAsJsonArray("vendors"), "mobile", p.get("mobile"));
                if (found == null) return result("false", "This mobile number is not registered");
                return result("Signed in", "data", found.deepCopy());
            }
            case "payments": {
                if (vendor == null) return result("false", "Please sign in again");
                JsonArray list = new JsonArray();
                for (JsonObject own : shopsOf(vendor)) {
                    JsonObject last = lastPayment(own);
                    JsonObject row = new JsonObject();
                    row.addProperty("sp_id", last == null ? "" : str(last, "sp_id"));
                    row.addProperty("shop_id", str(own, "shop_id"));
                    row.addProperty("company_name", str(own, "company_name"));
                    row.addProperty("logo", str(own, "logo"));
                    row.addProperty("payment_status", String.valueOf(isActive(last)));
                    row.addProperty("city", str(own, "city"));
                    list.add(row);
                }
                if (list.size() == 0) return result("false", "You have no shops yet");
                return result("Your shops", "data", list);
            }
            case "payments/getLastPayment": {
                if (shop == null) return result("false", "Shop not found");
                JsonObject last = lastPayment(shop);
                if (last == null) return result("false", "No payment made for this shop yet");
                JsonObject pack = find(data.getAsJsonArray("packages"), "pack_id", str(last, "pack_id"));
                JsonObject details = new JsonObject();
                details.addProperty("subscription_status", String.valueOf(isActive(last)));
                details.addProperty("pack_name", str(pack, "pack_name"));
                details.addProperty("duration", str(pack, "duration"));
                details.addProperty("amount", str(pack, "amount"));
                details.addProperty("last_payment", str(last, "last_payment"));
                details.addProperty("time", str(last, "time"));
                details.addProperty("expiry_date", str(last, "expiry_date"));
                return result("Last payment", "data", details);
            }
            case "leads/getCompletedLeads": {
                if (vendor == null) return result("false", "Please sign in again");
                JsonArray leads = new JsonArray();
                for (JsonElement lead : data.getAsJsonArray("leads")) {
                    JsonObject l = lead.getAsJsonObject();
                    JsonObject leadShop = find(data.getAsJsonArray("shops"), "shop_id", str(l, "shop_id"));
                    String status = str(l, "lead_status");
                    if (leadShop != null && str(leadShop, "auth").equals(str(vendor, "auth"))
                            && (status.equals("completed") || status.equals("cancelled"))) {
                        leads.add(l.deepCopy());
                    }
                }
                return result("Closed leads", "leads", leads);
            }
            case "shops/getShopDetails": {
                if (shop == null) return result("false", "Shop not found");
                JsonObject details = new JsonObject();
                for (String field : SHOP_FIELDS) details.addProperty(field, str(shop, field));
                details.addProperty("shop_status", str(shop, "shop_status"));
                details.addProperty("logo", IMAGE_BASE + str(shop, "logo"));
                JsonArray images = new JsonArray();
                for (JsonElement image : shop.getAsJsonArray("images")) {
                    JsonObject copy = image.getAsJsonObject().deepCopy();
                    copy.addProperty("image", IMAGE_BASE + str(copy, "image"));
                    copy.addProperty("shop_id", str(shop, "shop_id"));
                    images.add(copy);
                }
                JsonArray services = new JsonArray();
                for (JsonElement service : data.getAsJsonArray("services")) {
                    JsonObject copy = service.getAsJsonObject().deepCopy();
                    copy.addProperty("status", String.valueOf(shop.getAsJsonArray("services").contains(copy.get("service_id"))));
                    services.add(copy);
                }
                JsonObject answer = result("true", "Shop details");
                answer.add("shop", details);
                answer.add("images", images);
                answer.add("services", services);
                return answer;
            }
            case "shops/edit": {
                if (!owned) return result("false", "Shop not found for this vendor");
                for (String field : SHOP_FIELDS) {
                    if (p.containsKey(field)) shop.addProperty(field, p.get(field));
                }
                if (p.containsKey("services")) shop.add("services", new JsonParser().parse(p.get("services")));
                String logo = p.getOrDefault("logo", "");
                if (!logo.isEmpty()) {
                    String path = store("logo_" + str(shop, "shop_id"), logo);
                    if (path == null) return result("false", "The logo is not a valid image");
                    shop.addProperty("logo", path);
                }
                return result("true", "Shop details updated");
            }
            case "shops/changeStatus": {
                if (shop == null) return result("false", "Shop not found");
                String status = p.getOrDefault("status", "");
                if (!status.equals("1") && !status.equals("0")) return result("false", "Unknown shop status");
                shop.addProperty("shop_status", status);
                return result("true", status.equals("1") ? "Your shop is open" : "Your shop is closed");
            }
            case "shops/deleteShop": {
                if (shop == null) return result("false", "Shop not found");
                data.getAsJsonArray("shops").remove(shop);
                return result("true", "Shop deleted");
            }
            case "shops/addShopImages": {
                if (!owned) return result("false", "Shop not found for this vendor");
                String id = String.valueOf(++lastId);
                String path = store("shop_" + str(shop, "shop_id") + "_" + id, p.getOrDefault("image", ""));
                if (path == null) return result("false", "The image is not valid");
                JsonObject image = new JsonObject();
                image.addProperty("si_id", id);
                image.addProperty("image", path);
                image.addProperty("timestamp", LocalDate.now() + " " + LocalTime.now().withNano(0));
                shop.getAsJsonArray("images").add(image);
                JsonObject answer = result("true", "Image added");
                answer.addProperty("url", IMAGE_BASE + path);
                answer.addProperty("si_id", id);
                return answer;
            }
            case "shops/deleteShopImage": {
                for (JsonElement each : data.getAsJsonArray("shops")) {
                    JsonArray images = each.getAsJsonObject().getAsJsonArray("images");
                    JsonObject image = find(images, "si_id", p.get("image_id"));
                    if (image != null) {
                        images.remove(image);
                        return result("true", "Image deleted");
                    }
                }
                return result("false", "Image not found");
            }
            case "shops/getPackages": {
                return result("Packages", "packages", data.getAsJsonArray("packages").deepCopy());
            }
            case "shops/payment": {
                if (!owned) return result("false", "Shop not found for this vendor");
                JsonObject pack = find(data.getAsJsonArray("packages"), "pack_id", p.get("pack_id"));
                if (pack == null) return result("false", "Package not found");
                if (p.getOrDefault("payment_id", "").isEmpty()) return result("false", "Payment id missing");
                JsonObject payment = new JsonObject();
                payment.addProperty("sp_id", String.valueOf(++lastId));
                payment.addProperty("pack_id", str(pack, "pack_id"));
                payment.addProperty("payment_id", p.get("payment_id"));
                payment.addProperty("last_payment", LocalDate.now().toString());
                payment.addProperty("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
                payment.addProperty("expiry_date", LocalDate.now().plusDays(Long.parseLong(str(pack, "duration"))).toString());
                shop.getAsJsonArray("payments").add(payment);
                return result("true", "Payment successful, your shop is active");
            }
            default:
                return result("false", "Unknown endpoint " + endpoint);
        }
    }

    List<JsonObject> shopsOf(JsonObject vendor) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement shop : data.getAsJsonArray("shops")) {
            if (str(shop.getAsJsonObject(), "auth").equals(str(vendor, "auth"))) own.add(shop.getAsJsonObject());
        }
        return own;
    }

    /** The payment whose expiry is the latest, or null. */
    static JsonObject lastPayment(JsonObject shop) {
        JsonObject last = null;
        for (JsonElement payment : shop.getAsJsonArray("payments")) {
            JsonObject each = payment.getAsJsonObject();
            if (last == null || str(each, "expiry_date").compareTo(str(last, "expiry_date")) >= 0) last = each;
        }
        return last;
    }

    /** Paid up while today is not past the expiry date. */
    static boolean isActive(JsonObject payment) {
        return payment != null && !LocalDate.now().isAfter(LocalDate.parse(str(payment, "expiry_date")));
    }

    /** Decodes a Base64 PNG and keeps it under uploads/; null when it is not an image. */
    String store(String name, String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length < 8 || bytes[1] != 'P' || bytes[2] != 'N' || bytes[3] != 'G') return null;
        String path = "uploads/" + name + ".png";
        files.put(path, bytes);
        return path;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement element : array) {
            if (str(element.getAsJsonObject(), key).equals(value)) return element.getAsJsonObject();
        }
        return null;
    }

    static String str(JsonObject object, String key) {
        return object == null || !object.has(key) || object.get(key).isJsonNull() ? "" : object.get(key).getAsString();
    }

    /** A status "true" answer that carries its data under key. */
    static JsonObject result(String message, String key, JsonElement value) {
        JsonObject answer = result("true", message);
        answer.add(key, value);
        return answer;
    }

    static JsonObject result(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
