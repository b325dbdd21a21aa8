package com.calnodex.honkong.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Device locale, app language and the form's captcha.
 */
public class Utility {

    private static final String CAPTCHA_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private static final int CAPTCHA_LENGTH = 6;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The device's locale, from the system configuration; setLocale changes only the app's own, so
     * this stays the device language after the user picks another one.
     */
    public static Locale getCurrentLocale(Context context) {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /**
     * Makes lang ("en", "si" or "tr") the default Locale and the locale of the context's resources,
     * so that their strings come from values-lang.
     */
    public static void setLocale(String lang, Context context) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * A captcha of letters and digits, without the look-alikes 0, O, 1, I, l and o.
     */
    public static String randomGenerate() {
        StringBuilder captcha = new StringBuilder(CAPTCHA_LENGTH);
        for (int i = 0; i < CAPTCHA_LENGTH; i++) {
            captcha.append(CAPTCHA_CHARACTERS.charAt(RANDOM.nextInt(CAPTCHA_CHARACTERS.length())));
        }
        return captcha.toString();
    }
}
