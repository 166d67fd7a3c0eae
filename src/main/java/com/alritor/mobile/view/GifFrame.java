/*
 * Holds one GIF frame's bitmap plus a link to the next frame, so the frames form a singly linked
 * chain.
 */
package com.alritor.mobile.view;

import android.graphics.Bitmap;

/**
 * GIF动画的每一帧
 */
public class GifFrame {

    public GifFrame(Bitmap im, int del) {
        image = im;
    }

    public Bitmap image;//当前帧
    /**
     * This field is static, so one value is shared by every frame.
     */
    public static int delay = 100;//默认延时时长
    public GifFrame nextFrame = null;//下一帧之地址
}
