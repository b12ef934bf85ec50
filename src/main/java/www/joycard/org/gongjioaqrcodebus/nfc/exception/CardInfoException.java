/*
 * Card-information error that carries one of the numeric codes below. The static block registers
 * their user-facing texts in the parent's shared message map, so the code-only constructor can
 * look them up.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.exception;

/** 
 * @description: 卡片信息异常
 */ 
public class CardInfoException extends Exception4Ui {


	/**
	 * 卡片状态异常	
	 */
	public static final int CARD_STATE_ILLEGAL = 14001;
	/**
	 * 卡片未到启用日期	
	 */
	public static final int CARD_PERIOD_NOT_USED = 14002;
	/**
	 * 卡片已过期
	 */
	public static final int CARD_PERIOD_HAS_EXPIRED = 14003;
	/**
	 * 卡片启用日期或者有效期不合法
	 */
	public static final int CARD_PERIOD_NOT_ALLOWED = 14004;
	/**
	 * 黑名单卡
	 */
	public static final int CARD_IN_BLACK_LIST = 14005;
	/**
	 * 钱包格式错误	
	 */
	public static final int CARD_BALANCE_ILLEGAL = 14006;
	
	/**
	 * 读卡错误
	 */
	public static final int CARD_OTHER = 14007;

	/**
	 * The card is not of the card type this app accepts.
	 */
	public static final int CARD_NOT_LCT = 14008;

	/**
	 * The card presented differs from the expected one, and the user is asked to swap cards and
	 * retry.
	 */
	public static final int CARD_NOT_SAME = 14009;

	public CardInfoException(int errorCode) {
		super(errorCode);
	}

	public CardInfoException(int errorCode, String msg) {
		super(errorCode, msg);
	}

	static {
		// Runs when this class is initialized, before any of its constructors run, so lookups by
		// these codes succeed. The entries go into the map shared by every subclass.
		sMsgCollection.put(CARD_STATE_ILLEGAL, "您的卡片状态异常，请联系一卡通客服。");
		sMsgCollection.put(CARD_PERIOD_NOT_USED, "您的卡片未到启用日期，请联系一卡通客服。");
		sMsgCollection.put(CARD_PERIOD_HAS_EXPIRED, "您的卡片已过期，请联系一卡通客服激活后使用。");
		sMsgCollection.put(CARD_PERIOD_NOT_ALLOWED, "您的卡片启用日期或者有效期不合法，请联系一卡通客服。");
		sMsgCollection.put(CARD_IN_BLACK_LIST, "您的卡片为黑名单卡，请联系一卡通客服。");
		sMsgCollection.put(CARD_BALANCE_ILLEGAL, "钱包格式错误，请联系一卡通客服。");
		sMsgCollection.put(CARD_OTHER, "读卡错误，请重试！");
		sMsgCollection.put(CARD_NOT_LCT, "您的卡片非鹿城通卡，请检查后再试");
		sMsgCollection.put(CARD_NOT_SAME, "非相同卡片，请换卡重试");
	}
}
