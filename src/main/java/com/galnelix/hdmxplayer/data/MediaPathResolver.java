/*
 * Looks up the small thumbnail that MediaStore holds for one video id and returns its file path,
 * taking the first matching row.
 */
package com.galnelix.hdmxplayer.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class MediaPathResolver {

    /**
     * The file of the video's MINI_KIND thumbnail in MediaStore, or "" when it has none.
     */
    public static String getThumbnailPath(Context context, long videoId) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.DATA},
                MediaStore.Video.Thumbnails.VIDEO_ID + " = ? AND " + MediaStore.Video.Thumbnails.KIND + " = ?",
                new String[]{"" + videoId, "" + MediaStore.Video.Thumbnails.MINI_KIND}, null);
        // This stays empty when the query gives no cursor or no row.
        String path = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
