/*
 * Robolectric tests that drive the app end to end. Each test inserts media-store rows for real
 * files made in a temporary folder, starts MainActivity, opens the first album and then acts on
 * the gallery through its views, menu items, dialogs and search field. Static flags on
 * VideoGalleryFragment and PlaybackState outlive a test, so setUp resets the selection flag and
 * the playback test sets its own values. Rows are read by asking the adapter for fresh views,
 * while clicks go to the children laid out on screen.
 */
package com.galnelix.hdmxplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.ads.AdView;
import com.galnelix.hdmxplayer.util.PlaybackPosition;
import com.galnelix.hdmxplayer.util.PlaybackState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mediastore.MediaStoreProvider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a user runs it: MainActivity over the media-store stand-in, holding real files in a
 * temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * TemporaryFolder deletes the folder and every file in it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    MediaStoreProvider store;
    MainActivity activity;

    @Before
    public void setUp() {
        // Registers the stub under authority "media", where MediaStore's content URIs point, so
        // the app's queries reach it.
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The flag is static, so a test left in selection mode would change how back and taps
        // behave in the next one.
        VideoGalleryFragment.isSelectionMode = false;
    }

    @After
    public void tearDown() {
        // Closes the in-memory database, so the next test starts with empty tables.
        store.shutdown();
    }

    /** A file of the given size in the album's folder, with its media-store row. */
    File video(String album, String name, int bytes, int durationMs) throws IOException {
        // The album name becomes a folder, and StartApp.row derives the bucket id and name from
        // that folder.
        File file = new File(folder.getRoot(), album + "/" + name);
        file.getParentFile().mkdirs();
        // Zero bytes are written so that the file length, and so the SIZE column, equals bytes.
        Files.write(file.toPath(), new byte[bytes]);
        ContentValues row = StartApp.row(file);
        // row leaves duration out, so it is added here for the gallery to format.
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        store.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    void openFirstAlbum() {
        // setupActivity runs create, start and resume, so the album list is already filled from
        // the store.
        activity = Robolectric.setupActivity(MainActivity.class);
        // The click only queues the fragment transaction, and idle runs it.
        activity.albumList.performItemClick(null, 0, 0);
        idle();
    }

    /** Runs what the main thread has queued: fragment transactions, layout. */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    ListView list() {
        return (ListView) activity.findViewById(R.id.PhoneImageGrid);
    }

    /** The rows that the gallery shows: a file name each, "ad" for a placeholder. */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        // When the list is hidden, as for an empty album, no rows are reported.
        if (list().isShown()) {
            for (int i = 0; i < list().getCount(); i++) {
                // A null convertView builds a new row, so rows beyond the screen are read too.
                View row = list().getAdapter().getView(i, null, list());
                // Ad placeholders hide itemOfAlbum, which is how they are told apart.
                rows.add(row.findViewById(R.id.itemOfAlbum).getVisibility() == View.VISIBLE
                        ? StartApp.text(row, R.id.filename) : "ad");
            }
        }
        return rows;
    }

    /** The clickable part of the i-th row on screen. */
    View row(int i) {
        // getChildAt counts only rows laid out on screen, so i is a position among the visible
        // children.
        return list().getChildAt(i).findViewById(R.id.itemOfAlbum);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void search(String query) {
        ((SearchView) activity.findViewById(R.id.search)).setQuery(query, false);
        idle();
    }

    /** Long-presses the i-th row on screen and presses a selection bar button. */
    AlertDialog press(int i, int button) {
        // The long press enters selection mode and shows the bar that holds the buttons.
        row(i).performLongClick();
        click(button);
        // This returns the latest alert dialog shown in the test, so it is only meaningful for
        // buttons that open one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void startListsAlbumsAndOpensOne() throws IOException {
        video("Camera", "a.mp4", 10, 1000);
        video("Holiday", "b.mp4", 10, 1000);
        video("Holiday", "c.mp4", 10, 1000);
        // Camera sorts before Holiday, so the first album holds only a.mp4, with an ad row ahead
        // of it.
        openFirstAlbum();
        assertEquals(2, activity.albumList.getCount());
        // Holiday's two files share a folder and so a bucket id, giving a single album entry.
        assertEquals("Holiday", activity.albumList.getItemAtPosition(1));
        assertEquals(Arrays.asList("ad", "a.mp4"), rows());
    }

    /** The file that the row's image was decoded from. */
    static String thumbnail(View row) {
        Bitmap image = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbImage)).getDrawable()).getBitmap();
        return shadowOf(image).getCreatedFromPath();
    }

    @Test
    public void listShowsAdsEveryFourVideosWithSizeDurationAndThumbnail() throws IOException {
        // 1500000 bytes shows as 1.43 MB, which is 1500000 / 1048576 rounded to two places, and
        // 65000 ms shows as 01:05.
        video("Clips", "v1.mp4", 1500000, 65000);
        for (int i = 2; i <= 8; i++) {
            video("Clips", "v" + i + ".mp4", 10, 1000);
        }
        video("Clips", "v9.mp4", 10, 3723000);
        File image = folder.newFile("thumb.png");
        ContentValues thumb = new ContentValues();
        thumb.put(MediaStore.Video.Thumbnails.DATA, image.getPath());
        // Id 1 belongs to v1.mp4, because SQLite gives an INTEGER PRIMARY KEY the value 1 for the
        // first row in an empty table.
        thumb.put(MediaStore.Video.Thumbnails.VIDEO_ID, 1);
        thumb.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);
        store.insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumb);
        openFirstAlbum();

        // An ad sits before each run of four videos, at positions 0, 5 and 10 of twelve rows.
        assertEquals(Arrays.asList("ad", "v1.mp4", "v2.mp4", "v3.mp4", "v4.mp4", "ad", "v5.mp4", "v6.mp4",
                "v7.mp4", "v8.mp4", "ad", "v9.mp4"), rows());
        assertEquals("Clips", activity.getSupportActionBar().getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("1.43 MB", StartApp.text(row(1), R.id.filesize));
        assertEquals("01:05", StartApp.text(row(1), R.id.fileduration));
        // Row 11 holds v9, which may be off screen, so it is built through the adapter; 3723000 ms
        // is 1 h 2 min 3 s.
        assertEquals("1:02:03", StartApp.text(list().getAdapter().getView(11, null, list()), R.id.fileduration));
        assertEquals(image.getPath(), thumbnail(row(1)));
        // v2 has no thumbnails row, so its image is not that file.
        assertNotEquals(image.getPath(), thumbnail(row(2)));
        // With a connected network, a banner is placed in banner_container.
        assertTrue(((ViewGroup) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void withoutNetworkNoAdsAndAnEmptyAlbumShowsTheEmptyText() throws IOException {
        video("Clips", "a.mp4", 10, 1000);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes AdsPolicy.shouldShowAds false, so no ad rows appear.
        shadowOf(network).setActiveNetworkInfo(null);
        openFirstAlbum();
        assertEquals(Arrays.asList("a.mp4"), rows());

        // A null selection deletes every video row.
        store.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(Collections.emptyList(), rows());
        // With no rows the list hides and the empty text shows instead.
        assertTrue(activity.findViewById(R.id.txtNoData).isShown());
    }

    @Test
    public void refreshReloadsAndUpLeavesTheGallery() throws IOException {
        video("Clips", "a.mp4", 10, 1000);
        openFirstAlbum();
        // A row added after the album opened shows only once refresh reloads it.
        video("Clips", "b.mp4", 10, 1000);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(Arrays.asList("ad", "a.mp4", "b.mp4"), rows());

        // Up pops the gallery, and idle delivers the back-stack change that shows the album list
        // again.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(activity.albumList.isShown());
    }

    @Test
    public void tapPlaysTheVideoFromTheStart() throws IOException {
        File file = video("Clips", "a.mp4", 10, 1000);
        openFirstAlbum();
        // These stale values from an earlier playback must be reset by the tap.
        PlaybackState.position = 5000;
        PlaybackState.active = true;
        row(1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Last_VideoView.class.getName(), intent.getComponent().getClassName());
        assertEquals(file.getPath(), intent.getStringExtra("videofilename"));
        // The extra and PlaybackPosition.index both carry the tapped list position, which is 1
        // because row 0 is the ad.
        assertEquals(1, intent.getIntExtra("songpostion", -1));
        assertEquals(1, PlaybackPosition.index);
        assertEquals(0, PlaybackState.position);
        assertFalse(PlaybackState.active);

        // setup runs onCreate, which sets active back to true.
        Last_VideoView player = Robolectric.buildActivity(Last_VideoView.class, intent).setup().get();
        assertEquals(file.getPath(), shadowOf(player.videoView).getVideoPath());
        assertTrue(PlaybackState.active);
    }

    @Test
    public void longPressSelectsTheRowUntilBack() throws IOException {
        video("Clips", "a.mp4", 10, 1000);
        openFirstAlbum();
        row(1).performLongClick();
        assertTrue(activity.findViewById(R.id.lay).isShown());
        // The selected row turns greySelect.
        assertEquals(ContextCompat.getColor(activity, R.color.greySelect),
                ((ColorDrawable) row(1).getBackground()).getColor());
        // In selection mode a tap starts no player.
        row(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The first back only leaves selection mode, so the gallery stays on the back stack.
        activity.onBackPressed();
        assertFalse(VideoGalleryFragment.isSelectionMode);
        assertFalse(activity.findViewById(R.id.lay).isShown());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void renameMovesTheFileAndDropsItsRow() throws IOException {
        File file = video("Clips", "a.mp4", 10, 1000);
        openFirstAlbum();
        AlertDialog dialog = press(1, R.id.imgedit);
        // The rename dialog's view is an EditText prefilled with the current name.
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("a.mp4", name.getText().toString());
        name.setText("b.mp4");
        answer(dialog, DialogInterface.BUTTON_POSITIVE);

        File renamed = new File(file.getParent(), "b.mp4");
        assertFalse(file.exists());
        assertTrue(renamed.exists());
        // The old path's row is gone and none replaces it, so the new file reaches the store only
        // through the scanner call checked next.
        try (Cursor rows = store.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(renamed.getPath()));
    }

    @Test
    public void failedOrCancelledRenameKeepsTheFile() throws IOException {
        File file = video("Clips", "a.mp4", 10, 1000);
        openFirstAlbum();
        AlertDialog dialog = press(1, R.id.imgedit);
        ((EditText) shadowOf(dialog).getView()).setText("missing/b.mp4");
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Try again..", ShadowToast.getTextOfLatestToast());

        File other = new File(file.getParent(), "c.mp4");
        Files.write(other.toPath(), new byte[3]);
        // The selection bar stays up after a failed rename, so imgedit can be pressed again
        // without a new long press.
        click(R.id.imgedit);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("c.mp4");
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        // Renaming onto an existing file fails too, with a second toast, and the other file keeps
        // its 3 bytes.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(3, other.length());

        click(R.id.imgedit);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("b.mp4");
        // Cancel closes the dialog and moves nothing, even with a new name typed.
        answer(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertTrue(file.exists());
        assertFalse(new File(file.getParent(), "b.mp4").exists());
    }

    @Test
    public void deleteRemovesTheFileAndLeavesSelectionMode() throws IOException {
        File file = video("Clips", "a.mp4", 10, 1000);
        openFirstAlbum();
        answer(press(1, R.id.imgdelete), DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertFalse(VideoGalleryFragment.isSelectionMode);
        assertFalse(activity.findViewById(R.id.lay).isShown());
        // The deleted path is handed to the scanner so that the media store can drop it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
    }

    @Test
    public void shareOffersTheVideoInAChooser() throws IOException {
        File file = video("Clips", "a.mp4", 10, 1000);
        openFirstAlbum();
        press(1, R.id.imgshare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the send intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        // The stream is a content URI with a read grant, and querying it gives the file's name and
        // byte count.
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor shared = activity.getContentResolver().query(stream, null, null, null, null)) {
            shared.moveToFirst();
            assertEquals(file.getName(), shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void infoDescribesTheVideoUntilOk() throws IOException {
        File file = video("Clips", "a.mp4", 1500000, 3723000);
        openFirstAlbum();
        press(1, R.id.imginfo);
        Dialog info = ShadowDialog.getLatestDialog();
        View view = info.getWindow().getDecorView();
        // In the info dialog, the count view holds the formatted duration.
        assertEquals(Arrays.asList(file.getPath(), "a.mp4", "1.43 MB", "1:02:03"),
                Arrays.asList(StartApp.text(view, R.id.location), StartApp.text(view, R.id.title),
                        StartApp.text(view, R.id.size), StartApp.text(view, R.id.count)));
        view.findViewById(R.id.btn_yes).performClick();
        assertFalse(info.isShowing());

        // A row with no duration shows a blank one.
        File undated = new File(file.getParent(), "b.mp4");
        Files.write(undated.toPath(), new byte[10]);
        // This row has no DURATION, so its duration reads back null.
        store.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, StartApp.row(undated));
        // Back leaves selection mode first, so the refresh lands on a plain list.
        activity.onBackPressed();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        idle();
        // The new file sits at position 2, after the ad and a.mp4.
        press(2, R.id.imginfo);
        assertEquals("", StartApp.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.count));
    }

    @Test
    public void searchMatchesWordPrefixes() throws IOException {
        video("Clips", "My_Holiday-Clip.mp4", 10, 1000);
        video("Clips", "other.mp4", 10, 1000);
        openFirstAlbum();
        // "hol" matches the start of Holiday after the underscore and "clip" matches Clip after
        // the hyphen, ignoring case, while other.mp4 matches neither; filtered results carry no ad
        // rows.
        search("hol");
        assertEquals(Arrays.asList("My_Holiday-Clip.mp4"), rows());
        search("clip");
        assertEquals(Arrays.asList("My_Holiday-Clip.mp4"), rows());
        search("");
        // An empty query restores the full list with its ad.
        assertEquals(Arrays.asList("ad", "My_Holiday-Clip.mp4", "other.mp4"), rows());
        search("zzz");
        assertEquals(Collections.emptyList(), rows());
        assertTrue(activity.findViewById(R.id.txtNoData).isShown());
    }

    @Test
    public void afterSearchTheSelectionActsOnTheMatch() throws IOException {
        File other = video("Clips", "other.mp4", 10, 1000);
        File match = video("Clips", "My_Holiday-Clip.mp4", 10, 1000);
        openFirstAlbum();
        // After filtering, row 0 is the match, and the delete must act on it rather than on the
        // file first inserted.
        search("hol");
        answer(press(0, R.id.imgdelete), DialogInterface.BUTTON_POSITIVE);
        assertFalse(match.exists());
        assertTrue(other.exists());
    }

    @Test
    public void formatBytesUsesSiOrBinaryPrefixes() {
        // Under 1000 the value stays in bytes, 1500 / 1000 gives 1.5 kB in SI units, and 2048 /
        // 1024 gives 2.0 KiB in binary units.
        assertEquals("999 B", VideoGalleryFragment.formatBytes(999, true));
        assertEquals("1.5 kB", VideoGalleryFragment.formatBytes(1500, true));
        assertEquals("2.0 KiB", VideoGalleryFragment.formatBytes(2048, false));
    }
}
