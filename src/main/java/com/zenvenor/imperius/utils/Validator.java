package com.zenvenor.imperius.utils;

public class Validator {

    /**
     * A mainland mobile number: 11 digits, 1 then 3-9 then nine more.
     */
    public static boolean isMobile(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }
}
