// Stands in for the app's backend (yprs), which cannot be had: a small HTTP server answering
// POST /yprs/rest/<module>/<action>.shtml with {ret, msg, data}, state in memory from stubs/server/seed.json,
// and GET /files/<name> from stubs/server/files/.
package yprs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import yprs.State.Apply;
import yprs.State.Goods;
import yprs.State.Line;
import yprs.State.News;
import yprs.State.Order;
import yprs.State.Score;
import yprs.State.User;

public class YprsServer {

    static final String SEED = "stubs/server/seed.json";
    static final String FILES = "stubs/server/files/";
    static final String HEAD = "http://127.0.0.1:8080/files/head.png";
    static final int PAGE = 10;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> issued = new HashMap<>();
    private HttpServer http;
    private State s;

    /** A refusal: answered as ret 0 with this message. */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    public static void main(String[] args) {
        YprsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("yprs listening on http://127.0.0.1:" + server.http.getAddress().getPort());
    }

    public static YprsServer start(int port) {
        YprsServer server = new YprsServer();
        server.s = State.load(SEED);
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.http.createContext("/yprs/rest/", server::rest);
        server.http.createContext("/files/", server::file);
        server.http.start();
        return server;
    }

    public synchronized void reset() {
        s = State.load(SEED);
        codes.clear();
        issued.clear();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastCode(String phone, int type) {
        return issued.get(phone + "#" + type);
    }

    // ---------------------------------------------------------------- transport

    private void rest(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String action = path.substring("/yprs/rest/".length()).replace(".shtml", "");
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JsonObject req = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            Object[] result;
            synchronized (this) {
                result = dispatch(action, req);
            }
            answer.put("ret", 1);
            answer.put("msg", result[0]);
            answer.put("data", result[1]);
        } catch (Fail f) {
            answer.put("ret", 0);
            answer.put("msg", f.getMessage());
            answer.put("data", new HashMap<>());
        } catch (RuntimeException e) {
            System.out.println("[yprs] " + action + ": " + e);
            answer.put("ret", 0);
            answer.put("msg", "请求参数错误");
            answer.put("data", new HashMap<>());
        }
        send(ex, 200, "application/json;charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex) throws IOException {
        File f = new File(FILES, new File(ex.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".html") ? "text/html;charset=UTF-8"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] dispatch(String action, JsonObject q) {
        switch (action) {
            case "register/login2": return login(q);
            case "register/getCode": return getCode(q);
            case "register/register": return register(q);
            case "register/forgetPassword": return forgetPassword(q);
            case "personal/changeParent": return changeParent(q);
            case "personal/modifyNickOrPassword": return modify(q);
            case "personal/getVersion": return ok("获取成功", gson.toJsonTree(s.version));
            case "personal/getMyGroup": return agency(q, s.parent(me(q)));
            case "personal/getUserInfo": return userInfo(q);
            case "personal/applySgrade": return applySgrade(q);
            case "personal/applyGrade": return applyGrade(q);
            case "personal/getScoreList": return scoreList(q);
            case "personal/getGroup": return group(q);
            case "personal/getGradeApplyList": return applyList(q);
            case "personal/checkApplyGrade": return checkApply(q);
            case "personal/feedback": return feedback(q);
            case "order/getMyAgency": return agency(q, me(q));
            case "order/addOrder": return addOrder(q);
            case "order/getOrderList": return orderList(q);
            case "order/getProfit": return profit(q);
            case "order/myOrderList": return myOrderList(q);
            case "order/modifyOrder": return modifyOrder(q);
            case "order/getOrderGoodsList": return orderGoods(q);
            case "order/getAllGoods": return allGoods(q);
            case "order/getGoodsRankList": return goodsRank(q);
            case "order/getAllExpress": return allExpress();
            case "order/getMyAppUser": return myAppUser(q);
            case "order/getExpressMessage": return expressMessage(q);
            case "goods/getPageList": return goodsPage(q);
            case "goods/getGoodsById": return goodsById(q);
            case "advimg/getPageList": return banners(q);
            case "news/getNewsList": return newsList(q);
            case "news/getNewsById": return newsById(q);
            default: throw new Fail("接口未实现");
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Object[] ok(String msg, Object data) {
        return new Object[]{msg, data};
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The value of a key as trimmed text (a JSON string or number), or null when absent. */
    private static String str(JsonObject q, String key) {
        JsonElement e = q.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static String text(JsonObject q, String key) {
        String v = str(q, key);
        return v == null ? "" : v;
    }

    private static int num(JsonObject q, String key) {
        return (int) Double.parseDouble(str(q, key));
    }

    private static int page(JsonObject q) {
        String p = str(q, "page");
        return p == null || p.isEmpty() ? 1 : Math.max(1, Integer.parseInt(p));
    }

    private static <T> List<T> slice(List<T> list, int page) {
        int from = (page - 1) * PAGE;
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE)));
    }

    private User me(JsonObject q) {
        return user(num(q, "userId"));
    }

    private User user(int id) {
        User u = s.user(id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    /** [start, end] of the request in epoch ms, both days included; the whole time line when not given. */
    private static long[] range(JsonObject q) {
        String start = text(q, "start"), end = text(q, "end");
        long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            if (!start.isEmpty()) from = day.parse(start.substring(0, 10)).getTime();
            if (!end.isEmpty()) to = day.parse(end.substring(0, 10)).getTime() + 24 * State.HOUR - 1;
        } catch (ParseException | StringIndexOutOfBoundsException e) {
            throw new Fail("日期格式错误");
        }
        return new long[]{from, to};
    }

    private static boolean in(long time, long[] range) {
        return time >= range[0] && time <= range[1];
    }

    private void checkCode(String phone, int type, String code) {
        String key = phone + "#" + type;
        if (code == null || !code.equals(codes.get(key))) throw new Fail("验证码错误");
        codes.remove(key);
    }

    private String topGroupName(User u) {
        User p = s.parent(u);
        return p == null ? "" : p.groupName;
    }

    private Map<String, Object> appUser(User u) {
        return map("id", u.id, "phone", u.phone, "nick", u.nick, "headImage", u.headImage, "recode", u.recode,
                "pcode", u.pcode, "groupName", u.groupName, "topGroupName", topGroupName(u), "sGrade", u.sGrade,
                "manCount", s.descendants(u).size(), "grade", u.grade);
    }

    private Map<String, Object> appUserBean(User u) {
        return map("topGroupName", topGroupName(u), "appUser", appUser(u));
    }

    /** Packs a user shipped in the range (cancelled shipments left out). */
    private int shipped(User u, long[] range) {
        int n = 0;
        for (Order o : s.orders) if (o.userId == u.id && State.live(o) && in(o.createTime, range)) n += o.count;
        return n;
    }

    private Map<String, Object> agencyItem(User u, long[] range) {
        return map("id", u.id, "nick", u.nick, "headImage", u.headImage, "grade", u.grade, "sGrade", u.sGrade,
                "aliasName", u.aliasName, "phone", u.phone, "job", u.job, "province", u.province, "city", u.city,
                "totalCount", shipped(u, range), "totalMan", s.descendants(u).size());
    }

    private static Map<String, Object> orderItem(Order o) {
        return map("id", o.id, "orderNo", o.orderNo, "userId", o.userId, "receiveId", o.receiveId,
                "receiveName", o.receiveName, "type", o.type, "expressNo", o.expressNo, "ecode", o.ecode,
                "ename", o.ename, "count", o.count, "money", o.money, "address", o.address, "status", o.status,
                "createTime", o.createTime);
    }

    private static List<Map<String, Object>> orderItems(List<Order> orders) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : orders) list.add(orderItem(o));
        return list;
    }

    private static List<Order> newestFirst(List<Order> orders) {
        orders.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return orders;
    }

    private Map<String, Object> goodsItem(Goods g) {
        return map("id", g.id, "goodsId", g.id, "name", g.name, "src", g.src, "price", g.price);
    }

    /** The `;` parts of a list, empty ones dropped. */
    private static List<String> parts(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) for (String p : list.split(";")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    // ---------------------------------------------------------------- register

    private Object[] login(JsonObject q) {
        User u = s.userByPhone(text(q, "phone"));
        if (u == null || !u.password.equals(text(q, "password"))) throw new Fail("账号或密码错误");
        u.jpushId = text(q, "jpushId");
        return ok("登录成功", appUserBean(u));
    }

    private Object[] getCode(JsonObject q) {
        String phone = text(q, "phone");
        int type = num(q, "type");
        if (phone.isEmpty()) throw new Fail("请输入手机号");
        if (type < 1 || type > 4) throw new Fail("验证码类型错误");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "#" + type, code);
        issued.put(phone + "#" + type, code);
        System.out.println("[yprs] code for " + phone + " (type " + type + "): " + code);
        return ok("验证码已发送", map());
    }

    private Object[] register(JsonObject q) {
        String phone = text(q, "phone");
        if (s.userByPhone(phone) != null) throw new Fail("该手机号已注册");
        User parent = s.userByRecode(text(q, "pcode"));
        if (parent == null) throw new Fail("推荐码不存在");
        if (text(q, "password").isEmpty()) throw new Fail("请输入密码");
        checkCode(phone, 1, str(q, "code"));
        User u = new User();
        for (User o : s.users) u.id = Math.max(u.id, o.id);
        u.id++;
        u.phone = phone;
        u.password = text(q, "password");
        u.jpushId = text(q, "jpushId");
        u.nick = phone;
        u.headImage = HEAD;
        do {
            u.recode = String.format("%06d", random.nextInt(1000000));
        } while (s.userByRecode(u.recode) != null);
        u.pcode = parent.recode;
        u.groupName = u.nick + "的团队";
        u.grade = "";
        u.createTime = System.currentTimeMillis();
        s.users.add(u);
        return ok("注册成功", appUserBean(u));
    }

    private Object[] forgetPassword(JsonObject q) {
        String phone = text(q, "phone");
        User u = s.userByPhone(phone);
        if (u == null) throw new Fail("该手机号未注册");
        if (text(q, "password").isEmpty()) throw new Fail("请输入密码");
        checkCode(phone, 2, str(q, "code"));
        u.password = text(q, "password");
        return ok("密码已重置", map());
    }

    // ---------------------------------------------------------------- personal

    private Object[] changeParent(JsonObject q) {
        User u = me(q);
        User p = s.userByRecode(text(q, "newPcode"));
        if (p == null) throw new Fail("邀请码不存在");
        if (p == u) throw new Fail("不能填写自己的邀请码");
        if (s.descendants(u).contains(p)) throw new Fail("不能转入自己下级的团队");
        if (!u.phone.equals(text(q, "phone"))) throw new Fail("手机号与账号不符");
        checkCode(u.phone, 4, str(q, "code"));
        u.pcode = p.recode;
        return ok("转换成功", appUserBean(u));
    }

    private Object[] modify(JsonObject q) {
        User u = me(q);
        String phone = str(q, "phone");
        if (phone != null && !phone.equals(u.phone) && s.userByPhone(phone) != null) throw new Fail("该手机号已被使用");
        if (q.has("code")) checkCode(phone != null ? phone : u.phone, 3, str(q, "code"));
        if (phone != null) u.phone = phone;
        if (q.has("password")) u.password = str(q, "password");
        if (q.has("nick")) u.nick = str(q, "nick");
        if (q.has("groupName")) u.groupName = str(q, "groupName");
        if (q.has("job")) u.job = str(q, "job");
        if (q.has("province")) u.province = str(q, "province");
        if (q.has("city")) u.city = str(q, "city");
        if (q.has("aliasName")) u.aliasName = str(q, "aliasName");
        if (q.has("nick")) for (Order o : s.orders) if (o.receiveId == u.id) o.receiveName = u.nick;
        return ok("修改成功", map());
    }

    /** getMyAgency (owner = me) and getMyGroup (owner = my parent): the owner's direct downline. */
    private Object[] agency(JsonObject q, User owner) {
        User me = me(q);
        long[] range = range(q);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (owner != null) for (User c : s.children(owner)) rows.add(agencyItem(c, range));
        String key = "2".equals(str(q, "tip")) ? "totalMan" : "totalCount";
        rows.sort(Comparator.comparing((Map<String, Object> m) -> -(Integer) m.get(key))
                .thenComparing(m -> (Integer) m.get("id")));
        return ok("获取成功", map("mySelf", agencyItem(me, range), "resultList", slice(rows, page(q))));
    }

    private Object[] userInfo(JsonObject q) {
        User u = me(q);
        return ok("获取成功", map("headImage", u.headImage, "grade", u.grade, "sGrade", "" + u.sGrade,
                "nick", u.nick, "manCount", "" + s.descendants(u).size()));
    }

    private Apply fileApply(User u, String grade, String tel, String content) {
        User p = s.parent(u);
        if (p == null) throw new Fail("没有可审批的上级");
        Apply a = new Apply();
        for (Apply o : s.applies) a.id = Math.max(a.id, o.id);
        a.id++;
        a.applicantId = u.id;
        a.approverId = p.id;
        a.name = u.nick;
        a.tel = tel;
        a.grade = grade;
        a.content = content;
        a.images = u.headImage;
        a.createDate = System.currentTimeMillis();
        a.status = 1;
        s.applies.add(a);
        return a;
    }

    private Object[] applySgrade(JsonObject q) {
        User u = me(q);
        if (u.sGrade == 1) throw new Fail("已申请");
        if (u.sGrade == 2) throw new Fail("已是S级");
        fileApply(u, "S", u.phone, "申请S级");
        u.sGrade = 1;
        return ok("申请成功", map());
    }

    private Object[] applyGrade(JsonObject q) {
        User u = me(q);
        String grade = text(q, "grade").toUpperCase();
        if (!grade.matches("[A-E]")) throw new Fail("请选择等级");
        fileApply(u, grade, text(q, "tel"), text(q, "content"));
        return ok("申请已提交", map());
    }

    private Object[] scoreList(JsonObject q) {
        User u = me(q);
        List<Score> mine = new ArrayList<>();
        int total = 0;
        for (Score c : s.scores) {
            if (c.userId != u.id) continue;
            mine.add(c);
            total += Integer.parseInt(c.score.replace("+", ""));
        }
        mine.sort((a, b) -> Long.compare(b.create_date, a.create_date));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Score c : slice(mine, page(q))) rows.add(map("remark", c.remark, "create_date", c.create_date, "score", c.score));
        return ok("获取成功", map("totalScore", "" + total, "page", map("results", rows)));
    }

    /** The top 3 of a team (the owner's whole downline) by packs shipped. */
    private List<Map<String, Object>> top3(List<User> team) {
        long[] all = {Long.MIN_VALUE, Long.MAX_VALUE};
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : team) rows.add(map("nick", u.nick, "headImage", u.headImage, "totalCount", shipped(u, all)));
        rows.sort(Comparator.comparing(m -> -(Integer) m.get("totalCount")));
        return rows.subList(0, Math.min(3, rows.size()));
    }

    private Object[] group(JsonObject q) {
        User u = me(q);
        User p = s.parent(u);
        List<User> mine = s.descendants(u);
        List<User> belong = p == null ? new ArrayList<>() : s.descendants(p);
        return ok("获取成功", map(
                "myTeam", map("myTeamCount", mine.size(), "myTeamList", top3(mine)),
                "belongTeam", map("belongTeamCount", belong.size(), "belongTeamList", top3(belong))));
    }

    private Object[] applyList(JsonObject q) {
        User u = me(q);
        int status = num(q, "status");
        List<Apply> list = new ArrayList<>();
        for (Apply a : s.applies) if (a.approverId == u.id && a.status == status) list.add(a);
        list.sort((a, b) -> Long.compare(b.createDate, a.createDate));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Apply a : slice(list, page(q))) {
            rows.add(map("id", a.id, "name", a.name, "tel", a.tel, "grade", a.grade, "content", a.content,
                    "images", a.images, "createDate", a.createDate, "status", a.status));
        }
        return ok("获取成功", map("page", map("results", rows)));
    }

    private Object[] checkApply(JsonObject q) {
        Apply a = s.apply(num(q, "id"));
        int status = num(q, "status");
        if (a == null) throw new Fail("申请不存在");
        if (status != 2 && status != 3) throw new Fail("请求参数错误");
        if (a.status != 1) throw new Fail("已处理");
        a.status = status;
        User u = s.user(a.applicantId);
        if ("S".equals(a.grade)) u.sGrade = status == 2 ? 2 : 0;
        else if (status == 2) u.grade = a.grade;
        return ok(status == 2 ? "已同意" : "已拒绝", map());
    }

    private Object[] feedback(JsonObject q) {
        User u = me(q);
        if (text(q, "content").isEmpty()) throw new Fail("请输入反馈内容");
        State.Feedback f = new State.Feedback();
        f.userId = u.id;
        f.content = text(q, "content");
        f.createTime = System.currentTimeMillis();
        s.feedback.add(f);
        return ok("提交成功", map());
    }

    // ---------------------------------------------------------------- order

    private Object[] addOrder(JsonObject q) {
        User sender = me(q);
        User receiver = user(num(q, "receiveId"));
        JsonArray lines = JsonParser.parseString(text(q, "orderGoods")).getAsJsonArray();
        Order o = new Order();
        Map<Integer, Integer> want = new LinkedHashMap<>();
        for (JsonElement e : lines) {
            Line l = new Line();
            l.goodsId = e.getAsJsonObject().get("goodsId").getAsInt();
            l.count = e.getAsJsonObject().get("count").getAsInt();
            if (l.count <= 0) continue;
            if (s.goods(l.goodsId) == null) throw new Fail("商品不存在");
            o.goods.add(l);
            o.count += l.count;
            want.merge(l.goodsId, l.count, Integer::sum);
        }
        if (o.goods.isEmpty()) throw new Fail("请选择商品");
        for (Map.Entry<Integer, Integer> w : want.entrySet()) {
            if (s.stockOf(sender.id, w.getKey()) < w.getValue()) throw new Fail("库存不足");
        }
        // Keep expressNo, ecode and ename with the same number of `;` parts (the order screen pairs them by index).
        List<String> nos = parts(str(q, "expressNo")), ecodes = parts(str(q, "ecode")), names = parts(str(q, "ename"));
        if (nos.isEmpty()) throw new Fail("请输入快递单号");
        while (ecodes.size() < nos.size()) ecodes.add("-");
        while (names.size() < nos.size()) names.add("-");
        for (Order other : s.orders) o.id = Math.max(o.id, other.id);
        o.id++;
        o.createTime = System.currentTimeMillis();
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(o.createTime) + String.format("%04d", o.id);
        o.userId = sender.id;
        o.receiveId = receiver.id;
        o.receiveName = receiver.nick;
        o.type = "2".equals(str(q, "type")) ? 2 : 1;
        o.expressNo = String.join(";", nos);
        o.ecode = String.join(";", ecodes.subList(0, nos.size()));
        o.ename = String.join(";", names.subList(0, nos.size()));
        o.money = num(q, "money");
        o.address = text(q, "address");
        o.status = 1;
        for (Line l : o.goods) s.addStock(sender.id, l.goodsId, -l.count);
        s.orders.add(o);
        return ok("发货成功", map("orderId", o.id, "orderNo", o.orderNo));
    }

    private Object[] orderList(JsonObject q) {
        User u = me(q);
        long[] range = range(q);
        List<Order> list = new ArrayList<>();
        int money = 0, count = 0;
        for (Order o : s.orders) {
            if (o.userId != u.id || !State.live(o) || !in(o.createTime, range)) continue;
            list.add(o);
            money += o.money;
            count += o.count;
        }
        return ok("获取成功", map("totalMoney", money, "totalCount", count,
                "resultList", orderItems(slice(newestFirst(list), page(q)))));
    }

    private Object[] profit(JsonObject q) {
        User u = me(q);
        long[] range = range(q);
        List<Order> list = new ArrayList<>();
        int income = 0, out = 0;
        for (Order o : s.orders) {
            if ((o.userId != u.id && o.receiveId != u.id) || !State.live(o) || !in(o.createTime, range)) continue;
            list.add(o);
            if (o.userId == u.id) income += o.money;
            else out += o.money;
        }
        return ok("获取成功", map("incomeMoney", income, "outMoney", out, "profit", income - out,
                "resultList", orderItems(slice(newestFirst(list), page(q)))));
    }

    private Object[] myOrderList(JsonObject q) {
        User u = me(q);
        int status = "2".equals(str(q, "tip")) ? 2 : 1;
        List<Order> list = new ArrayList<>();
        for (Order o : s.orders) if (o.receiveId == u.id && o.status == status) list.add(o);
        return ok("获取成功", map("resultList", orderItems(slice(newestFirst(list), page(q)))));
    }

    private Object[] modifyOrder(JsonObject q) {
        Order o = s.order(num(q, "orderId"));
        if (o == null) throw new Fail("订单不存在");
        switch (text(q, "tip")) {
            case "1":
                if (o.status != 1) throw new Fail("该订单不能确认收货");
                o.status = 2;
                o.receiveTime = System.currentTimeMillis();
                for (Line l : o.goods) s.addStock(o.receiveId, l.goodsId, l.count);
                return ok("确认收货成功", map());
            case "2":
                if (o.status != 2) throw new Fail("该订单不能删除");
                o.status = 0;
                return ok("删除成功", map());
            case "3":
                if (o.status != 1) throw new Fail("该订单不能取消发货");
                o.status = 0;
                for (Line l : o.goods) s.addStock(o.userId, l.goodsId, l.count);
                return ok("已取消发货", map());
            default:
                throw new Fail("请求参数错误");
        }
    }

    private Object[] orderGoods(JsonObject q) {
        Order o = s.order(num(q, "orderId"));
        if (o == null) throw new Fail("订单不存在");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Line l : o.goods) {
            Map<String, Object> m = goodsItem(s.goods(l.goodsId));
            m.put("count", l.count);
            rows.add(m);
        }
        return ok("获取成功", map("orderGoodsList", rows));
    }

    private Object[] allGoods(JsonObject q) {
        User u = me(q);
        List<Map<String, Object>> rows = new ArrayList<>();
        int total = 0;
        for (Goods g : s.goods) {
            int stock = s.stockOf(u.id, g.id);
            Map<String, Object> m = goodsItem(g);
            m.put("stock", stock);
            rows.add(m);
            total += stock;
        }
        return ok("获取成功", map("totalStock", total, "goodsList", rows));
    }

    private Object[] goodsRank(JsonObject q) {
        long[] range = range(q);
        Map<Integer, Integer> sold = new HashMap<>();
        for (Goods g : s.goods) sold.put(g.id, 0);
        for (Order o : s.orders) {
            if (!State.live(o) || !in(o.createTime, range)) continue;
            for (Line l : o.goods) sold.merge(l.goodsId, l.count, Integer::sum);
        }
        List<Goods> list = new ArrayList<>(s.goods);
        list.sort(Comparator.comparing((Goods g) -> -sold.get(g.id)).thenComparing(g -> g.id));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Goods g : slice(list, page(q))) {
            rows.add(map("id", g.id, "goodsId", g.id, "name", g.name, "src", g.src, "count", sold.get(g.id)));
        }
        return ok("获取成功", map("resultList", rows));
    }

    private Object[] allExpress() {
        return ok("获取成功", map("expressList", s.express));
    }

    private Object[] myAppUser(JsonObject q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User c : slice(s.children(me(q)), page(q))) {
            rows.add(map("id", c.id, "nick", c.nick, "headImage", c.headImage, "phone", c.phone));
        }
        return ok("获取成功", map("resultList", rows));
    }

    private Object[] expressMessage(JsonObject q) {
        String no = text(q, "expressNo"), code = text(q, "code");
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (Order o : s.orders) {
            List<String> nos = parts(o.expressNo), codes = parts(o.ecode);
            int i = 0;
            while (i < nos.size() && !(nos.get(i).equals(no) && codes.get(i).equals(code))) i++;
            if (i == nos.size()) continue;
            String company = parts(o.ename).get(i);
            List<Map<String, Object>> steps = new ArrayList<>();
            steps.add(map("time", fmt.format(o.createTime),
                    "context", "【" + company + "】快件已发出，运单号 " + no + "，收件人 " + o.receiveName));
            if (o.receiveTime > 0) {
                steps.add(map("time", fmt.format(o.receiveTime), "context", "快件已签收，签收人 " + o.receiveName));
            }
            Collections.reverse(steps);
            return ok("获取成功", map("list", steps));
        }
        throw new Fail("暂无物流信息");
    }

    // ---------------------------------------------------------------- goods, banners, news

    private Object[] goodsPage(JsonObject q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Goods g : slice(s.goods, page(q))) rows.add(goodsItem(g));
        return ok("获取成功", map("pageTotal", (s.goods.size() + PAGE - 1) / PAGE, "resultList", rows));
    }

    private Object[] goodsById(JsonObject q) {
        Goods g = s.goods(num(q, "goodsId"));
        if (g == null) throw new Fail("商品不存在");
        Map<String, Object> m = goodsItem(g);
        m.put("imageUrl", g.imageUrl);
        m.put("content", g.content);
        return ok("获取成功", map("goods", m));
    }

    private Object[] banners(JsonObject q) {
        String count = str(q, "count");
        int max = count == null || count.isEmpty() ? s.banners.size() : Integer.parseInt(count);
        return ok("获取成功", map("advimglist", s.banners.subList(0, Math.min(max, s.banners.size()))));
    }

    private static Map<String, Object> newsItem(News n) {
        return map("id", n.id, "type", n.type, "title", n.title, "src", n.src, "content", n.content,
                "createTime", n.createTime);
    }

    private Object[] newsList(JsonObject q) {
        int type = num(q, "type");
        List<News> list = new ArrayList<>();
        for (News n : s.news) if (n.type == type) list.add(n);
        list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (News n : slice(list, page(q))) rows.add(newsItem(n));
        return ok("获取成功", map("resultList", rows));
    }

    /** The article as HTML for the detail page's WebView: a link, a video or the pictures. */
    private Object[] newsById(JsonObject q) {
        News n = null;
        for (News o : s.news) if (o.id == num(q, "newsId")) n = o;
        if (n == null) throw new Fail("资讯不存在");
        StringBuilder html = new StringBuilder("<html><body>");
        if (n.type == 1) {
            html.append("<p><a href=\"").append(n.content).append("\">").append(n.title).append("</a></p>");
        } else if (n.type == 2) {
            html.append("<video src=\"").append(n.content).append("\" controls width=\"100%\"></video>");
        } else {
            for (String img : parts(n.content)) html.append("<img src=\"").append(img).append("\" width=\"100%\"/>");
        }
        Map<String, Object> m = newsItem(n);
        m.put("content", html.append("</body></html>").toString());
        return ok("获取成功", map("news", m));
    }
}
