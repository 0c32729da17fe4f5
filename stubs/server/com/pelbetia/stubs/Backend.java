// Stand-in for the Pelbetia backend, for tests and the start command: an HTTP server (JDK HttpServer, 127.0.0.1) that keeps users, profiles, tokens, entries, votes, schedules and uploaded images in memory and computes every reply from them. Run alone: java -cp gson.jar:classes com.pelbetia.stubs.Backend [port]
package com.pelbetia.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Backend {

    static final int PAGE_SIZE = 10;
    static final String NO_DATE = "0001-01-01T00:00:00Z";
    static final String ENTRY_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSSZ", SCHEDULE_TIME = "yyyy-MM-dd'T'HH:mm:ssZ", REQUEST_TIME = "dd-MM-yyyy HH:mm";
    static final String[] PROFILE_FIELDS = {"first_name", "last_name", "language", "gender", "website", "birth_date",
            "birth_place", "about_me", "address", "city", "phone", "imgpath", "imgurl", "facebook", "twitter"};
    static final List<String> EDITABLE = Arrays.asList("first_name", "last_name", "phone", "gender", "birth_date",
            "birth_place", "language", "address", "city", "website", "about_me", "imgpath", "facebook", "twitter");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static class User {
        String id, profileId, username, email, password, role, confirmToken;
        boolean confirmed;
        long created;
        Map<String, String> profile = new LinkedHashMap<>();
    }

    static class Entry {
        String id, type, category, title, body, imgpath, senderId, organizationId;
        boolean priority;
        List<String> tags = new ArrayList<>();
        long created, seq;
        Set<String> voters = new LinkedHashSet<>();
    }

    static class Schedule {
        String id, name, about, kode, imgpath, venue, host, ticket, senderId, organizationId;
        long start, end, created, seq;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, JsonElement json) {
            return new Reply(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private final Map<String, Schedule> schedules = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private long seq;
    private HttpServer server;
    private ExecutorService pool;

    // ---------------------------------------------------------------- life cycle

    /** Starts on 127.0.0.1 and a free port, seeded with publishers, an admin, a user, entries and schedules. */
    public static Backend start() {
        return start(0, true);
    }

    /** Starts on 127.0.0.1 and the given port (0 = a free one), seeded or empty. */
    public static Backend start(int port, boolean seed) {
        Backend b = new Backend();
        if (seed)
            b.seed();
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pelbetia-backend");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.pool);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    /** "http://127.0.0.1:PORT" */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, true);
        System.out.println("Pelbetia backend stand-in on " + b.url()
                + "  (accounts: admin/admin123 admin, humas/humas123 bem/bem123 pers/pers123 opr, student/student123 user)");
    }

    // ---------------------------------------------------------------- helpers for tests (same store as HTTP)

    /** The link the real backend would e-mail after sign-up; GETting it confirms the user. */
    public synchronized String confirmationLink(String email) {
        User u = userByEmail(email);
        if (u == null)
            throw new IllegalArgumentException("no user with e-mail " + email);
        // Sign-up sends no mail in this stub, so a test reads the confirmation link from here; a
        // GET on it goes to confirm, which matches the token and marks the user confirmed.
        return url() + "/api/v1/users/confirm?token=" + u.confirmToken;
    }

    /** A confirmed user; returns the user id. role: user, opr or admin. */
    public String addUser(String username, String email, String password, String role, String firstName) {
        return addUser(username, email, password, role, firstName, true);
    }

    public synchronized String addUser(String username, String email, String password, String role, String firstName, boolean confirmed) {
        User u = newUser(username, email, password, role, firstName, "");
        u.confirmed = confirmed;
        return u.id;
    }

    public synchronized String profileId(String userId) {
        return user(userId).profileId;
    }

    /** A fresh bearer token for the user, as if the user had logged in. */
    public synchronized String token(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user(userId).id);
        return token;
    }

    public synchronized boolean isConfirmed(String email) {
        User u = userByEmail(email);
        return u != null && u.confirmed;
    }

    /** Returns the entry id; created now (newest). */
    public String addEntry(String senderId, String type, String category, String title, String body, String imgpath, boolean priority) {
        return addEntry(senderId, type, category, title, body, imgpath, priority, System.currentTimeMillis());
    }

    public synchronized String addEntry(String senderId, String type, String category, String title, String body,
                                        String imgpath, boolean priority, long createdAt) {
        user(senderId);
        Entry e = new Entry();
        e.id = nextId();
        e.seq = seq;
        e.senderId = senderId;
        e.type = type;
        e.category = s(category);
        e.title = title;
        e.body = s(body);
        e.imgpath = s(imgpath);
        e.priority = priority;
        e.organizationId = "";
        e.created = createdAt;
        entries.put(e.id, e);
        return e.id;
    }

    public synchronized void addVote(String entryId, String userId) {
        entry(entryId).voters.add(user(userId).id);
    }

    /** start and end as the app sends them: "dd-MM-yyyy HH:mm" in UTC. Returns the schedule id. */
    public synchronized String addSchedule(String senderId, String name, String about, String startUtc, String endUtc,
                                           String venue, String host, String ticket) {
        return newSchedule(senderId, name, about, "", parseTime(startUtc), parseTime(endUtc), venue, host, ticket).id;
    }

    /** Stores an image as an upload would; dir "entry", "schedule" or "profile". Returns its path, e.g. "/entry/3_a.png". */
    private synchronized String addImage(String dir, String filename, byte[] bytes) {
        String path = "/" + dir + "/" + (++seq) + "_" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
        images.put(path, bytes);
        return path;
    }

    /** The stored bytes of an uploaded image ("/entry/..."), or null. */
    public synchronized byte[] image(String path) {
        return images.get(path);
    }

    public synchronized int entryCount() {
        return entries.size();
    }

    public synchronized int scheduleCount() {
        return schedules.size();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = dispatch(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()),
                        ex.getRequestHeaders().getFirst("Authorization"), s(ex.getRequestHeaders().getFirst("Content-Type")), body);
            }
        } catch (Fail f) {
            reply = error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply dispatch(String method, String path, Map<String, String> q, String auth, String contentType, byte[] body) {
        String p = path.replaceAll("/{2,}", "/");
        if (p.startsWith("/upload/")) {
            method(method, "GET");
            byte[] img = images.get(p.substring("/upload".length()));
            if (img == null)
                throw new Fail(404, "no image at " + p);
            String type = URLConnection.guessContentTypeFromName(p);
            return new Reply(200, type == null ? "application/octet-stream" : type, img);
        }
        if (p.endsWith("/login"))
            return login(json(method, body));
        if (p.endsWith("/api/v1/users"))
            return signUp(json(method, body));
        if (p.endsWith("/api/v1/users/confirm"))
            return confirm(method, q);
        if (p.endsWith("/api/forgotpasswd"))
            return forgotPassword(json(method, body));
        if (p.endsWith("/api/v1/auth/user/me")) {
            method(method, "GET");
            return Reply.json(200, userJson(caller(auth)));
        }
        if (p.endsWith("/api/v1/auth/user/get"))
            return getUsers(method, q);
        if (p.endsWith("/api/v1/profiles/get"))
            return getProfile(method, q);
        if (p.endsWith("/api/v1/profiles/update"))
            return updateProfile(caller(auth), json(method, body));
        if (p.endsWith("/api/v1/entry/get"))
            return getEntries(method, q);
        if (p.endsWith("/api/v1/entry/add"))
            return addEntry(caller(auth), json(method, body));
        if (p.endsWith("/api/v1/entry/delete"))
            return deleteEntry(admin(caller(auth)), json(method, body));
        if (p.endsWith("/api/v1/entry/vote"))
            return vote(caller(auth), json(method, body), true);
        if (p.endsWith("/api/v1/entry/unvote"))
            return vote(caller(auth), json(method, body), false);
        if (p.endsWith("/api/v1/entry/imgupload"))
            return upload(method, "entry", contentType, body);
        if (p.endsWith("/api/v1/schedules/imgupload"))
            return upload(method, "schedule", contentType, body);
        if (p.endsWith("/api/v1/schedules/get"))
            return getSchedules(method, q);
        if (p.endsWith("/api/v1/schedules/add"))
            return addSchedule(caller(auth), json(method, body));
        if (p.endsWith("/api/v1/schedules/delete"))
            return deleteSchedule(admin(caller(auth)), json(method, body));
        throw new Fail(404, "not found: " + path);
    }

    // ---------------------------------------------------------------- users

    private Reply login(JsonObject in) {
        String email = str(in, "email"), username = str(in, "username"), password = str(in, "password");
        if (email.isEmpty() && username.isEmpty())
            throw new Fail(400, "email or username required");
        User u = email.isEmpty() ? userByName(username) : userByEmail(email);
        if (u == null || !u.password.equals(password))
            throw new Fail(401, "invalid credentials");
        JsonObject data = new JsonObject();
        data.addProperty("token", token(u.id));
        data.addProperty("id", u.id);
        data.addProperty("username", u.username);
        data.addProperty("email", u.email);
        data.addProperty("role", u.role);
        data.addProperty("isconfirmed", u.confirmed);
        data.add("profile", profileJson(u));
        return ok(200, data);
    }

    private Reply signUp(JsonObject in) {
        String username = str(in, "username").trim(), fullname = str(in, "fullname").trim(),
                email = str(in, "email").trim(), password = str(in, "password");
        if (username.isEmpty() || fullname.isEmpty() || email.isEmpty() || password.isEmpty())
            throw new Fail(400, "username, fullname, email and password are required");
        if (!email.contains("@"))
            throw new Fail(400, "invalid email");
        if (userByName(username) != null || userByEmail(email) != null)
            throw new Fail(409, "username or email already registered");
        int space = fullname.indexOf(' ');
        User u = newUser(username, email, password, "user",
                space < 0 ? fullname : fullname.substring(0, space), space < 0 ? "" : fullname.substring(space + 1).trim());
        return ok(201, userJson(u));
    }

    private Reply confirm(String method, Map<String, String> q) {
        method(method, "GET");
        for (User u : users.values()) {
            if (u.confirmToken.equals(s(q.get("token")))) {
                u.confirmed = true;
                JsonObject reply = new JsonObject();
                reply.addProperty("message", "account confirmed");
                reply.add("data", userJson(u));
                return Reply.json(200, reply);
            }
        }
        throw new Fail(404, "unknown confirmation token");
    }

    private Reply forgotPassword(JsonObject in) {
        String email = str(in, "email").trim();
        if (email.isEmpty())
            throw new Fail(400, "email required");
        if (userByEmail(email) == null)
            throw new Fail(404, "email not registered");
        JsonObject reply = new JsonObject();
        // No mail goes out in this stub: the reply only reports a sent link, and no reset token is
        // kept, so the password stays as it was.
        reply.addProperty("message", "a link to reset the password was sent to " + email);
        return Reply.json(200, reply);
    }

    private Reply getUsers(String method, Map<String, String> q) {
        method(method, "GET");
        List<JsonObject> items = new ArrayList<>();
        if (q.containsKey("userid")) {
            User u = users.get(q.get("userid"));
            if (u == null)
                throw new Fail(404, "user not found");
            items.add(userJson(u));
        } else {
            for (User u : users.values())
                if (s(q.get("role")).isEmpty() || u.role.equals(q.get("role")))
                    items.add(userJson(u));
        }
        return list(items, false);
    }

    private Reply getProfile(String method, Map<String, String> q) {
        method(method, "GET");
        for (User u : users.values())
            if (u.profileId.equals(s(q.get("id"))))
                return list(List.of(profileJson(u)), false);
        throw new Fail(404, "profile not found");
    }

    private Reply updateProfile(User u, JsonObject in) {
        for (String key : in.keySet()) {
            if (!EDITABLE.contains(key))
                continue;
            String value = str(in, key).trim();
            if (key.equals("gender") && !value.isEmpty() && !value.equals("l") && !value.equals("p"))
                throw new Fail(400, "gender must be l or p");
            if (key.equals("birth_date"))
                value = value.isEmpty() ? NO_DATE : birthDate(value);
            u.profile.put(key, value);
        }
        return ok(200, profileJson(u));
    }

    private static String birthDate(String value) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setLenient(false);
        try {
            f.parse(value.length() > 10 ? value.substring(0, 10) : value);
        } catch (ParseException e) {
            throw new Fail(400, "birth_date must be yyyy-MM-dd");
        }
        return value.substring(0, 10) + "T00:00:00Z";
    }

    // ---------------------------------------------------------------- entries

    private Reply getEntries(String method, Map<String, String> q) {
        method(method, "GET");
        List<String> categories = csv(q.get("category")), publishers = csv(q.get("publisher"));
        String type = s(q.get("type")), priority = s(q.get("priority"));
        List<Entry> found = new ArrayList<>();
        for (Entry e : entries.values()) {
            if ((type.isEmpty() || e.type.equals(type))
                    && (priority.isEmpty() || e.priority == priority.equals("true"))
                    && (categories.isEmpty() || categories.contains(e.category))
                    && (publishers.isEmpty() || publishers.contains(e.senderId)))
                found.add(e);
        }
        Comparator<Entry> newest = Comparator.<Entry>comparingLong(e -> e.created).thenComparingLong(e -> e.seq).reversed();
        if (s(q.get("vote")).equals("desc"))
            found.sort(Comparator.<Entry>comparingInt(e -> -e.voters.size()).thenComparing(newest));
        else
            found.sort(newest);
        int page;
        try {
            page = Math.max(1, Integer.parseInt(s(q.get("page")).isEmpty() ? "1" : q.get("page")));
        } catch (NumberFormatException e) {
            throw new Fail(400, "page must be a number");
        }
        List<JsonObject> items = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++)
            items.add(entryJson(found.get(i)));
        return list(items, found.size() > page * PAGE_SIZE);
    }

    private Reply addEntry(User u, JsonObject in) {
        if (str(in, "type").isEmpty() || str(in, "title").isEmpty())
            throw new Fail(400, "type and title are required");
        String id = addEntry(u.id, str(in, "type"), str(in, "category"), str(in, "title"), str(in, "body"),
                str(in, "imgpath"), str(in, "priority").equals("true"));
        Entry e = entries.get(id);
        e.organizationId = str(in, "organization_id");
        if (in.has("tags") && in.get("tags").isJsonArray())
            for (JsonElement t : in.getAsJsonArray("tags"))
                e.tags.add(t.isJsonPrimitive() ? t.getAsString() : t.toString());
        return ok(201, entryJson(e));
    }

    private Reply deleteEntry(User u, JsonObject in) {
        Entry e = entry(str(in, "id"));
        entries.remove(e.id);
        return ok(200, entryJson(e));
    }

    private Reply vote(User u, JsonObject in, boolean up) {
        Entry e = entry(str(in, "entry_id"));
        if (up)
            e.voters.add(u.id);
        else
            e.voters.remove(u.id);
        return ok(200, voteJson(e));
    }

    // ---------------------------------------------------------------- schedules

    private Reply getSchedules(String method, Map<String, String> q) {
        method(method, "GET");
        long since = s(q.get("since")).isEmpty() ? Long.MIN_VALUE : parseTime(q.get("since"));
        long until = s(q.get("until")).isEmpty() ? Long.MAX_VALUE : parseTime(q.get("until"));
        List<Schedule> found = new ArrayList<>();
        for (Schedule sc : schedules.values())
            if (sc.start >= since && sc.start <= until)
                found.add(sc);
        found.sort(Comparator.<Schedule>comparingLong(sc -> sc.start).thenComparingLong(sc -> sc.seq));
        List<JsonObject> items = new ArrayList<>();
        for (Schedule sc : found)
            items.add(scheduleJson(sc));
        return list(items, false);
    }

    private Reply addSchedule(User u, JsonObject in) {
        if (str(in, "name").isEmpty() || str(in, "start_time").isEmpty())
            throw new Fail(400, "name and start_time are required");
        long start = parseTime(str(in, "start_time"));
        long end = str(in, "end_time").isEmpty() ? start : parseTime(str(in, "end_time"));
        Schedule sc = newSchedule(u.id, str(in, "name"), str(in, "about"), str(in, "imgpath"), start, end,
                str(in, "venue"), str(in, "host"), str(in, "ticket"));
        sc.kode = str(in, "kode");
        sc.organizationId = str(in, "organization_id");
        return ok(201, scheduleJson(sc));
    }

    private Reply deleteSchedule(User u, JsonObject in) {
        Schedule sc = schedules.remove(str(in, "id"));
        if (sc == null)
            throw new Fail(404, "schedule not found");
        return ok(200, scheduleJson(sc));
    }

    // ---------------------------------------------------------------- uploads

    private Reply upload(String method, String dir, String contentType, byte[] body) {
        method(method, "POST");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!contentType.toLowerCase(Locale.US).startsWith("multipart/form-data") || !b.find())
            throw new Fail(400, "multipart/form-data with a boundary expected");
        byte[] delimiter = ("\r\n--" + b.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter has no CRLF before it: search from a virtual CRLF
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-')
                break;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(data, delimiter, headEnd + 4);
            if (next < 0)
                break;
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"")
                    .matcher(new String(data, start, headEnd - start, StandardCharsets.UTF_8));
            if (name.find()) {
                if (next == headEnd + 4)
                    throw new Fail(400, "empty file");
                String file = name.group(1).replaceAll(".*[/\\\\]", "");
                return ok(200, GSON.toJsonTree(addImage(dir, file.isEmpty() ? "image" : file,
                        Arrays.copyOfRange(data, headEnd + 4, next))));
            }
            pos = next;
        }
        throw new Fail(400, "no file part");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("username", u.username);
        o.addProperty("email", u.email);
        o.addProperty("role", u.role);
        o.addProperty("isconfirmed", u.confirmed);
        o.addProperty("created_at", time(ENTRY_TIME, u.created));
        o.add("profile", profileJson(u));
        return o;
    }

    private JsonObject profileJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.profileId);
        o.addProperty("user_id", u.id);
        o.addProperty("username", u.username);
        for (String key : PROFILE_FIELDS)
            o.addProperty(key, s(u.profile.get(key)));
        return o;
    }

    private JsonObject createdBy(String userId) {
        User u = users.get(userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", userId);
        o.addProperty("username", u == null ? "" : u.username);
        for (String key : new String[]{"first_name", "last_name", "imgpath", "imgurl"})
            o.addProperty(key, u == null ? "" : s(u.profile.get(key)));
        return o;
    }

    private JsonObject voteJson(Entry e) {
        JsonObject o = new JsonObject();
        o.addProperty("vote", String.valueOf(e.voters.size()));
        JsonArray voters = new JsonArray();
        for (String v : e.voters)
            voters.add(v);
        o.add("votersup", voters);
        return o;
    }

    private JsonObject entryJson(Entry e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("type", e.type);
        o.addProperty("title", e.title);
        o.addProperty("body", e.body);
        o.addProperty("category", e.category);
        o.addProperty("priority", e.priority);
        o.addProperty("imgpath", e.imgpath);
        // imgurl is always empty in this stub; a client shows an image by fetching imgpath under
        // /upload, which dispatch serves from the images map.
        o.addProperty("imgurl", "");
        o.add("tags", GSON.toJsonTree(e.tags));
        o.addProperty("sender_id", e.senderId);
        o.addProperty("organization_id", e.organizationId);
        o.addProperty("created_at", time(ENTRY_TIME, e.created));
        o.add("vote", voteJson(e));
        o.add("created_by", createdBy(e.senderId));
        return o;
    }

    private JsonObject scheduleJson(Schedule sc) {
        JsonObject o = new JsonObject();
        o.addProperty("id", sc.id);
        o.addProperty("name", sc.name);
        o.addProperty("about", sc.about);
        o.addProperty("kode", sc.kode);
        o.addProperty("start_time", time(SCHEDULE_TIME, sc.start));
        o.addProperty("end_time", time(SCHEDULE_TIME, sc.end));
        o.addProperty("imgpath", sc.imgpath);
        // Empty for the same reason as in entryJson; the schedule image is only reachable through
        // imgpath under /upload.
        o.addProperty("imgurl", "");
        o.addProperty("venue", sc.venue);
        o.addProperty("ticket", sc.ticket);
        o.addProperty("host", sc.host);
        o.addProperty("sender_id", sc.senderId);
        o.addProperty("organization_id", sc.organizationId);
        o.addProperty("created_at", time(ENTRY_TIME, sc.created));
        o.add("created_by", createdBy(sc.senderId));
        return o;
    }

    private static Reply ok(int code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return Reply.json(code, o);
    }

    private static Reply list(List<JsonObject> items, boolean hasNext) {
        JsonObject data = new JsonObject();
        JsonArray array = new JsonArray();
        for (JsonObject item : items)
            array.add(item);
        data.add("items", array);
        data.addProperty("has_next", hasNext);
        return ok(200, data);
    }

    private static Reply error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return Reply.json(code, o);
    }

    // ---------------------------------------------------------------- store and request helpers

    private String nextId() {
        return String.format("5a1c%020x", ++seq);
    }

    private User newUser(String username, String email, String password, String role, String firstName, String lastName) {
        if (!Arrays.asList("user", "opr", "admin").contains(role))
            throw new IllegalArgumentException("role must be user, opr or admin");
        User u = new User();
        u.id = nextId();
        u.profileId = nextId();
        u.username = username;
        u.email = email;
        u.password = password;
        u.role = role;
        u.created = System.currentTimeMillis();
        u.confirmToken = UUID.randomUUID().toString().replace("-", "");
        u.profile.put("first_name", firstName);
        u.profile.put("last_name", lastName);
        u.profile.put("birth_date", NO_DATE);
        users.put(u.id, u);
        return u;
    }

    private Schedule newSchedule(String senderId, String name, String about, String imgpath, long start, long end,
                                 String venue, String host, String ticket) {
        user(senderId);
        Schedule sc = new Schedule();
        sc.id = nextId();
        sc.seq = seq;
        sc.senderId = senderId;
        sc.name = name;
        sc.about = s(about);
        sc.kode = "";
        sc.imgpath = s(imgpath);
        sc.start = start;
        sc.end = end;
        sc.venue = s(venue);
        sc.host = s(host);
        sc.ticket = s(ticket);
        sc.organizationId = "";
        sc.created = System.currentTimeMillis();
        schedules.put(sc.id, sc);
        return sc;
    }

    private User user(String id) {
        User u = users.get(id);
        if (u == null)
            throw new IllegalArgumentException("no user " + id);
        return u;
    }

    private User userByEmail(String email) {
        for (User u : users.values())
            if (u.email.equalsIgnoreCase(s(email).trim()))
                return u;
        return null;
    }

    private User userByName(String username) {
        for (User u : users.values())
            if (u.username.equals(username))
                return u;
        return null;
    }

    private Entry entry(String id) {
        if (s(id).isEmpty())
            throw new Fail(400, "id required");
        Entry e = entries.get(id);
        if (e == null)
            throw new Fail(404, "entry not found");
        return e;
    }

    private User caller(String auth) {
        String token = s(auth).replaceFirst("(?i)^bearer\\s+", "").trim();
        String id = tokens.get(token);
        if (id == null || !users.containsKey(id))
            throw new Fail(401, "invalid or missing token");
        return users.get(id);
    }

    private static User admin(User u) {
        if (!u.role.equals("opr") && !u.role.equals("admin"))
            throw new Fail(403, "only publishers and admins may delete");
        return u;
    }

    private static void method(String method, String expected) {
        if (!method.equals(expected))
            throw new Fail(405, "method " + method + " not allowed, use " + expected);
    }

    private static JsonObject json(String method, byte[] body) {
        method(method, "POST");
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject())
                return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        throw new Fail(400, "a JSON object body is expected");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull())
            return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String s(String value) {
        return value == null ? "" : value;
    }

    private static List<String> csv(String value) {
        List<String> list = new ArrayList<>();
        for (String part : s(value).split(","))
            if (!part.trim().isEmpty())
                list.add(part.trim());
        return list;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : s(raw).split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String time(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static long parseTime(String value) {
        SimpleDateFormat f = new SimpleDateFormat(REQUEST_TIME, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        try {
            return f.parse(value.trim()).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new Fail(400, "time must be dd-MM-yyyy HH:mm (UTC): " + value);
        }
    }

    // ---------------------------------------------------------------- seed

    private synchronized void seed() {
        long now = System.currentTimeMillis(), hour = 3600_000L, today = now - now % (24 * hour);
        String admin = addUser("admin", "admin@pelbetia.example", "admin123", "admin", "Admin Pelbetia");
        String student = addUser("student", "student@pelbetia.example", "student123", "user", "Sinta");
        users.get(student).profile.put("last_name", "Dewi");
        String[][] publishers = {
                {"humas", "Humas Pelbetia", "Campus news and announcements from the public relations office.", "3f7fbf"},
                {"bem", "BEM Pelbetia", "Student executive board: events, elections and student life.", "c0392b"},
                {"pers", "Pers Kampus", "The campus press: reports, culture and opinion.", "27ae60"}};
        Map<String, String> ids = new HashMap<>();
        for (String[] p : publishers) {
            String id = addUser(p[0], p[0] + "@pelbetia.example", p[0] + "123", "opr", p[1]);
            Map<String, String> profile = users.get(id).profile;
            profile.put("about_me", p[2]);
            profile.put("website", "https://" + p[0] + ".pelbetia.example");
            profile.put("imgpath", addImage("profile", p[0] + ".png", png(48, 48, Integer.parseInt(p[3], 16))));
            ids.put(p[0], id);
        }
        // publisher, type, category, title, body, priority, hours ago, voters (a admin, s student, h humas, b bem)
        String[][] news = {
                {"humas", "textnimage", "pendidikan", "New semester starts on Monday", "Lectures of the new semester start on Monday at 07:30. Check your schedule on the campus portal.", "true", "2", "sb"},
                {"bem", "textnimage", "sosialpolitik", "Student election: candidates announced", "Three pairs of candidates run for the student executive board. The debate is held next week.", "false", "5", "sah"},
                {"pers", "text", "iptek", "Campus lab opens its 3D printers to all students", "From this month every student may book the 3D printers of the engineering lab.", "false", "9", "s"},
                {"humas", "textnimage", "kesehatan", "Free health check at the campus clinic", "The clinic offers free blood pressure and sugar checks all week.", "true", "26", ""},
                {"pers", "quote", "senibudaya", "Quote", "Education is the most powerful weapon which you can use to change the world.", "false", "30", "a"},
                {"bem", "textnimage", "lingkungan", "Green campus: tree planting day", "Join us on Saturday to plant two hundred trees around the campus lake.", "false", "50", "ah"},
                {"pers", "textnimage", "kewirausahaan", "Startup bazaar in the main hall", "Twenty student startups show their products in the main hall.", "false", "75", ""},
                {"humas", "text", "gayahidup", "Library opens longer during exams", "The library stays open until 22:00 during the exam weeks.", "false", "98", ""}};
        int n = 0;
        for (String[] e : news) {
            String img = e[1].equals("textnimage") ? addImage("entry", "seed" + (++n) + ".png", png(320, 180, 0x2c3e50 + n * 0x1a2b3c)) : "";
            String id = addEntry(ids.get(e[0]), e[1], e[2], e[3], e[4], img, e[5].equals("true"), now - Long.parseLong(e[6]) * hour);
            for (char v : e[7].toCharArray())
                addVote(id, v == 'a' ? admin : v == 's' ? student : ids.get(v == 'h' ? "humas" : "bem"));
        }
        // publisher, name, about, days from today, start hour UTC, hours, venue, host, ticket
        String[][] agenda = {
                {"bem", "Blood donation drive", "Give blood, save lives. Free snacks for donors.", "-3", "2", "4", "Student Center", "BEM Pelbetia", "0"},
                {"humas", "Orientation week", "Welcome programme for new students.", "1", "1", "4", "Main Hall", "Humas Pelbetia", "0"},
                {"bem", "Student leadership talk", "Alumni share how they lead teams.", "3", "6", "2", "Auditorium", "BEM Pelbetia", "25000"},
                {"pers", "Photography workshop", "Bring your camera or phone.", "8", "2", "3", "Media Lab", "Pers Kampus", "50000"},
                {"humas", "Graduation ceremony", "Ceremony for this year's graduates.", "21", "0", "5", "Sports Hall", "Rectorate", "0"},
                {"bem", "Music night", "Student bands on the open stage.", "35", "12", "3", "Open Stage", "BEM Pelbetia", "30000"}};
        n = 0;
        for (String[] a : agenda) {
            long start = today + Long.parseLong(a[3]) * 24 * hour + Long.parseLong(a[4]) * hour;
            newSchedule(ids.get(a[0]), a[1], a[2], addImage("schedule", "seed" + (++n) + ".png", png(320, 180, 0x8e44ad + n * 0x132435)),
                    start, start + Long.parseLong(a[5]) * hour, a[6], a[7], a[8]);
        }
    }

    /** A small PNG filled with a vertical gradient of the given RGB colour. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                double shade = 1 - 0.5 * y / height;
                for (int x = 0; x < width; x++) {
                    raw.write((int) (((rgb >> 16) & 0xff) * shade));
                    raw.write((int) (((rgb >> 8) & 0xff) * shade));
                    raw.write((int) ((rgb & 0xff) * shade));
                }
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
            deflater.write(raw.toByteArray());
            deflater.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", zipped.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
