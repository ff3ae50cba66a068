/*
 * Regular-expression checks for the sign-up fields. Each check throws a NullPointerException for
 * null, since Pattern.matcher does not accept null.
 */
package com.dormetro.reader.utils;

import java.util.regex.Pattern;

/** The rules of the sign-up form (SignupActivity). */
public class SignupUtil {

    /** 4 to 20 letters, digits or underscores, starting with a letter. */
    private static final Pattern ACCOUNT = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{3,19}$");
    /** 6 to 16 visible ASCII characters. */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");
    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    private static final Pattern TELEPHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isAccountStandard(String account) {
        return ACCOUNT.matcher(account).matches();
    }

    /**
     * A space is 0x20, outside the range, so "abc 1234" fails.
     */
    public static boolean isPasswordStandard(String password) {
        return PASSWORD.matcher(password).matches();
    }

    public static boolean isTelphoneStandard(String telephone) {
        return TELEPHONE.matcher(telephone).matches();
    }

    public static boolean isEmailStandard(String email) {
        return EMAIL.matcher(email).matches();
    }
}
