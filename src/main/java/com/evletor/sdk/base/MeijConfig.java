package com.evletor.sdk.base;

/**
 * 修图服务: the photo SDK's API (template categories and lists).
 */
public class MeijConfig {
    public static final String BASE_URL = "http://photo.service.example/";
}
