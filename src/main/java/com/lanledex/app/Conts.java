/*
 * Shared string constants: the two server endpoints AddReciever posts to, the broadcast actions it
 * matches on, and the preference key under which the plate is stored.
 */
package com.lanledex.app;

public class Conts {

    public static final String YUN_JING_URL="https://h.service.example/Mobile/member/post_yunjing_baojing.html";
    public static final String YUN_JING_URL_ADDRESS="https://h.service.example/Mobile/member/post_yunjing_adress.html";

    public static final String ANTION_STATUS = "com.spreadwin.adas.status";
    public static final String ANTION_SPEED="com.spreadwin.edog.speeding";


    /**
     * These two actions create or destroy AddReciever's location client.
     */
    public final static String ANTION_ON = "ACTION_ACC_ON";
    public final static String ANTION_OFF = "ACTION_ACC_OFF";

    public static final String SAVE_CHEPAI = "SAVE_CHEPAI";
}
