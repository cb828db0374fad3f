package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

/** A message of a channel, handed between screens (e.g. when it is forwarded or sent with a video). */
public class ChannelMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
