/*
 * Static date helpers built on Calendar, SimpleDateFormat and DateFormat. They validate "yyyy-M-d"
 * strings with or without a time, parse several text forms leniently, format dates, extract
 * fields, do calendar arithmetic, compute intervals and compare two dates. Formatting and most
 * Date/Calendar conversions turn exceptions into fallbacks, such as an empty string or the current
 * time, instead of throwing. Parsing goes through valueOf, which rewrites compact digit strings
 * into dashed form and then parses them with the default locale's DateFormat.
 */
package com.yf.qinkeshi.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils {
    public static boolean isDateString(String s) {
        if (s == null)
            return false;
        // The pattern limits the month to 1-12 and the day to one or two digits; the checks below
        // then reject days that fall outside the month.
        String p = "\\d{4}-((0?[1-9])|(1[0-2]))-\\d{1,2}";
        Pattern pattern = Pattern.compile(p);
        Matcher matcher = pattern.matcher(s);
        if (matcher.matches()) {
            String[] e = s.split("-");
            int year = Integer.valueOf(e[0]);
            int month = Integer.valueOf(e[1]);
            int day = Integer.valueOf(e[2]);
            if (month > 12 || month < 1)
                return false;
            if (day > 31 || day < 1)
                return false;
            // Only the entry for the parsed month is filled in, and February is raised to 29 in
            // leap years: divisible by 4 but not by 100, or divisible by 400. So 2024-02-29
            // passes, 2023-02-29 fails because 28 < 29, and 1900-02-29 fails because 1900 is
            // divisible by 100 but not by 400.
            int[] monthArray = new int[12];
            if (month == 1) monthArray[0] = 31;
            if (month == 2) monthArray[1] = 28;
            if (month == 3) monthArray[2] = 31;
            if (month == 4) monthArray[3] = 30;
            if (month == 5) monthArray[4] = 31;
            if (month == 6) monthArray[5] = 30;
            if (month == 7) monthArray[6] = 31;
            if (month == 8) monthArray[7] = 31;
            if (month == 9) monthArray[8] = 30;
            if (month == 10) monthArray[9] = 31;
            if (month == 11) monthArray[10] = 30;
            if (month == 12) monthArray[11] = 31;
            boolean not4 = year % 4 == 0 && year % 100 != 0;
            boolean is4 = year % 400 == 0;
            if (not4 || is4) {
                monthArray[1] = 29;
            }
            return monthArray[month - 1] >= day;
        }
        return false;
    }

    public static boolean isDateTimeString(String s) {
        if (s == null)
            return false;
        // The same date part, then whitespace, an hour 0-23, a minute and optional seconds, e.g.
        // 2024-3-5 8:07 or 2024-03-05 08:07:09.
        String p = "\\d{4}-((0?[1-9])|(1[0-2]))-\\d{1,2}\\s((0?[0-9])|(1[0-9])|(2[0-3])):([0-5]?[0-9])(:[0-5]?[0-9])?";
        Pattern pattern = Pattern.compile(p);
        Matcher matcher = pattern.matcher(s);
        if (matcher.matches()) {
            // The date part is taken up to the first whitespace character only.
            String[] e = s.split("\\s")[0].split("-");
            int year = Integer.valueOf(e[0]);
            int month = Integer.valueOf(e[1]);
            int day = Integer.valueOf(e[2]);
            if (month > 12 || month < 1)
                return false;
            if (day > 31 || day < 1)
                return false;
            int[] monthArray = new int[12];
            if (month == 1) monthArray[0] = 31;
            if (month == 2) monthArray[1] = 28;
            if (month == 3) monthArray[2] = 31;
            if (month == 4) monthArray[3] = 30;
            if (month == 5) monthArray[4] = 31;
            if (month == 6) monthArray[5] = 30;
            if (month == 7) monthArray[6] = 31;
            if (month == 8) monthArray[7] = 31;
            if (month == 9) monthArray[8] = 30;
            if (month == 10) monthArray[9] = 31;
            if (month == 11) monthArray[10] = 30;
            if (month == 12) monthArray[11] = 31;
            boolean not4 = year % 4 == 0 && year % 100 != 0;
            boolean is4 = year % 400 == 0;
            if (not4 || is4) {
                monthArray[1] = 29;
            }
            return monthArray[month - 1] >= day;
        }
        return false;
    }

    public static Date valueOf(String s) {
        Date d = null;
        if (s == null)
            return null;
        // Digit-only strings of 8, 12 or 14 characters are rebuilt as yyyy-MM-dd, yyyy-MM-dd
        // HH:mm:00 or yyyy-MM-dd HH:mm:ss. They are then passed back through this method, where
        // they take the else branch; e.g. 202403150830 becomes 2024-03-15 08:30:00.
        String p8to14 = "\\d{8}|\\d{12}|\\d{14}";
        Pattern pattern = Pattern.compile(p8to14);
        Matcher matcher = pattern.matcher(s);
        if (matcher.matches()) {
            switch (s.length()) {
                case 8:
                    s = s.substring(0, 4) + "-" + s.substring(4, 6)
                            + "-" + s.substring(6);
                    d = valueOf(s);
                    break;
                case 12:
                    s = s.substring(0, 4) + "-" + s.substring(4, 6)
                            + "-" + s.substring(6, 8) + " "
                            + s.substring(8, 10) + ":"
                            + s.substring(10, 12) + ":00";
                    d = valueOf(s);
                    break;
                case 14:
                    s = s.substring(0, 4) + "-" + s.substring(4, 6)
                            + "-" + s.substring(6, 8) + " "
                            + s.substring(8, 10) + ":"
                            + s.substring(10, 12) + ":"
                            + s.substring(12);
                    d = valueOf(s);
                    break;
            }
        } else {
            // The input is padded toward a full date-time before parsing. With no colon, "
            // 00:00:00" is added (2024-03-15 becomes 2024-03-15 00:00:00); with one colon not at
            // the end, ":00" is added (08:30 becomes 08:30:00). Two colons or a trailing colon
            // leave it unchanged. It is then parsed with the default locale's date-time format,
            // and a ParseException leaves the result null.
            DateFormat df = DateFormat.getDateTimeInstance();
            if (s.indexOf(":") == -1) {
                s += " 00:00:00";
            } else if (s.indexOf(":") != -1) {
                if (!s.endsWith(":"))
                    if (s.substring(s.indexOf(":") + 1).indexOf(":") == -1)
                        s += ":00";
            }
            try {
                d = df.parse(s);
            } catch (ParseException ignored) {
            }
        }
        return d;
    }

    public static String format(Date date, String pattern) {
        String s;
        try {
            // Any failure, such as an invalid pattern or a null date, gives an empty string
            // instead of an exception.
            s = new SimpleDateFormat(pattern).format(date);
        } catch (Exception e) {
            s = "";
        }
        return s;
    }

    public static String format(String s, String pattern) {
        // A string that valueOf cannot parse becomes a null Date, which the overload below turns
        // into "".
        Date date = valueOf(s);
        return format(date, pattern);
    }

    public static String format(long time, String pattern) {
        return format(toDate(time), pattern);
    }

    public static Date toDate(long time) {
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(time);
        return cl.getTime();
    }

    public static String getDate() {
        String date = format(new Date(), "yyyy-MM-dd");
        return date;

    }

    public static String getDate8() {
        String date = format(new Date(), "yyyyMMdd");
        return date;
    }

    public static String getDateTime() {
        String date = format(new Date(), "yyyy-MM-dd HH:mm:ss");
        return date;
    }

    public static String getDateTime14() {
        String date = format(new Date(), "yyyyMMddHHmmss");
        return date;
    }

    public static String getintDateTime() {
        String date = format(new Date(), "yyyy-MM-dd HH:mm");
        return date;
    }

    public static String getTime() {
        String date = format(new Date(), "HH:mm:ss");
        return date;
    }

    public static String getintTime() {
        String time = format(new Date(), "HH:mm");
        return time;
    }

    public static int getYear() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        return c.get(Calendar.YEAR);
    }

    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        try {
            // Calendar.setTime throws on a null Date, and the catch leaves the Calendar at the
            // current time. So null gives the current year; getMonth, getDay and
            // getCalendarFromDate behave the same way.
            c.setTime(date);
        } catch (Exception ignored) {
        }
        return c.get(Calendar.YEAR);
    }

    public static int getMonth() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Calendar.MONTH counts from zero, so 1 is added to give 1-12.
        return c.get(Calendar.MONTH) + 1;
    }

    public static int getMonth(Date date) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(date);
        } catch (Exception ignored) {
        }
        return c.get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        return c.get(Calendar.DATE);
    }

    public static int getDay(Date date) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(date);
        } catch (Exception ignored) {
        }
        return c.get(Calendar.DATE);
    }

    public static Date getDateFromCalendar(Calendar c) {
        Date d;
        try {
            d = c.getTime();
        } catch (Exception e) {
            // Falls back to the current time when the Calendar cannot produce a Date.
            d = new Date();
        }
        return d;
    }

    public static Calendar getCalendarFromDate(Date d) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(d);
        } catch (Exception ignored) {
        }
        return c;
    }

    public static long getDaysInterval(Date d1, Date d2) {
        long days = d1.getTime() - d2.getTime();

        // Integer division truncates toward zero, so only whole days count: d1 36 hours after d2
        // gives 1, and 36 hours before gives -1.
        days = days / (1000 * 60 * 60 * 24);

        return days;
    }

    public static long getSecondsInterval(Date d1, Date d2) {
        long millis = d1.getTime() - d2.getTime();
        // This also truncates: 2,999 ms gives 2 seconds.
        long seconds = millis / (1000);
        return seconds;
    }


    public static Date addYears(Date date, int years) {
        Calendar c = getCalendarFromDate(date);
        c.add(Calendar.YEAR, years);
        return getDateFromCalendar(c);
    }


    /**
     * Calendar.add clamps the day to the target month, e.g. January 31 plus one month gives the
     * last day of February.
     */
    public static Date addMonths(Date date, int months) {
        Calendar c = getCalendarFromDate(date);
        c.add(Calendar.MONTH, months);
        return getDateFromCalendar(c);
    }

    public static Date addDays(Date date, int days) {
        Calendar c = getCalendarFromDate(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return getDateFromCalendar(c);
    }

    public static Date addHours(Date date, int hours) {
        Calendar c = getCalendarFromDate(date);
        c.add(Calendar.HOUR_OF_DAY, hours);
        return getDateFromCalendar(c);
    }

    public static Date addMinutes(Date date, int minutes) {
        Calendar c = getCalendarFromDate(date);
        c.add(Calendar.MINUTE, minutes);
        return getDateFromCalendar(c);
    }

    public static Date addSeconds(Date date, int seconds) {
        Calendar c = getCalendarFromDate(date);
        c.add(Calendar.SECOND, seconds);
        return getDateFromCalendar(c);
    }

    public static String maxDate(String d1, String d2) {
        String d = "";
        // Blank inputs are handled first: two blanks give "", and one blank returns the other
        // string unchanged.
        d1 = EcsStringUtils.trim(d1);
        d2 = EcsStringUtils.trim(d2);
        if (EcsStringUtils.isNullorWhiteSpace(d1) && EcsStringUtils.isNullorWhiteSpace(d2)) {
            return d;
        } else if (EcsStringUtils.isNullorWhiteSpace(d1) && !EcsStringUtils.isNullorWhiteSpace(d2)) {
            return d2;
        } else if (!EcsStringUtils.isNullorWhiteSpace(d1) && EcsStringUtils.isNullorWhiteSpace(d2)) {
            return d1;
        } else {
            // Both strings are parsed with the default locale's short date-time format. A string
            // that fails to parse loses to one that parses, and if both fail the result is "".
            // When d1 is not later, including equal dates, d2 is returned. The trimmed original
            // text is returned, not a reformatted date.
            DateFormat dateFormat = DateFormat.getInstance();
            Date date1 = null;
            Date date2 = null;
            try {
                date1 = dateFormat.parse(d1);
            } catch (ParseException e) {
                System.out.println(e.toString());
            }
            try {
                date2 = dateFormat.parse(d2);
            } catch (ParseException e) {
                System.out.println(e.toString());
            }
            if (date1 == null && date2 == null) {
                return d;
            }
            if ((date1 != null && date2 == null)
                    || (date1 != null && date2 != null && date1.after(date2))) {
                return d1;
            } else {
                return d2;
            }
        }
    }

    public static String maxDate(Date d1, Date d2) {
        if (d1 == null && d2 == null) {
            return "";
        } else if (d1 != null && d2 == null) {
            // Unlike the string overload, the later date comes back formatted as yyyyMMddHHmmss;
            // equal dates return d2.
            return format(d1, "yyyyMMddHHmmss");
        } else if (d1 == null) {
            return format(d2, "yyyyMMddHHmmss");
        } else {
            if (d1.after(d2)) {
                return format(d1, "yyyyMMddHHmmss");
            } else {
                return format(d2, "yyyyMMddHHmmss");
            }
        }
    }

    /**
     * No comparison is made: d1 wins whenever it is non-null, and d2 is used only when d1 is null.
     */
    public static String chooseDate(Date d1, Date d2) {
        String d = "";
        if (d1 == null && d2 == null) {
            return d;
        } else if (d1 == null && d2 != null) {
            return format(d2, "yyyyMMddHHmmss");
        } else {
            return format(d1, "yyyyMMddHHmmss");
        }
    }

    public static void timeOut(long a) {
        Date a1 = new Date();
        // Spins without sleeping until a whole seconds have passed, keeping the calling thread
        // busy the whole time. A value of 0 or less returns at once.
        while (a > Math.abs(getSecondsInterval(new Date(), a1))) {
        }
    }


    public static String longToDate(long time) {
        Date date = new Date(time);
        // Formats in the device's default time zone, so the same millisecond value can print as
        // different days on different devices.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateOut = null;
        try {
            dateOut = formatter.format(date);
        } catch (Exception ex) {
            // When formatting fails, a fixed marker string is returned instead of throwing.
            dateOut = "formatErro";
        }
        return dateOut;
    }

    /**
     * long转成时间
     */
    public static String obtainTimeString(long time) {
        // time is a duration in milliseconds. Hours are time / 3,600,000 and minutes are the
        // remainder / 60,000, each padded to two digits, and seconds are dropped. E.g. 5,400,000
        // ms gives "01:30"; more than 99 hours simply prints more digits.
        StringBuilder hStr = new StringBuilder(String.valueOf(time / (1000 * 60 * 60)));
        if (hStr.length() == 1) hStr.insert(0, "0");
        StringBuilder infoTimeStr = new StringBuilder(String.valueOf(time % (1000 * 60 * 60) / (1000 * 60)));
        if (infoTimeStr.length() == 1) infoTimeStr.insert(0,0+"");
        return hStr.append(":").append(infoTimeStr.toString()).toString();

    }
}
