/*
 * Carries one string message in a public field set by the constructor.
 */
package com.lanledex;

public class MessageEvent {

    public String _mess;

    public MessageEvent(String mess){
        this._mess = mess;
    }

}
