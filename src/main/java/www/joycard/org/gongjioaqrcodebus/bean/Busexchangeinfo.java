/*
 * Serializable holder of three strings whose toString joins lines, time and desc with the literal
 * separators 1111 and 222.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.io.Serializable;

public class Busexchangeinfo implements Serializable{
    public String desc;
    public String lines;
    public String time;

    @Override
    public String toString() {
        return lines + "1111" +time+"222"+desc;
    }
}
