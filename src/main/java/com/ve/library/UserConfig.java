package com.ve.library;

/**
 * 功能描述: 配置文件
 */
public abstract class UserConfig {
}
