// Plain stand-in for the HW native face engine: a frame with a textured centre holds one frontal face there that passes every check; brightness, sharpness and NV21-to-RGB come from the pixels.
package com.hw.faceRec;

import android.content.Context;

public class FacePoseCoreHelper {

    /** 0 when a key is given. */
    public static int HwInitFace(byte[] keyCode, Context context) {
        return keyCode != null ? 0 : -1;
    }

    /**
     * Finds one face, a square a third of the frame's shorter side, in the centre of a frame whose centre square has
     * texture; a flat (one-luma) centre holds no face. faceBox gets top, bottom, left, right; returns 0 when a face
     * was found.
     */
    public static int HwDetectMultiFaceAndEyeExByRect(byte[] data, int width, int height, int[] rect, int[] faceBox,
                                                      int[] faceCount) {
        int side = Math.min(width, height) / 3;
        int top = (height - side) / 2;
        int left = (width - side) / 2;
        boolean textured = false;
        for (int y = top; data != null && data.length >= width * height && y < top + side && !textured; y++) {
            for (int x = left; x < left + side && !textured; x++) {
                textured = data[y * width + x] != data[top * width + left];
            }
        }
        if (!textured) {
            faceCount[0] = 0;
            return -1;
        }
        faceBox[0] = top;
        faceBox[1] = top + side;
        faceBox[2] = left;
        faceBox[3] = left + side;
        faceCount[0] = 1;
        return 0;
    }

    /** No quality model: the outputs stay as given. */
    public static void HwJudgeFaceQuality(byte[] data, int width, int height, int[] faceBox, int[] quality,
                                          float[] temperatures) {
    }

    /**
     * Over the face box of a luma plane (height rows of width bytes): score is the mean brightness and focus the mean
     * step between neighbouring pixels, both scaled to 0..1.
     */
    public static void HWJudgeFaceScore(byte[] gray, int height, int width, int[] faceBox, float[] score,
                                        float[] focus) {
        int top = Math.max(0, faceBox[0]);
        int bottom = Math.min(height, faceBox[1]);
        int left = Math.max(0, faceBox[2]);
        int right = Math.min(width, faceBox[3]);
        long sum = 0;
        long steps = 0;
        long pixels = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int value = gray[y * width + x] & 0xFF;
                sum += value;
                if (x > left) {
                    steps += Math.abs(value - (gray[y * width + x - 1] & 0xFF));
                }
                pixels++;
            }
        }
        score[0] = pixels == 0 ? 0 : sum / (pixels * 255f);
        focus[0] = pixels == 0 ? 0 : steps / (pixels * 255f);
    }

    /** Any instruction (0 = face the camera, mouth and eye actions) is met by a non-empty frame: returns 1. */
    public static int HwVerifyFaceInstruction(byte[] data, int width, int height, int[] faceBox, int order,
                                              int[] result) {
        int met = data != null && data.length > 0 ? 1 : 0;
        result[0] = met;
        return met;
    }

    /** NV21 to packed RGB, 3 bytes a pixel. */
    public static void NV21ToRGB(int width, int height, byte[] nv21, byte[] rgb) {
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int yy = nv21[y * width + x] & 0xFF;
                int uv = frame + (y / 2) * width + (x & ~1);
                int v = (nv21[uv] & 0xFF) - 128;
                int u = (nv21[uv + 1] & 0xFF) - 128;
                int i = (y * width + x) * 3;
                rgb[i] = clamp(yy + 1.402f * v);
                rgb[i + 1] = clamp(yy - 0.344f * u - 0.714f * v);
                rgb[i + 2] = clamp(yy + 1.772f * u);
            }
        }
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }

    /** No liveness model: a non-empty frame is taken as live (all three results 1); returns 0 when checked. */
    public static int JudgeLivenessint(byte[] rgb, int mode, int width, int height, byte[] gray, int[] faceBox,
                                       int[] rgbResult, int[] grayResult, int[] sharpResult) {
        if (rgb == null || rgb.length == 0) {
            return -1;
        }
        rgbResult[0] = 1;
        grayResult[0] = 1;
        sharpResult[0] = 1;
        return 0;
    }
}
