package com.pelvovik.api;

import android.content.Context;

import java.util.Locale;

/**
 * 语言
 */
public class ChangeLanguageHelper {

    /** True when the app's language is Chinese. */
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }
}
