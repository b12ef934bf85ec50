// Part of the backend stand-in (stubs/server): face enrolment, face login and its switch; the face engine is stood in by an image comparison.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Raw-JSON bodies {"params": ...}; replies {"code":"200","msg":..,"result":{..}}. The face is user.extra "face": image, faceType. */
final class FaceApi {

    static void register(BackendServer s) {
        Accounts a = s.accounts;

        s.on("face/check", req -> {
            Accounts.User user = a.byPhone(params(req).getAsString());
            if (user == null) {
                return reply("201", "该手机号尚未注册", null);
            }
            Map<String, Object> face = Accounts.map(user, "face");
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("faceFlag", face.containsKey("image") ? "1" : "0");
            result.put("faceType", face.containsKey("image") && "1".equals(face.get("faceType")) ? "1" : "0");
            return reply("200", "查询成功", result);
        });
        s.on("face/upload", req -> {
            JsonObject p = params(req).getAsJsonObject();
            Accounts.User user = a.byPhone(phone(p));
            byte[] image = image(p);
            if (user == null) {
                return reply("201", "该手机号尚未注册", null);
            }
            if (image == null) {
                return reply("201", "未检测到人脸，请重新拍摄", null);
            }
            Map<String, Object> face = Accounts.map(user, "face");
            face.put("image", image);
            face.put("faceType", "1");
            return reply("200", "人脸录入成功", null);
        });
        s.on("face/login", req -> {
            JsonObject p = params(req).getAsJsonObject();
            Accounts.User user = a.byPhone(phone(p));
            byte[] image = image(p);
            if (user == null) {
                return reply("111", "该手机号尚未注册", null);
            }
            Map<String, Object> face = Accounts.map(user, "face");
            if (!face.containsKey("image")) {
                return reply("111", "你的账户还未录入人脸", null);
            }
            if (!"1".equals(face.get("faceType"))) {
                return reply("111", "你的账户人脸登录已关闭", null);
            }
            if (image == null || !sameFace((byte[]) face.get("image"), image)) {
                return reply("111", "未匹配到人脸信息，请账号密码登录", null);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("USER_PHONE", user.phone);
            result.put("AMOUNT", String.format("%.2f", user.amount));
            result.put("DEPOSIT", String.format("%.2f", user.deposit));
            result.put("IS_PAY", user.isPay);
            result.put("LOGICAL_CARD", user.logicalCard);
            result.put("QR_CODE", user.qrCode);
            result.put("appUserPublicKey", a.newKey(user));
            result.put("sbsessionid", a.login(user));
            return reply("200", "登录成功", result);
        });
        s.on("face/switch", req -> {
            JsonObject p = params(req).getAsJsonObject();
            Accounts.User user = a.byPhone(p.has("userPhone") ? p.get("userPhone").getAsString() : null);
            String flag = p.has("flag") ? p.get("flag").getAsString() : "";
            if (user == null) {
                return reply("201", "该手机号尚未注册", null);
            }
            Map<String, Object> face = Accounts.map(user, "face");
            if (!face.containsKey("image")) {
                return reply("201", "你的账户还未录入人脸", null);
            }
            if (!"0".equals(flag) && !"1".equals(flag)) {
                return reply("201", "参数有误", null);
            }
            face.put("faceType", "0".equals(flag) ? "1" : "0");
            return reply("200", "0".equals(flag) ? "人脸登录已打开" : "人脸登录已关闭", null);
        });
    }

    private static JsonElement params(Req req) {
        return BackendServer.GSON.fromJson(req.text(), JsonObject.class).get("params");
    }

    /** userPhone from the "json" string of upload and login. */
    private static String phone(JsonObject p) {
        JsonObject json = BackendServer.GSON.fromJson(p.get("json").getAsString(), JsonObject.class);
        return json.has("userPhone") ? json.get("userPhone").getAsString() : null;
    }

    /** The decoded fileImg, or null when there is none. */
    private static byte[] image(JsonObject p) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(p.get("fileImg").getAsString());
            return bytes.length == 0 ? null : bytes;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The same picture, or two pictures whose 16x16 grey thumbnails differ by at most 12 grey levels on average. */
    private static boolean sameFace(byte[] enrolled, byte[] shot) {
        if (Arrays.equals(enrolled, shot)) {
            return true;
        }
        int[] x = thumb(enrolled);
        int[] y = thumb(shot);
        if (x == null || y == null) {
            return false;
        }
        long diff = 0;
        for (int i = 0; i < x.length; i++) {
            diff += Math.abs(x[i] - y[i]);
        }
        return diff <= 12L * x.length;
    }

    private static int[] thumb(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) {
                return null;
            }
            BufferedImage small = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = small.createGraphics();
            g.drawImage(image, 0, 0, 16, 16, null);
            g.dispose();
            return small.getRaster().getPixels(0, 0, 16, 16, new int[256]);
        } catch (IOException e) {
            return null;
        }
    }

    private static Map<String, Object> reply(String code, String msg, Map<String, Object> result) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        if (result != null) {
            map.put("result", result);
        }
        return map;
    }
}
