package com.solvifen.swiss.api.util;

import android.content.Context;

import java.util.Locale;

public class LocaleUtils {

    /**
     * True when the context's current configuration uses the Chinese language.
     */
    public static boolean isChineseLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }
}
