package com.zalvovan.ema.chat;

/**
 * The talk being sent: its content and its content type ("1" text, "2" photo, "4" file), passed on
 * as content and kind to WebSocketManager.requestSendTalk.
 */
public class SendTalk {
    private String contentType;
    private String content;

    public void setData(String contentType, String content) {
        this.contentType = contentType;
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }
}
