package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

/** A wall message being written or forwarded: its text, or the media file and its type. */
public class WallResponse implements Serializable {
    private String text;
    private String messageType;
    private String mediaPath;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }
}
