package com.rennonor.SchoolDiary.pojo;

/** A Wall record of the school API: a message of a channel, as the channel screen reads it. */
public class Wall {
    private long id;
    private long channelId;
    private String text;
    private String senderName;

    public long getId() {
        return id;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getText() {
        return text;
    }

    public String getSenderName() {
        return senderName;
    }
}
