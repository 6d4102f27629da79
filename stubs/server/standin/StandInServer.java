// Stand-in for the app's servers (search, upload, feedback, invite, profile, subscription verify,
// dictionary, OCR translation, account login with SMS codes), which can't be had here. One HTTP server on 127.0.0.1 that answers every path the
// app's Retrofit services call, in the shapes the app's models parse, with encryption off. It does
// the work from its input; a question in a photo it can't recognise, so it picks one from its own
// small question data by the uploaded bytes. ApiFactory.redirect sends every request here when the
// system property "app.server" holds this server's address (see start()).
package server.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class StandInServer {

    /** One received request: its path and its form fields (repeated keys keep every value). */
    public static final class Received {
        public final String path;
        public final Map<String, List<String>> form;
        public final Map<String, String> headers;

        Received(String path, Map<String, List<String>> form, Map<String, String> headers) {
            this.path = path;
            this.form = form;
            this.headers = headers;
        }

        public String field(String name) {
            List<String> values = form.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    private static StandInServer running;

    private final HttpServer http;
    private final Path uploadDir;
    private final JsonArray questions;
    private final JsonObject dictionary;
    /** Every request, oldest first. */
    public final List<Received> requests = Collections.synchronizedList(new ArrayList<>());
    /** Feedback, NPS and textbook uploads as sent. */
    public final List<Received> feedback = Collections.synchronizedList(new ArrayList<>());
    /** Profiles by user id: key to value. */
    public final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();
    /** Invites by inviting user id: the invite's fields. */
    public final Map<String, Received> invites = new ConcurrentHashMap<>();
    /** Push tokens with the time zone they were bound with (null when only pushed). */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    /** SMS codes sent, by verification id: the phone and the code. */
    public final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();
    /** Account sessions by their DICT-PC cookie: the user id and the login type. */
    public final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    /** Tokens a checked SMS code gave, with their phone. */
    private final Map<String, String> phoneTokens = new ConcurrentHashMap<>();
    private final java.security.SecureRandom random = new java.security.SecureRandom();
    /** Cookies to set on the answer being built (account login). */
    private final ThreadLocal<List<String>> cookies = ThreadLocal.withInitial(ArrayList::new);
    /** Reward seconds claimed by each user id. */
    public final Map<String, Integer> rewards = new ConcurrentHashMap<>();
    /** Purchase tokens that the store really sold; only a test's own call adds one. */
    public final java.util.Set<String> paidTokens = ConcurrentHashMap.newKeySet();
    /** Whole-page searches answered in full; later ones are marked restricted (a test may lower it). */
    public volatile int freePageSearches = Integer.MAX_VALUE;
    /** Whole-page searches answered so far. */
    public final java.util.concurrent.atomic.AtomicInteger pageSearches = new java.util.concurrent.atomic.AtomicInteger();
    /** Single-question searches answered in full; later ones are marked restricted (a test may lower it). */
    public volatile int freeSingleSearches = Integer.MAX_VALUE;
    /** Single-question searches answered so far. */
    public final java.util.concurrent.atomic.AtomicInteger singleSearches = new java.util.concurrent.atomic.AtomicInteger();

    private StandInServer() throws IOException {
        Gson gson = new Gson();
        questions = gson.fromJson(resource("data/questions.json"), JsonArray.class);
        dictionary = gson.fromJson(resource("data/dictionary.json"), JsonObject.class);
        uploadDir = Files.createTempDirectory("standin-uploads");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts the server once per process on a free port and points the app at it through the
     * "app.server" system property; later calls return the same server.
     */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer();
        }
        System.setProperty("app.server", running.address());
        return running;
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stand-in server listening on " + start().address());
    }

    private static InputStreamReader resource(String name) {
        InputStream in = StandInServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("stand-in data file missing from the class path: " + name);
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, List<String>> form = new LinkedHashMap<>();
        parseQuery(exchange.getRequestURI().getRawQuery(), form);
        byte[] file = null;
        if (contentType != null && contentType.startsWith("multipart/")) {
            file = parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), form);
        } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), form);
        } else {
            file = body;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        Received in = new Received(path, form, headers);
        requests.add(in);

        JsonElement answer;
        int code = 200;
        cookies.get().clear();
        try {
            answer = answer(in, file);
        } catch (RuntimeException e) {
            answer = envelope(1, null);
            code = 400;
        }
        if (answer == null) {
            byte[] stored = path.startsWith("/files/") ? readUpload(path.substring(7)) : null;
            if (stored != null) {
                send(exchange, 200, "application/octet-stream", stored);
                return;
            }
            answer = envelope(404, null);
            code = 404;
        }
        send(exchange, code, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement answer(Received in, byte[] file) throws RuntimeException {
        String path = in.path;
        if (path.endsWith("/sms/send")) {
            String phone = require(in, "phone");
            String sms = String.format("%06d", random.nextInt(1_000_000));
            String verificationId = "v" + Long.toHexString(random.nextLong());
            smsCodes.put(verificationId, new String[] {phone, sms});
            // The code is only printed to standard output; no SMS is sent to the phone.
            System.out.println("stand-in SMS to " + phone + ": code " + sms);
            return envelope(0, verificationId);
        }
        if (path.endsWith("/sms/check")) {
            String[] sent = smsCodes.get(require(in, "verificationId"));
            if (sent == null || !sent[1].equals(require(in, "code"))) {
                return envelope(1, "wrong code");
            }
            smsCodes.remove(in.field("verificationId"));
            String token = "t" + Long.toHexString(random.nextLong());
            phoneTokens.put(token, sent[0]);
            return envelope(0, token);
        }
        if (path.endsWith("/login")) {
            return login(in);
        }
        if (path.endsWith("/co/cq")) {
            String[] session = sessions.get(in.headers.getOrDefault("dict-pc", ""));
            JsonObject out = new JsonObject();
            out.addProperty("login", session != null);
            if (session != null) {
                account(out, session);
            }
            return out;
        }
        if (path.endsWith("/client/upload")) {
            String name = "upload-" + requests.size() + ".bin";
            writeUpload(name, file == null ? new byte[0] : file);
            JsonObject data = new JsonObject();
            data.addProperty("fileName", name);
            data.addProperty("url", address() + "/files/" + name);
            return envelope(0, data);
        }
        if (path.endsWith("/feedback/open/feedback/add") || path.endsWith("/nps/add")
                || path.endsWith("/api/feedback/question") || path.endsWith("/api/feedback/subject")
                || path.endsWith("/api/upload/textbook")) {
            feedback.add(in);
            return envelope(0, "feedback-" + feedback.size());
        }
        if (path.endsWith("/api/invite/add")) {
            invites.put(require(in, "inv_userid"), in);
            return envelope(0, "invite-" + invites.size());
        }
        if (path.endsWith("/api/invite/user")) {
            boolean removed = invites.remove(require(in, "userid")) != null;
            return envelope(removed ? 0 : 1, removed ? "removed" : "no invite");
        }
        if (path.endsWith("/api/invite/bind")) {
            pushTokens.put(require(in, "token"), require(in, "timezone"));
            return envelope(0, "bound");
        }
        if (path.endsWith("/api/invite/push")) {
            pushTokens.putIfAbsent(require(in, "token"), "");
            return envelope(0, "pushed");
        }
        if (path.endsWith("/api/invite/reward")) {
            String user = in.field("userid") == null ? "" : in.field("userid");
            int total = rewards.merge(user, Integer.parseInt(require(in, "v")), Integer::sum);
            return envelope(0, String.valueOf(total));
        }
        if (path.endsWith("/profile/batch/set") || path.endsWith("/profile/text/set")
                || path.endsWith("/profile/batch/get")) {
            return profile(in);
        }
        if (path.endsWith("/api/verify/google-play")) {
            // A token a test paid for runs for another 30 days; any other is refused (code 1002).
            if (!paidTokens.contains(in.field("token"))) {
                JsonObject refused = new JsonObject();
                refused.addProperty("code", 1002);
                refused.addProperty("msg", "purchase not paid");
                return refused;
            }
            JsonObject data = new JsonObject();
            data.addProperty("purchaseType", 1);
            data.addProperty("expireTime", System.currentTimeMillis() + 30L * 86_400_000);
            data.addProperty("autoRenewStatus", "STATUS_ON");
            data.addProperty("paymentState", 1);
            return envelope(0, data);
        }
        if (path.endsWith("/api/search/single")) {
            return searchSingle(Base64.getDecoder().decode(clean(require(in, "base64img"))));
        }
        if (path.endsWith("/api/search/cutq")) {
            return cutQuestions(Base64.getDecoder().decode(clean(require(in, "base64img"))));
        }
        if (path.endsWith("/api/ocrtrans-raw")) {
            return ocrTranslate(file);
        }
        if (path.endsWith("/intersearch")) {
            return lookUp(require(in, "q"), in.field("from"), in.field("to"));
        }
        return null;
    }

    /**
     * A sign-in with a token: a phone token must come from a checked SMS code; other sign-ins
     * (Google, Facebook) take the account the token names: a Google ID token of the account
     * chooser is "idtoken-<account>-<issue time>". A new account gets a profile with a nickname.
     * The answer sets the session cookies.
     */
    private JsonElement login(Received in) {
        String type = require(in, "acc");
        String token = require(in, "access_token");
        String account = token.startsWith("idtoken-") ? token.substring(0, token.lastIndexOf('-')) : token;
        String user = phoneTokens.containsKey(token) ? phoneTokens.remove(token)
                : type.contains("phone") ? null : type + "-" + Integer.toHexString(account.hashCode());
        if (user == null || token.isEmpty()) {
            return envelope(1, "login failed");
        }
        profiles.computeIfAbsent(user, k -> new ConcurrentHashMap<>(Map.of("nickname",
                "User " + user.substring(Math.max(0, user.length() - 4)))));
        String pc = "pc" + Long.toHexString(random.nextLong());
        String[] session = {user, type};
        sessions.put(pc, session);
        JsonObject out = new JsonObject();
        out.addProperty("DICT-PC", pc);
        account(out, session);
        return out;
    }

    private void account(JsonObject out, String[] session) {
        out.addProperty("userid", session[0]);
        out.addProperty("yduserid", session[0]);
        out.addProperty("username", session[0]);
        out.addProperty("from", session[1]);
        cookies.get().add("DICT_SESS=s" + Long.toHexString(random.nextLong()) + "; Path=/");
        cookies.get().add("DICT_LOGIN=l" + Long.toHexString(random.nextLong()) + "; Path=/");
    }

    private JsonElement profile(Received in) {
        Map<String, String> profile = profiles.computeIfAbsent(require(in, "userId"), k -> new ConcurrentHashMap<>());
        if (in.path.endsWith("/profile/text/set")) {
            profile.put(require(in, "key"), require(in, "value"));
        } else if (in.path.endsWith("/profile/batch/set")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(require(in, "content")).getAsJsonObject().entrySet()) {
                profile.put(e.getKey(), e.getValue().getAsString());
            }
        }
        // The answer holds the asked keys (batch/get with a key list) or every key.
        JsonObject values = new JsonObject();
        JsonElement asked = in.path.endsWith("/profile/batch/get") ? JsonParser.parseString(require(in, "content")) : null;
        List<String> keys = new ArrayList<>(profile.keySet());
        if (asked != null && asked.isJsonArray()) {
            keys.clear();
            asked.getAsJsonArray().forEach(k -> keys.add(k.getAsString()));
        } else if (asked != null && asked.isJsonObject()) {
            keys.retainAll(asked.getAsJsonObject().keySet());
        }
        for (String key : keys) {
            if (profile.containsKey(key)) {
                values.addProperty(key, profile.get(key));
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("error", 0);
        out.add("values", values);
        return out;
    }

    /**
     * A search answers with one question of its data, picked by the bytes of the photo (an entry
     * without an answer gives only its web results). Past freeSingleSearches it is marked restricted.
     */
    private JsonElement searchSingle(byte[] image) {
        JsonObject q = questions.get(Math.floorMod(Arrays.hashCode(image), questions.size())).getAsJsonObject();
        JsonObject question = new JsonObject();
        for (String key : new String[] {"id", "content", "answer", "analysis", "knowledge"}) {
            question.add(key, q.get(key));
        }
        JsonArray list = new JsonArray();
        if (q.has("answer")) {
            list.add(question);
        }
        String name = "search-" + requests.size() + ".jpg";
        writeUpload(name, image);
        JsonObject out = new JsonObject();
        out.addProperty("status", 1800);
        out.addProperty("encryption", false);
        out.add("questions", list);
        out.add("weburls", q.get("web"));
        out.addProperty("qimgurl", address() + "/files/" + name);
        out.addProperty("ocr", q.get("content").getAsString());
        // Translation is offered when the question's text has words its dictionary knows.
        out.addProperty("showtrans", Arrays.stream(q.get("content").getAsString().toLowerCase().split("\\W+"))
                .anyMatch(dictionary::has));
        out.addProperty("restricted", singleSearches.incrementAndGet() > freeSingleSearches);
        return out;
    }

    /**
     * A whole page is cut into question regions from the image's size: one band per 400 px of
     * height (at least one), each given by its four corners "x1,y1,x2,y1,x2,y2,x1,y2" across the
     * full width. Past freePageSearches the answer is marked restricted.
     */
    private JsonElement cutQuestions(byte[] image) {
        BufferedImage picture;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(image));
        } catch (IOException e) {
            picture = null;
        }
        if (picture == null) {
            throw new IllegalArgumentException("not an image");
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int bands = Math.max(1, height / 400);
        JsonArray regions = new JsonArray();
        for (int i = 0; i < bands; i++) {
            JsonObject region = new JsonObject();
            int top = height * i / bands;
            int bottom = height * (i + 1) / bands;
            region.addProperty("bound", "0," + top + "," + width + "," + top + "," + width + "," + bottom + ",0," + bottom);
            regions.add(region);
        }
        String name = "page-" + requests.size() + ".img";
        writeUpload(name, image);
        JsonObject out = new JsonObject();
        out.addProperty("status", 1800);
        out.addProperty("encryption", false);
        out.add("questions", regions);
        out.addProperty("restricted", pageSearches.incrementAndGet() > freePageSearches);
        out.addProperty("qimgurl", address() + "/files/" + name);
        return out;
    }

    /**
     * OCR translation: a photo's text it can't read, so it lays its dictionary's words on the
     * photo, two a line, in bands from the image's size, translates each line through the
     * dictionary and draws the translation over the photo (sent back as base64 JPEG).
     */
    private JsonElement ocrTranslate(byte[] image) {
        BufferedImage picture;
        try {
            picture = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
        } catch (IOException e) {
            picture = null;
        }
        if (picture == null) {
            throw new IllegalArgumentException("not an image");
        }
        int width = picture.getWidth();
        List<String> words = new ArrayList<>(dictionary.keySet());
        int count = (words.size() + 1) / 2;
        int band = picture.getHeight() / (2 * count + 1);
        JsonArray lines = new JsonArray();
        JsonArray textLines = new JsonArray();
        java.awt.Graphics2D g = picture.createGraphics();
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, Math.max(1, band * 2 / 3)));
        for (int i = 0; i < count; i++) {
            int top = band * (2 * i + 1);
            List<String> lineWords = words.subList(2 * i, Math.min(words.size(), 2 * i + 2));
            JsonArray wordBoxes = new JsonArray();
            List<String> translated = new ArrayList<>();
            int step = width * 8 / 10 / lineWords.size();
            for (int j = 0; j < lineWords.size(); j++) {
                String word = lineWords.get(j);
                wordBoxes.add(textLine(word, width / 10 + j * step, top, width / 10 + (j + 1) * step - width / 40, top + band, null));
                translated.add(dictionary.getAsJsonObject(word).getAsJsonArray("trs").get(0).getAsJsonObject()
                        .get("tran").getAsString().split(";")[0]);
            }
            lines.add(textLine(String.join(" ", lineWords), width / 10, top, width * 9 / 10, top + band, wordBoxes));
            textLines.add(textLine(String.join(" ", translated), width / 10, top, width * 9 / 10, top + band, null));
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(width / 10, top, width * 8 / 10, band);
            g.setColor(java.awt.Color.BLACK);
            g.drawString(String.join(" ", translated), width / 10, top + band * 3 / 4);
        }
        g.dispose();
        java.io.ByteArrayOutputStream rendered = new java.io.ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "jpg", rendered);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JsonObject out = new JsonObject();
        out.addProperty("resultId", "ocr-" + requests.size());
        out.addProperty("degree", 0);
        out.addProperty("rotation", 0);
        out.add("imageSize", new Gson().toJsonTree(new int[] {width, picture.getHeight()}));
        out.add("lines", lines);
        out.add("textLines", textLines);
        out.addProperty("base64", Base64.getEncoder().encodeToString(rendered.toByteArray()));
        return out;
    }

    private static JsonObject textLine(String text, int left, int top, int right, int bottom, JsonArray words) {
        JsonObject box = new JsonObject();
        box.addProperty("left", left);
        box.addProperty("top", top);
        box.addProperty("right", right);
        box.addProperty("bottom", bottom);
        JsonObject line = new JsonObject();
        line.addProperty("text", text);
        line.add("box", box);
        line.addProperty("textSize", bottom - top);
        if (words != null) {
            line.add("words", words);
        }
        return line;
    }

    private JsonElement lookUp(String query, String from, String to) {
        JsonObject info = new JsonObject();
        info.addProperty("from", from);
        info.addProperty("to", to);
        info.addProperty("lang_detected", from);
        JsonObject data = new JsonObject();
        data.add("search-info", info);
        JsonElement entry = dictionary.get(query.trim().toLowerCase());
        if (entry != null) {
            data.add("eh", entry);
        }
        return envelope(entry != null ? 0 : 1, data);
    }

    private static JsonObject envelope(int status, Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("encryption", false);
        if (data instanceof JsonElement) {
            out.add("data", (JsonElement) data);
        } else if (data != null) {
            out.addProperty("data", data.toString());
        }
        return out;
    }

    private static String require(Received in, String name) {
        String value = in.field(name);
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    private static String clean(String base64) {
        return base64.replaceAll("\\s", "").replaceFirst("^data:[^,]*,", "");
    }

    private void writeUpload(String name, byte[] data) {
        try {
            Files.write(uploadDir.resolve(name), data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] readUpload(String name) {
        try {
            Path file = uploadDir.resolve(name).normalize();
            return file.startsWith(uploadDir) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void parseQuery(String query, Map<String, List<String>> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    /** Text parts go into the form; the first part with a file name is returned as the file. */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, List<String>> into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = attribute(head, "name");
            if (attribute(head, "filename") != null) {
                if (file == null) {
                    file = content.getBytes(StandardCharsets.ISO_8859_1);
                }
            } else if (name != null) {
                into.computeIfAbsent(name, k -> new ArrayList<>())
                        .add(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        for (String cookie : cookies.get()) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
