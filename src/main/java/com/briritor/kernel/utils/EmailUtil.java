package com.briritor.kernel.utils;

import java.util.regex.Pattern;

/**
 * Checks e-mail addresses.
 */
public class EmailUtil {
    /**
     * Needs at least one dot after the @, so "a@localhost" does not match.
     */
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    /** True when the text has the form name@domain.tld. */
    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
