package com.galnelix.hdmxplayer;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastore.MediaStoreProvider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a user runs it: MainActivity over the media-store stand-in, holding real files in a
 * temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    MediaStoreProvider store;
    MainActivity activity;

    @Before
    public void setUp() {
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        VideoGalleryFragment.isSelectionMode = false;
    }

    @After
    public void tearDown() {
        store.shutdown();
    }

    /** A file of the given size in the album's folder, with its media-store row. */
    File video(String album, String name, int bytes, int durationMs) throws IOException {
        File file = new File(folder.getRoot(), album + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        ContentValues row = StartApp.row(file);
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        store.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    void openFirstAlbum() {
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.albumList.performItemClick(null, 0, 0);
        idle();
    }

    /** Runs what the main thread has queued: fragment transactions, layout. */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The rows that the gallery shows: a file name each, "ad" for a placeholder. */
    List<String> rows() {
        ListView list = (ListView) activity.findViewById(R.id.PhoneImageGrid);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(row.findViewById(R.id.itemOfAlbum).getVisibility() == View.VISIBLE
                    ? StartApp.text(row, R.id.filename) : "ad");
        }
        return rows;
    }

    @Test
    public void startListsAlbumsAndOpensOne() throws IOException {
        video("Camera", "a.mp4", 10, 1000);
        video("Holiday", "b.mp4", 10, 1000);
        video("Holiday", "c.mp4", 10, 1000);
        openFirstAlbum();
        assertEquals(2, activity.albumList.getCount());
        assertEquals("Holiday", activity.albumList.getItemAtPosition(1));
        assertEquals(Arrays.asList("ad", "a.mp4"), rows());
    }
}
