/*
 * Stands in for the lock-management server that the app talks to through
 * com.fennoto.newlock.http.RestfulClient.IClient (base <server address>/api/v1/). Its state lives in
 * memory, seeded at start from seed.json beside the pom, and every answer is computed from that
 * state and the request. Start: mvn -q -f stubs/server/pom.xml compile exec:java -Dexec.args=8080
 */
package lockserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves a JSON API under /api/v1/app/ that keeps departments, workers, locks, keys, tasks
 * (keydatas), open records (lockdatas), a key blacklist and login tokens in memory, seeded once
 * from a JSON file whose task and record days are offsets from today. handle reads each request,
 * and route checks the token and dispatches on method and path while holding the instance lock.
 * Each handler reads or changes the shared arrays and maps, then wraps its result with ok, data or
 * fail into {resultCode, msg, statusCode, data}. A client must first POST app/token, because every
 * other endpoint needs the token it returns. A task counts as usable only after a manager approves
 * it through audit, which also marks the task's keys as issued.
 */
public class LockServer implements HttpHandler {
    /**
     * Used by now(). It has the same layout that storeRecord requires of an opttime, so record
     * times sort correctly as plain strings.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * The hour may have one or two digits and the seconds are optional. times() pads the hour to
     * two digits, so "8:05" becomes "08:05:00".
     */
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2}))?");
    /**
     * The \b keeps this from matching inside filename="...", because there is no word boundary
     * between the "e" and the "n" of filename.
     */
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    /**
     * serializeNulls makes fields that str() left null, such as a missing lockname, go out as JSON
     * null instead of being dropped.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    // Result codes besides 0 (ok) and the login / password codes the app's screens read.
    private static final int BAD_TOKEN = 401, NOT_MANAGER = 40003, BAD_REQUEST = 40001, NOT_FOUND = 40004, TAKEN = 40009;

    /**
     * Replaced by the seed's arrays in load. Registration and task creation append to these same
     * arrays.
     */
    private JsonArray depts, workers, locks, keys, tasks;
    /**
     * givebacks and replacements are only appended to. lockdatas is what records() filters and
     * pages.
     */
    private final JsonArray lockdatas = new JsonArray(), givebacks = new JsonArray(), replacements = new JsonArray();
    /**
     * Insertion order is kept, so blacks() lists keys in the order they were first blacklisted.
     */
    private final Map<String, String> blacklist = new LinkedHashMap<>(); // keyno -> time it was listed
    /**
     * Each token maps to the worker object stored in workers, so a password change through one
     * token is what later logins check against.
     */
    private final Map<String, JsonObject> tokens = new HashMap<>();     // token -> worker
    /**
     * Keyed by the id storeRecord gives the record that the photo came with.
     */
    private final Map<Integer, byte[]> files = new HashMap<>();         // record id -> uploaded photo
    /**
     * load raises nextTaskId past the highest seeded task id, so new tasks never reuse a seeded
     * id.
     */
    private int nextTaskId = 1, nextDataId = 1;

    /**
     * The first argument is the port (8080 if absent) and the optional second is the seed path.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = seedPath(args.length > 1 ? args[1] : null);
        LockServer server = new LockServer();
        server.load(JsonParser.parseString(Files.readString(seed)).getAsJsonObject());
        // The server binds to the loopback address only. The context sends every path under
        // /api/v1/ to handle.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/v1/", server);
        http.start();
        System.out.println("lock server on http://127.0.0.1:" + port + "/ seeded from " + seed);
    }

    /** The seed named on the command line, else the one the pom names, else seed.json from here or the repo root. */
    private static Path seedPath(String given) {
        // The candidates are tried in order: the argument, the "seed" system property, seed.json
        // in the working directory, then the repo-relative path. The first one that is an existing
        // regular file wins.
        for (String s : new String[]{given, System.getProperty("seed"), "seed.json", "stubs/server/seed.json"}) {
            if (s != null && Files.isRegularFile(Paths.get(s))) return Paths.get(s);
        }
        // Startup stops here if none of the candidates exists.
        throw new IllegalStateException("seed.json not found");
    }

    /** Task days and record days in the seed are offsets from today. */
    private void load(JsonObject seed) {
        // Read once, so every seeded date is counted from the same day.
        LocalDate today = LocalDate.now();
        depts = seed.getAsJsonArray("depts");
        workers = seed.getAsJsonArray("workers");
        locks = seed.getAsJsonArray("locks");
        keys = seed.getAsJsonArray("keys");
        tasks = seed.getAsJsonArray("tasks");
        for (JsonElement e : locks) e.getAsJsonObject().addProperty("updatetime", now());
        for (JsonElement e : keys) e.getAsJsonObject().addProperty("updatetime", now());
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            // "days" is a pair of offsets [begin, end], so [-1, 7] means from yesterday through a
            // week ahead. It is removed and replaced by concrete begindate and enddate strings.
            JsonArray days = t.remove("days").getAsJsonArray();
            t.addProperty("begindate", today.plusDays(days.get(0).getAsLong()).toString());
            t.addProperty("enddate", today.plusDays(days.get(1).getAsLong()).toString());
            // Seeded times are normalised the same way saveTask normalises them, so keydata() can
            // always read at least one range.
            t.add("times", times(t.get("times")));
            t.addProperty("uuid", UUID.randomUUID().toString());
            nextTaskId = Math.max(nextTaskId, t.get("id").getAsInt() + 1);
        }
        // Seeded blacklist entries get a listing time but no keystatus 2 and no statusbeforeloss,
        // so removeBlack restores them to keystatus 0.
        for (JsonElement e : seed.getAsJsonArray("blacklist")) blacklist.put(e.getAsString(), now());
        for (JsonElement e : seed.getAsJsonArray("lockdatas")) {
            JsonObject d = e.getAsJsonObject();
            // The record's day is its offset plus the seed's time string. storeRecord replaces the
            // whole opttime with now() unless it comes out as yyyy-MM-dd HH:mm:ss.
            d.addProperty("opttime", today.plusDays(d.get("day").getAsLong()) + " " + str(d, "time"));
            // If workerid names no worker, worker is null and the record gets workerid 0 and an
            // empty workername.
            storeRecord(d, findBy(workers, "id", str(d, "workerid")), null, null);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject answer;
        // For example, /api/v1/app/keys/blacklists/12 becomes ["app", "keys", "blacklists", "12"].
        String[] path = ex.getRequestURI().getPath().replaceFirst("^/api/v1/", "").split("/");
        try {
            // The body is read before the lock is taken, so a slow upload does not hold up other
            // requests.
            byte[] body = ex.getRequestBody().readAllBytes();
            // All routing runs under this one lock because the JsonArrays and HashMaps it touches
            // are not synchronised.
            synchronized (this) {
                answer = route(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), body);
            }
        } catch (RuntimeException e) {
            answer = fail(BAD_REQUEST, "bad request: " + e);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + answer.get("resultCode") + " " + answer.get("msg"));
        byte[] out = GSON.toJson(answer).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The HTTP status is always 200. The outcome is carried in the resultCode and statusCode
        // fields of the body.
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonObject route(String method, String[] p, Map<String, String> q, Headers headers, byte[] body) {
        // Only paths starting with app are served.
        if (p.length < 2 || !p[0].equals("app")) return fail(404, "no such endpoint");
        // Login is the only call accepted without a token header.
        if (method.equals("POST") && p.length == 2 && p[1].equals("token")) return login(json(body));
        JsonObject me = tokens.get(headers.getFirst("token"));
        if (me == null) return fail(BAD_TOKEN, "invalid or missing token");
        // The whole path after "app" is matched first. This catches fixed two-segment paths such
        // as GET keys/blacklists before the per-id switch below could read "blacklists" as a key
        // number.
        switch (method + " " + String.join("/", Arrays.copyOfRange(p, 1, p.length))) {
            case "DELETE token":
                tokens.remove(headers.getFirst("token"));
                return ok(null);
            case "GET locks/tree": return lockTree();
            case "GET locks/factoryno":
            case "GET keys/factoryno": return factoryno();
            case "GET locks": return page(render(locks), q);
            case "POST locks": return regLock(json(body), me);
            case "GET keys": {
                List<JsonObject> list = render(keys);
                // Blacklisted keys are left out, and the list is returned whole, not paged.
                list.removeIf(k -> blacklist.containsKey(str(k, "keyno")));
                return data(list, list.size());
            }
            case "POST keys": return regKey(json(body), me);
            case "GET keys/blacklists": return blacks(q);
            case "POST workers/password": return changePassword(me, json(body));
            case "GET keydatas": return tasks(me, q);
            case "POST keydatas": return saveTask(null, json(body), me);
            case "GET keydatas/count": return taskCount(me);
            case "GET keydatas/fingerprints": return fingers(q.get("keydataid"));
            case "GET lockdatas": return records(me, q);
            case "POST lockdatas": return upload(headers.getFirst("Content-Type"), body, me);
            default: break;
        }
        // With three segments, p[2] is the lock number, key number or task id, depending on the
        // resource.
        if (p.length == 3) {
            String id = p[2];
            switch (method + " " + p[1]) {
                case "GET locks": {
                    JsonObject lock = findBy(locks, "lockno", id);
                    return lock == null ? fail(NOT_FOUND, "no such lock") : ok(lock(lock));
                }
                case "PATCH locks": return replaceLock(id, json(body), me);
                case "GET keys": {
                    JsonObject key = findBy(keys, "keyno", id);
                    return key == null ? fail(NOT_FOUND, "no such key") : ok(key(key));
                }
                case "PUT keys": return setKeyFlag(id, q.get("keyflag"));
                // Answers true only for an existing task that is approved and whose date range
                // contains today.
                case "GET keydatas": return isValid(id);
                // Here the id segment is a key number, not a task id: the request records the
                // key's return.
                case "POST keydatas": return giveback(id, me);
                case "PUT keydatas": return editTask(id, json(body), me);
                // The id segment may list several task ids, separated by commas.
                case "DELETE keydatas": return deleteTasks(id, me);
                default: break;
            }
        }
        // With four segments, p[3] is a key number for blacklists, or one or more task ids for
        // auth.
        if (p.length == 4) {
            switch (method + " " + p[1] + "/" + p[2]) {
                case "POST keys/blacklists": return addBlack(p[3]);
                case "DELETE keys/blacklists": return removeBlack(p[3]);
                case "PUT keydatas/auth": return audit(p[3], q.get("auth"), me);
                default: break;
            }
        }
        // 404 is below 1000, so fail() also sets statusCode to 404.
        return fail(404, "no such endpoint: " + method + " " + String.join("/", p));
    }

    // ---- workers -------------------------------------------------------------------------------

    /** 20001 an ill-formed account, 20003 no such account, 20002 a wrong password. */
    private JsonObject login(JsonObject user) {
        // The account is read from the first field present among account, username and
        // appusername. The password is read from password or pwd.
        String account = str(user, "account", "username", "appusername");
        String password = str(user, "password", "pwd");
        // A blank account, or one with leading or trailing spaces, is rejected before any lookup.
        if (account == null || account.isBlank() || !account.equals(account.trim())) return fail(20001, "wrong user name");
        JsonObject worker = findBy(workers, "account", account);
        if (worker == null) return fail(20003, "no such user");
        if (!str(worker, "password").equals(password)) return fail(20002, "wrong password");
        // Each login issues a new 32-hex-digit token. Earlier tokens stay valid until the client
        // sends DELETE token.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, worker);
        // The copy keeps the password removal and the added token out of the stored worker that
        // tokens points to.
        JsonObject guard = worker.deepCopy();
        guard.remove("password");
        guard.addProperty("appusername", account);
        guard.addProperty("token", token);
        guard.add("dept", dept(str(worker, "deptid")));
        return ok(guard);
    }

    /** 20004 the old password is wrong, 20002 the new one is empty. */
    private JsonObject changePassword(JsonObject me, JsonObject pwd) {
        String newpwd = str(pwd, "newpwd"), oldpwd = str(pwd, "oldpwd");
        // The old password is checked first, so a missing oldpwd or a wrong one gives 20004 even
        // when the new password is also empty.
        if (!str(me, "password").equals(oldpwd)) return fail(20004, "old password is wrong");
        if (newpwd == null || newpwd.isEmpty()) return fail(20002, "new password is empty");
        // me is the stored worker, so the next login must use the new password.
        me.addProperty("password", newpwd);
        return ok("password changed");
    }

    // ---- locks ---------------------------------------------------------------------------------

    /** The locks a request can name, each with its department. */
    private JsonObject lockTree() {
        // Every lock is returned with its department attached. No filter is applied.
        List<JsonObject> list = render(locks);
        return data(list, list.size());
    }

    /** The next free lock number and key number: one more than the highest in use. */
    private JsonObject factoryno() {
        JsonObject f = new JsonObject();
        f.addProperty("lockno", nextFree(locks, "lockno"));
        f.addProperty("keyno", nextFree(keys, "keyno"));
        return ok(f);
    }

    private JsonObject regLock(JsonObject info, JsonObject me) {
        String lockno = str(info, "lockno");
        // If the lock number is already known, that record is updated in place. Otherwise a new
        // lock is created in the caller's department with lockstatus 0.
        if (lockno == null || lockno.isEmpty()) return fail(BAD_REQUEST, "lockno is required");
        JsonObject lock = findBy(locks, "lockno", lockno);
        if (lock == null) {
            lock = new JsonObject();
            lock.addProperty("lockno", lockno);
            lock.addProperty("deptid", num(me, "deptid", 0));
            lock.addProperty("lockstatus", 0);
            locks.add(lock);
        }
        // lockid and lockname are overwritten on each call. A missing lockid becomes 0 and a
        // missing lockname becomes null.
        lock.addProperty("lockid", num(info, "lockid", 0));
        lock.addProperty("lockname", str(info, "lockname"));
        lock.addProperty("updatetime", now());
        return ok(lock(lock));
    }

    /**
     * The lock at {lockno} is replaced by the lock numbered newlockno: the two records swap their
     * numbers and ids, so the replaced place keeps its name, department and tasks with the new lock,
     * and the old lock's number goes to the other record, marked uninstalled (1).
     */
    private JsonObject replaceLock(String lockno, JsonObject body, JsonObject me) {
        // Example: lock 100 has lockid 5 and lock 200 has lockid 9, and the request is PATCH
        // locks/100 with newlockno 200. Afterwards the first record is 200 with lockid 9, and the
        // other record is 100 with lockid 5 and lockstatus 1. If newlockno names no known lock,
        // the record is only renumbered and keeps its id.
        String newno = str(body, "newlockno"), reason = str(body, "replacereason");
        JsonObject lock = findBy(locks, "lockno", lockno);
        if (lock == null) return fail(NOT_FOUND, "no such lock");
        // Checked after the lookup, so an unknown lock gives 40004 even when newlockno is also
        // missing.
        if (newno == null || newno.isEmpty() || newno.equals(lockno)) return fail(BAD_REQUEST, "newlockno is required");
        JsonObject other = findBy(locks, "lockno", newno);
        if (other != null) {
            // Kept aside because other's lockid is overwritten on the next lines.
            JsonElement id = other.get("lockid");
            other.addProperty("lockno", lockno);
            other.add("lockid", lock.get("lockid"));
            other.addProperty("lockstatus", 1);
            other.addProperty("updatetime", now());
            lock.add("lockid", id);
        }
        lock.addProperty("lockno", newno);
        lock.addProperty("replacetime", now());
        lock.addProperty("replacereason", reason);
        lock.addProperty("updatetime", now());
        // Every task's locknos swaps the two numbers both ways, and each list is rewritten as a
        // JSON array even when it names neither lock.
        for (JsonElement t : tasks) {
            JsonArray locknos = new JsonArray();
            for (String no : ids(t.getAsJsonObject().get("locknos"))) {
                locknos.add(no.equals(lockno) ? newno : no.equals(newno) ? lockno : no);
            }
            t.getAsJsonObject().add("locknos", locknos);
        }
        JsonObject r = new JsonObject();
        r.addProperty("lockno", lockno);
        r.addProperty("newlockno", newno);
        r.addProperty("replacereason", reason);
        r.addProperty("workername", str(me, "workername"));
        r.addProperty("replacetime", now());
        replacements.add(r);
        return ok("lock " + lockno + " replaced by " + newno);
    }

    // ---- keys ----------------------------------------------------------------------------------

    /** A key is stored as the app sends it (keystatus 0, blank); approving a task opens it (1). */
    private JsonObject regKey(JsonObject info, JsonObject me) {
        String keyno = str(info, "keyno");
        // If the key number is already known, that record is updated in place. Otherwise a new key
        // is created in the caller's department with no workers.
        if (keyno == null || keyno.isEmpty()) return fail(BAD_REQUEST, "keyno is required");
        JsonObject key = findBy(keys, "keyno", keyno);
        if (key == null) {
            key = new JsonObject();
            key.addProperty("keyno", keyno);
            key.addProperty("deptid", num(me, "deptid", 0));
            key.addProperty("workerids", "");
            keys.add(key);
        }
        for (String f : new String[]{"keyname", "factoryno", "bleflag"}) key.addProperty(f, str(info, f));
        // Numeric fields the request omits become 0. Re-registering a key therefore resets
        // keystatus unless the app sends it.
        for (String f : new String[]{"keyid", "keymode", "keystatus", "keytype"}) key.addProperty(f, num(info, f, 0));
        key.addProperty("manager", str(me, "workername"));
        key.addProperty("updatetime", now());
        return ok(key(key));
    }

    private JsonObject setKeyFlag(String keyno, String flag) {
        JsonObject key = findBy(keys, "keyno", keyno);
        if (key == null) return fail(NOT_FOUND, "no such key");
        // keyflag must be an integer, optionally negative; anything else gives 40001.
        if (flag == null || !flag.matches("-?\\d+")) return fail(BAD_REQUEST, "keyflag is required");
        key.addProperty("keyflag", Integer.parseInt(flag));
        key.addProperty("updatetime", now());
        return ok("key " + keyno + " flag " + flag);
    }

    /** A lost key is listed with keystatus 2; taken off the list it gets back the status it had. */
    private JsonObject addBlack(String keyno) {
        JsonObject key = findBy(keys, "keyno", keyno);
        if (key == null) return fail(NOT_FOUND, "no such key");
        // putIfAbsent returns null only on the first listing. statusbeforeloss is therefore saved
        // once, and listing the key again does not overwrite it with 2 or change its listing time.
        if (blacklist.putIfAbsent(keyno, now()) == null) key.addProperty("statusbeforeloss", num(key, "keystatus", 0));
        key.addProperty("keystatus", 2);
        key.addProperty("updatetime", now());
        return ok("key " + keyno + " blacklisted");
    }

    private JsonObject removeBlack(String keyno) {
        JsonObject key = findBy(keys, "keyno", keyno);
        // An unknown key and a key that is not listed give the same 40004.
        if (key == null || blacklist.remove(keyno) == null) return fail(NOT_FOUND, "key is not blacklisted");
        JsonElement before = key.remove("statusbeforeloss");
        // A key without statusbeforeloss, such as one blacklisted in the seed, goes back to 0.
        key.addProperty("keystatus", before == null ? 0 : before.getAsInt());
        key.addProperty("updatetime", now());
        return ok("key " + keyno + " recovered");
    }

    private JsonObject blacks(Map<String, String> q) {
        List<JsonObject> list = new ArrayList<>();
        blacklist.forEach((keyno, time) -> {
            JsonObject key = findBy(keys, "keyno", keyno);
            // A listed number that matches no key is still returned, carrying only keyno and
            // createtime.
            JsonObject b = key == null ? new JsonObject() : key(key);
            b.addProperty("keyno", keyno);
            b.addProperty("createtime", time);
            list.add(b);
        });
        return page(list, q);
    }

    /** The key comes back: the return is recorded and the key is blank and unassigned again. */
    private JsonObject giveback(String keyno, JsonObject me) {
        JsonObject key = findBy(keys, "keyno", keyno);
        if (key == null) return fail(NOT_FOUND, "no such key");
        JsonObject g = new JsonObject();
        g.addProperty("keyno", keyno);
        // The return is recorded against the caller, and the key's status and workers are cleared
        // whatever they were.
        g.addProperty("workerid", num(me, "id", 0));
        g.addProperty("workername", str(me, "workername"));
        g.addProperty("time", now());
        givebacks.add(g);
        key.addProperty("keystatus", 0);
        key.addProperty("workerids", "");
        key.addProperty("updatetime", now());
        return ok("key " + keyno + " given back");
    }

    // ---- tasks (keydatas) ----------------------------------------------------------------------

    /** Without `approved` the caller's own tasks; with it, tasks in that state (a worker sees only his own). */
    private JsonObject tasks(JsonObject me, Map<String, String> q) {
        String approved = q.get("approved");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            boolean own = ids(t.get("workerids")).contains(str(me, "id"));
            // Without approved, the result is the caller's own tasks in any state. With it, the
            // result is the tasks whose approved value has that string form, such as approved=0
            // for pending ones. A manager sees these for everyone; others see only their own.
            if (approved == null ? own : approved.equals(str(t, "approved")) && (own || manager(me))) list.add(keydata(t));
        }
        return page(list, q);
    }

    /** The "my task" badge: the caller's tasks that are approved and current, i.e. usable now. */
    private JsonObject taskCount(JsonObject me) {
        int count = 0;
        for (JsonElement e : tasks) {
            JsonObject t = e.getAsJsonObject();
            // Counts only the tasks that list the caller among their workers and pass usable().
            if (ids(t.get("workerids")).contains(str(me, "id")) && usable(t)) count++;
        }
        return ok(count);
    }

    private JsonObject isValid(String id) {
        JsonObject t = findBy(tasks, "id", id);
        return ok(t != null && usable(t));
    }

    private JsonObject editTask(String id, JsonObject body, JsonObject me) {
        JsonObject t = findBy(tasks, "id", id);
        if (t == null) return fail(NOT_FOUND, "no such task");
        if (!mayChange(t, me)) return fail(NOT_MANAGER, "not your task");
        return saveTask(t, body, me);
    }

    /** Creates (task null) or rewrites a task from a Keydatas body; either way it waits for approval again. */
    private JsonObject saveTask(JsonObject task, JsonObject k, JsonObject me) {
        // ids() accepts either a JSON list or a comma-separated string for each of these fields.
        List<String> workerids = ids(k.get("workerids")), keynos = ids(k.get("keynos")), locknos = ids(k.get("locknos"));
        List<String> range = ids(k.get("daterange"));
        String keyno = str(k, "keyno");
        // A task sent without workers is assigned to the caller.
        if (workerids.isEmpty()) workerids.add(str(me, "id"));
        // A single keyno that the list lacks is put first, so keydata() reports it as the task's
        // keyno.
        if (keyno != null && !keyno.isEmpty() && !keynos.contains(keyno)) keynos.add(0, keyno);
        // All checks come before any write, so a rejected edit leaves the stored task unchanged.
        if (locknos.isEmpty()) return fail(BAD_REQUEST, "locknos is required");
        // Only the first and last daterange entries count. An empty range means today only, and a
        // single entry means that one day.
        String begin = range.isEmpty() ? LocalDate.now().toString() : day(range.get(0));
        String end = range.isEmpty() ? begin : day(range.get(range.size() - 1));
        // Dates in yyyy-MM-dd form compare correctly as strings.
        if (end.compareTo(begin) < 0) return fail(BAD_REQUEST, "daterange ends before it begins");
        JsonObject t = task == null ? new JsonObject() : task;
        if (task == null) {
            t.addProperty("id", nextTaskId++);
            t.addProperty("uuid", UUID.randomUUID().toString());
            t.addProperty("createdby", num(me, "id", 0));
            tasks.add(t);
        }
        t.addProperty("subject", str(k, "subject"));
        t.add("workerids", GSON.toJsonTree(workerids));
        t.add("keynos", GSON.toJsonTree(keynos));
        t.add("locknos", GSON.toJsonTree(locknos));
        t.add("deptids", k.has("deptids") ? k.get("deptids") : new JsonArray());
        t.addProperty("begindate", begin);
        t.addProperty("enddate", end);
        t.add("times", times(k.get("timerangelist")));
        t.addProperty("remotefingerprint", k.has("remotefingerprint") && k.get("remotefingerprint").getAsBoolean());
        // Both a new task and an edited one go back to pending (0) and need a new audit before
        // usable() accepts them.
        t.addProperty("approved", 0);
        // The task's id is returned as a string.
        return ok(str(t, "id"));
    }

    private JsonObject deleteTasks(String ids, JsonObject me) {
        int deleted = 0;
        // Ids that are unknown or that the caller may not change are skipped. 40004 comes only
        // when nothing was deleted.
        for (String id : ids.split(",")) {
            JsonObject t = findBy(tasks, "id", id.trim());
            if (t != null && mayChange(t, me)) {
                tasks.remove(t);
                deleted++;
            }
        }
        return deleted == 0 ? fail(NOT_FOUND, "no task deleted") : ok(deleted + " deleted");
    }

    /** auth 1 approves (and opens the task's keys for its workers), 2 rejects. Managers only. */
    private JsonObject audit(String ids, String auth, JsonObject me) {
        // The manager check comes first, so a non-manager gets 40003 even with an invalid auth
        // value.
        if (!manager(me)) return fail(NOT_MANAGER, "only a manager may audit");
        if (!"1".equals(auth) && !"2".equals(auth)) return fail(BAD_REQUEST, "auth must be 1 or 2");
        for (String id : ids.split(",")) {
            JsonObject t = findBy(tasks, "id", id.trim());
            // A missing id stops the loop, but tasks earlier in the list stay changed.
            if (t == null) return fail(NOT_FOUND, "no such task: " + id);
            t.addProperty("approved", Integer.parseInt(auth));
            t.addProperty("auditor", str(me, "workername"));
            // Only approval touches keys. Rejecting a task does not reset keys that an earlier
            // approval issued.
            for (String keyno : auth.equals("1") ? ids(t.get("keynos")) : new ArrayList<String>()) {
                JsonObject key = findBy(keys, "keyno", keyno);
                // Blacklisted keys and unknown key numbers are skipped, so approval never issues a
                // lost key.
                if (key == null || blacklist.containsKey(keyno)) continue;
                key.addProperty("keystatus", 1);
                // The key's workers are replaced by this task's workers, not merged with them.
                key.addProperty("workerids", String.join(",", ids(t.get("workerids"))));
                key.addProperty("updatetime", now());
            }
        }
        return ok(auth.equals("1") ? "approved" : "rejected");
    }

    private JsonObject fingers(String keydataid) {
        JsonObject t = keydataid == null ? null : findBy(tasks, "id", keydataid);
        if (t == null) return fail(NOT_FOUND, "no such task");
        JsonArray list = new JsonArray();
        for (String workerid : ids(t.get("workerids"))) {
            JsonObject w = findBy(workers, "id", workerid);
            // Workers with no fingerlist contribute nothing. The result may be an empty list
            // rather than an error.
            if (w == null || !w.has("fingerlist")) continue;
            for (JsonElement f : w.getAsJsonArray("fingerlist")) {
                JsonObject fea = new JsonObject();
                fea.addProperty("id", num(f.getAsJsonObject(), "fingerprintid", 0));
                fea.addProperty("fea", str(f.getAsJsonObject(), "fea"));
                list.add(fea);
            }
        }
        return ok(list);
    }

    /**
     * A task as the app's Keydata and Keydata4 read it (both under app/keydatas): dates as
     * datetimes, the time ranges on today's date, and each unlocklist element carrying both the
     * Keydatadetail fields of one lock and the UnLock4 fields (dates, timelist, locklist).
     */
    private JsonObject keydata(JsonObject t) {
        // The time ranges are dated today, whatever days the task covers.
        String today = LocalDate.now().toString();
        int id = t.get("id").getAsInt();
        List<String> workerids = ids(t.get("workerids")), keynos = ids(t.get("keynos"));
        JsonObject k = new JsonObject();
        k.addProperty("id", id);
        k.addProperty("subject", str(t, "subject"));
        k.addProperty("uuid", str(t, "uuid"));
        k.addProperty("approved", num(t, "approved", 0));
        k.addProperty("workerids", String.join(",", workerids));
        k.addProperty("workername", names(workerids));
        // Stored days get midnight appended to become datetimes.
        k.addProperty("begindate", str(t, "begindate") + " 00:00:00");
        k.addProperty("enddate", str(t, "enddate") + " 00:00:00");
        // Reads true from either a nonzero number or the boolean that saveTask stores, which str()
        // renders as "true".
        k.addProperty("remotefingerprint", num(t, "remotefingerprint", 0) != 0 || "true".equals(str(t, "remotefingerprint")));
        JsonArray timelist = new JsonArray();
        for (JsonElement r : t.getAsJsonArray("times")) {
            JsonObject range = new JsonObject();
            range.addProperty("begintime", today + " " + r.getAsJsonArray().get(0).getAsString());
            range.addProperty("endtime", today + " " + r.getAsJsonArray().get(1).getAsString());
            timelist.add(range);
        }
        k.add("timerangelist", timelist);
        // times() always stores at least one range, so the first one exists for both seeded and
        // saved tasks.
        k.add("begintime", timelist.get(0).getAsJsonObject().get("begintime"));
        k.add("endtime", timelist.get(0).getAsJsonObject().get("endtime"));
        JsonObject dates = new JsonObject();
        dates.addProperty("id", id);
        dates.addProperty("keydataid", id);
        dates.add("begindate", k.get("begindate"));
        dates.add("enddate", k.get("enddate"));
        dates.add("timerangelist", timelist);
        // A single range entry covers the whole task, with the same dates and time list.
        JsonArray rangelist = new JsonArray();
        rangelist.add(dates);
        k.add("rangelist", rangelist);
        JsonArray keylist = new JsonArray();
        for (String keyno : keynos) {
            JsonObject key = findBy(keys, "keyno", keyno), entry = new JsonObject();
            entry.addProperty("keyno", keyno);
            // A key number that matches no key uses the number itself as its name.
            entry.addProperty("keyname", key == null ? keyno : str(key, "keyname"));
            keylist.add(entry);
        }
        k.add("keylist", keylist);
        k.addProperty("keyno", keynos.isEmpty() ? "" : keynos.get(0));
        JsonArray unlocklist = new JsonArray();
        for (String lockno : ids(t.get("locknos"))) {
            JsonObject lock = findBy(locks, "lockno", lockno), d = new JsonObject(), l4 = new JsonObject();
            // An unknown lock gets deptid 0 and an empty deptname from dept().
            JsonObject dept = dept(lock == null ? null : str(lock, "deptid"));
            d.addProperty("lockno", lockno);
            d.addProperty("lockid", lock == null ? 0 : num(lock, "lockid", 0));
            d.addProperty("lockname", lock == null ? lockno : str(lock, "lockname"));
            d.add("deptid", dept.get("deptid"));
            d.add("deptname", dept.get("deptname"));
            d.add("begindate", k.get("begindate"));
            d.add("enddate", k.get("enddate"));
            d.add("timelist", timelist);
            l4.addProperty("lockno", lockno);
            l4.add("lockname", d.get("lockname"));
            // Each lock's locklist holds just that one lock.
            JsonArray locklist = new JsonArray();
            locklist.add(l4);
            d.add("locklist", locklist);
            unlocklist.add(d);
        }
        k.add("unlocklist", unlocklist);
        return k;
    }

    private static boolean usable(JsonObject t) {
        String today = LocalDate.now().toString();
        return num(t, "approved", 0) == 1 && today.compareTo(str(t, "begindate")) >= 0 && today.compareTo(str(t, "enddate")) <= 0;
    }

    private static boolean mayChange(JsonObject t, JsonObject me) {
        return manager(me) || ids(t.get("workerids")).contains(str(me, "id")) || str(me, "id").equals(str(t, "createdby"));
    }

    // ---- open records (lockdatas) --------------------------------------------------------------

    /** Multipart (postData2: `lockdata` JSON and an optional `file`) or a JSON list of records (postData). */
    private JsonObject upload(String contentType, byte[] body, JsonObject me) {
        if (contentType != null && contentType.startsWith("multipart/")) {
            // The boundary is taken from the header and given its leading dashes, so boundary=abc
            // becomes "--abc". Quotes around the value are dropped.
            String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String json = null, fileName = null;
            byte[] file = null;
            // ISO-8859-1 maps each byte to exactly one char, so binary file bytes survive the
            // split and getBytes back unchanged.
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                // Pieces without a blank line after their headers are skipped, such as the
                // preamble and the closing "--".
                if (split < 0) continue;
                String head = part.substring(0, split), content = part.substring(split + 4);
                // Drops the CRLF that comes before the next boundary, so the file's length is
                // exact.
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                Matcher name = PART_NAME.matcher(head), filename = FILE_NAME.matcher(head);
                if (!name.find()) continue;
                // The lockdata JSON is decoded again as UTF-8 so that non-Latin text comes out
                // right.
                if (name.group(1).equals("lockdata")) json = new String(content.getBytes(ISO_8859_1), UTF_8);
                if (name.group(1).equals("file")) {
                    fileName = filename.find() ? filename.group(1) : "file";
                    file = content.getBytes(ISO_8859_1);
                }
            }
            // The file part is optional, but a body without a lockdata part gives 40001.
            if (json == null) return fail(BAD_REQUEST, "lockdata part is missing");
            return ok("record " + storeRecord(JsonParser.parseString(json).getAsJsonObject(), me, fileName, file) + " stored");
        }
        JsonElement list = JsonParser.parseString(new String(body, UTF_8));
        // A non-multipart body may be one record or a list of them. Any other JSON value stores
        // nothing and reports 0 stored.
        JsonArray records = list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
        if (list.isJsonObject()) records.add(list);
        for (JsonElement e : records) storeRecord(e.getAsJsonObject(), me, null, null);
        return ok(records.size() + " stored");
    }

    /** Stores one of the app's Lockdatas as a server Lockdata, naming its lock and department. */
    private int storeRecord(JsonObject src, JsonObject worker, String fileName, byte[] file) {
        // The time is read from opttime, or from time when opttime is absent.
        String lockno = str(src, "lockno"), opttime = str(src, "opttime", "time");
        JsonObject lock = findBy(locks, "lockno", lockno);
        JsonObject dept = dept(lock == null ? null : str(lock, "deptid"));
        JsonObject d = new JsonObject();
        int id = nextDataId++;
        d.addProperty("id", id);
        d.addProperty("lockno", lockno);
        d.addProperty("keyno", str(src, "keyno"));
        d.addProperty("lockname", lock == null ? lockno : str(lock, "lockname"));
        d.add("deptid", dept.get("deptid"));
        d.add("deptname", dept.get("deptname"));
        // Only yyyy-MM-dd HH:mm:ss is kept. Anything else becomes the current time, so records()
        // can always take the first 10 chars as the day.
        d.addProperty("opttime", opttime != null && opttime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") ? opttime : now());
        d.addProperty("eventtype", num(src, "eventtype", 0));
        // opttype falls back to openbit, then to 0.
        d.addProperty("opttype", num(src, "opttype", num(src, "openbit", 0)));
        d.addProperty("finger", num(src, "finger", 0));
        d.addProperty("workerid", worker == null ? 0 : num(worker, "id", 0));
        d.addProperty("workername", worker == null ? "" : str(worker, "workername"));
        // The photo is kept under the record's id, and the record notes its name and size.
        if (file != null) {
            d.addProperty("filename", fileName);
            d.addProperty("filesize", file.length);
            files.put(id, file);
        }
        lockdatas.add(d);
        return id;
    }

    /** Newest first, by the day of opttime within begintime..endtime (yyyy-MM-dd, both inclusive). */
    private JsonObject records(JsonObject me, Map<String, String> q) {
        // day() accepts dates, datetimes or epoch milliseconds here. Either bound may be left out.
        String begin = q.get("begintime") == null ? null : day(q.get("begintime"));
        String end = q.get("endtime") == null ? null : day(q.get("endtime"));
        List<String> deptids = q.get("deptids") == null ? null : ids(new JsonPrimitive(q.get("deptids")));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : lockdatas) {
            JsonObject d = e.getAsJsonObject();
            String day = str(d, "opttime").substring(0, 10);
            // && binds tighter than ||, so each bound is checked on its own and both are
            // inclusive.
            if (begin != null && day.compareTo(begin) < 0 || end != null && day.compareTo(end) > 0) continue;
            if (deptids != null && !deptids.contains(str(d, "deptid"))) continue;
            // Managers see every record. Other workers see only the ones stored with their own id.
            if (manager(me) || str(d, "workerid").equals(str(me, "id"))) list.add(d);
        }
        // Sorting the fixed-format opttime strings in reverse gives newest first.
        list.sort(Comparator.comparing((JsonObject d) -> str(d, "opttime")).reversed());
        return page(list, q);
    }

    // ---- rendering and helpers -----------------------------------------------------------------

    private JsonObject lock(JsonObject lock) {
        // The deep copy means adding dept does not change the stored lock.
        JsonObject l = lock.deepCopy();
        l.add("dept", dept(str(lock, "deptid")));
        return l;
    }

    private JsonObject key(JsonObject key) {
        JsonObject k = key.deepCopy();
        k.add("dept", dept(str(key, "deptid")));
        // workername is rebuilt on each call from the key's workerids. Ids that match no worker
        // are left out.
        k.addProperty("workername", names(ids(key.get("workerids"))));
        return k;
    }

    private List<JsonObject> render(JsonArray items) {
        List<JsonObject> list = new ArrayList<>();
        // The identity check picks key() for the keys array and lock() for any other array.
        for (JsonElement e : items) list.add(items == keys ? key(e.getAsJsonObject()) : lock(e.getAsJsonObject()));
        return list;
    }

    private JsonObject dept(String deptid) {
        // An unknown or null deptid gives a placeholder with deptid 0 and an empty name instead of
        // null.
        JsonObject d = deptid == null ? null : findBy(depts, "deptid", deptid);
        if (d != null) return d.deepCopy();
        d = new JsonObject();
        d.addProperty("deptid", 0);
        d.addProperty("deptname", "");
        return d;
    }

    private String names(List<String> workerids) {
        List<String> names = new ArrayList<>();
        for (String id : workerids) {
            JsonObject w = findBy(workers, "id", id);
            if (w != null) names.add(str(w, "workername"));
        }
        return String.join(",", names);
    }

    private static boolean manager(JsonObject worker) {
        // A worker without ismanager, or with a value that is not an integer, counts as not a
        // manager.
        return num(worker, "ismanager", 0) > 0;
    }

    private static int nextFree(JsonArray items, String field) {
        int max = 0;
        for (JsonElement e : items) {
            String v = str(e.getAsJsonObject(), field);
            // Only numbers of 1 to 9 digits count, so parseInt cannot overflow. For example,
            // "0012" and "7" give 13, and an empty array gives 1.
            if (v != null && v.matches("\\d{1,9}")) max = Math.max(max, Integer.parseInt(v));
        }
        return max + 1;
    }

    /** Ids given as a JSON list or a comma-separated string, as strings. */
    private static List<String> ids(JsonElement e) {
        List<String> ids = new ArrayList<>();
        if (e == null || e.isJsonNull()) return ids;
        if (e.isJsonArray()) {
            // Numeric array elements come back as strings, for example 3 becomes "3". Array
            // elements are not trimmed.
            for (JsonElement i : e.getAsJsonArray()) if (!i.isJsonNull()) ids.add(i.getAsString());
        } else {
            // String parts are trimmed and blanks dropped, so "3, ,5" gives ["3","5"].
            for (String i : e.getAsString().split(",")) if (!i.isBlank()) ids.add(i.trim());
        }
        return ids;
    }

    /** [["08:00","12:00"], ...] (or ["08:00 ~ 12:00"], or datetimes) as [["08:00:00","12:00:00"], ...]; none = all day. */
    private static JsonArray times(JsonElement list) {
        JsonArray out = new JsonArray();
        if (list != null && list.isJsonArray()) {
            for (JsonElement range : list.getAsJsonArray()) {
                List<String> found = new ArrayList<>();
                // Scanning the element's JSON text handles both a pair like ["08:00","12:30"] and
                // a single string like "08:00 ~ 12:30". Each gives ["08:00:00","12:30:00"].
                Matcher m = TIME.matcher(range.toString());
                while (m.find()) {
                    found.add(String.format("%02d:%s:%s", Integer.parseInt(m.group(1)), m.group(2), m.group(3) == null ? "00" : m.group(3)));
                }
                // Only the first and last times found are kept. A range with fewer than two times
                // is dropped.
                if (found.size() >= 2) out.add(GSON.toJsonTree(List.of(found.get(0), found.get(found.size() - 1))));
            }
        }
        // With no valid range, the task covers the whole day.
        if (out.size() == 0) out.add(GSON.toJsonTree(List.of("00:00:00", "23:59:59")));
        return out;
    }

    /** A day as yyyy-MM-dd from a date, a datetime or epoch milliseconds. */
    private static String day(String s) {
        s = s.trim();
        // Nine or more digits are read as epoch milliseconds in the server's zone. Anything else
        // is parsed from its first 10 chars, and a bad date throws, which handle turns into 40001.
        if (s.matches("\\d{9,}")) return Instant.ofEpochMilli(Long.parseLong(s)).atZone(ZoneId.systemDefault()).toLocalDate().toString();
        return LocalDate.parse(s.substring(0, Math.min(10, s.length()))).toString();
    }

    private static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    private static JsonObject findBy(JsonArray items, String field, String value) {
        for (JsonElement e : items) {
            // Values are compared in string form, so a numeric id 3 matches "3". The first match
            // is returned, and a null value matches nothing.
            if (value != null && value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The first of the named fields that holds a plain value, as a string. */
    private static String str(JsonObject o, String... names) {
        for (String n : names) {
            JsonElement e = o.get(n);
            // Numbers and booleans come back as strings. Objects, arrays and JSON null are skipped
            // in favour of the next name.
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
        }
        return null;
    }

    private static int num(JsonObject o, String name, int def) {
        String s = str(o, name);
        // A value like "1.5" or "abc" gives the default.
        return s != null && s.matches("-?\\d+") ? Integer.parseInt(s) : def;
    }

    private static JsonObject json(byte[] body) {
        String s = new String(body, UTF_8);
        // A blank body counts as an empty object. JSON that is not an object throws, and handle
        // turns that into 40001.
        return s.isBlank() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are dropped. A repeated name keeps its last
            // value.
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return q;
    }

    /** A paged answer {totalcount, content}; page counts from 1. */
    private static JsonObject page(List<JsonObject> all, Map<String, String> q) {
        // A non-numeric pagesize or page throws and becomes 40001. Values below 1 are raised to 1.
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("pagesize", "20")));
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        // The long product keeps a huge page number from overflowing. With 45 items and pagesize
        // 20, page 3 gives items 40 to 45 and page 4 gives an empty page.
        int from = (int) Math.min(all.size(), (long) (page - 1) * size), to = Math.min(all.size(), from + size);
        return data(all.subList(from, to), all.size());
    }

    private static JsonObject data(List<JsonObject> content, int total) {
        JsonObject d = new JsonObject();
        // totalcount is the size of the whole list, not of this page.
        d.addProperty("totalcount", total);
        JsonArray c = new JsonArray();
        content.forEach(c::add);
        d.add("content", c);
        return ok(d);
    }

    private static JsonObject ok(Object data) {
        return answer(0, "ok", 200, data);
    }

    private static JsonObject fail(int code, String msg) {
        // Codes below 1000, such as 401 and 404, also serve as the statusCode. Application codes
        // report 400.
        return answer(code, msg, code < 1000 ? code : 400, null);
    }

    private static JsonObject answer(int code, String msg, int statusCode, Object data) {
        JsonObject r = new JsonObject();
        r.addProperty("resultCode", code);
        r.addProperty("msg", msg);
        r.addProperty("statusCode", statusCode);
        // A JsonElement is used as it is, and anything else goes through Gson. Null becomes
        // JsonNull and, thanks to serializeNulls, is still sent.
        r.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return r;
    }
}
