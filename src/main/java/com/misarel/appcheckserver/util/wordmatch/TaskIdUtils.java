/*
 * Issues rising long IDs: the yyMMddHHmmssSSS digits T times 10000, or one past the last ID while
 * the clock has not moved beyond it, so calls within one millisecond get T*10000, T*10000+1, and
 * so on.
 */
package com.misarel.appcheckserver.util.wordmatch;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskIdUtils {
    private static long tmpID = 0;
    private static boolean tmpIDlocked = false;

    synchronized public static long getId() {
        long ltime = 0;
        //线程在方法中线程进入同步块的时候判断锁是否可用，
        while (tmpIDlocked) {
        }
        tmpIDlocked = true;

        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmssSSS");
        ltime = Long.valueOf(format.format(new Date())) * 10000;
        if (tmpID < ltime) {
            tmpID = ltime;
        } else {
            tmpID++;
            ltime = tmpID;
        }
        tmpIDlocked = false;
        return ltime;
    }
}
