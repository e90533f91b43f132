// Stand-in for the game's own servers (not rebuilt): the game server (https://api.game-service.example)
// and the rank server (https://api.rank-service.example), on 127.0.0.1. It keeps what is posted in memory
// and answers reads from it; what only a server knows comes from stubs/gameserver/data, and
// GET /files/<name> serves stubs/gameserver/files. Paths resolve from the project root.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {
    private static final File DATA = new File("stubs/gameserver/data");
    private static final File FILES = new File("stubs/gameserver/files");
    /** The PvP player the rank server answers for (its calls carry no user id). */
    private static final String ME = "me";

    private static HttpServer server;
    private static String base;
    private static final Map<String, List<JSONObject>> POSTED = new HashMap<>();
    // Stored state, all cleared by reset().
    private static final Map<String, JSONObject> usersByDevice = new HashMap<>();
    private static final Set<String> usedKeys = new HashSet<>();
    private static final Map<String, JSONObject> rankScores = new LinkedHashMap<>();
    private static final List<JSONObject> pushes = new ArrayList<>();
    private static final List<JSONObject> ranks = new ArrayList<>();
    private static final Map<String, Map<String, Double>> pvpScores = new HashMap<>();
    private static String myArchive;
    private static int nextUid = 10001, nextPushId = 1;

    /** Starts the server once; sets gp.server to its base URL and returns it. */
    public static synchronized String start() {
        if (server != null) return base;
        InetAddress host = InetAddress.getLoopbackAddress();
        final Exception[] failure = {null};
        // Started from a daemon thread, so the server's own threads are daemons and never keep the JVM up.
        Thread starter = new Thread(() -> {
            try {
                server = HttpServer.create(new InetSocketAddress(host, 0), 0);
                server.createContext("/", GameServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "gameserver");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (failure[0] != null) throw new RuntimeException(failure[0]);
        base = "http://" + host.getHostAddress() + ":" + server.getAddress().getPort();
        System.setProperty("gp.server", base);
        return base;
    }

    /** The params posted to path, in order. */
    public static synchronized List<JSONObject> posted(String path) {
        List<JSONObject> list = POSTED.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Forgets what was posted and stored. */
    public static synchronized void reset() {
        POSTED.clear();
        usersByDevice.clear();
        usedKeys.clear();
        rankScores.clear();
        pushes.clear();
        ranks.clear();
        pvpScores.clear();
        myArchive = null;
        nextUid = 10001;
        nextPushId = 1;
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                String name = path.startsWith("/files/") ? path.substring(7)
                        : path.equals("/h5/more.html") ? "more.html" : "";
                File f = new File(FILES, name);
                if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
                    send(ex, 404, "not found".getBytes("UTF-8"), "text/plain");
                } else {
                    send(ex, 200, Files.readAllBytes(f.toPath()), contentType(name));
                }
                return;
            }
            JSONObject params = params(readAll(ex.getRequestBody()));
            String reply;
            synchronized (GameServer.class) {
                POSTED.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
                reply = answer(path, params);
            }
            if (reply == null) {
                send(ex, 404, "not found".getBytes("UTF-8"), "text/plain");
            } else {
                send(ex, 200, reply.getBytes("UTF-8"), "application/json; charset=UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** Raw JSON body, or the JSON of a form field ("data"); other forms give their fields. */
    private static JSONObject params(String body) throws Exception {
        body = body.trim();
        if (body.startsWith("{")) return new JSONObject(body);
        JSONObject form = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (value.trim().startsWith("{")) return new JSONObject(value);
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), value);
        }
        return form;
    }

    private static String answer(String path, JSONObject p) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        switch (path) {
            case "/game/getAllParam": return reply("allparam.json");
            case "/game/getLoginType": return ok(new JSONObject().put("login_type", 0));
            case "/game/getPacksList": return reply("packs.json");
            case "/game/getDynamicChargeConfig": return reply("charge.json");
            case "/ad/getAdConfig": return reply("adconfig.json");
            case "/ad/getExitData": return reply("exit.json");
            case "/mobi/getGameInfo": return reply("mobi.json");
            case "/ad/sendAdResult":
            case "/log/addLog":
            case "/game/addComplaint":
            case "/game/uploadUserRankData": // kept in posted()
                return status(1, "ok").toString();
            case "/log/getLogInit": {
                String init = new JSONObject(data("allparam.json")).getJSONObject("data").optString("getLogInit", "[]");
                return ok(new JSONArray(init));
            }
            case "/user/fastLogin": {
                String device = p.optString("device_id");
                if (device.isEmpty()) return status(0, "no device_id").toString();
                JSONObject user = usersByDevice.get(device);
                if (user == null) {
                    String uid = String.valueOf(nextUid++);
                    user = new JSONObject().put("uid", uid).put("nickname", "Player" + uid).put("reg_time", now);
                    usersByDevice.put(device, user);
                }
                user.put("token", Long.toHexString(Double.doubleToLongBits(Math.random()))).put("cur_time", now);
                return ok(new JSONObject(user.toString()));
            }
            case "/user/updateUser": {
                String nickname = p.optString("nickname");
                if (nickname.isEmpty()) return status(0, "nickname is empty").toString();
                for (JSONObject user : usersByDevice.values()) {
                    if (user.optString("uid").equals(p.optString("uid"))) {
                        user.put("nickname", nickname).put("phone", p.optString("phone"));
                    }
                }
                return status(1, "ok").toString();
            }
            case "/game/getCDKey": {
                String key = p.optString("cdkey");
                JSONObject keys = new JSONObject(data("cdkeys.json"));
                if (!keys.has(key)) return status(0, "unknown key").toString();
                if (!usedKeys.add(key)) return status(0, "key already used").toString();
                return ok(new JSONObject().put("reward", keys.getString(key)));
            }
            case "/game/uploadRankScore": {
                String uid = p.optString("uid");
                long score = p.optLong("score");
                JSONObject old = rankScores.get(uid);
                if (old == null || old.optLong("score") < score) {
                    rankScores.put(uid, new JSONObject().put("uid", uid).put("nickname", p.optString("nickname")).put("score", score));
                }
                return status(1, "ok").toString();
            }
            case "/game/getRanksData": {
                List<JSONObject> list = new ArrayList<>(rankScores.values());
                list.sort((a, b) -> Long.compare(b.optLong("score"), a.optLong("score")));
                return ok(new JSONArray(list));
            }
            case "/push/sendFCMMessage": {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                f.setLenient(false);
                try {
                    f.parse(p.optString("time"));
                } catch (Exception e) {
                    return status(0, "bad time").toString();
                }
                JSONObject push = new JSONObject(p.toString()).put("id", nextPushId++);
                pushes.add(push);
                return ok(new JSONObject().put("id", push.getInt("id")));
            }
            case "/push/delPush": {
                Set<String> ids = new HashSet<>();
                for (String id : p.optString("ids").split("[^0-9]+")) ids.add(id);
                int before = pushes.size();
                pushes.removeIf(x -> x.optString("uid").equals(p.optString("uid")) && ids.contains(x.optString("id")));
                return ok(new JSONObject().put("deleted", before - pushes.size()));
            }
            // Rank server: PvP, for the player ME and the players of data/pvp.json.
            case "/commonpvp/setArchive":
                myArchive = p.optString("data");
                return status(1, "ok").toString();
            case "/commonpvp/getArchive":
                if (myArchive == null) return status(0, "no archive").toString();
                return ok(myArchive);
            case "/commonpvp/setRank": {
                Map<String, Double> scores = pvpScores.computeIfAbsent(p.optString("type"), k -> new HashMap<>());
                scores.merge(ME, num(p, "value"), Double::sum);
                return ok(findPlayer(p.optString("type"), ME));
            }
            case "/commonpvp/getRank": {
                List<JSONObject> players = pvpPlayers(p.optString("type"));
                int start = Math.max(0, (int) num(p, "startR"));
                int end = Math.min(players.size() - 1, (int) num(p, "endR"));
                JSONArray out = new JSONArray();
                for (int i = start; i <= end; i++) out.put(players.get(i));
                return ok(out);
            }
            case "/commonpvp/getRival": {
                JSONObject rival = findPlayer(p.optString("type"), p.optString("fuid"));
                return rival == null ? status(0, "no such user").toString() : ok(rival);
            }
            case "/commonpvp/getNearUsers": {
                final double value = num(p, "value");
                List<JSONObject> players = pvpPlayers(p.optString("type"));
                players.removeIf(x -> ME.equals(x.optString("uid")));
                players.sort((a, b) -> Double.compare(Math.abs(a.optDouble("score") - value), Math.abs(b.optDouble("score") - value)));
                return ok(new JSONArray(players.subList(0, Math.min(5, players.size()))));
            }
            // Rank server: score lists; every setRanks is one entry.
            case "/ranks/setRanks": {
                JSONObject entry = new JSONObject().put("rank_type", p.optString("rank_type"))
                        .put("score", num(p, "score"))
                        .put("score_ext", num(p, "score_ext"));
                ranks.add(entry);
                List<JSONObject> list = rankList(p.optString("rank_type"), p.optString("black_ext_rules"));
                return ok(new JSONObject().put("rank", list.indexOf(entry) + 1));
            }
            case "/ranks/getRanks": {
                List<JSONObject> list = rankList(p.optString("rank_type"), p.optString("black_ext_rules"));
                int limit = (int) num(p, "limit");
                JSONArray out = new JSONArray();
                for (int i = 0; i < list.size() && (limit <= 0 || i < limit); i++) {
                    out.put(new JSONObject().put("rank", i + 1).put("score", list.get(i).getDouble("score"))
                            .put("score_ext", list.get(i).getDouble("score_ext")));
                }
                return ok(out);
            }
        }
        return null;
    }

    /** Entries of the type, score descending (ties: first posted first), blacklisted score_ext left out. */
    private static List<JSONObject> rankList(String type, String blackList) {
        Set<Double> black = new HashSet<>();
        for (String s : blackList.split("[^0-9.eE+-]+")) {
            try {
                black.add(Double.parseDouble(s));
            } catch (Exception ignored) {
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : ranks) {
            if (e.optString("rank_type").equals(type) && !black.contains(e.optDouble("score_ext"))) list.add(e);
        }
        list.sort((a, b) -> Double.compare(b.optDouble("score"), a.optDouble("score")));
        return list;
    }

    /** The PvP players of a type ranked by score: data/pvp.json, plus ME once it has a score. */
    private static List<JSONObject> pvpPlayers(String type) throws Exception {
        List<JSONObject> players = new ArrayList<>();
        JSONArray seeds = new JSONArray(data("pvp.json"));
        for (int i = 0; i < seeds.length(); i++) players.add(seeds.getJSONObject(i));
        Map<String, Double> scores = pvpScores.get(type);
        if (scores != null && scores.containsKey(ME)) {
            players.add(new JSONObject().put("uid", ME).put("nickname", "Me").put("score", scores.get(ME))
                    .put("archive", myArchive == null ? "" : myArchive));
        }
        players.sort((a, b) -> Double.compare(b.optDouble("score"), a.optDouble("score")));
        for (int i = 0; i < players.size(); i++) players.get(i).put("rank", i + 1);
        return players;
    }

    private static JSONObject findPlayer(String type, String uid) throws Exception {
        for (JSONObject player : pvpPlayers(type)) {
            if (player.optString("uid").equals(uid)) return player;
        }
        return null;
    }

    /** A number sent as a string (as CommonRankNet does); 0 when missing or not a number. */
    private static double num(JSONObject p, String key) {
        try {
            return Double.parseDouble(p.optString(key, "0").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static JSONObject status(int status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private static String ok(Object data) throws Exception {
        return status(1, "ok").put("data", data).toString();
    }

    /** A data file that holds a whole reply, on one line. */
    private static String reply(String name) throws Exception {
        return new JSONObject(data(name)).toString();
    }

    private static String data(String name) throws Exception {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), "UTF-8");
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".zip")) return "application/zip";
        if (name.endsWith(".html")) return "text/html; charset=UTF-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
