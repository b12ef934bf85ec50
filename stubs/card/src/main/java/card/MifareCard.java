// Plain stand-in for a device: a MIFARE Classic 1K transit card, its sectors, blocks and keys, answering authentication, block reads and block writes.
package card;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * Keys as the backend stand-in (backend.NfcApi) has them: key A of sector 1 = the 4 UID bytes, then the inverse of
 * the first two; every other key = the first 6 bytes of HMAC-SHA256("M1-SECTOR-KEYS", "A"/"B" + sector digit + UID).
 * Key A reads a sector's blocks, key B reads and writes them; one sector is open at a time, and a failed
 * authentication closes it. Blocks: 4 city code, card number tail (bytes 4-7), authentication code (8-11), enabled
 * flag 02 (12), card type (13); 6 the last load (time, 0B, old balance 3 bytes, amount in yuan as 4 decimal digits,
 * 6666, terminal tail); 9 and 10 the wallet as a value block (balance in fen, little-endian); 12-14 and 16-18 six
 * trip slots (time, amount in fen at bytes 9-10); 24 the latest slot (low digit of byte 1), the trip count
 * (bytes 2-3) and the blacklist flags (bytes 6 and 7). Times are packed in 4 bytes: year-2000 6 bits, month 4,
 * day 5, hour 5, minute 6, second 6.
 */
public class MifareCard {

    public final String uid;
    private final byte[][] blocks = new byte[64][16];
    private int openSector = -1;
    private boolean openWithB;

    /** An enabled card with its balance in fen, loaded when it was sold at time yyyyMMddHHmmss. */
    public MifareCard(String uid, int balance, String sold) {
        this.uid = uid.toUpperCase(Locale.US);
        for (int sector = 0; sector < 16; sector++) {
            put(sector * 4 + 3, key('A', sector) + "FF078069" + key('B', sector));
        }
        put(4, "5070" + "0000" + "00000001" + "5A5A5A5A" + "02" + "01" + "0000");
        put(6, time(sold) + "0B" + "000000" + String.format("%04d", balance / 100) + "6666" + "01089999");
        setBalance(balance);
        put(24, "0000" + "0000" + "00000000" + "0000000000000000");
    }

    /** A bus reader's purchase at time yyyyMMddHHmmss: the wallet goes down and the trip fills the next slot. */
    public synchronized void ride(String time, int fen) {
        String counter = CpuCard.hexOf(blocks[24], 16);
        int slot = Integer.parseInt(counter.substring(3, 4)) % 6 + 1;
        int trips = Integer.parseInt(counter.substring(4, 8), 16) + 1;
        put(slot <= 3 ? 11 + slot : 12 + slot, time(time) + "000000000" + "0" + String.format("%04X", fen) + zeros(5));
        put(24, "000" + slot + String.format("%04X", trips) + counter.substring(8));
        setBalance(balance() - fen);
    }

    public synchronized int balance() {
        byte[] b = blocks[9];
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    public synchronized boolean authenticate(int sector, byte[] key, boolean keyA) {
        String trailer = CpuCard.hexOf(blocks[sector * 4 + 3], 16);
        boolean ok = key != null && CpuCard.hexOf(key, key.length).equals(keyA ? trailer.substring(0, 12) : trailer.substring(20));
        openSector = ok ? sector : -1;
        openWithB = ok && !keyA;
        return ok;
    }

    public synchronized byte[] readBlock(int block) throws IOException {
        if (block / 4 != openSector) {
            throw new IOException("Transceive failed");
        }
        return block % 4 == 3 ? new byte[16] : Arrays.copyOf(blocks[block], 16);
    }

    public synchronized void writeBlock(int block, byte[] data) throws IOException {
        if (block / 4 != openSector || !openWithB || block % 4 == 3 || data.length != 16) {
            throw new IOException("Transceive failed");
        }
        blocks[block] = Arrays.copyOf(data, 16);
    }

    private String key(char type, int sector) {
        if (type == 'A' && sector == 1) {
            int b0 = Integer.parseInt(uid.substring(0, 2), 16);
            int b1 = Integer.parseInt(uid.substring(2, 4), 16);
            return uid + String.format("%02X%02X", ~b0 & 0xFF, ~b1 & 0xFF);
        }
        return CpuCard.hexOf(CpuCard.hmac("M1-SECTOR-KEYS".getBytes(StandardCharsets.UTF_8),
                (type + "" + sector + uid).getBytes(StandardCharsets.UTF_8)), 6);
    }

    private void setBalance(int fen) {
        String le = String.format("%02X%02X%02X%02X", fen & 0xFF, fen >> 8 & 0xFF, fen >> 16 & 0xFF, fen >>> 24);
        String inverse = String.format("%02X%02X%02X%02X", ~fen & 0xFF, ~fen >> 8 & 0xFF, ~fen >> 16 & 0xFF, ~fen >>> 24);
        put(9, le + inverse + le + "09F609F6");
        put(10, le + inverse + le + "09F609F6");
    }

    private void put(int block, String hex) {
        blocks[block] = CpuCard.hex(hex);
    }

    private static String time(String t) {
        long v = (Long.parseLong(t.substring(0, 4)) - 2000) << 26 | Long.parseLong(t.substring(4, 6)) << 22
                | Long.parseLong(t.substring(6, 8)) << 17 | Long.parseLong(t.substring(8, 10)) << 12
                | Long.parseLong(t.substring(10, 12)) << 6 | Long.parseLong(t.substring(12, 14));
        return String.format("%08X", v);
    }

    private static String zeros(int bytes) {
        return new String(new char[2 * bytes]).replace('\0', '0');
    }
}
