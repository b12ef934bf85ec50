// Plain stand-in for a device: what every ISO-DEP card stand-in does, answering a command APDU.
package card;

import android.nfc.TagLostException;

public interface IsoDepCard {

    /** The answer to a command APDU, status word included; TagLostException when the card has left the field. */
    byte[] transceive(byte[] command) throws TagLostException;
}
