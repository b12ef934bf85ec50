// Part of the backend stand-in (stubs/server): NFC card endpoints (M1 sector keys and recharge, re-recharge list, CPU-card trade calls).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * NFC recharge orders and the card trade calls.
 * <p>
 * State: {@code NfcApi.of(server).orders} holds every NFC recharge order of the server, seeded from the data
 * file's "nfcOrders" and created unpaid by "nfc/trade/12". Nothing here marks an order paid (the payment SDKs are
 * stand-ins); a test sets {@code order.paid = true} on an entry of that list.
 * <p>
 * Key rules, shared with the card stand-ins (hex is upper case; a hex field of a request is read case-blind):
 * <ul>
 * <li>M1 card with UID {@code uid} (8 hex, the request's physicsNo): key A of sector 1 = the app's
 * Converter.getSector1KeyA(uid) (the 4 UID bytes, then the inverse of the first two); every other key (A of sectors
 * 0 and 2..6, B of sectors 0..6) = the first 6 bytes of HMAC-SHA256(key = UTF-8 "M1-SECTOR-KEYS", message = UTF-8
 * "A" or "B" + sector digit + uid). keyaList / keybList = sectors 0..6 in order, each as its 12 hex chars + "0000".
 * The card number (CARDSEQ) of an M1 order is the decimal of the UID read little-endian, "0"-padded when 9 digits.</li>
 * <li>CPU card with number {@code cardNo} (the ASN as the app reads it): load key = HMAC-SHA256(key = UTF-8
 * "CPU-LOAD-MASTER", message = UTF-8 cardNo). MAC2 = the first 4 bytes of HMAC-SHA256(key = load key, message =
 * the bytes of domNo (4, the random of INITIALIZE FOR LOAD) + online trade number (2, cardIndex) + amount in fen
 * (4) + 02 + terminalId (6) + tradeData (7, yyyyMMddHHmmss)). MAC1 is not checked.</li>
 * <li>"06" answers with the plain UPDATE RECORD {@code 00 DC <recodeId> <SFI of efId << 3 | 4> <Lc> <record>},
 * the record being the apduCmd the app sent.</li>
 * </ul>
 */
public final class NfcApi {

    /** One NFC recharge order; amount in fen. */
    public static final class Order {
        public String orderId;
        public String txnTime;
        public String mobile;
        public String cardNo;
        public int amount;
        public String channelType = "04";
        public boolean paid;
        public boolean written;
        /** Serial of the load that got keys B / MAC2 for this order. */
        public String centerSn;
        public String tac;
        /** Result of the file 0019 update ("0" ok), as the app reported it. */
        public String file19Result;
    }

    private static final Map<BackendServer, NfcApi> STATE = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String OK = "00000";
    private static final String FAIL = "18888";

    public final List<Order> orders = new CopyOnWriteArrayList<>();
    /** centerSn of each M1 key read -> the card's UID. */
    final Map<String, String> m1Reads = new ConcurrentHashMap<>();
    private long serial;

    /** The NFC state of a server. */
    public static NfcApi of(BackendServer server) {
        return STATE.get(server);
    }

    static void register(BackendServer s) {
        NfcApi nfc = new NfcApi();
        STATE.put(s, nfc);
        if (s.data.has("nfcOrders")) {
            for (JsonElement e : s.data.getAsJsonArray("nfcOrders")) {
                nfc.orders.add(BackendServer.GSON.fromJson(e, Order.class));
            }
        }
        Accounts a = s.accounts;

        // M1 card: raw cipher under the static key in, the N fields sealed under the same key out.
        s.on("nfc/m1/keyA", req -> {
            Map<String, String> in = fields(Cipher.decrypt(Cipher.ECC_KEY, req.text().trim()));
            String uid = in.get("physicsNo");
            if (a.byPhone(in.get("telphone")) == null) {
                return seal(n("1", "用户不存在，请重新登录"));
            }
            if (!isHex(uid, 8)) {
                return seal(n("1", "卡片信息有误，请重新贴卡"));
            }
            String sn = nfc.nextSn();
            nfc.m1Reads.put(sn, uid.toUpperCase(Locale.US));
            return seal(n("0", "获取成功", "centerSn", sn, "keyaList", m1Keys('A', uid)));
        });
        s.on("nfc/m1/recharge1", req -> {
            Map<String, String> in = fields(Cipher.decrypt(Cipher.ECC_KEY, req.text().trim()));
            String uid = in.get("physicsNo");
            if (uid == null || !uid.equalsIgnoreCase(nfc.m1Reads.get(in.get("centerSn")))) {
                return seal(n("1", "卡片信息有误，请重新贴卡"));
            }
            Order order = nfc.order(in.get("orderId"));
            String fail = check(order, m1CardNo(uid), in.get("rechangeMoney"));
            if (fail != null) {
                return seal(n("1", fail));
            }
            order.centerSn = in.get("centerSn");
            return seal(n("0", "获取成功", "tradeDate", now(), "keybList", m1Keys('B', uid)));
        });
        s.on("nfc/m1/recharge2", req -> {
            Map<String, String> in = fields(Cipher.decrypt(Cipher.ECC_KEY, req.text().trim()));
            Order order = nfc.order(in.get("orderId"));
            if (order == null || in.get("centerSn") == null || !in.get("centerSn").equals(order.centerSn)) {
                return seal(n("1", "交易不存在"));
            }
            if ("0".equals(in.get("result"))) {
                order.written = true;
                order.tac = in.get("tacInfo");
            }
            return seal(n("0", "已记录"));
        });

        // Paid orders of the user not yet written to a card.
        s.on("nfc/rerecharge", req -> {
            String phone = fields(req.text()).get("PHONE");
            Map<String, Object> reply = new LinkedHashMap<>();
            List<Map<String, String>> list = new ArrayList<>();
            for (Order o : nfc.orders) {
                if (o.paid && !o.written && o.mobile != null && o.mobile.equals(phone)) {
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("PAYAMT", String.format(Locale.US, "%.2f", o.amount / 100.0));
                    row.put("PTIME", o.txnTime);
                    row.put("STATUS", "1");
                    row.put("CARDSEQ", o.cardNo);
                    row.put("PAYTYPE", o.channelType);
                    row.put("PAYNO", o.orderId);
                    row.put("MOBILE", o.mobile);
                    list.add(row);
                }
            }
            reply.put("CODE", a.byPhone(phone) == null || list.isEmpty() ? "2" : "1");
            reply.put("MESSAGE", a.byPhone(phone) == null ? "用户不存在，请重新登录"
                    : list.isEmpty() ? "暂无待补领的充值订单" : "查询成功");
            reply.put("list", list);
            return reply;
        });

        // CPU-card trade calls: raw JSON in, plain N family out.
        s.on("nfc/trade/12", req -> {
            Map<String, String> in = fields(req.text());
            int amount = fen(in.get("rechangeMoney"));
            if (a.byPhone(in.get("mobile")) == null) {
                return n("10001", "用户不存在，请重新登录");
            }
            if (amount <= 0 || in.get("cardNo") == null || in.get("cardNo").isEmpty()) {
                return n("10002", "充值信息有误");
            }
            Order order = new Order();
            order.txnTime = now();
            order.orderId = order.txnTime + String.format("%04d", Long.parseLong(nfc.nextSn()) % 10000);
            order.mobile = in.get("mobile");
            order.cardNo = in.get("cardNo");
            order.amount = amount;
            if (in.get("channelType") != null) {
                order.channelType = in.get("channelType");
            }
            nfc.orders.add(order);
            String tradeNo = "out_trade_no=" + order.orderId + "&total_amount="
                    + String.format(Locale.US, "%.2f", amount / 100.0) + "&subject=公交卡充值&timestamp=" + order.txnTime;
            return n(OK, "下单成功", "tradeNo", tradeNo, "orderId", order.orderId, "txnTime", order.txnTime);
        });
        s.on("nfc/trade/10", req -> {
            Map<String, String> in = fields(req.text());
            Order order = nfc.order(in.get("orderId"));
            String fail = check(order, in.get("cardNo"), in.get("rechangeMoney"));
            if (fail != null) {
                return n(FAIL, fail);
            }
            String tradeData = now();
            byte[] data;
            try {
                data = hex(in.get("domNo") + String.format("%04X", Integer.parseInt(in.get("cardIndex")))
                        + String.format("%08X", order.amount) + "02" + in.get("terminalId") + tradeData);
            } catch (RuntimeException e) {
                return n(FAIL, "充值数据有误，请重新贴卡");
            }
            if (data.length != 24) {
                return n(FAIL, "充值数据有误，请重新贴卡");
            }
            order.centerSn = nfc.nextSn();
            String mac2 = hexOf(hmac(hmac("CPU-LOAD-MASTER".getBytes(StandardCharsets.UTF_8),
                    order.cardNo.getBytes(StandardCharsets.UTF_8)), data), 4);
            return n(OK, "成功", "tradeData", tradeData, "mac2", mac2, "centerSn", order.centerSn);
        });
        s.on("nfc/trade/11", req -> {
            Map<String, String> in = fields(req.text());
            Order order = nfc.order(in.get("orderId"));
            if (order == null || order.centerSn == null || !order.centerSn.equals(in.get("centerSn"))) {
                return n("10003", "订单不存在");
            }
            if ("0".equals(in.get("result"))) {
                order.written = true;
                order.tac = in.get("tac");
            }
            return n(OK, "已记录");
        });
        s.on("nfc/trade/06", req -> {
            Map<String, String> in = fields(req.text());
            Order order = nfc.byCenterSn(in.get("centerSn"), in.get("cardNo"));
            String record = in.get("apduCmd");
            if (order == null) {
                return n("10003", "交易不存在");
            }
            try {
                int sfi = Integer.parseInt(in.get("efId"), 16);
                String apdu = String.format("00DC%02X%02X%02X", Integer.parseInt(in.get("recodeId"), 16),
                        (sfi << 3) | 4, hex(record).length) + record.toUpperCase(Locale.US);
                return n(OK, "成功", "apduCmd", apdu, "centerSn", order.centerSn);
            } catch (RuntimeException e) {
                return n("10002", "文件数据有误");
            }
        });
        s.on("nfc/trade/07", req -> {
            Map<String, String> in = fields(req.text());
            Order order = nfc.byCenterSn(in.get("centerSn"), in.get("cardNo"));
            if (order == null) {
                return n("10003", "交易不存在");
            }
            order.file19Result = in.get("result");
            return n(OK, "已记录");
        });
    }

    private synchronized String nextSn() {
        return String.format("%012d", ++serial);
    }

    private Order order(String orderId) {
        for (Order o : orders) {
            if (o.orderId != null && o.orderId.equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    private Order byCenterSn(String centerSn, String cardNo) {
        for (Order o : orders) {
            if (o.centerSn != null && o.centerSn.equals(centerSn) && o.cardNo.equals(cardNo)) {
                return o;
            }
        }
        return null;
    }

    /** Why the order can't be loaded onto the card now, or null when it can. */
    private static String check(Order order, String cardNo, String money) {
        return order == null ? "订单不存在"
                : !order.paid ? "订单未支付"
                : order.written ? "该订单已充值到卡"
                : !order.cardNo.equals(cardNo) ? "卡号与订单不符，请使用下单的卡片"
                : order.amount != fen(money) ? "充值金额与订单不符" : null;
    }

    /** Keys of sectors 0..6 as the key lists carry them (see the class comment). */
    static String m1Keys(char type, String uid) {
        String u = uid.toUpperCase(Locale.US);
        StringBuilder keys = new StringBuilder();
        for (int sector = 0; sector <= 6; sector++) {
            if (type == 'A' && sector == 1) {
                int b0 = Integer.parseInt(u.substring(0, 2), 16);
                int b1 = Integer.parseInt(u.substring(2, 4), 16);
                keys.append(u).append(String.format("%02X%02X", ~b0 & 0xFF, ~b1 & 0xFF));
            } else {
                keys.append(hexOf(hmac("M1-SECTOR-KEYS".getBytes(StandardCharsets.UTF_8),
                        (type + "" + sector + u).getBytes(StandardCharsets.UTF_8)), 6));
            }
            keys.append("0000");
        }
        return keys.toString();
    }

    /** The card number the app shows for an M1 UID: the UID read little-endian, in decimal. */
    static String m1CardNo(String uid) {
        String le = "";
        for (int i = uid.length() - 2; i >= 0; i -= 2) {
            le += uid.substring(i, i + 2);
        }
        String no = new BigInteger(le, 16).toString();
        return no.length() == 9 ? "0" + no : no;
    }

    private static Map<String, Object> n(String code, String message, Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("retCode", code);
        map.put("retMsg", message);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return map;
    }

    private static String seal(Object reply) {
        return Cipher.encrypt(Cipher.ECC_KEY, BackendServer.GSON.toJson(reply));
    }

    /** A JSON object's values as strings; empty when the text isn't one. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> fields(String json) {
        Map<String, Object> map = null;
        try {
            map = BackendServer.GSON.fromJson(json, Map.class);
        } catch (JsonSyntaxException e) {
            // unreadable: treated as empty
        }
        Map<String, String> out = new LinkedHashMap<>();
        if (map != null) {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                out.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return out;
    }

    private static int fen(String money) {
        try {
            return Integer.parseInt(money);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    private static boolean isHex(String s, int length) {
        return s != null && s.length() == length && s.matches("[0-9A-Fa-f]+");
    }

    private static byte[] hex(String s) {
        if (s.length() % 2 != 0 || !s.matches("[0-9A-Fa-f]*")) {
            throw new IllegalArgumentException(s);
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static String hexOf(byte[] bytes, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }

    private static byte[] hmac(byte[] key, byte[] message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
