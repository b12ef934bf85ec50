// Part of the backend stand-in (stubs/server): QR riding, recharge orders, ride records and refunds.
package backend;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Orders and refund records are plain maps in the user's list "orders" (Accounts.list(user, "orders"), past ones
 * from data.json "orders"):
 * ACCOUNT_NO, TYPE ("1" recharge, "4" refund), BALANCE, DEAL_TYPE, PAY_TYPE, STATUS, APP_TIME, and for
 * refunds AMOUNT, DEPOSIT, NAME, BANK_CARD. Recharge STATUS: "0" unpaid, "1" paid, "2" cancelled.
 * Refund STATUS: "1" by the original route in progress, "2" bank-card form pending (modifiable),
 * "4" processing, "3" cancelled, "5" refunded. Ride records come from data.json "rideRecords" (matched by
 * USER_PHONE or LOGICALCARD_NO), the pay SDK parameters and enabled pay types from "payConfig".
 */
final class RideApi {

    /** One session call: the user and the decrypted "json" field; returns the inner reply. */
    private interface Call {
        Object answer(Accounts.User user, Map<String, Object> in) throws Exception;
    }

    private final BackendServer s;
    private final List<Map<String, Object>> rides = new ArrayList<>();
    private final AtomicInteger serial = new AtomicInteger(1000);
    /** The last ride code drawn, for the app's GET of the QR image (which carries no session). */
    private volatile byte[] latestQr;

    private RideApi(BackendServer s) {
        this.s = s;
        if (s.data.has("rideRecords")) {
            for (JsonElement e : s.data.getAsJsonArray("rideRecords")) {
                rides.add(map(BackendServer.GSON.fromJson(e, Map.class)));
            }
        }
        // Past orders of users who already had a card and a balance before the app (matched by USER_PHONE).
        if (s.data.has("orders")) {
            for (JsonElement e : s.data.getAsJsonArray("orders")) {
                Map<String, Object> order = map(BackendServer.GSON.fromJson(e, Map.class));
                Accounts.User u = s.accounts.byPhone(str(order, "USER_PHONE"));
                if (u != null) {
                    Accounts.<Map<String, Object>>list(u, "orders").add(order);
                }
            }
        }
    }

    static void register(BackendServer s) {
        new RideApi(s).routes();
    }

    private void routes() {
        session("qr/open", (u, in) -> {
            u.qrCode = "1";
            return Accounts.result("1", "开通成功");
        });
        session("qr/check", (u, in) -> {
            if (!"1".equals(u.qrCode)) {
                return Accounts.result("3", "您还未开通二维码乘车");
            }
            if (openRefund(u) != null) {
                return Accounts.result("4", "退款过程中，无法刷码乘车");
            }
            if (u.amount + u.giveMoney < 1) {
                return Accounts.result("2", "余额不足，请充值");
            }
            drawQr(u);
            return Accounts.result("0", "可以乘车");
        });
        s.on("qr/code", req -> {
            if ("GET".equals(req.method)) {
                return latestQr;
            }
            Accounts.User u = s.accounts.bySession(req.param("sbsessionid"));
            if (u == null) {
                return Accounts.sessionLost();
            }
            Object image = u.extra.get("qrImage");
            return image != null ? image : drawQr(u);
        });
        s.on("qr/phoneInfo", req -> {
            Accounts.User u = s.accounts.byPhone(req.param("USER_PHONE"));
            if (u == null) {
                return Accounts.result("0", "用户不存在");
            }
            Map<String, Object> location = Accounts.map(u, "location");
            location.put("PHONE_LNG", req.param("PHONE_LNG"));
            location.put("PHONE_LAT", req.param("PHONE_LAT"));
            location.put("TIME", now());
            return Accounts.result("1", "保存成功");
        });

        session("order/recharge", (u, in) -> {
            if (openRefund(u) != null) {
                return Accounts.result("0", "退款过程中，不能充值");
            }
            double money;
            try {
                money = Double.parseDouble(str(in, "BALANCE"));
            } catch (NumberFormatException e) {
                return Accounts.result("0", "充值金额有误");
            }
            String dealType = str(in, "DEAL_TYPE");
            Map<String, Object> order = newRecord(u, "1", money);
            order.put("DEAL_TYPE", dealType);
            order.put("PAY_TYPE", "1");
            order.put("STATUS", "0");
            Map<String, Object> config = payConfig();
            String tranData = Base64.getEncoder().encodeToString(("orderid=" + order.get("ACCOUNT_NO")
                    + "&amount=" + Math.round(money * 100) + "&orderDate=" + order.get("APP_TIME"))
                    .getBytes(StandardCharsets.UTF_8));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("interfaceName", str(config, "interfaceName"));
            data.put("interfaceVersion", str(config, "interfaceVersion"));
            data.put("merCert", str(config, "merCert"));
            data.put("tranData", tranData);
            data.put("merSignMsg", Base64.getEncoder().encodeToString(sha256(tranData)));
            if ("2".equals(dealType)) {
                data.put("appid", str(config, "appid"));
            }
            return Accounts.result("1", "下单成功", "DEAL_TYPE", dealType, "ACCOUNT_NO", order.get("ACCOUNT_NO"),
                    "data", data);
        });
        s.on("order/payTypes", req -> {
            String types = str(payConfig(), "payTypes");
            return types.isEmpty() ? Accounts.result("0", "暂无可用的支付方式")
                    : Accounts.result("1", "查询成功", "payTypes", types);
        });
        session("order/list", (u, in) -> {
            String type = str(in, "type");
            // Recharges once paid; refunds once refunded.
            List<String> shown = "4".equals(type) ? Arrays.asList("5") : Arrays.asList("1");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> o : Accounts.<Map<String, Object>>list(u, "orders")) {
                if (type.equals(o.get("TYPE")) && shown.contains(o.get("STATUS"))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String key : new String[] {"ACCOUNT_NO", "BALANCE", "DEAL_TYPE", "PAY_TYPE", "STATUS", "APP_TIME"}) {
                        row.put(key, o.get(key));
                    }
                    found.add(0, row);
                }
            }
            List<Map<String, Object>> page = page(found, in);
            return page.isEmpty() ? Accounts.result("0", "暂无订单")
                    : Accounts.result("1", "查询成功", "total", String.valueOf(found.size()), "type", type, "data", page);
        });
        session("order/detail", (u, in) -> {
            Map<String, Object> o = order(u, str(in, "ACCOUNT_NO"));
            if (o == null) {
                return Accounts.result("0", "未找到订单");
            }
            boolean refund = "4".equals(o.get("TYPE"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("DEPOSITDEALDETAIL_ID", "D" + o.get("ACCOUNT_NO"));
            data.put("ACCOUNT_NO", o.get("ACCOUNT_NO"));
            data.put("PAYMENT", payment(o.get("DEAL_TYPE")));
            data.put("REFUNDMONEY", refund ? o.get("BALANCE") : "0.00");
            data.put("DEAL_TYPE", o.get("DEAL_TYPE"));
            data.put("DEAL_TIME", o.get("APP_TIME"));
            data.put("DEAL_CONTENT", refund ? "账户退款" : "账户充值");
            data.put("DEAL_STATUS", o.get("STATUS"));
            data.put("WATER_NO", o.get("ACCOUNT_NO"));
            data.put("DEAL_MONEY", o.get("BALANCE"));
            return Accounts.result("2", "查询成功", "data", data);
        });
        session("order/continuePay", (u, in) -> {
            Map<String, Object> o = order(u, str(in, "ACCOUNT_NO"));
            if (o == null || !"1".equals(o.get("TYPE")) || !"0".equals(o.get("STATUS"))) {
                return Accounts.result("0", "订单不是待支付状态");
            }
            return Accounts.result("1", "查询成功", "sign", "out_trade_no=" + o.get("ACCOUNT_NO")
                    + "&total_amount=" + o.get("BALANCE") + "&subject=账户充值");
        });
        session("order/cancel", (u, in) -> {
            Map<String, Object> o = order(u, str(in, "ACCOUNT_NO"));
            if (o == null || !"1".equals(o.get("TYPE")) || !"0".equals(o.get("STATUS"))) {
                return Accounts.result("0", "订单不是待支付状态");
            }
            o.put("STATUS", "2");
            return Accounts.result("4", "订单取消成功");
        });

        session("trade/list", (u, in) -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> r : rides) {
                if (u.phone.equals(r.get("USER_PHONE")) || u.logicalCard.equals(r.get("LOGICALCARD_NO"))) {
                    found.add(ride(r));
                }
            }
            found.sort((a, b) -> String.valueOf(b.get("DEAL_TIME")).compareTo(String.valueOf(a.get("DEAL_TIME"))));
            for (int i = 0; i < found.size(); i++) {
                found.get(i).put("RN", i + 1);
            }
            List<Map<String, Object>> page = page(found, in);
            return page.isEmpty() ? Accounts.result("0", "未查到用户交易信息")
                    : Accounts.result("1", "查询成功", "total", String.valueOf(found.size()),
                    "currentPage", str(in, "currentPage"), "showCount", str(in, "showCount"), "data", page);
        });
        session("trade/detail", (u, in) -> {
            for (Map<String, Object> r : rides) {
                if (r.get("ACCOUNT_NO").equals(in.get("ACCOUNT_NO"))
                        && (u.phone.equals(r.get("USER_PHONE")) || u.logicalCard.equals(r.get("LOGICALCARD_NO")))) {
                    return Accounts.result("1", "查询成功", "onedeal", ride(r));
                }
            }
            return Accounts.result("0", "没有查询到交易数据");
        });

        session("refund/status", (u, in) -> {
            Map<String, Object> r = openRefund(u);
            if (r == null) {
                return Accounts.result("0", "没有进行中的退款");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("REFUND_AMOUNT", r.get("BALANCE"));
            data.put("AMOUNT", r.get("BALANCE"));
            data.put("NAME", r.get("NAME"));
            data.put("BANK_CARD", r.get("BANK_CARD"));
            return Accounts.result(String.valueOf(r.get("STATUS")), "退款处理中", "data", data,
                    "refund_amount", r.get("BALANCE"));
        });
        session("refund/amount", (u, in) -> {
            if (openRefund(u) != null) {
                return Accounts.result("0", "您已有退款申请在处理中");
            }
            double refundable = u.amount + u.deposit;
            if (refundable <= 0) {
                return Accounts.result("0", "暂无可退金额");
            }
            // The original route needs a paid recharge to return the money through.
            boolean paid = false;
            for (Map<String, Object> o : Accounts.<Map<String, Object>>list(u, "orders")) {
                paid |= "1".equals(o.get("TYPE")) && "1".equals(o.get("STATUS"));
            }
            return Accounts.result(paid ? "1" : "2", paid ? "可以退款"
                    : "您的充值无法原路退回，请填写银行卡信息申请退款", "refundable_amount", refundable,
                    "refund_amount", u.amount);
        });
        session("refund/apply", (u, in) -> {
            if (openRefund(u) != null) {
                return Accounts.result("0", "您已有退款申请在处理中");
            }
            if (!str(in, "PASS_WORD").equals(u.password)) {
                return Accounts.result("0", "登录密码错误");
            }
            if (u.amount + u.deposit <= 0) {
                return Accounts.result("0", "暂无可退金额");
            }
            newRefund(u, "1");
            return Accounts.result("1", "退款申请已提交");
        });
        session("refund/commit", (u, in) -> {
            if (!str(in, "BANK_CARD").replace(" ", "").matches("\\d{12,19}")) {
                return Accounts.result("0", "银行卡号有误");
            }
            Map<String, Object> r = openRefund(u);
            if (r == null) {
                if (u.amount + u.deposit <= 0) {
                    return Accounts.result("0", "暂无可退金额");
                }
                r = newRefund(u, "2");
            } else if (!"2".equals(r.get("STATUS"))) {
                return Accounts.result("0", "退款处理中，不能修改");
            }
            r.put("NAME", str(in, "NAME"));
            r.put("BANK_CARD", str(in, "BANK_CARD"));
            return Accounts.result("1", "提交成功", "MONEY", Double.parseDouble(String.valueOf(r.get("BALANCE"))));
        });
        session("refund/cancel", (u, in) -> {
            Map<String, Object> r = openRefund(u);
            if (r == null) {
                return Accounts.result("0", "没有进行中的退款");
            }
            if ("4".equals(r.get("STATUS"))) {
                return Accounts.result("0", "退款处理中，不能取消");
            }
            u.amount += (Double) r.get("AMOUNT");
            u.deposit += (Double) r.get("DEPOSIT");
            r.put("STATUS", "3");
            return Accounts.result("1", "取消退款成功");
        });
    }

    /** Registers a call of the session envelope (sbsessionid + "json" encrypted under the user's key). */
    private void session(String path, Call call) {
        s.on(path, req -> {
            Accounts.User u = s.accounts.bySession(req.param("sbsessionid"));
            if (u == null) {
                return Accounts.sessionLost();
            }
            Map<String, Object> in = map(BackendServer.GSON.fromJson(Cipher.decrypt(u.key, req.param("json")), Map.class));
            synchronized (u) {
                return Accounts.sessionReply(u, call.answer(u, in));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object json) {
        return json == null ? new LinkedHashMap<>() : (Map<String, Object>) json;
    }

    private static String str(Map<String, Object> in, String key) {
        Object value = in.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private Map<String, Object> payConfig() {
        return map(s.data.has("payConfig") ? BackendServer.GSON.fromJson(s.data.get("payConfig"), Map.class) : null);
    }

    /** PAYMENT of the order detail from the recharge DEAL_TYPE: 0 card, 1 WeChat, 2 Alipay, else e-account. */
    private static String payment(Object dealType) {
        switch (String.valueOf(dealType)) {
            case "1": return "0";
            case "2": return "1";
            case "3": return "2";
            default: return "3";
        }
    }

    /** The page currentPage (from 1) of showCount rows. */
    private static <T> List<T> page(List<T> all, Map<String, Object> in) {
        int count;
        int from;
        try {
            count = Integer.parseInt(str(in, "showCount"));
            from = (Integer.parseInt(str(in, "currentPage")) - 1) * count;
        } catch (NumberFormatException e) {
            return new ArrayList<>();
        }
        return from < 0 || from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }

    private Map<String, Object> newRecord(Accounts.User u, String type, double money) {
        String time = now();
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("ACCOUNT_NO", time.replaceAll("\\D", "") + serial.incrementAndGet());
        record.put("TYPE", type);
        record.put("BALANCE", money(money));
        record.put("APP_TIME", time);
        Accounts.<Map<String, Object>>list(u, "orders").add(record);
        return record;
    }

    private static Map<String, Object> order(Accounts.User u, String accountNo) {
        for (Map<String, Object> o : Accounts.<Map<String, Object>>list(u, "orders")) {
            if (accountNo.equals(o.get("ACCOUNT_NO"))) {
                return o;
            }
        }
        return null;
    }

    /** The user's refund that is still open (status 1, 2 or 4), or null. */
    private static Map<String, Object> openRefund(Accounts.User u) {
        for (Map<String, Object> o : Accounts.<Map<String, Object>>list(u, "orders")) {
            if ("4".equals(o.get("TYPE")) && Arrays.asList("1", "2", "4").contains(o.get("STATUS"))) {
                return o;
            }
        }
        return null;
    }

    /** Opens a refund of the whole balance and deposit, which are frozen (taken off) until it is cancelled. */
    private Map<String, Object> newRefund(Accounts.User u, String status) {
        Map<String, Object> r = newRecord(u, "4", u.amount + u.deposit);
        r.put("DEAL_TYPE", "4");
        r.put("PAY_TYPE", "4");
        r.put("STATUS", status);
        r.put("AMOUNT", u.amount);
        r.put("DEPOSIT", u.deposit);
        u.amount = 0;
        u.deposit = 0;
        return r;
    }

    /** A ride record as the screens read it, with the date parts taken from DEAL_TIME. */
    private static Map<String, Object> ride(Map<String, Object> r) {
        Map<String, Object> row = new LinkedHashMap<>(r);
        String time = str(r, "DEAL_TIME");
        row.put("DEAL_YEAR", time.substring(0, 4));
        row.put("DEAL_MONTH", time.substring(5, 7));
        row.put("DEAL_DATE", time.substring(0, 10));
        return row;
    }

    /** Draws the user's ride code: a QR code of the logical card and the time it was made. */
    private byte[] drawQr(Accounts.User u) {
        byte[] png = ContentApi.qr(u.logicalCard + "|" + now());
        u.extra.put("qrImage", png);
        latestQr = png;
        return png;
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }
}
