package com.pelvovik.manager;

/**
 * 导出配置: the video's size, rate and bit rate, whether it is saved to the album, the
 * watermark picture (drawn when set), and whether the host's export guide (IExportCallBack) runs first.
 */
public class ExportConfiguration {
    public boolean saveToAlbum = true;
    /** 水印图片; none by default. */
    public String watermarkPath;
    private int videoMinSide = 720;
    private int videoBitRateBps = 4 * 1000 * 1000;
    private int videoFrameRate = 30;
    private boolean useCustomExportGuide = true;

    public int getVideoMinSide() {
        return videoMinSide;
    }

    public int getVideoBitRateBps() {
        return videoBitRateBps;
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public boolean isWatermark() {
        return watermarkPath != null;
    }

    public boolean isUseCustomExportGuide() {
        return useCustomExportGuide;
    }
}
