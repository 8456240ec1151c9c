package com.pelvovik.model;

/**
 * 页面参数 kept as a scene's tag: the page's first source, and its background (blur, picture,
 * colour).
 */
public class ExtSceneParam {
    private String src;
    private int bgBlur = -1;
    private String bgPath;
    private int color;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public int getBgBlur() {
        return bgBlur;
    }

    public void setBgBlur(int bgBlur) {
        this.bgBlur = bgBlur;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
