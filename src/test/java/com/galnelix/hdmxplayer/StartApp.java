/*
 * Run as a test, it fills the stub media store with one row for each regular file under the folder
 * named by the videos system property. It then starts MainActivity, prints every album name, opens
 * the first album and prints its video rows as name, size and duration. With no property or no
 * files, it prints that there are no albums.
 */
package com.galnelix.hdmxplayer;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start (see README): does the host's part, a media store holding a row for each file under
 * -Dvideos=DIR, then starts MainActivity, prints its albums, opens the first and prints its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** A media-store row for a file, as the device's scanner would make it, less the duration. */
    static ContentValues row(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        // The lower-cased parent path is hashed to an id, so every file in one folder shares a
        // bucket and thus an album, and folders differing only in case merge.
        values.put(MediaStore.Video.Media.BUCKET_ID, file.getParent().toLowerCase().hashCode());
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        return values;
    }

    @Test
    public void start() throws IOException {
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        String dir = System.getProperty("videos");
        if (dir != null) {
            try (Stream<Path> paths = Files.walk(new File(dir).toPath())) {
                // Sorting by path fixes the insert order and so the row ids; every regular file is
                // inserted, whatever its type.
                for (Path path : paths.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    store.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row(path.toFile()));
                }
            }
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView albums = activity.albumList;
        // No bucket means there is nothing to open.
        if (albums.getCount() == 0) {
            System.out.println("No albums.");
            return;
        }
        for (int i = 0; i < albums.getCount(); i++) {
            System.out.println("Album: " + albums.getItemAtPosition(i));
        }
        // The click only queues the fragment transaction, and idling the main looper runs it so
        // the gallery exists.
        albums.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        System.out.println("Opened: " + activity.getSupportActionBar().getTitle());
        ListView rows = (ListView) activity.findViewById(R.id.PhoneImageGrid);
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // Ad placeholder rows hide itemOfAlbum and are skipped.
            if (row.findViewById(R.id.itemOfAlbum).getVisibility() == View.VISIBLE) {
                System.out.println("  " + text(row, R.id.filename) + " | " + text(row, R.id.filesize)
                        + " | " + text(row, R.id.fileduration));
            }
        }
        store.shutdown();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
