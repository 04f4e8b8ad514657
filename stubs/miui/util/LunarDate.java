/*
 * The lunar month and day come from an ICU ChineseCalendar set to the same instant and time-zone
 * ID. Solar terms come from a closed formula, tried for the two terms of the Gregorian month, with
 * January and February using the previous year's leap count.
 */
package miui.util;

import android.content.res.Resources;
import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

import java.util.Calendar;

/**
 * Stand-in for the framework's lunar calendar helper (miui.util.LunarDate): the Chinese lunar date
 * of a day, computed through android.icu.util.ChineseCalendar, and the solar term falling on it.
 */
public class LunarDate {
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] TERMS = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏",
            "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};
    // The 21st century constants of the term day formula floor(y * 0.2422 + C) - leap days.
    private static final double[] TERM_CONSTANTS = {5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1, 5.52,
            21.04, 5.678, 21.37, 7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36, 7.18, 21.94};

    /**
     * The lunar month and day of the calendar's date, such as 八月十五 (闰 before a leap month).
     */
    public static String getLunarDate(Resources resources, Calendar calendar) {
        ChineseCalendar chinese = new ChineseCalendar(TimeZone.getTimeZone(calendar.getTimeZone().getID()));
        chinese.setTimeInMillis(calendar.getTimeInMillis());
        int month = chinese.get(ChineseCalendar.MONTH);
        int day = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        String leap = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        return leap + MONTHS[month] + "月" + dayName(day);
    }

    private static String dayName(int day) {
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        }
        if (day < 20) {
            return "十" + DIGITS[day - 11];
        }
        if (day == 20) {
            return "二十";
        }
        if (day < 30) {
            return "廿" + DIGITS[day - 21];
        }
        return "三十";
    }

    /**
     * The solar term that falls on the calendar's date, or null (also outside 2001-2099, where the
     * formula does not hold).
     */
    public static String getLunarTerm(Resources resources, Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        if (year < 2001 || year > 2099) {
            return null;
        }
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int y = year % 100;
        for (int i = month * 2; i < month * 2 + 2; i++) {
            int leapDays = (i < 4 ? y - 1 : y) / 4;
            if ((int) Math.floor(y * 0.2422 + TERM_CONSTANTS[i]) - leapDays == day) {
                return TERMS[i];
            }
        }
        return null;
    }
}
