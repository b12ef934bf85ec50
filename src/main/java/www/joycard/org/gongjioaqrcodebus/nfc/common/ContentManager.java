/*
 * Serves as a single facade over three stores: an in-memory cache for card and session state, a
 * file cache for values that must persist, and a remote client for server calls. init must run
 * first, because it builds the instance and sets up all three stores; until then getInstance
 * returns null. Most accessors touch MemoryCache only, and the first-load flag lives only in
 * FileCache. Trade records, the process record, the issuer code and the card code are written to
 * both caches and read from memory first, with a fallback to the file cache. The network methods
 * pass the request straight to RemoteData and let MyHttpException reach the caller.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.common;

import android.content.Context;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;

import java.util.List;

import www.joycard.org.gongjioaqrcodebus.nfc.data.FileCache;
import www.joycard.org.gongjioaqrcodebus.nfc.data.MemoryCache;
import www.joycard.org.gongjioaqrcodebus.nfc.data.RemoteData;
import www.joycard.org.gongjioaqrcodebus.nfc.exception.MyHttpException;
import www.joycard.org.gongjioaqrcodebus.nfc.model.ApplyTradeNoRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.model.ApplyTradeNoResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.model.ProcessRecord;
import www.joycard.org.gongjioaqrcodebus.nfc.model.RechargeConfirmRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.model.RechargeConfirmResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.model.RechargeRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.model.RechargeResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.model.TradeInfo;
import www.joycard.org.gongjioaqrcodebus.nfc.model.UpdateFileRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.model.UpdateFileResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.model.UpdateFileResultRequest;
import www.joycard.org.gongjioaqrcodebus.nfc.model.UpdateFileResultResponse;
import www.joycard.org.gongjioaqrcodebus.nfc.tech.CardBaseInfoResponse;

public class ContentManager {

    /**
     * Assigned only by init; it stays null until then, and each later init call replaces it with a
     * new instance.
     */
    private static ContentManager sInstance;

    private ContentManager(Context context) {
        // Sets up the memory cache, the file cache and the remote client, all of which the methods
        // below reach through their getInstance calls.
        MemoryCache.init();
        // Only the file cache receives the Context.
        FileCache.init(context);
        RemoteData.init();
    }

    public static void init(Context context) {
        // Calling init again builds a fresh ContentManager and runs all three store initializers
        // again.
        sInstance = new ContentManager(context);
        RemoteData.init();
    }

    public static ContentManager getInstance() {
        // Returns null if init has not run, so any accessor called on the result before init
        // throws NullPointerException.
        return sInstance;
    }

    /**
     * 查询卡是否可支付(内存)
     */
    public boolean isCardCanPay() {
        // Read from memory only; nothing here consults the file cache for this flag.
        return MemoryCache.getInstance().isCradCanpay();
    }

    /**
     * 设置卡是否可支付(内存)
     */
    public void setCardCanPay(boolean cardCanPay) {
        MemoryCache.getInstance().setCradCanpay(cardCanPay);
    }

    /**
     * 设置程序是否是第一次加载(本地)
     */
    public boolean setIsFirstLoad(boolean firstLoad) {
        // The boolean returned is whatever FileCache.setIsFirstLoad reports, passed through
        // unchanged.
        return FileCache.getInstance().setIsFirstLoad(firstLoad);
    }

    /**
     * 查询程序是否是第一次加载(本地)
     */
    public boolean getIsFirstLoad() {
        return FileCache.getInstance().getIsFirstLoad();
    }

    /**
     * 设置是否是M1卡(内存)
     */
    public void setIsM1Card(boolean m1Card) {
        // The M1 flag, the M1 UID and the M1 ASN below are held in memory only.
        MemoryCache.getInstance().setIsM1Card(m1Card);
    }

    /**
     * 查询是否是M1卡(内存)
     */
    public boolean getIsM1Card() {
        return MemoryCache.getInstance().getIsM1Card();
    }

    /**
     * 设置M1卡的UID(内存)
     */
    public void setM1Uid(String m1Uid) {
        MemoryCache.getInstance().setM1Uid(m1Uid);
    }

    /**
     * 查询M1卡的UID(内存)
     */
    public String getM1Uid() {
        return MemoryCache.getInstance().getM1Uid();
    }

    /**
     * 存储城市编码(内存)
     */
    public void setCityCode(String cityCode) {
        // Only the memory cache changes; the separate static Const.CITY_CODE is left as it was.
        MemoryCache.getInstance().setCityCode(cityCode);
    }

    /**
     * 查询城市编码(内存)
     */
    public String getCityCode() {
        return MemoryCache.getInstance().getCityCode();
    }

    /**
     * 获取seId(内存)
     */
    public String getSeId() {
        return MemoryCache.getInstance().getSeId();
    }

    /**
     * 存储seId(内存)
     */
    public void setSeId(String seId) {
        MemoryCache.getInstance().setSeId(seId);
    }

    /**
     * 设置手机号(内存)
     */
    public void setMobileNum(String mobileNum) {
        MemoryCache.getInstance().setMobileNum(mobileNum);
    }

    /**
     * 获取手机号(内存)
     */
    public String getMobileNum() {
        return MemoryCache.getInstance().getMobileNum();
    }

    /**
     * 获取物理卡号(内存)
     */
    public String getPhysicsNo() {
        return MemoryCache.getInstance().getPhysicsNo();
    }

    /**
     * 存储物理卡号(内存)
     */
    public void setPhysicsNo(String physicsNo) {
        MemoryCache.getInstance().setPhysicsNo(physicsNo);
    }

    /**
     * 获取临时卡号(内存)
     */
    public String getTmpCardNo() {
        return MemoryCache.getInstance().getTmpCardNo();
    }

    /**
     * 设置临时卡号(内存)
     */
    public void setTmpCardNo(String tmpCardNo) {
        MemoryCache.getInstance().setTmpCardNo(tmpCardNo);
    }

    /**
     * 获取卡号(内存)
     */
    public String getCardNo() {
        return MemoryCache.getInstance().getCardNo();
    }

    /**
     * 存储卡号(内存)
     */
    public void setCardNo(String cardNo) {
        MemoryCache.getInstance().setCardNo(cardNo);
    }

    /**
     * 获取物理类型(内存)
     */
    public String getPhyType() {
        return MemoryCache.getInstance().getPhyType();
    }

    /**
     * 存储物理类型(内存)
     */
    public void setPhyType(String phyType) {
        MemoryCache.getInstance().setPhyType(phyType);
    }

    /**
     * 设置卡类型(内存)
     */
    public void setCardType(String cardType) {
        MemoryCache.getInstance().setCardType(cardType);
    }

    /**
     * 获取卡类型(内存)
     */
    public String getCardType() {
        return MemoryCache.getInstance().getCardType();
    }

    /**
     * 获取余额(内存)
     */
    public String getBalance() {
        return MemoryCache.getInstance().getBalance();
    }

    /**
     * 设置余额(内存)
     */
    public void setBalance(String balance) {
        MemoryCache.getInstance().setBalance(balance);
    }

    /**
     * 获取validate(内存)
     */
    public String getValidate() {
        return MemoryCache.getInstance().getValidate();
    }

    /**
     * 设置validate(内存)
     */
    public void setValidate(String validate) {
        MemoryCache.getInstance().setValidate(validate);
    }

    /**
     * 获取交易记录(内存), 若无, 到本地缓存查询
     */
    public List<TradeInfo> getTradeInfos() {
        // Memory is read first, and both null and an empty list count as missing. For example, if
        // memory holds an empty list and the file holds three records, those three are returned;
        // if memory holds one record, the file is never read.
        List<TradeInfo> tradeInfos = MemoryCache.getInstance().getTradeInfos();
        if (tradeInfos == null || tradeInfos.isEmpty()) tradeInfos = FileCache.getInstance().getTradeInfos();
        return tradeInfos;
    }

    /**
     * 设置交易记录(内存和本地)
     */
    public void setTradeInfos(List<TradeInfo> tradeInfos) {
        // Memory is written before the file, so if the file write throws, memory has already been
        // updated.
        MemoryCache.getInstance().setTradeInfos(tradeInfos);
        FileCache.getInstance().setTradeInfos(tradeInfos);
    }

    /**
     * 获取2G最大时延(内存)
     */
    public long getQOS_2G_MAX_TIME() {
        // The per-network delay limits (2G, 3G, 4G, WiFi and other) are long values kept in memory
        // only; this class applies no unit or range checks.
        return MemoryCache.getInstance().getQOS_2G_MAX_TIME();
    }

    /**
     * 设置2G最大时延(内存)
     */
    public void setQOS_2G_MAX_TIME(long qos2gMaxTime) {
        MemoryCache.getInstance().setQOS_2G_MAX_TIME(qos2gMaxTime);
    }

    /**
     * 获取3G最大时延(内存)
     */
    public long getQOS_3G_MAX_TIME() {
        return MemoryCache.getInstance().getQOS_3G_MAX_TIME();
    }

    /**
     * 设置3G最大时延(内存)
     */
    public void setQOS_3G_MAX_TIME(long qos3gMaxTime) {
        MemoryCache.getInstance().setQOS_3G_MAX_TIME(qos3gMaxTime);
    }

    /**
     * 获取4G最大时延(内存)
     */
    public long getQOS_4G_MAX_TIME() {
        return MemoryCache.getInstance().getQOS_4G_MAX_TIME();
    }

    /**
     * 设置4G最大时延(内存)
     */
    public void setQOS_4G_MAX_TIME(long qos4gMaxTime) {
        MemoryCache.getInstance().setQOS_4G_MAX_TIME(qos4gMaxTime);
    }

    /**
     * 获取WIFI最大时延(内存)
     */
    public long getQOS_WIFI_MAX_TIME() {
        return MemoryCache.getInstance().getQOS_WIFI_MAX_TIME();
    }

    /**
     * 设置WIFI最大时延(内存)
     */
    public void setQOS_WIFI_MAX_TIME(long qosWifiMaxTime) {
        MemoryCache.getInstance().setQOS_WIFI_MAX_TIME(qosWifiMaxTime);
    }

    /**
     * 获取OTHER最大时延(内存)
     */
    public long getOTHER_TIME() {
        return MemoryCache.getInstance().getOTHER_TIME();
    }

    /**
     * 设置OTHER最大时延(内存)
     */
    public void setOTHER_TIME(long otherTime) {
        MemoryCache.getInstance().setOTHER_TIME(otherTime);
    }

    /**
     * 设置交易凭证
     */
    public void setMbTradeNum(String mbTradeNum) {
        // The trade voucher is kept in memory only, unlike the process record below.
        MemoryCache.getInstance().setMbTradeNum(mbTradeNum);
    }

    /**
     * 获取交易凭证
     */
    public String getMbTradeNum() {
        return MemoryCache.getInstance().getMbTradeNum();
    }

    /**
     * 获取处理记录(内存), 若无, 到本地缓存查询
     *
     */
    public ProcessRecord getProcessRecord() {
        // Unlike getTradeInfos, only null triggers the file fallback; a non-null record from
        // memory is returned without checking its contents.
        ProcessRecord processRecord = MemoryCache.getInstance().getProcessRecord();
        if (processRecord == null) processRecord = FileCache.getInstance().getProcessRecord();
        return processRecord;
    }

    /**
     * 设置处理记录(内存和本地)
     */
    public void setProcessRecord(ProcessRecord record) {
        // Both stores are written, so the file fallback in getProcessRecord can find the record
        // when memory holds none.
        MemoryCache.getInstance().setProcessRecord(record);
        FileCache.getInstance().setProcessRecord(record);
    }

    /**
     * 清除处理记录
     */
    public void cleanProcessRecord() {
        // Both stores are cleared; if only memory were cleared, getProcessRecord would fall back
        // to the file and return the old record.
        MemoryCache.getInstance().cleanProcessRecord();
        FileCache.getInstance().cleanProcessRecord();
    }

    /**
     * 设置系统状态标示
     */
    public void setSystemStatus(String systemStatus) {
        // The system status flag is held in memory only.
        MemoryCache.getInstance().setSystemStatus(systemStatus);
    }

    /**
     * 获取系统状态标示
     */
    public String getSystemStatus() {
        return MemoryCache.getInstance().getSystemStatus();
    }

    /**
     * 判断nfc二进制文件是否已经生成
     */
    public boolean isFileCreate() {
        // The file-created flag lives in memory only.
        return MemoryCache.getInstance().isFileCreate();
    }

    /**
     * 设置nfc二进制文件是否已经生成
     */
    public void setFileCreate(boolean fileCreate) {
        MemoryCache.getInstance().setFileCreate(fileCreate);
    }

    /**
     * 设置备注码
     */
    public void setNoteCode(String noteCode) {
        MemoryCache.getInstance().setNoteCode(noteCode);
    }

    /**
     * 获取备注码
     */
    public String getNoteCode() {
        return MemoryCache.getInstance().getNoteCode();
    }

    /**
     * 获取颁发方编码
     */
    public String getIssuerCode(){
        // MemoryCache.getIssuerCode is called twice, once for the null test and once for the
        // result. A null in memory returns the file value; any non-null memory value is returned
        // with no emptiness check.
        return MemoryCache.getInstance().getIssuerCode() == null ? FileCache.getInstance().getIssuerCode() : MemoryCache.getInstance().getIssuerCode();
    }

    /**
     * 设置颁发方编码
     */
    public void setIssuerCode(String code){
        // Both stores are written, so getIssuerCode gets the same answer from memory or from the
        // file fallback.
        MemoryCache.getInstance().setIssuerCode(code);
        FileCache.getInstance().setIssuerCode(code);
    }

    /**
     * 获取卡编码
     */
    public String getCardCode(){
        // Uses the same null-only fallback as getIssuerCode.
        return MemoryCache.getInstance().getCardCode() == null ? FileCache.getInstance().getCardCode() : MemoryCache.getInstance().getCardCode();
    }

    /**
     * 设置卡编码
     */
    public void setCardCode(String code){
        // Both stores are written, matching the read path in getCardCode.
        MemoryCache.getInstance().setCardCode(code);
        FileCache.getInstance().setCardCode(code);
    }

    /**
     * 设置Nfc
     */
    public void setIsoDep(IsoDep isoDep){
        // The IsoDep tag object, like the MifareClassic one below, is stored only in memory and
        // never written to the file cache.
        MemoryCache.getInstance().setIsoDep(isoDep);
    }

    /**
     * 获取Nfc
     */
    public IsoDep getIsoDep(){
        return MemoryCache.getInstance().getIsoDep();
    }

    /**
     * 设置m1卡asn
     */
    public void setM1CardAsn(String m1CardAsn){
        MemoryCache.getInstance().setM1CardAsn(m1CardAsn);
    }

    /**
     * 获取m1卡asn
     */
    public String getM1CardAsn(){
        return MemoryCache.getInstance().getM1CardAsn();
    }

    /**
     * 设置m1
     */
    public void setMifareClassic(MifareClassic m1){
        MemoryCache.getInstance().setMifareClassic(m1);
    }

    /**
     * 获取m1
     */
    public MifareClassic getMifareClassic(){
        return MemoryCache.getInstance().getMifareClassic();
    }

    /**
     * 设置NFC基本数据解析
     */
    public void setNFCCardBaseInfo(CardBaseInfoResponse cardBaseInfo){
       // Parsed card info has one setter and getter pair for the NFC path and a separate pair for
       // the M1 path; use the pair that matches the card being read.
       MemoryCache.getInstance().setNFCCardBaseInfo(cardBaseInfo);
    }

    /**
     * 获取NFC基本数据解析
     */
    public CardBaseInfoResponse getNFCCardBaseInfo(){
        return MemoryCache.getInstance().getNFCCardBaseInfo();
    }

    /**
     * 设置m1基本数据解析
     */
    public void setM1CardBaseInfo(CardBaseInfoResponse cardBaseInfo){
        MemoryCache.getInstance().setM1CardBaseInfo(cardBaseInfo);
    }

    /**
     * 获取m1基本数据解析
     */
    public CardBaseInfoResponse getM1CardBaseInfo() {
        return MemoryCache.getInstance().getM1CardBaseInfo();
    }

    /**
     * sim卡的卡asn
     */
    public void setCardAsn(String cardAsn) {
         // The SIM card ASN goes through its own setter, separate from setM1CardAsn.
         MemoryCache.getInstance().setCardAsn(cardAsn);
    }

    /**
     * sim卡的卡asn
     */
    public String getCardAsn() {
         return MemoryCache.getInstance().getCardAsn();
    }

    /**
     * 设置支付类型
     */
    public void setPayType(String payType) {
       // The pay type is held in memory only; this method does not check its value.
       MemoryCache.getInstance().setPayType(payType);
    }

    /**
     * 获取支付类型
     */
    public String getPayType() {
        return MemoryCache.getInstance().getPayType();
    }

    /**
     * 资源文件下载请求
     */
    public UpdateFileResponse updateFileReq(UpdateFileRequest request) throws MyHttpException {
        // The call returns whatever response RemoteData produces, so the caller's thread waits for
        // it, and MyHttpException is passed through without handling.
        return RemoteData.getInstance().updateFileReq(request);
    }

    /**
     * 文件下载结果通知
     */
    public UpdateFileResultResponse updateFileResultReq(UpdateFileResultRequest request) throws MyHttpException {
        // Uses the same pass-through as updateFileReq, with no retry or error mapping here.
        return RemoteData.getInstance().updateFileResultReq(request);
    }

    /**
     * 充值
     */
    public RechargeResponse recharge(RechargeRequest request) throws MyHttpException {
        // Passes the request and its MyHttpException straight through, like the other network
        // methods.
        return RemoteData.getInstance().recharge(request);
    }

    /**
     * 充值确认/取消
     */
    public RechargeConfirmResponse confirmRecharge(RechargeConfirmRequest request) throws MyHttpException{
        // Delegates to RemoteData.rechargeResultReq; the method names differ, so search for that
        // name when tracing this call.
        return RemoteData.getInstance().rechargeResultReq(request);
    }

    /**
     * 申请订单接口
     */
    public ApplyTradeNoResponse applyTradeNoReq(ApplyTradeNoRequest request) throws MyHttpException {
        // Passes the request straight to RemoteData, and MyHttpException reaches the caller.
        return RemoteData.getInstance().applyTradeNoReq(request);
    }
}
