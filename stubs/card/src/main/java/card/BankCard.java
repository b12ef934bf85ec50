// Plain stand-in for a device: a contactless bank card, an ISO-DEP card that holds none of the transit applications.
package card;

/** It answers the select of the payment directory 2PAY.SYS.DDF01 and refuses every other command with 6A82. */
public class BankCard implements IsoDepCard {

    @Override
    public byte[] transceive(byte[] command) {
        String apdu = CpuCard.hexOf(command, command.length);
        return CpuCard.hex(apdu.startsWith("00A404000E325041592E5359532E4444463031") ? "9000" : "6A82");
    }
}
