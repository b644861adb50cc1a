/*
 * Carries one pushed message's text and id; either may be null.
 */
package com.lanledex;

/**
 * 推送消息：内容与消息id
 */
public class SpeechResult {
    public String content;
    public String id;

    public SpeechResult(String content, String id) {
        this.content = content;
        this.id = id;
    }
}
