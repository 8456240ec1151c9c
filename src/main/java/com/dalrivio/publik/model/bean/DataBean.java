package com.dalrivio.publik.model.bean;

/**
 * 模板 of the app API's list (aelistPage): its zip, cover, name, time, size, preview video and how
 * many pictures, texts and videos it takes.
 */
public class DataBean {
    private String file;
    private String cover;
    private String name;
    private long updatetime;
    private int width;
    private int height;
    private String video;
    private int picture_need;
    private int text_need;
    private int video_need;

    public String getFile() {
        return file;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getVideo() {
        return video;
    }

    public int getPicture_need() {
        return picture_need;
    }

    public int getText_need() {
        return text_need;
    }

    public int getVideo_need() {
        return video_need;
    }
}
