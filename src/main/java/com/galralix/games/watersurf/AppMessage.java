/*
 * Lists the commands exchanged as "name:arg" strings; getMsg ignores case.
 */
package com.galralix.games.watersurf;

public enum AppMessage {
    pay,
    showad,
    uuid,
    hello,
    exit;
    public static AppMessage getMsg(String msg){
        return AppMessage.valueOf(msg.toLowerCase());
    }
}
