package www.joycard.org.gongjioaqrcodebus.nfc.model;

import java.io.Serializable;

/**
 * 交易记录: one card trade, kept in memory and on file.
 */
public class TradeInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
