/*
 * Collects the server endpoint strings the client sends its requests to, grouped by server area:
 * account, QR riding, orders and records, refund, bus information, NFC card, second account, face,
 * messages and feedback, integral and invite, and service info. Each field is a static final
 * String built only from literals and BASE_URL, so it is a compile-time constant that Java copies
 * into every class reading it. Changing BASE_URL or a path therefore needs those classes
 * recompiled, not only this one. The class holds no state and has no methods.
 */
package www.joycard.org.gongjioaqrcodebus.utils;

/**
 * Server endpoints. Every URL hangs on BASE_URL (ends with "/"); BASE_NFC_URL is a prefix
 * to which the two-digit NFC trade code ("06", "07", "10", "11", "12") is appended.
 */
public class Urls {
    /**
     * Every path below is written without a leading slash, so this trailing slash is the only
     * separator between host and path. For example, BASE_URL + "app/login" gives BASE_URL followed
     * by app/login; without the slash the port would run straight into the path.
     */
    public static final String BASE_URL = "http://127.0.0.1:8089/";
    /**
     * A trade code such as "06" completes this prefix as BASE_URL followed by nfc/trade/06. The
     * prefix alone is not a full endpoint, and because of its own trailing slash the code is
     * appended with no slash.
     */
    public static final String BASE_NFC_URL = BASE_URL + "nfc/trade/";

    // account
    public static final String GetEncryptString = BASE_URL + "app/encryptString";
    /**
     * The account paths all live under app/, the same segment used further down for the welcome
     * status, the service phone and the version.
     */
    public static final String LOGIN_CHECKPHONE = BASE_URL + "app/loginCheckPhone";
    public static final String LOGIN_NEW = BASE_URL + "app/login";
    public static final String CHECKPHONE = BASE_URL + "app/checkPhone";
    public static final String Register_Yan_New = BASE_URL + "app/registerSms";
    public static final String REGISTER = BASE_URL + "app/register";
    public static final String SEND_YAN_ZHENG2 = BASE_URL + "app/passwordSms";
    public static final String ForgetPassword = BASE_URL + "app/password";
    public static final String cancel = BASE_URL + "app/cancel";
    public static final String changePhoneSendSms = BASE_URL + "app/changePhoneSms";
    public static final String changePhone = BASE_URL + "app/changePhone";
    public static final String TOTALMONEYNew = BASE_URL + "app/totalMoney";
    public static final String isFirstRecharge = BASE_URL + "app/isFirstRecharge";

    // QR riding
    public static final String ChaXun = BASE_URL + "qr/check";
    public static final String QRCODE = BASE_URL + "qr/code";
    public static final String KAITONGQR = BASE_URL + "qr/open";
    public static final String SAVEPHONEINFO = BASE_URL + "qr/phoneInfo";

    // recharge / orders / records
    public static final String RECHARGE = BASE_URL + "order/recharge";
    /**
     * Order endpoints share order/. The transaction records below use trade/, a different segment
     * from the NFC prefix nfc/trade/.
     */
    public static final String getPay = BASE_URL + "order/payTypes";
    public static final String CONTINUE_PAY = BASE_URL + "order/continuePay";
    public static final String CANCEL_ORDER = BASE_URL + "order/cancel";
    public static final String MYORDER = BASE_URL + "order/list";
    public static final String DETAIL_ORDER = BASE_URL + "order/detail";
    public static final String TransactionRecords = BASE_URL + "trade/list";
    public static final String TransactionDetail = BASE_URL + "trade/detail";

    // refund
    public static final String GetRefundStatus = BASE_URL + "refund/status";
    public static final String REFUNDMONEY = BASE_URL + "refund/amount";
    public static final String REBACKMONEY = BASE_URL + "refund/apply";
    public static final String commitRefund = BASE_URL + "refund/commit";
    public static final String CancleRefund = BASE_URL + "refund/cancel";

    // bus information
    public static final String CITYORTOWN = BASE_URL + "bus/counties";
    public static final String ALLLINES1 = BASE_URL + "bus/lines";
    public static final String MapView = BASE_URL + "bus/mapView";
    public static final String FindByName = BASE_URL + "bus/findByName";
    public static final String REALTIMEBUS = BASE_URL + "bus/realtime";
    public static final String OpenLines = BASE_URL + "bus/openLines";
    public static final String OpenLineDetail = BASE_URL + "bus/openLineDetail";
    public static final String NETPOINT = BASE_URL + "bus/netPoints";
    public static final String Market = BASE_URL + "bus/market";

    // NFC M1 card
    public static final String KEYA2_6 = BASE_URL + "nfc/m1/keyA";
    /**
     * The M1 card paths are under nfc/m1/ and RERECHARGE sits directly under nfc/, so none of them
     * starts with BASE_NFC_URL.
     */
    public static final String M1RECHARGE1 = BASE_URL + "nfc/m1/recharge1";
    public static final String M1RECHARGE2 = BASE_URL + "nfc/m1/recharge2";
    public static final String RERECHARGE = BASE_URL + "nfc/rerecharge";

    // second (bank e-)account
    public static final String secondaccountIsAuthName = BASE_URL + "second/isAuthName";
    /**
     * All second-account endpoints share the second/ segment, written out in each string rather
     * than held in a prefix constant like BASE_NFC_URL. Moving that service means editing every
     * constant in this group.
     */
    public static final String secondAccountAuthNameSendCode = BASE_URL + "second/authNameSms";
    public static final String secondaccountSmsVerity = BASE_URL + "second/smsVerify";
    public static final String secondAccountAuthName = BASE_URL + "second/authName";
    public static final String secondAccountUpLoad1 = BASE_URL + "second/upload";
    public static final String secondAccountReUpLoad = BASE_URL + "second/reupload";
    public static final String AdjustUserIsOpenOrNot = BASE_URL + "second/isOpen";
    public static final String secondaccountIsOpenAll = BASE_URL + "second/isOpenAll";
    public static final String secondQueryCardBalance = BASE_URL + "second/balance";
    public static final String SmallPayProtocalOpenStatus = BASE_URL + "second/protocolStatus";
    public static final String secondopenOpenSmallPayProtocal2 = BASE_URL + "second/openProtocol";
    public static final String secondaccountRechage = BASE_URL + "second/rechargeBus";
    public static final String secondaccountBindCardStatus = BASE_URL + "second/bindCardStatus";
    public static final String secondbindCard = BASE_URL + "second/bindCard";
    public static final String secondbindCardVerity = BASE_URL + "second/bindCardVerify";
    public static final String secondBCSendSms = BASE_URL + "second/bindCardSms";
    public static final String secondunbindCard = BASE_URL + "second/unbindCard";
    public static final String secondCharge = BASE_URL + "second/charge";
    public static final String secondTiXian = BASE_URL + "second/withdraw";
    public static final String secondQueryAccount = BASE_URL + "second/records";
    public static final String secondxiaohu = BASE_URL + "second/close";
    public static final String secondIsxiaoka = BASE_URL + "second/isCardClosed";

    // face
    public static final String CheckUserHasFace = BASE_URL + "face/check";
    /**
     * The face endpoints sit under face/. Like every group here they are plain strings, so the
     * HTTP method and parameters are set by the callers.
     */
    public static final String UpLoadFace = BASE_URL + "face/upload";
    public static final String LoginWithFace = BASE_URL + "face/login";
    public static final String OpenOrShutFace = BASE_URL + "face/switch";

    // messages, news, FAQ, feedback
    public static final String MessageFlag = BASE_URL + "msg/flag";
    /**
     * Messages use msg/, news and the carousel use news/, FAQ uses faq/ and feedback uses
     * feedback/. GetWelcomeStatus is listed in this group, but its path is app/welcome.
     */
    public static final String MYMESSAGE = BASE_URL + "msg/list";
    public static final String ReadMessage = BASE_URL + "msg/read";
    public static final String ZiXun = BASE_URL + "news/list";
    public static final String GETCAROUSELLIST = BASE_URL + "news/carousel";
    public static final String GetWelcomeStatus = BASE_URL + "app/welcome";
    public static final String AskedQuestions = BASE_URL + "faq/list";
    public static final String Back = BASE_URL + "feedback/add";
    public static final String BACK_LIST = BASE_URL + "feedback/list";
    public static final String Reply = BASE_URL + "feedback/reply";

    // integral / invite
    public static final String integral = BASE_URL + "integral/total";
    /**
     * Integral and invite endpoints use separate segments, integral/ and invite/.
     */
    public static final String integralRecord = BASE_URL + "integral/records";
    public static final String ruleList = BASE_URL + "integral/rules";
    public static final String getShareInfo = BASE_URL + "invite/share";
    public static final String InviteRecord = BASE_URL + "invite/records";

    // service info
    public static final String PHONE = BASE_URL + "app/servicePhone";
    /**
     * The service info endpoints reuse the app/ segment.
     */
    public static final String SERVICEAPPINFO = BASE_URL + "app/version";
}
