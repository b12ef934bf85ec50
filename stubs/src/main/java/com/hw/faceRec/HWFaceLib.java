// Plain stand-in for the HW face engine library (native face engine): no native memory to release.
package com.hw.faceRec;

public class HWFaceLib {

    private static final HWFaceLib INSTANCE = new HWFaceLib();

    public static HWFaceLib getInstance() {
        return INSTANCE;
    }

    public void ReleaseFaceEngine(byte[] handle) {
    }
}
