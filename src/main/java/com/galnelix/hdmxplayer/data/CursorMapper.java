/*
 * Copies four MediaStore columns of the cursor's current row, plus a separately fetched thumbnail
 * path, into a new VideoItem; the cursor must already sit on a row.
 */
package com.galnelix.hdmxplayer.data;

import android.database.Cursor;
import android.provider.MediaStore;

import com.galnelix.hdmxplayer.model.VideoItem;

public class CursorMapper {

    /**
     * Maps the cursor's current MediaStore video row to a VideoItem.
     */
    public static VideoItem toVideoItem(Cursor cursor, String thumbnailPath) {
        VideoItem videoItem = new VideoItem();
        // getColumnIndexOrThrow throws IllegalArgumentException if the query left this column out.
        videoItem.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
        videoItem.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        videoItem.sizeBytes = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
        videoItem.duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        videoItem.thumbPath = thumbnailPath;
        return videoItem;
    }
}
