package com.pelvovik.manager;

import com.pelvovik.model.CloudAuthorizationInfo;

/**
 * 界面配置 of the editor: the catalogue addresses its panels load from (type lists and data pages
 * of the SDK resource catalogue), the resource versions, and the pad layout.
 */
public class UIConfiguration {
    /** The SDK resource catalogue: POST {type} lists categories, POST {type, category, page} items. */
    public static final String CATALOGUE_TYPE_URL = "http://sdk.catalogue.example/api/type";
    public static final String CATALOGUE_DATA_URL = "http://sdk.catalogue.example/api/data";

    public String soundTypeUrl = CATALOGUE_TYPE_URL;
    public String soundUrl = CATALOGUE_DATA_URL;
    public CloudAuthorizationInfo mCloudAuthorizationInfo;
    public String mResTypeUrl = CATALOGUE_TYPE_URL;
    public String subUrl = CATALOGUE_DATA_URL;
    public String fontUrl = CATALOGUE_DATA_URL;
    public int mMinVerSub = 0;
    public String stickerUrl = CATALOGUE_DATA_URL;
    public int mMinVerSticker = 0;
    public String mEffectUrl = CATALOGUE_DATA_URL;
    private final boolean isPad;
    private boolean deluxe;

    public UIConfiguration(boolean isPad) {
        this.isPad = isPad;
    }

    /** 文章导入 (text to pictures): the service that turns an article's link into its title and text. */
    public String getArticleUrl() {
        return "http://cloud.service.example/v1/article";
    }

    public boolean isPad() {
        return isPad;
    }

    /** 豪华版界面 */
    public void setDeluxe(boolean deluxe) {
        this.deluxe = deluxe;
    }

}
