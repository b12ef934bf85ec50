package www.joycard.org.gongjioaqrcodebus.jobs;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import card.IsoDepCard;
import card.MifareCard;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * A card tap in a run: the card stand-in (stubs/card) gets a Tag, which is delivered to the screen in front the way
 * the foreground dispatch of BaseNFCActivity asks for it (its PendingIntent, filled with NfcAdapter.EXTRA_TAG, through
 * onPause, onNewIntent and onResume). The shadows below route the app's IsoDep and MifareClassic calls on that tag
 * to the card; a test registers them with @Config(shadows = {CardTap.CardIsoDep.class, CardTap.CardMifareClassic.class}).
 */
public final class CardTap {

    private static final Map<Tag, Object> CARDS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Random RANDOM = new Random();

    private CardTap() {
    }

    /** Holds the card (a MifareCard or an IsoDepCard) to the phone while the screen is in front. */
    public static void tap(ActivityController<? extends Activity> screen, Object card) {
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(screen.get()));
        assertSame("the tap goes to the screen in front", screen.get(), adapter.getEnabledActivity());
        Intent intent = new Intent(shadowOf(adapter.getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tagOf(card));
        // As Android delivers a new intent: the screen is paused, gets it, and resumes.
        screen.pause().newIntent(intent).resume();
    }

    private static Tag tagOf(Object card) {
        boolean m1 = card instanceof MifareCard;
        // A MIFARE card reports its UID; an ISO-DEP card a random id (first byte 08).
        byte[] id = {8, (byte) RANDOM.nextInt(), (byte) RANDOM.nextInt(), (byte) RANDOM.nextInt()};
        if (m1) {
            String uid = ((MifareCard) card).uid;
            for (int i = 0; i < id.length; i++) {
                id[i] = (byte) Integer.parseInt(uid.substring(2 * i, 2 * i + 2), 16);
            }
        }
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) (m1 ? 0x08 : 0x20));
        nfcA.putByteArray("atqa", new byte[]{4, 0});
        // Technologies NfcA (1) with MifareClassic (8) or IsoDep (3).
        Tag tag = Tag.createMockTag(id, new int[]{1, m1 ? 8 : 3}, new Bundle[]{nfcA, new Bundle()}, 0);
        CARDS.put(tag, card);
        return tag;
    }

    /** IsoDep of a tapped ISO-DEP card (CpuCard, BankCard): the APDUs go to the card. */
    @Implements(IsoDep.class)
    public static class CardIsoDep extends ShadowBasicTagTechnology {
        @RealObject
        private IsoDep isoDep;

        @Implementation
        protected void setTimeout(int timeout) {
        }

        @Implementation
        protected byte[] transceive(byte[] data) throws IOException {
            return ((IsoDepCard) CARDS.get(isoDep.getTag())).transceive(data);
        }
    }

    /** MifareClassic of a tapped MifareCard: authentication and block reads and writes go to the card. */
    @Implements(MifareClassic.class)
    public static class CardMifareClassic extends ShadowBasicTagTechnology {
        @RealObject
        private MifareClassic classic;

        private MifareCard card() {
            return (MifareCard) CARDS.get(classic.getTag());
        }

        @Implementation
        protected boolean authenticateSectorWithKeyA(int sector, byte[] key) {
            return card().authenticate(sector, key, true);
        }

        @Implementation
        protected boolean authenticateSectorWithKeyB(int sector, byte[] key) {
            return card().authenticate(sector, key, false);
        }

        @Implementation
        protected byte[] readBlock(int block) throws IOException {
            return card().readBlock(block);
        }

        @Implementation
        protected void writeBlock(int block, byte[] data) throws IOException {
            card().writeBlock(block, data);
        }
    }
}
