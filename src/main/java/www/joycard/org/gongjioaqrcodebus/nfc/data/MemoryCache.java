/*
 * Holds card and session values in one shared instance for as long as the process lives; nothing
 * here reaches disk. Several names match FileCache entries: trade list, process record, issuer and
 * card codes. The two are separate copies, so writing one does not change the other. Every field
 * is a plain getter and setter pair with no checks. init creates a new, empty instance, dropping
 * every value set before.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.data;

import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;

import java.util.List;

import www.joycard.org.gongjioaqrcodebus.nfc.model.ProcessRecord;
import www.joycard.org.gongjioaqrcodebus.nfc.model.TradeInfo;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.CardBaseInfoResponse;

/**
 * Card and session values held while the app runs. init() must run before getInstance().
 */
public class MemoryCache {

    /**
     * Null until init runs, so getInstance before init returns null.
     */
    private static MemoryCache sInstance;

    /**
     * Until set, booleans read false, the five time values read 0 and all object fields read null.
     */
    private boolean cradCanpay;
    private boolean isM1Card;
    private String m1Uid;
    private String cityCode;
    private String seId;
    private String mobileNum;
    private String physicsNo;
    private String tmpCardNo;
    private String cardNo;
    private String phyType;
    private String cardType;
    private String balance;
    private String validate;
    /**
     * Stores the caller's list reference as is, so later changes to that list show here too.
     */
    private List<TradeInfo> tradeInfos;
    /**
     * These five time values are only stored and returned; no code here reads or checks them.
     */
    private long QOS_2G_MAX_TIME;
    private long QOS_3G_MAX_TIME;
    private long QOS_4G_MAX_TIME;
    private long QOS_WIFI_MAX_TIME;
    private long OTHER_TIME;
    private String mbTradeNum;
    /**
     * cleanProcessRecord clears only this copy. A record saved through FileCache stays until
     * FileCache's own cleanProcessRecord removes it.
     */
    private ProcessRecord processRecord;
    private String systemStatus;
    private boolean fileCreate;
    private String noteCode;
    private String issuerCode;
    private String cardCode;
    /**
     * Holds the tag technology object handed in; this class never connects or closes it, so
     * whoever sets it manages its connection.
     */
    private IsoDep isoDep;
    private String m1CardAsn;
    /**
     * Like isoDep, it keeps whatever was set last, and nothing here clears it when a card leaves
     * the field.
     */
    private MifareClassic mifareClassic;
    /**
     * NFC and M1 base info are kept in separate slots; setting one leaves the other as it was.
     */
    private CardBaseInfoResponse nfcCardBaseInfo;
    private CardBaseInfoResponse m1CardBaseInfo;
    private String cardAsn;
    private String payType;

    /**
     * Creates a new instance with all fields at their defaults.
     */
    public static void init() {
        sInstance = new MemoryCache();
    }

    public static MemoryCache getInstance() {
        return sInstance;
    }

    public boolean isCradCanpay() {
        return cradCanpay;
    }

    public void setCradCanpay(boolean cradCanpay) {
        this.cradCanpay = cradCanpay;
    }

    /**
     * Reads false until setIsM1Card(true) is called.
     */
    public boolean getIsM1Card() {
        return isM1Card;
    }

    public void setIsM1Card(boolean isM1Card) {
        this.isM1Card = isM1Card;
    }

    public String getM1Uid() {
        return m1Uid;
    }

    public void setM1Uid(String m1Uid) {
        this.m1Uid = m1Uid;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getSeId() {
        return seId;
    }

    public void setSeId(String seId) {
        this.seId = seId;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public String getPhysicsNo() {
        return physicsNo;
    }

    public void setPhysicsNo(String physicsNo) {
        this.physicsNo = physicsNo;
    }

    public String getTmpCardNo() {
        return tmpCardNo;
    }

    public void setTmpCardNo(String tmpCardNo) {
        this.tmpCardNo = tmpCardNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getPhyType() {
        return phyType;
    }

    public void setPhyType(String phyType) {
        this.phyType = phyType;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public List<TradeInfo> getTradeInfos() {
        return tradeInfos;
    }

    public void setTradeInfos(List<TradeInfo> tradeInfos) {
        this.tradeInfos = tradeInfos;
    }

    public long getQOS_2G_MAX_TIME() {
        return QOS_2G_MAX_TIME;
    }

    public void setQOS_2G_MAX_TIME(long QOS_2G_MAX_TIME) {
        this.QOS_2G_MAX_TIME = QOS_2G_MAX_TIME;
    }

    public long getQOS_3G_MAX_TIME() {
        return QOS_3G_MAX_TIME;
    }

    public void setQOS_3G_MAX_TIME(long QOS_3G_MAX_TIME) {
        this.QOS_3G_MAX_TIME = QOS_3G_MAX_TIME;
    }

    public long getQOS_4G_MAX_TIME() {
        return QOS_4G_MAX_TIME;
    }

    public void setQOS_4G_MAX_TIME(long QOS_4G_MAX_TIME) {
        this.QOS_4G_MAX_TIME = QOS_4G_MAX_TIME;
    }

    public long getQOS_WIFI_MAX_TIME() {
        return QOS_WIFI_MAX_TIME;
    }

    public void setQOS_WIFI_MAX_TIME(long QOS_WIFI_MAX_TIME) {
        this.QOS_WIFI_MAX_TIME = QOS_WIFI_MAX_TIME;
    }

    public long getOTHER_TIME() {
        return OTHER_TIME;
    }

    public void setOTHER_TIME(long OTHER_TIME) {
        this.OTHER_TIME = OTHER_TIME;
    }

    public String getMbTradeNum() {
        return mbTradeNum;
    }

    public void setMbTradeNum(String mbTradeNum) {
        this.mbTradeNum = mbTradeNum;
    }

    public ProcessRecord getProcessRecord() {
        return processRecord;
    }

    public void setProcessRecord(ProcessRecord processRecord) {
        this.processRecord = processRecord;
    }

    /**
     * Has the same effect as setProcessRecord(null).
     */
    public void cleanProcessRecord() {
        processRecord = null;
    }

    public String getSystemStatus() {
        return systemStatus;
    }

    public void setSystemStatus(String systemStatus) {
        this.systemStatus = systemStatus;
    }

    public boolean isFileCreate() {
        return fileCreate;
    }

    public void setFileCreate(boolean fileCreate) {
        this.fileCreate = fileCreate;
    }

    public String getNoteCode() {
        return noteCode;
    }

    public void setNoteCode(String noteCode) {
        this.noteCode = noteCode;
    }

    public String getIssuerCode() {
        return issuerCode;
    }

    public void setIssuerCode(String issuerCode) {
        this.issuerCode = issuerCode;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    /**
     * Returns the last object set, which may belong to a card tapped earlier.
     */
    public IsoDep getIsoDep() {
        return isoDep;
    }

    public void setIsoDep(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    public String getM1CardAsn() {
        return m1CardAsn;
    }

    public void setM1CardAsn(String m1CardAsn) {
        this.m1CardAsn = m1CardAsn;
    }

    public MifareClassic getMifareClassic() {
        return mifareClassic;
    }

    public void setMifareClassic(MifareClassic mifareClassic) {
        this.mifareClassic = mifareClassic;
    }

    /**
     * Returns only the value passed to setNFCCardBaseInfo, not the M1 slot.
     */
    public CardBaseInfoResponse getNFCCardBaseInfo() {
        return nfcCardBaseInfo;
    }

    public void setNFCCardBaseInfo(CardBaseInfoResponse nfcCardBaseInfo) {
        this.nfcCardBaseInfo = nfcCardBaseInfo;
    }

    public CardBaseInfoResponse getM1CardBaseInfo() {
        return m1CardBaseInfo;
    }

    public void setM1CardBaseInfo(CardBaseInfoResponse m1CardBaseInfo) {
        this.m1CardBaseInfo = m1CardBaseInfo;
    }

    public String getCardAsn() {
        return cardAsn;
    }

    public void setCardAsn(String cardAsn) {
        this.cardAsn = cardAsn;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
