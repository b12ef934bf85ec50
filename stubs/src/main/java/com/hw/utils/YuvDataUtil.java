// Plain stand-in for the HW face SDK's frame helper (face engine helpers): rotates an NV21 frame for real.
package com.hw.utils;

public class YuvDataUtil {

    /** Rotates an NV21 frame clockwise by orientation quarter turns (1 = 90 degrees); width and height are the source's. */
    public static void rotateYuvData(byte[] dst, byte[] src, int width, int height, int orientation) {
        int turns = (orientation % 4 + 4) % 4;
        rotatePlane(dst, src, 0, width, height, 1, turns);
        rotatePlane(dst, src, width * height, width / 2, height / 2, 2, turns);
    }

    /** One plane: luma with 1 byte a pixel, or the interleaved VU plane with 2. */
    private static void rotatePlane(byte[] dst, byte[] src, int offset, int w, int h, int bytes, int turns) {
        int dstWidth = turns % 2 == 0 ? w : h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int nx;
                int ny;
                switch (turns) {
                    case 1: nx = h - 1 - y; ny = x; break;
                    case 2: nx = w - 1 - x; ny = h - 1 - y; break;
                    case 3: nx = y; ny = w - 1 - x; break;
                    default: nx = x; ny = y; break;
                }
                System.arraycopy(src, offset + (y * w + x) * bytes, dst, offset + (ny * dstWidth + nx) * bytes, bytes);
            }
        }
    }
}
