/*
 * Static date helpers built on SimpleDateFormat, using the default time zone and locale. They
 * compare a timestamp with the current day, week or month by formatting both the same way and
 * comparing the strings. Several methods fall back to yyyy-MM-dd when no format is given.
 * compareTimeByNow and dayForWeek turn parse failures into -2 or an empty string, while the
 * changeDateFormat pair throws them.
 */
package com.belvitec.innotechgamesdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */

public class DateUtil {
    /**
     * 完整的日期字符串格式
     */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * 这一年的月日字符串格式
     */
    public static final String DATE_YEAR_MONTH = "MM/dd";

    /**
     * Used by changeDateFormat2; month and day keep two digits, so month 3, day 5 prints as
     * 03月05日.
     */
    public static final String DATE_YEAR_MONTH_CH = "MM月dd日";

    /**
     * 比较今天的给定时刻与现在
     * @param time 14:20
     * @return -2：出错了   -1：time比现在早  0：相同  1：time比现在晚
     */
    public static int compareTimeByNow(String time) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
            // The time gets today's yyyy-MM-dd prefix, so "14:20" means 14:20:00.000 today. Now
            // keeps its seconds, so at 14:20:30 the result is -1.
            Date timeD = df.parse(DateUtil.getCurrentDateString(null) + " " + time);
            Date nowD = new Date();
            if (timeD.getTime() > nowD.getTime()) {
                return 1;
            } else if (timeD.getTime() < nowD.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return -2;
        }
    }

    /**
     * 判断给定的时间戳是不是本周
     *
     * @param time 给定的时间戳
     * @return
     */
    public static boolean isThisWeek(long time) {
        // The first days of the two weeks are compared, so the same week number of another year
        // does not match. Week boundaries follow the default locale.
        Calendar calendar = Calendar.getInstance();
        // Setting DAY_OF_WEEK keeps the week and moves the date to its first day, so each side
        // becomes a week-start date formatted as yyyy-MM-dd.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        String currentWeek = DateToString(calendar.getTime(), null);
        calendar.setTime(new Date(time));
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        String paramWeek = DateToString(calendar.getTime(), null);
        if (paramWeek.equals(currentWeek)) {
            return true;
        }
        return false;
    }

    /**
     * 一周第一天是星期日改为 一周第一天是星期一
     *
     * @return
     */
    public static int getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar counts Sunday as 1, so after subtracting 1 Sunday is 0 and is turned into 7;
        // Monday, 2, gives 1.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day == 0) {
            day = 7;
        }
        return day;
    }

    /**
     * 判断给定的时间戳是不是	今天
     * @param time 给定的时间戳
     */
    public static boolean isToday(long time) {
        return isThisTime(time, "yyyy-MM-dd");
    }

    /**
     * 判断给定的时间戳是不是  本月
     * @param time 给定的时间戳
     */
    public static boolean isThisMonth(long time) {
        return isThisTime(time, "yyyy-MM");
    }

    private static boolean isThisTime(long time, String pattern) {
        // Both dates are formatted with the same pattern, and equal strings mean the same period;
        // with yyyy-MM, any two days of the current month match.
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String param = sdf.format(date);
        String now = sdf.format(new Date());
        return param.equals(now);
    }

    /**
     * 根据一个日期，返回时间字符串
     *
     * @param date
     *            日期
     *
     * @param format
     *            字符串格式
     * @return 返回时间字符串
     */
    public static String DateToString(Date date, String format) {
        // A null or empty format falls back to yyyy-MM-dd.
        if (format == null || format.length() == 0)
            format = "yyyy-MM-dd";
        SimpleDateFormat df = new SimpleDateFormat(format);// 设置日期格式
        return df.format(date);
    }

    /**
     * 获取当前时间的字符串形式的时间
     *
     * @param format
     *            字符串格式
     * @return String 当前时间
     */
    public static String getCurrentDateString(String format) {
        if (format == null || format.length() == 0)
            format = "yyyy-MM-dd";
        Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat(format);// 设置日期格式
        return df.format(d);
    }

    public static String getCurrentDateString() {
        // Gives the same result as getCurrentDateString(null).
        Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat(DEFAULT_DATE_FORMAT);// 设置日期格式
        return df.format(d);
    }

    /**
     * 判断结束时间是否比开始时间晚一周以上
     *
     * @return true 超过一周,false 未超过
     */
    public static boolean moreThanAWeek(String startTime, String endTime) {
        Date d1 = new Date(startTime);
        Date d2 = new Date(endTime);
        long t1 = d1.getTime();
        long t2 = d2.getTime();
        // 7*24*60*60*1000 is 604800000 ms, which still fits in an int; dates exactly one week
        // apart return false.
        return t2 - t1 > 7 * 24 * 60 * 60 * 1000;
    }

    /***
     * 根据日期取得对应周几
     *
     * @param date
     * @return
     */
    public static String dayForWeek(String date) {
        String Week = "星期";
        SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        Calendar c = Calendar.getInstance();
        try {
            // Unparseable text returns an empty string instead of throwing.
            c.setTime(format.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Calendar numbers Sunday 1 through Saturday 7, so case 1 appends the Sunday character.
        // The default case returns only the prefix.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                Week += "天";
                break;
            case 2:
                Week += "一";
                break;
            case 3:
                Week += "二";
                break;
            case 4:
                Week += "三";
                break;
            case 5:
                Week += "四";
                break;
            case 6:
                Week += "五";
                break;
            case 7:
                Week += "六";
                break;
            default:
                break;
        }
        return Week;
    }

    /**
     * 数字转为中文
     * @param number
     * @return
     */
    public static String numberForWeek(String number) {
        // Only the exact strings "1" to "7" match, and "7" gives the Sunday character; anything
        // else gives an empty string, and a null argument throws.
        return number.equals("1") ? "一" : number.equals("2") ? "二" : number
                .equals("3") ? "三" : number.equals("4") ? "四" : number
                .equals("5") ? "五" : number.equals("6") ? "六" : number
                .equals("7") ? "日" : "";
    }

    /**
     * 将"yyyy-MM-dd"格式的时间字符串转化为"MM月dd日"的字符串格式
     * @param time
     * @return
     * @throws ParseException
     */
    public static String changeDateFormat2(String time) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(DEFAULT_DATE_FORMAT);//设置日期格式
        // A malformed input throws ParseException to the caller rather than returning a default.
        Date timeD = df.parse(time);
        return DateToString(timeD, DATE_YEAR_MONTH_CH);
    }

    /**
     * 将"yyyy-MM-dd"格式的时间字符串转化为"MM/dd"的字符串格式
     * @param time
     * @return
     * @throws ParseException
     */
    public static String changeDateFormat1(String time) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(DEFAULT_DATE_FORMAT);//设置日期格式
        Date timeD = df.parse(time);
        return DateToString(timeD, DATE_YEAR_MONTH);
    }
}
