package www.joycard.org.gongjioaqrcodebus.nfc.model;

import java.io.Serializable;

/**
 * 处理记录: an unfinished recharge kept in memory and on file until it is cleaned.
 */
public class ProcessRecord implements Serializable {

    private static final long serialVersionUID = 1L;
}
