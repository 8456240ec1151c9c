package com.pelvovik.utils;

/**
 * 素材数据 of the editor: the SDK's (the app key its requests carry).
 */
public class ModeDataUtils extends com.dalrivio.publik.utils.ModeDataUtils {
}
