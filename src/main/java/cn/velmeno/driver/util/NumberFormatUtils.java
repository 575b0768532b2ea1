/*
 * Formats a numeric string with thousands grouping and at most a given number of fraction digits,
 * returning "" for null or empty input.
 */
package cn.velmeno.driver.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberFormatUtils {

    /**
     * 格式化数字
     *
     * @param d string
     * @param fNum int
     * @return
     */
    public static String formatDecimal(String d, int fNum) {

        if (d == null || d.length() < 1) return "";
        NumberFormat numberFormat = null;
        double num = Double.parseDouble(d);
        String s = "";
        switch (fNum) {
            case 0:
                s = "";
                numberFormat = new DecimalFormat("###,###" + s);
                break;
            default:
                // Each '#' is an optional digit, so with fNum 2 "1234567.891" gives "1,234,567.89"
                // and "5.10" gives "5.1"; fNum 0 drops the fraction part.
                s = "#";
                StringBuffer sb = new StringBuffer();
                sb.append("###,###.");
                for (int i = 0; i < fNum; i++) {
                    sb.append(s);
                }
                numberFormat = new DecimalFormat(sb.toString());
                break;
        }
        return numberFormat.format(num);
    }
}
