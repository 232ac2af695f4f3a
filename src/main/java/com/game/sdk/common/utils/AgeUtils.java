/*
 * Computes full years of age from the birth date embedded in an ID number, as of the device's
 * current date.
 */
package com.game.sdk.common.utils;

import java.util.Calendar;

public class AgeUtils {

    /**
     * Full years of age from the birth date in a PRC ID number: 18 digits hold yyyyMMdd at [6,14),
     * the old 15-digit form yyMMdd at [6,12) (years 19xx). A number whose birth date cannot be
     * read gives 0, the same as an unknown age from the server.
     */
    public static int getAgeByIDNumber(String idNumber) {
        if (idNumber == null) {
            return 0;
        }
        // Trimming first means surrounding spaces don't change the length test that chooses
        // between the 18-digit and 15-digit layouts.
        idNumber = idNumber.trim();

        int year;
        int month;
        int day;
        try {
            if (idNumber.length() == 18) {
                year = Integer.parseInt(idNumber.substring(6, 10));
                month = Integer.parseInt(idNumber.substring(10, 12));
                day = Integer.parseInt(idNumber.substring(12, 14));
            } else if (idNumber.length() == 15) {
                // For example, digits "85" at [6,8) give year 1985.
                year = 1900 + Integer.parseInt(idNumber.substring(6, 8));
                month = Integer.parseInt(idNumber.substring(8, 10));
                day = Integer.parseInt(idNumber.substring(10, 12));
            } else {
                return 0;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        // Only the ranges are checked, so a day such as 31 in a 30-day month is still accepted.
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return 0;
        }

        Calendar now = Calendar.getInstance();
        int nowMonth = now.get(Calendar.MONTH) + 1;
        int nowDay = now.get(Calendar.DAY_OF_MONTH);

        int age = now.get(Calendar.YEAR) - year;
        // the birthday of this year has not come yet
        if (nowMonth < month || (nowMonth == month && nowDay < day)) {
            age--;
        }
        // A birth year later than the current year would give a negative age, which is reported as
        // 0.
        return Math.max(age, 0);
    }
}
