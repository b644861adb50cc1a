/*
 * Permission name strings held as constants, so code can use them without repeating literals.
 */
package com.lanledex;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lanledex.permission.JPUSH_MESSAGE";
        public static final String example = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.baidu.push.example";
    }
}
