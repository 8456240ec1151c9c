package com.dalrivio.api.manager;

/**
 * 界面配置
 */
public class UIConfiguration {
    /** 相册中可选图片进入编辑 */
    public boolean openEditbyPicture = false;
}
