package com.alritor.mobile.view;

/**
 * 使用GifView来显示GIF图片时的监听接口（帧动画加载）
 */
public interface GifAction {
    /**
     * 解析结果回调
     */
    public void parseOk(boolean parseStatus, int frameIndex);
}
