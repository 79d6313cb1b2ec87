package com.galnelix.hdmxplayer.model;

/**
 * One row of the gallery: a MediaStore video, or an ad placeholder when isAd is set. sizeBytes
 * and duration (ms) hold the MediaStore columns as text; duration may be null.
 */
public class VideoItem {
    public boolean isAd;
    public String title = "";
    public String filePath;
    public String sizeBytes;
    public String duration;
    public String thumbPath;
}
