/*
 * Formats timestamps given as strings of Unix seconds, either as absolute dates in the China
 * locale or as a short relative phrase.
 */
package cn.velmeno.driver.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static Calendar calendar = Calendar.getInstance();

    /**
     * 格式化日期时间
     *
     * @param timeStamp
     * @return
     */
    public static String formatDateTime(String timeStamp) {
        // Appending "000" turns seconds into milliseconds, so "1500000000" becomes 1500000000000;
        // a non-numeric string throws NumberFormatException.
        Long times = Long.valueOf(timeStamp + "000");
        Date date = new Date(times);
        SimpleDateFormat _sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        return _sdf.format(date);
    }

    /**
     * 格式化日期
     *
     * @param timeStamp
     * @return
     */
    public static String formatDate(String timeStamp) {
        Long times = Long.valueOf(timeStamp + "000");
        Date date = new Date(times);
        SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return _sdf.format(date);
    }

    public static String formatRelative(String timeStamp) {
        Long times = Long.valueOf(timeStamp + "000");
        Date date = new Date(times);
        Calendar.getInstance().setTime(date);
        long createTime = date.getTime() / 1000;
        long nowTime = new Date().getTime() / 1000;
        // d is the age in seconds. 45 gives 刚刚, 3600 gives 60分钟前, 7200 gives 2小时前, three days
        // gives 3天前, and anything past seven days falls back to the yyyy-MM-dd date. A future
        // timestamp makes d negative and gives 刚刚.
        long d = nowTime - createTime;
        if (d <= 3600) {
            if (d < 60) {
                return "刚刚";
            }
            return (d / 60) + "分钟前";
        } else if (d <= (24 * 3600)) {
            return (d / 3600) + "小时前";
        } else if (d <= (24 * 3600 * 7)) {
            return (d / (24 * 3600)) + "天前";
        } else {
            return formatDate(timeStamp);
        }
    }
}
