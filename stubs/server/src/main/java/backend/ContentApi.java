// Part of the backend stand-in (stubs/server): start image, home content, news, web pages, messages, FAQ, feedback, points, invites.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

final class ContentApi {

    private static final String HTML = "text/html;charset=utf-8";

    static void register(BackendServer s) {
        Accounts a = s.accounts;
        JsonObject d = s.data;
        String base = d.get("baseUrl").getAsString();
        seedUsers(s);

        // Images and web pages this server serves.
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("images").entrySet()) {
            JsonObject image = e.getValue().getAsJsonObject();
            s.on(e.getKey(), req -> png(picture(image.get("width").getAsInt(), image.get("height").getAsInt(),
                    Color.decode(image.get("color").getAsString()))));
        }
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("pages").entrySet()) {
            JsonObject page = e.getValue().getAsJsonObject();
            s.on(e.getKey(), req -> html(req, page.get("TITLE").getAsString(), page.get("CONTENT").getAsString()));
        }
        s.on("news/previewAppNews", req -> {
            JsonObject news = news(d, req.param("NEWS_ID"));
            return news == null ? null : html(req, news.get("TITLE").getAsString(), news.get("CONTENT").getAsString());
        });
        s.on("usercode/user/code", req -> {
            Accounts.User user = a.byPhone(req.param("USER_PHONE"));
            return user == null ? null : qr(base + "invite/page?USER_PHONE=" + user.phone);
        });
        s.on("invite/page", req -> {
            Accounts.User user = a.byPhone(req.param("USER_PHONE"));
            JsonObject share = d.getAsJsonObject("share");
            return user == null ? null : html(req, share.get("title").getAsString(), share.get("text").getAsString()
                    + "\n<img src=\"" + base + "usercode/user/code?USER_PHONE=" + user.phone + "\">");
        });

        // Start image and home content.
        s.on("app/welcome", req -> {
            JsonObject welcome = d.getAsJsonObject("welcome").getAsJsonObject(req.param("DICT_TYPE"));
            if (welcome == null) {
                return Accounts.result("0", "未找到启动页配置");
            }
            Map<String, Object> data = map(welcome);
            data.put("IMG_PATH", url(base, (String) data.get("IMG_PATH")));
            data.put("DETAIL_URL", url(base, (String) data.get("DETAIL_URL")));
            return Accounts.result("1", "查询成功", "data", data);
        });
        s.on("news/carousel", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : d.getAsJsonArray("carousel")) {
                Map<String, Object> item = map(e.getAsJsonObject());
                item.put("PATH", url(base, (String) item.get("PATH")));
                item.put("URL", url(base, (String) item.get("URL")));
                list.add(item);
            }
            return Accounts.result("1", "查询成功", "data", list);
        });
        s.on("news/list", req -> {
            JsonArray all = d.getAsJsonArray("news");
            int page = number(req.param("currentPage"), 1);
            int size = number(req.param("showCount"), 10);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
                Map<String, Object> item = map(all.get(i).getAsJsonObject());
                item.put("TITLEPATH", url(base, (String) item.get("TITLEPATH")));
                list.add(item);
            }
            return list.isEmpty() ? Accounts.result("0", "没有更多数据了")
                    : Accounts.result("1", "查询成功", "total", String.valueOf(all.size()),
                    "currentPage", String.valueOf(page), "showCount", String.valueOf(size), "data", list);
        });
        s.on("bus/market", req -> {
            JsonElement path = d.getAsJsonObject("market").get(req.param("typeFlag"));
            return path == null ? Accounts.result("0", "未找到页面")
                    : Accounts.result("1", "查询成功", "data", row("URL", url(base, path.getAsString())));
        });
        s.on("app/servicePhone", req -> Accounts.result("1", "查询成功",
                "CUSTOMER_PHONE", d.get("servicePhone").getAsString()));
        s.on("app/version", req -> {
            Map<String, Object> reply = map(d.getAsJsonObject("appVersion"));
            reply.put("DOWNLOAD_URL", url(base, (String) reply.get("DOWNLOAD_URL")));
            reply.putAll(Accounts.result("1", "查询成功"));
            return reply;
        });

        // Messages (session envelope).
        s.on("msg/flag", req -> AccountApi.session(a, req, user -> {
            int unread = 0;
            for (Map<String, Object> m : list(user, "messages")) {
                unread += "1".equals(m.get("READ")) ? 0 : 1;
            }
            return unread == 0 ? Accounts.result("0", "没有未读消息") : Accounts.result("1", "有未读消息", "total", unread);
        }));
        s.on("msg/list", req -> AccountApi.session(a, req, user -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : list(user, "messages")) {
                Map<String, Object> item = row("USER_PHONE", user.phone);
                item.putAll(m);
                list.add(item);
            }
            return list.isEmpty() ? Accounts.result("0", "暂无消息") : Accounts.result("1", "查询成功", "data", list);
        }));
        s.on("msg/read", req -> AccountApi.session(a, req, user -> {
            String id = AccountApi.fields(user.key, req.param("json")).get("USERSMESSAGE_ID");
            for (Map<String, Object> m : list(user, "messages")) {
                if (id == null || id.isEmpty() || id.equals(m.get("USERSMESSAGE_ID"))) {
                    m.put("READ", "1");
                }
            }
            return Accounts.result("1", "已读");
        }));

        // FAQ and feedback.
        s.on("faq/list", req -> {
            JsonArray faq = d.getAsJsonObject("faq").getAsJsonArray(req.param("TYPE"));
            return faq == null ? Accounts.result("0", "暂无相关问题")
                    : Accounts.result("1", "查询成功", "data", BackendServer.GSON.fromJson(faq, List.class));
        });
        s.on("feedback/add", req -> {
            Accounts.User user = a.byPhone(req.param("USER_PHONE"));
            if (user == null) {
                return Accounts.result("0", "用户不存在");
            }
            Map<String, Object> item = row("SUGGESTION_ID", UUID.randomUUID().toString().replace("-", ""),
                    "TYPE", req.param("TYPE"), "ADVICE", req.param("ADVICE"), "CREATETIME", now());
            list(user, "feedback").add(0, item);
            return Accounts.result("1", "提交成功", "SUGGESTION_ID", item.get("SUGGESTION_ID"), "CREATETIME", item.get("CREATETIME"));
        });
        s.on("feedback/list", req -> {
            Accounts.User user = a.byPhone(req.param("USER_PHONE"));
            if (user == null) {
                return Accounts.result("0", "用户不存在");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> f : list(user, "feedback")) {
                list.add(row("SUGGESTION_ID", f.get("SUGGESTION_ID"), "ADVICE", f.get("ADVICE"), "CREATETIME", f.get("CREATETIME")));
            }
            return Accounts.result("1", "查询成功", "data", list);
        });
        s.on("feedback/reply", req -> {
            Accounts.User user = a.bySession(req.param("sbsessionid"));
            if (user == null) {
                return Accounts.result("0", "登录已失效，请重新登录");
            }
            for (Map<String, Object> f : list(user, "feedback")) {
                Object reply = f.get("REPLY");
                if (req.param("SUGGESTION_ID").equals(f.get("SUGGESTION_ID")) && reply != null && !"".equals(reply)) {
                    return Accounts.result("1", "查询成功", "replay", reply);
                }
            }
            return Accounts.result("0", "暂未回复");
        });

        // Points, sharing and invitations.
        s.on("integral/total", req -> {
            Accounts.User user = a.byPhone(req.param("USER_PHONE"));
            if (user == null) {
                return Accounts.result("0", "用户不存在");
            }
            double total = 0;
            for (Map<String, Object> r : list(user, "integralRecords")) {
                double points = Double.parseDouble(String.valueOf(r.get("INTEGRAL")));
                total += "1".equals(r.get("STATUS")) ? points : -points;
            }
            Map<String, Object> reply = Accounts.result("1", "查询成功", "integral", String.valueOf((long) total));
            reply.putAll(Accounts.map(user, "integral"));
            return reply;
        });
        s.on("integral/records", req -> AccountApi.session(a, req, user -> {
            Map<String, String> in = AccountApi.fields(user.key, req.param("json"));
            int page = number(in.get("currentPage"), 1);
            int size = number(in.get("showCount"), 7);
            List<Map<String, Object>> list = new ArrayList<>();
            int index = 0;
            for (Map<String, Object> r : list(user, "integralRecords")) {
                if (String.valueOf(r.get("STATUS")).equals(in.get("STATUS")) && index++ >= (page - 1) * size && list.size() < size) {
                    list.add(r);
                }
            }
            return list.isEmpty() ? Accounts.result("0", "没有更多数据了") : Accounts.result("1", "查询成功", "data", list);
        }));
        s.on("integral/rules", req -> Accounts.result("1", "查询成功",
                "data", BackendServer.GSON.fromJson(d.getAsJsonArray("integralRules"), List.class)));
        s.on("invite/share", req -> {
            Accounts.User user = a.byPhone(req.param("USER_PHONE"));
            JsonObject share = d.getAsJsonObject("share");
            return user == null ? Accounts.result("0", "用户不存在") : Accounts.result("1", "查询成功",
                    "title", share.get("title").getAsString(), "text", share.get("text").getAsString(),
                    "userCode", base + "invite/page?USER_PHONE=" + user.phone);
        });
        s.on("invite/records", req -> {
            Accounts.User user = a.byPhone(req.param("USER_PHONE"));
            return user == null ? Accounts.result("0", "用户不存在")
                    : Accounts.result("1", "查询成功", "data", list(user, "invites"));
        });
    }

    /** Gives the users of the data file their messages, feedback, points and invitees. */
    private static void seedUsers(BackendServer s) {
        for (String name : new String[]{"messages", "feedback", "invites"}) {
            for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject(name).entrySet()) {
                Accounts.User user = s.accounts.byPhone(e.getKey());
                if (user != null) {
                    for (JsonElement item : e.getValue().getAsJsonArray()) {
                        list(user, name).add(map(item.getAsJsonObject()));
                    }
                }
            }
        }
        for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("integral").entrySet()) {
            Accounts.User user = s.accounts.byPhone(e.getKey());
            if (user != null) {
                for (JsonElement record : e.getValue().getAsJsonObject().getAsJsonArray("records")) {
                    list(user, "integralRecords").add(map(record.getAsJsonObject()));
                }
                Map<String, Object> points = map(e.getValue().getAsJsonObject());
                points.remove("records");
                Accounts.map(user, "integral").putAll(points);
            }
        }
    }

    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return map;
    }

    private static List<Map<String, Object>> list(Accounts.User user, String name) {
        return Accounts.list(user, name);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(JsonObject object) {
        return BackendServer.GSON.fromJson(object, Map.class);
    }

    private static JsonObject news(JsonObject d, String id) {
        for (String name : new String[]{"news", "newsPages"}) {
            for (JsonElement e : d.getAsJsonArray(name)) {
                if (e.getAsJsonObject().get("NEWS_ID").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A path of this server made absolute; empty and absolute URLs stay as they are. */
    private static String url(String base, String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    private static int number(String text, int otherwise) {
        try {
            return (int) Double.parseDouble(text);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A page with the title and the text, one paragraph a line (the text may hold markup). */
    static String html(Req req, String title, String content) {
        req.replyType = HTML;
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                .append(title).append("</title></head><body><h3>").append(title).append("</h3>");
        for (String line : content.split("\n")) {
            page.append("<p>").append(line).append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    /** A plain picture in one solid colour. */
    private static BufferedImage picture(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    /** A QR code of the text as a PNG, with a white margin. */
    static byte[] qr(String text) {
        BitMatrix modules;
        try {
            modules = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        BufferedImage image = new BufferedImage(modules.getWidth(), modules.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < modules.getHeight(); y++) {
            for (int x = 0; x < modules.getWidth(); x++) {
                image.setRGB(x, y, modules.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
