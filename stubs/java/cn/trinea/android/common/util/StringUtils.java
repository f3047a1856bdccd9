/*
 * Stand-in for the trinea common-utilities string helpers, which no registry here serves: only the member
 * the app calls.
 */
package cn.trinea.android.common.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
