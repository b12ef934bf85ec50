// Plain stand-in for the HW face engine's licence client (native engine and licence server): the device holds a key; nothing is ever contacted.
package com.hw.faceRec;

import android.content.Context;

public class HWFaceClient {

    /** The device's engine key, handed to FacePoseCoreHelper.HwInitFace. */
    public static byte[] bpKeyCode = new byte[16];

    /** 0: a key is on the device. */
    public static int GetKeyCode() {
        return 0;
    }

    /** Connects to no address; the key is already on the device, so this succeeds. */
    public static int InitFaceClient(String host, int port, Context context) {
        return 0;
    }
}
