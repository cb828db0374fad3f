package com.rennonor.SchoolDiary.pojo;

/**
 * A channel (notice board) of the school API. headerText is not sent by the server: the channel
 * list sets it on the first channel of each type group.
 */
public class Channel {
    private long id;
    private String name;
    private String type;
    private String headerText;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }
}
