/*
 * Serializable holder of lines, time, stopnum and juli strings plus an int positionnum.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.io.Serializable;

public class ExBusexchangeinfo implements Serializable {

    public String lines;
    public String time;
    public String stopnum;
    public String juli;
    public int positionnum;

    @Override
    public String toString() {
        // The printed prefix reads Busexchangeinfo rather than ExBusexchangeinfo, and positionnum
        // appears unquoted because it is an int.
        return "Busexchangeinfo{" +
                "lines='" + lines + '\'' +
                ", time='" + time + '\'' +
                ", stopnum='" + stopnum + '\'' +
                ", juli='" + juli + '\'' +
                ", positionnum=" + positionnum +
                '}';
    }
}
