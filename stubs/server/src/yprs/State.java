// Stands in for the app's backend (yprs): the data it holds, loaded from stubs/server/seed.json.
package yprs;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class State {

    static final long HOUR = 3600000L;

    public static class User {
        int id;
        String phone, password, nick, headImage, recode, pcode, groupName, grade;
        int sGrade;
        String jpushId = "", job = "", province = "", city = "", aliasName = "";
        long createTime;
        double ago;
    }

    public static class Goods {
        int id;
        String name, src, imageUrl, content;
        double price;
    }

    public static class Stock {
        int userId, goodsId, stock;
    }

    public static class Express {
        String code, name;
    }

    public static class Banner {
        int id;
        String imageUrl;
    }

    public static class News {
        int id, type;
        String title, src, content;
        long createTime;
        double ago;
    }

    public static class Line {
        int goodsId, count;
    }

    public static class Order {
        int id, userId, receiveId, type, count, money, status;
        String orderNo, receiveName, expressNo, ecode, ename, address;
        long createTime, receiveTime;
        double ago;
        List<Line> goods = new ArrayList<>();
    }

    public static class Score {
        int userId;
        String remark, score;
        long create_date;
        double ago;
    }

    public static class Apply {
        int id, applicantId, approverId, status;
        String name, tel, grade, content, images;
        long createDate;
        double ago;
    }

    public static class Version {
        String version, url, remark, plat;
        boolean compel;
    }

    public static class Feedback {
        int userId;
        String content;
        long createTime;
    }

    List<User> users = new ArrayList<>();
    List<Goods> goods = new ArrayList<>();
    List<Stock> stock = new ArrayList<>();
    List<Express> express = new ArrayList<>();
    List<Banner> banners = new ArrayList<>();
    List<News> news = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<Score> scores = new ArrayList<>();
    List<Apply> applies = new ArrayList<>();
    List<Feedback> feedback = new ArrayList<>();
    Version version = new Version();

    /** Reads the seed; its "ago" fields (hours before now) become the times. */
    static State load(String path) {
        State s;
        try {
            s = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), State.class);
        } catch (IOException e) {
            throw new RuntimeException("cannot read seed " + path, e);
        }
        long now = System.currentTimeMillis();
        for (User u : s.users) u.createTime = now - (long) (u.ago * HOUR);
        for (News n : s.news) n.createTime = now - (long) (n.ago * HOUR);
        for (Score c : s.scores) c.create_date = now - (long) (c.ago * HOUR);
        for (Apply a : s.applies) a.createDate = now - (long) (a.ago * HOUR);
        for (Order o : s.orders) {
            o.createTime = now - (long) (o.ago * HOUR);
            if (o.status == 2) o.receiveTime = o.createTime + 2 * HOUR;
            o.receiveName = s.user(o.receiveId).nick;
        }
        if (s.feedback == null) s.feedback = new ArrayList<>();
        return s;
    }

    User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    User userByRecode(String recode) {
        for (User u : users) if (u.recode.equals(recode)) return u;
        return null;
    }

    User parent(User u) {
        return u.pcode.isEmpty() ? null : userByRecode(u.pcode);
    }

    List<User> children(User u) {
        List<User> list = new ArrayList<>();
        for (User c : users) if (c.pcode.equals(u.recode)) list.add(c);
        return list;
    }

    List<User> descendants(User u) {
        List<User> list = new ArrayList<>();
        for (User c : children(u)) {
            list.add(c);
            list.addAll(descendants(c));
        }
        return list;
    }

    Goods goods(int id) {
        for (Goods g : goods) if (g.id == id) return g;
        return null;
    }

    Order order(int id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    Apply apply(int id) {
        for (Apply a : applies) if (a.id == id) return a;
        return null;
    }

    int stockOf(int userId, int goodsId) {
        for (Stock k : stock) if (k.userId == userId && k.goodsId == goodsId) return k.stock;
        return 0;
    }

    void addStock(int userId, int goodsId, int delta) {
        for (Stock k : stock) {
            if (k.userId == userId && k.goodsId == goodsId) {
                k.stock += delta;
                return;
            }
        }
        Stock k = new Stock();
        k.userId = userId;
        k.goodsId = goodsId;
        k.stock = delta;
        stock.add(k);
    }

    /** A shipment that was not cancelled: shipped, received, or received and then deleted by the receiver. */
    static boolean live(Order o) {
        return o.status != 0 || o.receiveTime > 0;
    }
}
