/*
 * Static array helpers: two membership tests that compare numeric strings after parsing them, and
 * a reflective copy that works for any array type.
 */
package cn.velmeno.driver.util;

import java.lang.reflect.Array;

public class ArrayUtils {

    /**
     * 判断string是否在strings中
     * 元素值减一
     */
    public static boolean containsMinusOne(String string, String[] strings) {
        boolean flag = false;
        if (strings == null || strings.length == 0) return flag;
        for (int i = 0; i < strings.length; i++) {
            // Each element is parsed as an int and lowered by one before the comparison, so
            // {"3","5"} contains "4" but not "5"; a non-numeric element throws
            // NumberFormatException.
            if (((Integer.parseInt(strings[i]) - 1) + "").equals(string)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 判断string是否在strings中
     */
    public static boolean contains(String string, String[] strings) {
        boolean flag = false;
        if (strings == null || strings.length == 0) return flag;
        for (int i = 0; i < strings.length; i++) {
            // Parsing normalises each element, so an element "07" matches "7" but not "07".
            if ((Integer.parseInt(strings[i]) + "").equals(string)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 拷贝数组
     */
    public static Object copyOf(Object original, int newLength) {
        int originalLength = Array.getLength(original);
        Object copy = Array.newInstance(original.getClass().getComponentType(),
                newLength);
        // Only the overlap is copied, and extra slots in a longer copy keep the component type's
        // default: copying {1,2} to length 3 gives {1,2,0}.
        int length = Math.min(originalLength, newLength);
        if (length > 0) {
            System.arraycopy(original, 0, copy, 0, length);
        }
        return copy;
    }

}
