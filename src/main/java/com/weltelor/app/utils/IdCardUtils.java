/*
 * Derives an age in whole years from an ID number's embedded birth date. It measures against the
 * date returned by HeaderInterceptor, not the device clock. It returns INVALID_AGE for an
 * unsupported length, unparseable digits or a birth date after that date.
 */
package com.weltelor.app.utils;

import com.weltelor.x.network.interceptor.HeaderInterceptor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IdCardUtils {

    public static final int INVALID_AGE = -1;

    public static int getAgeFromIdCard(String idcard) {
        String birthDateText;
        if (idcard.length() == 15) {
            // A 15-character number holds six birth digits at offset 6 and gets a "19" century
            // prefix; an 18-character one holds all eight.
            birthDateText = "19" + idcard.substring(6, 12);
        } else if (idcard.length() == 18) {
            birthDateText = idcard.substring(6, 14);
        } else {
            return INVALID_AGE;
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Date birthdate;
        try {
            birthdate = df.parse(birthDateText);
        } catch (ParseException e) {
            return INVALID_AGE;
        }
        return calculateAge(birthdate);
    }

    private static int calculateAge(Date birthDate) {
        // now
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(HeaderInterceptor.Companion.getServerDate());
        if (currentCalendar.getTimeInMillis() - birthDate.getTime() < 0) {
            return INVALID_AGE;
        }
        int cYear = currentCalendar.get(Calendar.YEAR);
        int cMonth = currentCalendar.get(Calendar.MONTH);
        int cDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
        // Birth date
        currentCalendar.setTime(birthDate);
        int bYear = currentCalendar.get(Calendar.YEAR);
        int bMonth = currentCalendar.get(Calendar.MONTH);
        int bDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
        // Age
        int age = cYear - bYear;
        // Subtracts one if this year's birthday has not come yet; e.g. years differing by 24, now
        // month 3 day 10, born month 3 day 15 gives 23.
        if ((cMonth == bMonth && cDay < bDay) || cMonth < bMonth) {
            age--;
        }
        return age;
    }
}
