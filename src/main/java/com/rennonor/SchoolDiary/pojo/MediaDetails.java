package com.rennonor.SchoolDiary.pojo;

/** One media item shown full screen: its MIME type, its file name and where it is on the device. */
public class MediaDetails {
    private String type;
    private String fileName;
    private String localUrl;

    public MediaDetails(String type, String fileName, String localUrl) {
        this.type = type;
        this.fileName = fileName;
        this.localUrl = localUrl;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
