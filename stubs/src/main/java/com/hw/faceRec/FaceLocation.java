// Plain stand-in for the HW face engine's face frame record (native face engine): a frame and its face box.
package com.hw.faceRec;

public class FaceLocation {

    public byte[] data;
    public int[] faceData;
    public int width;
    public int height;

    public FaceLocation(byte[] data, int[] faceData, int width, int height) {
        this.data = data;
        this.faceData = faceData;
        this.width = width;
        this.height = height;
    }
}
