// Stand-in for the app's server (accounts, codes, settings, alarms, versions, watch data,
// locations, sport sessions) and for the outside hosts the app names (weather, manual PDFs, FAQ,
// update downloads, WeChat's sign-in web API): a small HTTP server on 127.0.0.1 keeping its state in memory.
package com.lanrenor.sport.standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.lanrenor.sport.standin.wechat.WeChatStandin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every answer is HTTP 200 with a JSON object: code 0 on success, else code 1 and a msg the
 * screens match ("不存在", "密码错误", "已存在", "不得小于1分钟", "手机号错误", "国家区号错误",
 * "系统异常"). Parameters are read from the query and the form or multipart body, the first
 * non-empty value winning. Times come in local time and go out as epoch seconds.
 *
 * The port is the system property lanrenor.server.port, else 18090 as in Constants; when that
 * port is taken a free one is used and the property set, so that Constants, loaded afterwards,
 * points here. When jdk.net.hosts.file points
 * the outside host names at this machine, the server also listens on the ports their URLs name
 * (80 and 99) and answers them by path.
 */
public class StandinServer {
    public static final String PORT_PROPERTY = "lanrenor.server.port";
    private static final int DEFAULT_PORT = 18090;
    private static final long DAY = 86400;
    private static final int[] HOST_PORTS = {80, 99};
    private static StandinServer instance;

    private final List<HttpServer> servers = new ArrayList<>();
    private final int port;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, User> users = new HashMap<>();
    /** account (phone or e-mail) -> code, purpose ("0" register, "1" reset), time sent in ms. */
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** "devtype/model" -> {no, is_allow, file path}. */
    private final Map<String, String[]> versions = new LinkedHashMap<>();
    private int nextBindCode = 1001;
    private int nextAlarmId = 1;
    /** While set, requests to this path are dropped unanswered (the connection closes), as on a network failure. */
    public volatile String refused;

    private static class User {
        final Map<String, String> info = new LinkedHashMap<>();
        String password;
        String area;
        final Map<String, String> heart = settings("0", "10", "00", "00", "23", "59");
        final Map<String, String> sedentary = settings("0", "60", "09", "00", "18", "00");
        final List<Map<String, String>> alarms = new ArrayList<>();
        /** By datatype (0 steps, 1 sleep, 2 heart): epoch seconds -> values. */
        final List<TreeMap<Long, int[]>> records = new ArrayList<>();
        final TreeMap<Long, Map<String, Object>> locations = new TreeMap<>();
        final Map<String, JsonObject> sessions = new LinkedHashMap<>();

        User() {
            for (int i = 0; i < 3; i++) {
                records.add(new TreeMap<Long, int[]>());
            }
        }
    }

    /** Starts the server once per class loader, or returns the running one. */
    public static synchronized StandinServer start() throws IOException {
        if (instance == null) {
            instance = new StandinServer(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
            System.setProperty(PORT_PROPERTY, String.valueOf(instance.port));
        }
        return instance;
    }

    private StandinServer(int wanted) throws IOException {
        HttpServer server;
        try {
            server = listen(wanted);
        } catch (BindException e) {
            // The port is taken (by another class loader's server, say): a free one is used.
            server = listen(0);
        }
        port = server.getAddress().getPort();
        if (System.getProperty("jdk.net.hosts.file") != null) {
            for (int hostPort : HOST_PORTS) {
                try {
                    listen(hostPort);
                } catch (IOException e) {
                    System.err.println("stand-in server: port " + hostPort + " not available: " + e);
                }
            }
        }
    }

    private HttpServer listen(int wanted) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", wanted), 0);
        server.createContext("/", this::handle);
        server.start();
        servers.add(server);
        return server;
    }

    public int getPort() {
        return port;
    }

    /** The verification code last sent to a phone number or e-mail address, as the text message shows it. */
    public synchronized String codeFor(String account) {
        String[] code = codes.get(account);
        return code == null ? null : code[0];
    }

    /** Makes an account with a password; areaCode is null for an e-mail account. */
    public synchronized void addUser(String userCode, String areaCode, String password) {
        User user = newUser(userCode, "1");
        user.area = areaCode;
        user.password = password;
    }

    /** What the server holds for an account (its info, "password" and "area_code"), or null when there is none. */
    public synchronized Map<String, String> account(String userCode) {
        User user = users.get(userCode);
        if (user == null) {
            return null;
        }
        Map<String, String> account = new HashMap<>(user.info);
        account.put("password", user.password);
        account.put("area_code", user.area);
        return account;
    }

    /** Offers a version of the app (devtype 1) or of a watch model's firmware (devtype 2) with its file. */
    public synchronized void setVersion(int devtype, String model, String no, boolean allowed, byte[] file) {
        String path = "/files/update/" + (devtype == 1 ? "app_" + no + ".apk" : model + "_" + no + ".zip");
        files.put(path, file);
        versions.remove(devtype + "/" + model);
        versions.put(devtype + "/" + model, new String[]{no, allowed ? "1" : "0", path});
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    // ---------------------------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().equals(refused)) {
            ex.close();
            return;
        }
        Object answer;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            // In the query a key's last value wins: loopj sends a GET's params twice, first in the
            // URL it re-encodes (where "+" turns into a space), then as given.
            addForm(p, ex.getRequestURI().getRawQuery(), true);
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/")) {
                addMultipart(p, parts, contentType, body);
            } else {
                addForm(p, new String(body, StandardCharsets.UTF_8), false);
            }
            synchronized (this) {
                answer = route(ex.getRequestURI().getPath(), p, parts);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = fail("系统异常");
        }
        if (answer == null) {
            status = 404;
            answer = fail("not found");
        } else if (answer instanceof byte[]) {
            String path = ex.getRequestURI().getPath();
            type = path.endsWith(".pdf") ? "application/pdf"
                    : path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        }
        byte[] out = answer instanceof byte[] ? (byte[]) answer
                : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void put(Map<String, String> p, String key, String value) {
        String old = p.get(key);
        if (old == null || old.isEmpty()) {
            p.put(key, value);
        }
    }

    private static void addForm(Map<String, String> p, String form, boolean lastWins) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], "UTF-8");
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if (lastWins && !value.isEmpty()) {
                p.put(key, value);
            } else {
                put(p, key, value);
            }
        }
    }

    private static void addMultipart(Map<String, String> p, Map<String, byte[]> parts, String contentType, byte[] body) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        // ISO-8859-1 keeps every byte as one char, so file contents survive the split.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(head < 0 ? "" : part.substring(0, head));
            if (!m.find()) {
                continue;
            }
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                parts.put(m.group(1), bytes);
            } else {
                put(p, m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ------------------------------------------------------------------------------- routing

    private Object route(String path, Map<String, String> p, Map<String, byte[]> parts) {
        if (path.startsWith("/api/code/")) {
            return sendCode(path.endsWith("/email") ? p.get("email") : p.get("user_code"), p);
        } else if (path.equals("/api/user/register")) {
            return register(p);
        } else if (path.equals("/api/user/login")) {
            return login(p);
        } else if (path.equals("/api/user/reset_password")) {
            return resetPassword(p);
        } else if (path.startsWith("/api/")) {
            User user = users.get(p.get("user_code"));
            if (user == null && !path.startsWith("/api/version")) {
                return fail("不存在");
            }
            return userRequest(path, user, p, parts);
        } else if (path.startsWith("/sns/")) {
            return WeChatStandin.web(path, p);
        } else if (path.equals("/telematics/v3/weather")) {
            return weather(p.get("location"));
        } else if (path.endsWith(".pdf")) {
            return pdf(path.substring(path.lastIndexOf('/') + 1));
        } else if (path.startsWith("/frequentlyquestion")) {
            return ("<html><head><meta charset=\"utf-8\"><title>FAQ</title></head><body><h1>FAQ</h1>"
                    + "<p>Pair the watch from the device page; keep Bluetooth on while it syncs.</p>"
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
        }
        return files.get(path);
    }

    private Object userRequest(String path, User user, Map<String, String> p, Map<String, byte[]> parts) {
        switch (path) {
            case "/api/user/change_password":
                if (!user.password.equals(p.get("user_password"))) {
                    return fail("密码错误");
                }
                user.password = p.get("user_new_password");
                return ok();
            case "/api/user/info":
                return userInfo(user);
            case "/api/user/edit":
                for (String key : new String[]{"user_name", "sex", "birthday", "tall", "weight", "plan"}) {
                    String value = p.get(key);
                    if (value != null && !value.isEmpty()) {
                        user.info.put(key, value);
                    }
                }
                if (user.info.get("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) {
                    LocalDate birthday = LocalDate.parse(user.info.get("birthday"));
                    user.info.put("age", "" + Period.between(birthday, LocalDate.now()).getYears());
                }
                return userInfo(user);
            case "/api/user/avatar":
                String file = "/files/avatar/" + user.info.get("bind_code") + "_" + System.currentTimeMillis() + ".jpg";
                files.put(file, parts.get("user_pic"));
                user.info.put("head_img", "http://127.0.0.1:" + port + file);
                return ok("data", map("head_img", user.info.get("head_img")));
            case "/api/version":
            case "/api/version/legacy":
                return version(p.get("devtype"), path.endsWith("legacy") ? null : p.get("model"));
            case "/api/setting/heart":
                return ok("data", user.heart);
            case "/api/setting/sedentary":
                return ok("data", user.sedentary);
            case "/api/setting/heart/save":
                return saveSettings(user.heart, p);
            case "/api/setting/sedentary/save":
                return saveSettings(user.sedentary, p);
            case "/api/alarm/list":
                return ok("data", user.alarms);
            case "/api/alarm/add":
                Map<String, String> alarm = new LinkedHashMap<>();
                alarm.put("alam_id", "" + nextAlarmId++);
                user.alarms.add(alarm);
                return editAlarm(alarm, p);
            case "/api/alarm/edit":
            case "/api/alarm/delete":
                for (Map<String, String> a : user.alarms) {
                    if (a.get("alam_id").equals(p.get("alam_id"))) {
                        if (path.endsWith("delete")) {
                            user.alarms.remove(a);
                            return ok();
                        }
                        return editAlarm(a, p);
                    }
                }
                return fail("不存在");
            case "/api/watch/upload":
            case "/api/watch/upload_test":
                return uploadRecords(user, parts.get("history_data"));
            case "/api/data/sport":
                return sport(user, time(p.get("start_time"), false), time(p.get("end_time"), true));
            case "/api/data/sleep":
                return sleep(user, time(p.get("start_time"), false), time(p.get("end_time"), true));
            case "/api/data/heart":
                return heart(user, time(p.get("start_time"), false), time(p.get("end_time"), true));
            case "/api/history/days":
                return historyDays(user);
            case "/api/location/upload":
                return uploadLocations(user, parts.get("history_data"));
            case "/api/location/list":
                return ok("data", new ArrayList<>(user.locations.subMap(time(p.get("start_time"), false), true,
                        time(p.get("end_time"), true), true).values()));
            case "/api/sport/upload":
                JsonObject session = JsonParser.parseString(text(parts.get("history_data"))).getAsJsonObject();
                user.sessions.put(session.get("user_sport_key").getAsString(), session);
                return ok();
            case "/api/sport/list":
                return sessions(user, p);
            case "/api/sport/detail":
                List<Object> points = new ArrayList<>();
                JsonObject one = user.sessions.get(p.get("user_sport_key"));
                if (one != null && one.has("pathLine")) {
                    for (JsonElement point : one.getAsJsonArray("pathLine")) {
                        points.add(map("latitude", point.getAsJsonObject().get("latitude").getAsDouble(),
                                "longitude", point.getAsJsonObject().get("longitude").getAsDouble()));
                    }
                }
                return ok("data", points);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------------------ accounts

    private User newUser(String userCode, String userType) {
        User user = new User();
        Map<String, String> i = user.info;
        i.put("user_code", userCode);
        i.put("bind_code", "" + nextBindCode++);
        i.put("plan", "10000");
        i.put("user_name", userCode);
        i.put("head_img", "");
        i.put("sex", "男");
        i.put("age", "25");
        i.put("tall", "170");
        i.put("weight", "60");
        i.put("birthday", "");
        i.put("create_time", "" + System.currentTimeMillis() / 1000);
        i.put("user_type", userType);
        users.put(userCode, user);
        return user;
    }

    private Object sendCode(String account, Map<String, String> p) {
        String area = p.get("area_code");
        if (account == null || account.isEmpty()) {
            return fail("账号不能为空");
        } else if (area != null && !account.matches("\\d{5,15}")) {
            return fail("手机号错误");
        } else if (area != null && !validArea(area)) {
            return fail("国家区号错误");
        } else if ("0".equals(p.get("type")) && users.containsKey(account)) {
            return fail("账号已存在");
        } else if ("1".equals(p.get("type")) && !users.containsKey(account)) {
            return fail("账号不存在");
        }
        String[] last = codes.get(account);
        if (last != null && System.currentTimeMillis() - Long.parseLong(last[2]) < 60000) {
            return fail("发送间隔不得小于1分钟");
        }
        codes.put(account, new String[]{String.format("%06d", random.nextInt(1000000)), p.get("type"),
                "" + System.currentTimeMillis()});
        return ok();
    }

    private static boolean validArea(String area) {
        return area.matches("\\d{1,4}")
                && !"ZZ".equals(PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(area)));
    }

    /** Takes the code sent to the account for the purpose; false when it is not that code. */
    private boolean takeCode(String account, String purpose, String code) {
        String[] sent = codes.get(account);
        if (sent == null || !sent[1].equals(purpose) || !sent[0].equals(code)) {
            return false;
        }
        codes.remove(account);
        return true;
    }

    private Object register(Map<String, String> p) {
        String account = p.get("user_code");
        if (users.containsKey(account)) {
            return fail("账号已存在");
        } else if (!takeCode(account, "0", p.get("verif_code"))) {
            return fail("验证码错误");
        }
        User user = newUser(account, "1");
        user.area = p.get("area_code");
        user.password = p.get("user_password");
        if (p.get("user_name") != null) {
            user.info.put("user_name", p.get("user_name"));
        }
        return userInfo(user);
    }

    private Object login(Map<String, String> p) {
        String account = p.get("user_code");
        User user = users.get(account);
        if ("2".equals(p.get("user_type"))) {
            if (user == null) {
                user = newUser(account, "2");
                user.info.put("user_name", p.containsKey("user_name") ? p.get("user_name") : account);
                user.info.put("head_img", p.containsKey("user_head") ? p.get("user_head") : "");
            }
            return userInfo(user);
        } else if (user == null || user.password == null) {
            return fail("不存在");
        } else if (p.get("area_code") != null && user.area != null && !user.area.equals(p.get("area_code"))) {
            return fail("国家区号错误");
        } else if (!user.password.equals(p.get("user_password"))) {
            return fail("密码错误");
        }
        return userInfo(user);
    }

    private Object resetPassword(Map<String, String> p) {
        User user = users.get(p.get("user_code"));
        if (user == null) {
            return fail("不存在");
        } else if (!takeCode(p.get("user_code"), "1", p.get("verif_code"))) {
            return fail("验证码错误");
        }
        user.password = p.get("user_password");
        return ok();
    }

    private Object userInfo(User user) {
        Map<String, String> data = new LinkedHashMap<>(user.info);
        long steps = 0;
        TreeSet<Long> days = new TreeSet<>();
        for (Map.Entry<Long, int[]> e : user.records.get(0).entrySet()) {
            steps += e.getValue()[0];
            days.add(midnight(e.getKey()));
        }
        data.put("bushu", "" + steps);
        data.put("distance", "" + round(metres(user, steps)));
        data.put("days", "" + days.size());
        return ok("data", data);
    }

    // ------------------------------------------------------------------ settings and versions

    private static Map<String, String> settings(String... v) {
        Map<String, String> s = new LinkedHashMap<>();
        String[] keys = {"sign", "interval", "start_hour", "start_minutes", "end_hour", "end_minutes"};
        for (int i = 0; i < keys.length; i++) {
            s.put(keys[i], v[i]);
        }
        return s;
    }

    private static Object saveSettings(Map<String, String> settings, Map<String, String> p) {
        for (String key : new ArrayList<>(settings.keySet())) {
            if (p.get(key) != null) {
                settings.put(key, p.get(key));
            }
        }
        return ok();
    }

    private static Object editAlarm(Map<String, String> alarm, Map<String, String> p) {
        for (String key : new String[]{"alam_hour", "alam_minutes", "alam_cycle"}) {
            if (p.get(key) != null) {
                alarm.put(key, p.get(key));
            }
        }
        alarm.put("alam_active", p.get("alam_status") != null ? p.get("alam_status") : "1");
        return ok();
    }

    private Object version(String devtype, String model) {
        String[] found = null;
        for (Map.Entry<String, String[]> e : versions.entrySet()) {
            if (e.getKey().equals(devtype + "/" + model) || model == null && e.getKey().startsWith(devtype + "/")) {
                found = e.getValue();
            }
        }
        if (found == null) {
            return map("code", 0, "msg", "none");
        }
        return ok("data", map("no", found[0], "download_url", "http://127.0.0.1:" + port + found[2], "is_allow", found[1]));
    }

    // ---------------------------------------------------------------------------- watch data

    private Object uploadRecords(User user, byte[] file) {
        for (JsonElement e : JsonParser.parseString(text(file)).getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            if (!r.has("rec_time") || !r.has("datatype") || r.get("rec_time").getAsString().contains("NaN")) {
                continue;
            }
            long t = time(r.get("rec_time").getAsString(), false);
            int type = r.get("datatype").getAsInt();
            if (type == 0) {
                user.records.get(0).put(t, new int[]{num(r, "bushu")});
            } else if (type == 1) {
                user.records.get(1).put(t, new int[]{num(r, "sleepStatus")});
            } else if (type == 2) {
                user.records.get(2).put(t, new int[]{num(r, "Heart_rate_avg"), num(r, "Heart_rate_max"), num(r, "Heart_rate_min")});
            }
        }
        return ok();
    }

    private Object sport(User user, long start, long end) {
        TreeMap<Long, int[]> recs = new TreeMap<>(user.records.get(0).subMap(start, true, end, true));
        double plan = Double.parseDouble(user.info.get("plan"));
        List<Object> list = new ArrayList<>();
        long total = 0;
        double rates = 0;
        for (long[] slot : slots(start, end)) {
            long steps = 0;
            for (int[] r : recs.subMap(slot[0], slot[1]).values()) {
                steps += r[0];
            }
            total += steps;
            rates += steps / plan * 100;
            if (steps > 0 || end - start >= DAY) {
                list.add(map("sport_datetime", slot[0], "bushu", steps, "xplan", plan));
            }
        }
        double metres = metres(user, total);
        double rate = end - start < DAY ? total / plan * 100 : rates / Math.max(1, list.size());
        return ok("data", map("bushu", "" + total, "distance", round(metres),
                "cal", round(metres / 1000 * Double.parseDouble(user.info.get("weight")) * 1.036),
                "done_rate", round(rate), "data", list));
    }

    private Object sleep(User user, long start, long end) {
        List<Object> list = new ArrayList<>();
        double[] sum = new double[3];
        int nights = 0;
        if (end - start < DAY) {
            for (Map.Entry<Long, int[]> e : user.records.get(1).subMap(start, true, end, true).entrySet()) {
                list.add(map("sleep_datetime", e.getKey(), "sleep_status", e.getValue()[0],
                        "sleep_long", 0, "sleep_short", 0, "qx_hour", 0));
                sum[2 - Math.min(2, Math.max(0, e.getValue()[0]))] += 10 / 60.0;
            }
            nights = 1;
        } else {
            for (long[] day : slots(start, end)) {
                double[] night = night(user, day[0]);
                list.add(map("sleep_datetime", day[0], "sleep_status", -1,
                        "sleep_long", night[0], "sleep_short", night[1], "qx_hour", night[2]));
                for (int i = 0; i < 3; i++) {
                    sum[i] += night[i];
                }
                nights += night[0] + night[1] > 0 ? 1 : 0;
            }
        }
        return ok("data", map("sleep_long", round(sum[0]), "sleep_short", round(sum[1]), "qxcs", round(sum[2]),
                "sum_hour", round(sum[0] + sum[1]), "avg_hour", round((sum[0] + sum[1]) / Math.max(1, nights)),
                "data", list));
    }

    /** Deep, light and awake hours of the night that ends on the day: 18:00 before to 18:00. */
    private static double[] night(User user, long dayStart) {
        double[] hours = new double[3];
        for (int[] r : user.records.get(1).subMap(dayStart - 6 * 3600, dayStart + 18 * 3600).values()) {
            hours[2 - Math.min(2, Math.max(0, r[0]))] += 10 / 60.0;
        }
        for (int i = 0; i < 3; i++) {
            hours[i] = round(hours[i]);
        }
        return hours;
    }

    private Object heart(User user, long start, long end) {
        List<Object> list = new ArrayList<>();
        for (long[] slot : slots(start, end)) {
            int[] h = heartOf(user, slot[0], slot[1]);
            if (h[3] > 0 || end - start >= DAY) {
                list.add(map("hearth_datetime", slot[0], "avg_rate", h[0], "max_rate", h[1], "min_rate", h[2]));
            }
        }
        int[] all = heartOf(user, start, end + 1);
        return ok("data", map("avg_rate", "" + all[0], "max_rate", "" + all[1], "min_rate", "" + all[2], "data", list));
    }

    /** Mean of the averages, highest maximum, lowest minimum and count of the heart records in [from, to). */
    private static int[] heartOf(User user, long from, long to) {
        int sum = 0, max = 0, min = 0, n = 0;
        for (int[] r : user.records.get(2).subMap(from, to).values()) {
            sum += r[0];
            max = Math.max(max, r[1]);
            min = n == 0 ? r[2] : Math.min(min, r[2]);
            n++;
        }
        return new int[]{n == 0 ? 0 : Math.round((float) sum / n), max, min, n};
    }

    private Object historyDays(User user) {
        TreeSet<Long> days = new TreeSet<>();
        for (int type = 0; type < 3; type++) {
            for (long t : user.records.get(type).keySet()) {
                // A night counts for the day it ends on.
                days.add(midnight(type == 1 ? t + 6 * 3600 : t));
            }
        }
        double plan = Double.parseDouble(user.info.get("plan"));
        List<Object> list = new ArrayList<>();
        for (long day : days.descendingSet()) {
            long next = nextDay(day);
            long steps = 0;
            for (int[] r : user.records.get(0).subMap(day, next).values()) {
                steps += r[0];
            }
            double km = metres(user, steps) / 1000;
            int[] h = heartOf(user, day, next);
            Map.Entry<Long, int[]> last = user.records.get(2).lowerEntry(next);
            double[] night = night(user, day);
            list.add(map("today", day, "bushu", "" + steps, "distance", String.format("%.2f", km),
                    "cal", String.format("%.1f", km * Double.parseDouble(user.info.get("weight")) * 1.036),
                    "plan", user.info.get("plan"), "done_rate", String.format("%.2f", steps / plan * 100),
                    "wat_rate", last != null && last.getKey() >= day ? last.getValue()[0] : 0,
                    "avg_rate", h[0], "max_rate", h[1], "min_rate", h[2],
                    "sleep_long", night[0], "sleep_short", night[1], "qx_hour", night[2]));
        }
        return ok("hasnext", 0, "lastid", "0", "data", list);
    }

    // ------------------------------------------------------------------ locations and sessions

    /** Accepts a JSON array of points, an object holding one under data or pathLine, or one object a line. */
    private Object uploadLocations(User user, byte[] file) {
        String text = text(file).trim();
        JsonArray points = new JsonArray();
        if (text.startsWith("[")) {
            points = JsonParser.parseString(text).getAsJsonArray();
        } else if (text.startsWith("{") && !text.contains("\n")) {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            points = o.has("pathLine") ? o.getAsJsonArray("pathLine") : o.has("data") ? o.getAsJsonArray("data") : points;
        } else {
            for (String line : text.split("\n")) {
                if (line.trim().startsWith("{")) {
                    points.add(JsonParser.parseString(line));
                }
            }
        }
        for (JsonElement e : points) {
            JsonObject o = e.getAsJsonObject();
            String when = o.has("location_time") ? o.get("location_time").getAsString() : o.get("rec_time").getAsString();
            long t = when.matches("\\d+") ? Long.parseLong(when) : time(when, false);
            user.locations.put(t, map("latitude", o.get("latitude").getAsDouble(), "longitude", o.get("longitude").getAsDouble(),
                    "location_time", "" + t, "speed", o.has("speed") ? (int) o.get("speed").getAsDouble() : 0,
                    "address", o.has("address") && !o.get("address").isJsonNull() ? o.get("address").getAsString() : ""));
        }
        return ok();
    }

    private Object sessions(User user, Map<String, String> p) {
        long start = time(p.get("start_time"), false), end = time(p.get("end_time"), true);
        TreeMap<Long, Map<String, Object>> found = new TreeMap<>();
        double distance = 0, calorie = 0, maxspeed = 0;
        long duration = 0;
        for (JsonObject s : user.sessions.values()) {
            long sta = s.get("sta_time").getAsLong();
            String mode = p.get("sport_mode");
            if (sta < start || sta > end || mode != null && !mode.isEmpty() && !mode.equals(s.get("sport_mode").getAsString())) {
                continue;
            }
            Map<String, Object> item = map("user_sport_key", s.get("user_sport_key").getAsString(),
                    "sport_mode", s.get("sport_mode").getAsString(), "day_tag", s.get("day_tag").getAsString(),
                    "sta_time", sta, "duration", num(s, "duration"), "distance", round(dbl(s, "distance")),
                    "calorie", round(dbl(s, "calorie")), "avgspeed", round(dbl(s, "avgspeed")), "achieve", num(s, "achieve"));
            found.put(sta, item);
            distance += dbl(s, "distance");
            calorie += dbl(s, "calorie");
            duration += num(s, "duration");
            maxspeed = Math.max(maxspeed, dbl(s, "maxspeed"));
        }
        return ok("data", map("totaldistance", round(distance), "totalduration", duration, "maxspeed", round(maxspeed),
                "totalcalorie", round(calorie), "data", new ArrayList<>(found.descendingMap().values())));
    }

    // ----------------------------------------------------------------------- outside hosts

    /** The weather of a place today, the same all day for the same place. */
    private Object weather(String location) {
        if (location == null || location.trim().isEmpty()) {
            return map("error", -3, "status", "No result available");
        }
        LocalDate today = LocalDate.now();
        Random r = new Random((location + today).hashCode());
        String[] kinds = {"晴", "多云", "阴", "小雨", "雷阵雨", "雪", "雾"};
        // Unlike a real weather service, nothing here is observed. The season term is
        // 12·cos((dayOfYear − 200)·2π/365), rounded: +12 on day 200 and about −12 half a year
        // away. Add 14 and a draw of −4..+3 from the Random seeded with place and date; on day 200
        // that gives 22..29. When the result is below 0, index 5 of kinds is always taken, else
        // one of the first five.
        int season = (int) Math.round(12 * Math.cos((today.getDayOfYear() - 200) * 2 * Math.PI / 365));
        int temp = 14 + season + r.nextInt(8) - 4;
        String kind = kinds[temp < 0 ? 5 : r.nextInt(5)];
        String date = today.format(DateTimeFormatter.ofPattern("MM月dd日")) + " (实时：" + temp + "℃)";
        return map("error", 0, "status", "success", "date", today.toString(), "results",
                new Object[]{map("currentCity", location, "weather_data",
                        new Object[]{map("date", date, "weather", kind, "temperature", (temp + 4) + " ~ " + (temp - 4) + "℃")})});
    }

    /** A one-page PDF whose page names the manual. */
    private static byte[] pdf(String name) {
        String stream = "BT /F1 24 Tf 72 720 Td (" + name.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ------------------------------------------------------------------------------ helpers

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("code", 0, "msg", "ok");
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> fail(String msg) {
        return map("code", 1, "msg", msg);
    }

    private static String text(byte[] file) {
        return file == null ? "" : new String(file, StandardCharsets.UTF_8);
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? (int) o.get(key).getAsDouble() : 0;
    }

    private static double dbl(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Step length in cm is 35 + 0.15 x height, as the app tells the watch. */
    private static double metres(User user, long steps) {
        return steps * (35 + 0.15 * Integer.parseInt(user.info.get("tall"))) / 100;
    }

    /** Local time "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" (a day's end when end) to epoch seconds. */
    private static long time(String s, boolean end) {
        String iso = s.trim().replace(' ', 'T');
        if (iso.length() == 10) {
            iso += end ? "T23:59:59" : "T00:00:00";
        } else if (iso.length() == 16) {
            iso += ":00";
        }
        return LocalDateTime.parse(iso).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static long midnight(long t) {
        return java.time.Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault()).toLocalDate()
                .atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static long nextDay(long midnight) {
        return java.time.Instant.ofEpochSecond(midnight).atZone(ZoneId.systemDefault()).toLocalDate().plusDays(1)
                .atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** Slots [from, to) covering [start, end]: 10 minutes from local midnight under a day, else whole days. */
    private static List<long[]> slots(long start, long end) {
        List<long[]> slots = new ArrayList<>();
        if (end - start < DAY) {
            long day = midnight(start);
            for (long t = day + (start - day) / 600 * 600; t <= end; t += 600) {
                slots.add(new long[]{t, t + 600});
            }
        } else {
            for (long t = midnight(start); t <= end; t = nextDay(t)) {
                slots.add(new long[]{t, nextDay(t)});
            }
        }
        return slots;
    }
}
