// Part of the backend stand-in (stubs/server): account endpoints (key, login, register, passwords, deletion, phone change, balance).
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

final class AccountApi {

    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern PASSWORD = Pattern.compile("[0-9A-Za-z]{6,10}");

    static void register(BackendServer s) {
        Accounts a = s.accounts;

        // Whole-body calls under the static key: raw cipher in, cipher out.
        s.on("app/encryptString", req -> {
            Accounts.User user = a.byPhone(fields(Cipher.ECC_KEY, req.text()).get("USER_PHONE"));
            return seal(Cipher.ECC_KEY, user == null ? Accounts.result("0", "该手机号尚未注册")
                    : Accounts.result("1", "获取成功", "pri", a.newKey(user)));
        });
        s.on("app/loginCheckPhone", req -> seal(Cipher.ECC_KEY,
                a.byPhone(fields(Cipher.ECC_KEY, req.text()).get("USER_PHONE")) == null
                        ? Accounts.result("0", "该手机号尚未注册") : Accounts.result("1", "用户存在")));
        s.on("app/login", req -> {
            JsonObject body = BackendServer.GSON.fromJson(req.text(), JsonObject.class);
            Accounts.User user = a.byPhone(body.get("userPhone").getAsString());
            if (user == null) {
                return seal(Cipher.ECC_KEY, Accounts.result("0", "该手机号尚未注册"));
            }
            Map<String, String> in = fields(user.key, body.get("encryContent").getAsString());
            if (!user.phone.equals(in.get("USER_PHONE"))) {
                return seal(user.key, Accounts.result("0", "登录信息有误，请重新登录"));
            }
            if (!user.password.equals(in.get("USER_PASSWORD"))) {
                return seal(user.key, Accounts.result("2", "密码错误"));
            }
            return seal(user.key, Accounts.result("3", "登录成功", "USER_PHONE", user.phone,
                    "AMOUNT", money(user.amount), "DEPOSIT", money(user.deposit), "IS_PAY", user.isPay,
                    "LOGICAL_CARD", user.logicalCard, "QR_CODE", user.qrCode, "sbsessionid", a.login(user)));
        });

        // Form/multipart "json" field under the static key, reply sealed under the same key.
        s.on("app/checkPhone", req -> {
            String phone = fields(Cipher.ECC_KEY, req.param("json")).get("USER_PHONE");
            return seal(Cipher.ECC_KEY, !isPhone(phone) ? Accounts.result("2", "手机号码格式不正确")
                    : a.byPhone(phone) != null ? Accounts.result("0", "该手机号已注册")
                    : Accounts.result("1", "该手机号可以注册"));
        });
        s.on("app/registerSms", req -> {
            String phone = fields(Cipher.ECC_KEY, req.param("json")).get("USER_PHONE");
            if (!isPhone(phone) || a.byPhone(phone) != null) {
                return seal(Cipher.ECC_KEY, number(1, isPhone(phone) ? "该手机号已注册" : "手机号码格式不正确"));
            }
            Map<String, Object> reply = number(0, "验证码已发送");
            reply.put("VerificationCode", a.sendSms("register", phone));
            reply.put("USER_PHONE", phone);
            return seal(Cipher.ECC_KEY, reply);
        });
        s.on("app/register", req -> {
            Map<String, String> in = fields(Cipher.ECC_KEY, req.param("json"));
            String phone = in.get("USER_PHONE");
            String password = in.get("USER_PASSWORD");
            Map<String, Object> reply;
            if (!isPhone(phone)) {
                reply = Accounts.result("2", "手机号码格式不正确");
            } else if (a.byPhone(phone) != null) {
                reply = Accounts.result("0", "该手机号已注册");
            } else if (password == null || !PASSWORD.matcher(password).matches()) {
                reply = Accounts.result("3", "密码须为6-10位数字或字母");
            } else if (!a.checkSms("register", phone, in.get("SMS_CODE"))) {
                reply = Accounts.result("4", "验证码错误");
            } else {
                a.create(phone, password);
                reply = Accounts.result("1", "注册成功");
            }
            return seal(Cipher.ECC_KEY, reply);
        });
        s.on("app/passwordSms", req -> {
            String phone = fields(Cipher.ECC_KEY, req.param("json")).get("USER_PHONE");
            if (a.byPhone(phone) == null) {
                return seal(Cipher.ECC_KEY, number(0, "该手机号尚未注册"));
            }
            Map<String, Object> reply = number(1, "验证码已发送");
            reply.put("captcha", a.sendSms("password", phone));
            return seal(Cipher.ECC_KEY, reply);
        });
        s.on("app/password", req -> {
            Map<String, String> in = fields(Cipher.ECC_KEY, req.param("json"));
            Accounts.User user = a.byPhone(in.get("USER_PHONE"));
            String password = in.get("newPASSWORD");
            if (user == null) {
                return seal(Cipher.ECC_KEY, number(0, "该手机号尚未注册"));
            }
            if (password == null || !PASSWORD.matcher(password).matches()) {
                return seal(Cipher.ECC_KEY, number(2, "密码须为6-10位数字或字母"));
            }
            user.password = password;
            return seal(Cipher.ECC_KEY, number(3, "密码修改成功，请重新登录"));
        });
        s.on("app/cancel", req -> {
            Accounts.User user = a.byPhone(fields(Cipher.ECC_KEY, req.param("json")).get("USER_PHONE"));
            if (user == null) {
                return seal(Cipher.ECC_KEY, Accounts.result("0", "用户不存在"));
            }
            a.delete(user);
            return seal(Cipher.ECC_KEY, Accounts.result("1", "账户已注销"));
        });

        // Phone change: session form field plus "json" under the static key; the reply stays sealed
        // under the static key even when the session is lost, as the screen decrypts every reply.
        s.on("app/changePhoneSms", req -> {
            Accounts.User user = a.bySession(req.param("sbsessionid"));
            Map<String, String> in = fields(Cipher.ECC_KEY, req.param("json"));
            String phone = in.get("PHONE");
            Map<String, Object> reply;
            if (user == null || !user.phone.equals(in.get("USER_PHONE"))) {
                reply = Accounts.result("0", "登录已失效，请重新登录");
            } else if (!isPhone(phone)) {
                reply = Accounts.result("2", "手机号码格式不正确");
            } else if (a.byPhone(phone) != null) {
                reply = Accounts.result("3", "该手机号已注册");
            } else {
                Accounts.map(user, "changePhone").put("phone", phone);
                a.sendSms("changePhone", phone);
                reply = Accounts.result("1", "验证码已发送至" + phone);
            }
            return seal(Cipher.ECC_KEY, reply);
        });
        s.on("app/changePhone", req -> {
            Accounts.User user = a.bySession(req.param("sbsessionid"));
            Map<String, String> in = fields(Cipher.ECC_KEY, req.param("json"));
            Object phone = user == null ? null : Accounts.map(user, "changePhone").get("phone");
            Map<String, Object> reply;
            if (user == null || !user.phone.equals(in.get("USER_PHONE"))) {
                reply = Accounts.result("0", "登录已失效，请重新登录");
            } else if (phone == null) {
                reply = Accounts.result("2", "请先获取验证码");
            } else if (!a.checkSms("changePhone", (String) phone, in.get("CODE"))) {
                reply = Accounts.result("4", "验证码错误");
            } else if (a.byPhone((String) phone) != null) {
                reply = Accounts.result("3", "该手机号已注册");
            } else {
                Accounts.map(user, "changePhone").remove("phone");
                a.changePhone(user, (String) phone);
                reply = Accounts.result("1", "手机号更换成功，请重新登录");
            }
            return seal(Cipher.ECC_KEY, reply);
        });

        // Session envelope calls.
        s.on("app/totalMoney", req -> session(a, req, user -> Accounts.result("1", "查询成功",
                "deposit", user.deposit, "amount", user.amount, "give_money", user.giveMoney, "is_pay", user.isPay)));
        s.on("app/isFirstRecharge", req -> session(a, req, user ->
                user.recharged ? Accounts.result("1", "已首充") : Accounts.result("0", "尚未首充")));
    }

    /** Answers a session call: 1000 for an unknown session, code "0" when the json names another user. */
    static Object session(Accounts a, Req req, Function<Accounts.User, Object> inner) {
        Accounts.User user = a.bySession(req.param("sbsessionid"));
        if (user == null) {
            return Accounts.sessionLost();
        }
        String phone = fields(user.key, req.param("json")).get("USER_PHONE");
        if (phone != null && !phone.equals(user.phone)) {
            return Accounts.sessionReply(user, Accounts.result("0", "用户信息出错，请重新登录"));
        }
        return Accounts.sessionReply(user, inner.apply(user));
    }

    /** The JSON object a client encrypted under the key, as strings; empty when it can't be read. */
    @SuppressWarnings("unchecked")
    static Map<String, String> fields(String key, String cipher) {
        Map<String, String> map = null;
        try {
            map = BackendServer.GSON.fromJson(Cipher.decrypt(key, cipher), Map.class);
        } catch (JsonSyntaxException e) {
            // unreadable: treated as empty
        }
        return map == null ? new HashMap<String, String>() : map;
    }

    static String seal(String key, Object reply) {
        return Cipher.encrypt(key, BackendServer.GSON.toJson(reply));
    }

    /** A reply whose code the screen reads into an int bean field. */
    private static Map<String, Object> number(int code, String message) {
        Map<String, Object> map = Accounts.result("", message);
        map.put("code", code);
        return map;
    }

    private static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    static String money(double yuan) {
        return String.format("%.2f", yuan);
    }
}
