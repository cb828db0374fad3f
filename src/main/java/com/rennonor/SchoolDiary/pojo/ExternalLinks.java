/*
 * Holds one shared link, fixed at construction; with no setters, changing a link means making a
 * new object.
 */
package com.rennonor.SchoolDiary.pojo;

/** A link that the school shares with its users. */
public class ExternalLinks {
    private long id;
    private String link;
    private String description;

    public ExternalLinks(long id, String link, String description) {
        this.id = id;
        this.link = link;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }
}
