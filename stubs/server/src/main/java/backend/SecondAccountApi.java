// Part of the backend stand-in (stubs/server): real-name and the bank e-account endpoints (the bank and the ID check are outside services).
package backend;

import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Plain form posts with string codes; the user by card (LOGICAL_CARD), phone or e-account number. The ID
 * "OCR" reads only what the server holds: the name and ID number a user typed when opening the e-account
 * (or the data file's account). A transfer in from a bound card waits in {@link EAccount#pending} until a
 * test sets its "paid" to true; the next call on the account books it.
 */
public final class SecondAccountApi {

    private static final int PAGE = 10;
    private static final AtomicLong SERIAL = new AtomicLong();
    private static final AtomicLong MEDIUM = new AtomicLong();

    /** A user's open e-account, kept in user.extra under "second" (absent = none or closed). */
    public static final class EAccount {
        /** Only in the data file: the phone of the user the account belongs to. */
        public String phone;
        public String threeBankCard = "";
        public String name = "";
        public String idCard = "";
        public String validity = "";
        public String time = "";
        public boolean protocol;
        public double balance;
        /** Bound bank cards: bind_medium, bind_name, bind_mobile. */
        public List<Map<String, Object>> cards = new ArrayList<>();
        /** Booked transactions, oldest first, in the shape of the records reply. */
        public List<Map<String, Object>> records = new ArrayList<>();
        /** Transfers in from a bound card still waiting for the bank's debit: serialno, amount, bind_medium, paid. */
        public List<Map<String, Object>> pending = new ArrayList<>();
        /** The card being bound until its SMS code comes back: bankCard, phone. */
        public Map<String, String> binding;
        public Map<String, String> images = new HashMap<>();
    }

    private interface Op {
        Object run(Accounts.User user, EAccount acc);
    }

    static void register(BackendServer s) {
        Accounts a = s.accounts;
        Map<String, Accounts.User> byMedium = new ConcurrentHashMap<>();
        Map<String, String> bins = new LinkedHashMap<>();
        if (s.data.has("bankBins")) {
            for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("bankBins").entrySet()) {
                bins.put(e.getKey(), e.getValue().getAsString());
            }
        }
        if (s.data.has("secondAccounts")) {
            for (JsonElement e : s.data.getAsJsonArray("secondAccounts")) {
                EAccount acc = BackendServer.GSON.fromJson(e, EAccount.class);
                Accounts.User user = a.byPhone(acc.phone);
                if (user != null) {
                    if (user.idCard.isEmpty()) {
                        user.realName = acc.name;
                        user.idCard = acc.idCard;
                    }
                    user.extra.put("second", acc);
                    byMedium.put(acc.threeBankCard, user);
                }
            }
        }

        // Real-name: SMS code, then the two ID-card photos, read as the identity held for the phone.
        s.on("second/isAuthName", req -> {
            Accounts.User user = a.byPhone(req.param("phone"));
            return user == null ? Accounts.result("2", "该手机号尚未注册")
                    : user.nameVerified ? Accounts.result("1", "已实名认证", "idCard", user.idCard, "name", user.realName)
                    : Accounts.result("0", "尚未实名认证");
        });
        s.on("second/authNameSms", req -> {
            Accounts.User user = a.byPhone(req.param("phone"));
            return user == null ? Accounts.result("0", "该手机号尚未注册")
                    : Accounts.result("1", "验证码已发送", "verificationCode", a.sendSms("realName", user.phone));
        });
        s.on("second/smsVerify", req -> {
            Accounts.User user = a.byPhone(req.param("phone"));
            if (user == null || !a.checkSms("realName", user.phone, req.param("smsCode"))) {
                return Accounts.result("0", "验证码错误");
            }
            Accounts.map(user, "realName").put("smsChecked", true);
            return Accounts.result("1", "验证成功");
        });
        s.on("second/authName", req -> {
            Accounts.User user = a.byPhone(req.param("phone"));
            if (user == null) {
                return Accounts.result("0", "该手机号尚未注册");
            }
            Map<String, Object> state = Accounts.map(user, "realName");
            if (state.remove("smsChecked") == null) {
                return Accounts.result("0", "请先完成短信验证");
            }
            if (req.param("face").isEmpty() || req.param("back").isEmpty()) {
                return Accounts.result("0", "请上传身份证正反面照片");
            }
            if (user.idCard.isEmpty()) {
                return Accounts.result("0", "身份证信息识别失败，请重新上传");
            }
            state.put("face", req.param("face"));
            state.put("back", req.param("back"));
            user.nameVerified = true;
            return Accounts.result("1", "实名认证成功", "idCard", user.idCard, "name", user.realName);
        });

        // Opening: the ID "OCR" answers with the identity held (empty fields for the user to fill in); the
        // upload of the confirmed data opens the account and keeps the name and ID number as the user's.
        s.on("second/upload", req -> {
            Accounts.User user = a.byPhone(req.param("phone"));
            if (user == null) {
                return Accounts.result("0", "该手机号尚未注册");
            }
            if (req.param("face").isEmpty() || req.param("back").isEmpty()) {
                return Accounts.result("0", "请上传身份证正反面照片");
            }
            EAccount acc = (EAccount) user.extra.get("second");
            String[] dates = acc == null || !acc.validity.contains("-") ? new String[] {"", ""} : acc.validity.split("-", 2);
            return Accounts.result("1", "识别成功",
                    "faceJson", pairs("name", user.realName, "address", "", "num", user.idCard, "sex", sex(user.idCard)),
                    "backJson", pairs("start_date", dates[0], "end_date", dates[1]));
        });
        s.on("second/reupload", req -> {
            Accounts.User user = a.byCard(req.param("card"));
            if (user == null) {
                return Accounts.result("0", "用户不存在");
            }
            String idCard = req.param("idCard");
            if (!user.idCard.isEmpty() && (!user.idCard.equals(idCard) || !user.realName.equals(req.param("name")))) {
                return Accounts.result("0", "证件信息与已登记的身份信息不一致");
            }
            if (!idCard.matches("\\d{17}[\\dX]") || req.param("name").isEmpty()) {
                return Accounts.result("0", "姓名或身份证号码有误");
            }
            if (req.param("front").isEmpty() || req.param("back").isEmpty()) {
                return Accounts.result("0", "请上传身份证正反面照片");
            }
            synchronized (user) {
                EAccount acc = (EAccount) user.extra.get("second");
                String message = acc == null ? "开户成功" : "证件影像已更新";
                if (acc == null) {
                    user.realName = req.param("name");
                    user.idCard = idCard;
                    acc = new EAccount();
                    acc.threeBankCard = "621226" + String.format("%013d", MEDIUM.incrementAndGet());
                    acc.name = user.realName;
                    acc.idCard = user.idCard;
                    acc.time = now("yyyy-MM-dd");
                    record(acc, 0, "2", "开户", null);
                    user.extra.put("second", acc);
                    byMedium.put(acc.threeBankCard, user);
                }
                acc.validity = req.param("validityPeriod");
                acc.images.put("front", req.param("front"));
                acc.images.put("back", req.param("back"));
                return Accounts.result("1", message, "bankCard", acc.cards.isEmpty() ? "" : acc.cards.get(0).get("bind_medium"),
                        "threeBankCard", acc.threeBankCard, "name", acc.name, "time", acc.time);
            }
        });
        s.on("second/isOpen", req -> {
            Accounts.User user = a.byCard(req.param("card"));
            if (user == null) {
                return Accounts.result("2", "用户不存在");
            }
            synchronized (user) {
                EAccount acc = (EAccount) user.extra.get("second");
                return acc == null ? Accounts.result("0", "尚未开通电子账户")
                        : Accounts.result("1", "已开通电子账户", "bankCard",
                        acc.cards.isEmpty() ? "" : acc.cards.get(0).get("bind_medium"),
                        "threeBankCard", acc.threeBankCard, "name", acc.name, "time", acc.time);
            }
        });
        s.on("second/isOpenAll", req -> {
            Accounts.User user = a.byCard(req.param("card"));
            if (user == null) {
                return Accounts.result("0", "用户不存在");
            }
            EAccount acc = (EAccount) user.extra.get("second");
            return acc == null ? Accounts.result("2", "尚未开通电子账户")
                    : !acc.protocol ? Accounts.result("3", "尚未开通小额免密")
                    : Accounts.result("1", "已开通");
        });
        s.on("second/isCardClosed", req -> account(a, req, "1", (user, acc) -> Accounts.result("0", "账户状态正常")));

        // Small-pay protocol and paying the bus balance from the e-account.
        s.on("second/protocolStatus", req -> account(a, req, "2", (user, acc) ->
                acc.protocol ? Accounts.result("1", "已签约小额免密") : Accounts.result("0", "尚未签约小额免密")));
        s.on("second/openProtocol", req -> account(a, req, "0", (user, acc) -> {
            acc.protocol = true;
            return Accounts.result("1", "签约成功");
        }));
        s.on("second/rechargeBus", req -> account(a, req, "0", (user, acc) -> {
            double amount = amount(req.param("amount"));
            if (!user.password.equals(req.param("passWord"))) {
                return Accounts.result("0", "登录密码错误");
            }
            if (!acc.protocol) {
                return Accounts.result("0", "请先开通小额免密");
            }
            if (!(amount > 0)) {
                return Accounts.result("0", "充值金额有误");
            }
            if (amount > acc.balance) {
                return Accounts.result("0", "电子账户余额不足");
            }
            acc.balance = round(acc.balance - amount);
            user.amount = round(user.amount + amount);
            user.recharged = true;
            record(acc, amount, "1", "公交充值", user.logicalCard);
            String time = now("yyyy-MM-dd HH:mm:ss");
            Accounts.<Map<String, Object>>list(user, "orders").add(pairs("ACCOUNT_NO", time.replaceAll("\\D", "") + SERIAL.incrementAndGet(),
                    "TYPE", "1", "BALANCE", String.format("%.2f", amount), "DEAL_TYPE", "4", "PAY_TYPE", "1", "STATUS", "1", "APP_TIME", time));
            return Accounts.result("1", "充值成功");
        }));

        // Bound bank cards.
        s.on("second/bindCardStatus", req -> account(a, req, "2", (user, acc) -> acc.cards.isEmpty()
                ? Accounts.result("0", "您还没有绑定银行卡")
                : Accounts.result("1", "查询成功", "threeBankCard", acc.threeBankCard, "data", new ArrayList<>(acc.cards))));
        s.on("second/bindCard", req -> account(a, req, "0", (user, acc) -> {
            String card = req.param("bankCard");
            String phone = req.param("phone");
            if (!card.matches("\\d{12,19}")) {
                return Accounts.result("0", "银行卡号有误");
            }
            if (!phone.matches("1\\d{10}")) {
                return Accounts.result("0", "手机号码格式不正确");
            }
            if (bound(acc, card) != null) {
                return Accounts.result("0", "该银行卡已绑定");
            }
            acc.binding = new HashMap<>();
            acc.binding.put("bankCard", card);
            acc.binding.put("phone", phone);
            a.sendSms("bindCard", phone);
            return Accounts.result("1", "验证码已发送");
        }));
        s.on("second/bindCardSms", req -> account(a, req, "0", (user, acc) -> {
            if (acc.binding == null) {
                return Accounts.result("0", "请先填写绑卡信息");
            }
            a.sendSms("bindCard", acc.binding.get("phone"));
            return Accounts.result("1", "验证码已发送");
        }));
        s.on("second/bindCardVerify", req -> account(a, req, "0", (user, acc) -> {
            if (acc.binding == null) {
                return Accounts.result("0", "请先获取验证码");
            }
            if (!a.checkSms("bindCard", acc.binding.get("phone"), req.param("smsCode"))) {
                return Accounts.result("0", "验证码错误");
            }
            String card = acc.binding.get("bankCard");
            String bank = "银行卡";
            for (Map.Entry<String, String> bin : bins.entrySet()) {
                if (card.startsWith(bin.getKey())) {
                    bank = bin.getValue();
                }
            }
            acc.cards.add(pairs("bind_medium", card, "bind_name", bank, "bind_mobile", acc.binding.get("phone")));
            acc.binding = null;
            return Accounts.result("1", "绑卡成功");
        }));
        s.on("second/unbindCard", req -> {
            String medium = req.param("threeBankCard").isEmpty() ? req.param("threeBankcard") : req.param("threeBankCard");
            Accounts.User user = byMedium.get(medium);
            if (user == null) {
                return Accounts.result("0", "电子账户不存在");
            }
            synchronized (user) {
                EAccount acc = (EAccount) user.extra.get("second");
                Map<String, Object> card = acc == null || !acc.threeBankCard.equals(medium) ? null : bound(acc, req.param("bankCard"));
                if (card == null) {
                    return Accounts.result("0", "该银行卡未绑定");
                }
                acc.cards.remove(card);
                return Accounts.result("1", "解绑成功");
            }
        });

        // Money between a bound card and the e-account, the records, closing.
        s.on("second/balance", req -> account(a, req, "0", (user, acc) ->
                Accounts.result("1", "查询成功", "balance", String.format("%.2f", acc.balance))));
        s.on("second/charge", req -> account(a, req, "0", (user, acc) -> {
            double amount = amount(req.param("amount"));
            if (bound(acc, req.param("bankCard")) == null) {
                return Accounts.result("0", "请选择已绑定的银行卡");
            }
            if (!(amount > 0)) {
                return Accounts.result("0", "转入金额有误");
            }
            // A debit of the user's bank card: it stays pending, nothing reaches the balance.
            acc.pending.add(pairs("serialno", serial(), "amount", amount, "bind_medium", req.param("bankCard"),
                    "time", now("yyyy-MM-dd HH:mm:ss"), "paid", false));
            return Accounts.result("1", "转入申请已提交，待银行扣款后到账");
        }));
        s.on("second/withdraw", req -> account(a, req, "0", (user, acc) -> {
            double amount = amount(req.param("amount"));
            if (bound(acc, req.param("bankCard")) == null) {
                return Accounts.result("0", "请选择已绑定的银行卡");
            }
            if (!(amount > 0)) {
                return Accounts.result("0", "转出金额有误");
            }
            if (amount > acc.balance) {
                return Accounts.result("0", "账户余额不足");
            }
            acc.balance = round(acc.balance - amount);
            record(acc, amount, "1", "转出", req.param("bankCard"));
            return Accounts.result("1", "转出成功");
        }));
        s.on("second/records", req -> {
            String medium = req.param("mediumId");
            Accounts.User user = byMedium.get(medium);
            if (user == null) {
                return Accounts.result("0", "电子账户不存在");
            }
            synchronized (user) {
                EAccount acc = (EAccount) user.extra.get("second");
                if (acc == null || !acc.threeBankCard.equals(medium)) {
                    return Accounts.result("0", "电子账户不存在");
                }
                settle(acc);
                String begin = req.param("beginDate");
                String end = req.param("endDate");
                String after = req.param("pnRowRecord");
                boolean started = after.isEmpty();
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int i = acc.records.size() - 1; i >= 0 && rows.size() <= PAGE; i--) {
                    Map<String, Object> row = acc.records.get(i);
                    String day = ((String) row.get("busidate")).substring(0, 10);
                    if (!started) {
                        started = after.equals(row.get("rowRecord"));
                    } else if ((begin.isEmpty() || day.compareTo(begin) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                        rows.add(row);
                    }
                }
                boolean more = rows.size() > PAGE;
                return Accounts.result("1", "查询成功", "nextpage_flag", more ? 1 : 0,
                        "data", more ? rows.subList(0, PAGE) : rows);
            }
        });
        s.on("second/close", req -> account(a, req, "0", (user, acc) -> {
            if (acc.balance > 0) {
                return Accounts.result("0", "您的账户尚有可用余额，无法销户");
            }
            user.extra.remove("second");
            byMedium.remove(acc.threeBankCard);
            return Accounts.result("1", "销户成功");
        }));
    }

    /** Runs op under the user's lock for the request's card when it has an e-account; else answers with noAccount. */
    private static Object account(Accounts a, Req req, String noAccount, Op op) {
        Accounts.User user = a.byCard(req.param("card"));
        if (user == null) {
            return Accounts.result(noAccount, "用户不存在");
        }
        synchronized (user) {
            EAccount acc = (EAccount) user.extra.get("second");
            if (acc == null) {
                return Accounts.result(noAccount, "您尚未开通电子账户");
            }
            settle(acc);
            return op.run(user, acc);
        }
    }

    /** Books the transfers in whose bank debit has been paid. */
    private static void settle(EAccount acc) {
        for (Map<String, Object> p : new ArrayList<>(acc.pending)) {
            if (Boolean.TRUE.equals(p.get("paid"))) {
                acc.pending.remove(p);
                acc.balance = round(acc.balance + (Double) p.get("amount"));
                record(acc, (Double) p.get("amount"), "2", "转入", (String) p.get("bind_medium"));
            }
        }
    }

    private static Map<String, Object> bound(EAccount acc, String card) {
        for (Map<String, Object> c : acc.cards) {
            if (card.equals(c.get("bind_medium"))) {
                return c;
            }
        }
        return null;
    }

    private static void record(EAccount acc, double amount, String drcrf, String remark, String counterpart) {
        Map<String, Object> row = pairs("busidate", now("yyyy-MM-dd HH:mm:ss"), "amount", amount, "drcrf", drcrf,
                "remark", remark, "rowRecord", String.valueOf(acc.records.size() + 1), "serialno", serial());
        if (counterpart != null) {
            row.put("cp_medium_id", counterpart);
        }
        acc.records.add(row);
    }

    private static Map<String, Object> pairs(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return map;
    }

    /** Sex from the 17th digit of an 18-digit ID number (odd = male). */
    private static String sex(String idCard) {
        return idCard.length() != 18 ? "" : (idCard.charAt(16) - '0') % 2 == 1 ? "男" : "女";
    }

    /** The yuan amount of a form field to the cent; NaN when it is no number. */
    private static double amount(String text) {
        try {
            return round(Double.parseDouble(text));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double round(double yuan) {
        return Math.round(yuan * 100) / 100.0;
    }

    private static String serial() {
        return "SA" + now("yyyyMMddHHmmss") + String.format("%04d", SERIAL.incrementAndGet() % 10000);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
