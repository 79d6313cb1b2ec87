/*
 * Builds the album list from the media store at start, one entry per bucket. When an album is
 * tapped, it swaps a gallery fragment into the container and adds it to the back stack. The
 * back-stack count decides whether the album list or the gallery shows. The action bar's search
 * field and the back key are routed to whichever gallery fragment sits in the container, and back
 * leaves the gallery's selection mode before it pops anything.
 */
package com.galnelix.hdmxplayer;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnelix.hdmxplayer.model.Album;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the device's video albums (MediaStore buckets); a tapped album opens in a
 * VideoGalleryFragment, whose search field sits in this action bar.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener, FragmentManager.OnBackStackChangedListener {

    ListView albumList;
    private final List<Album> albums = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        List<String> names = new ArrayList<>();
        Set<Long> ids = new HashSet<>();
        // Each video is its own row, so a bucket holding several videos comes back several times;
        // sorting by bucket name fixes the album order.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            Album album = new Album();
            album.id = cursor.getLong(0);
            album.name = cursor.getString(1);
            // Set.add returns false for a bucket already seen, so only its first row becomes an
            // album. Because albums and names grow together, a list position indexes both: Camera,
            // Holiday, Holiday gives two albums.
            if (ids.add(album.id)) {
                albums.add(album);
                names.add(album.name);
            }
        }
        cursor.close();

        albumList = (ListView) findViewById(R.id.albums);
        albumList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        albumList.setOnItemClickListener(this);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle arguments = new Bundle();
        // Album is Serializable, so the whole object travels in the arguments.
        arguments.putSerializable("album", albums.get(position));
        VideoGalleryFragment gallery = new VideoGalleryFragment();
        gallery.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, gallery)
                .addToBackStack(getString(R.string.title_fragment_gallary))
                .commit();
    }

    /**
     * The album list shows only while no gallery is open; the gallery sets its own title and Up.
     */
    @Override
    public void onBackStackChanged() {
        // Zero entries means no gallery is open, so the list shows and the app title and plain bar
        // come back.
        boolean home = getSupportFragmentManager().getBackStackEntryCount() == 0;
        albumList.setVisibility(home ? View.VISIBLE : View.GONE);
        if (home) {
            getSupportActionBar().setTitle(R.string.app_name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setOnQueryTextListener(this);
        return true;
    }

    private VideoGalleryFragment gallery() {
        // This is null when no gallery has been opened or it was popped.
        return (VideoGalleryFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Typing before a gallery is open is ignored.
        if (gallery() != null) {
            gallery().searchVideos(query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already happens on each keystroke.
        return false;
    }

    /**
     * Back first leaves the gallery's selection mode.
     */
    @Override
    public void onBackPressed() {
        if (VideoGalleryFragment.isSelectionMode && gallery() != null) {
            gallery().refreshList();
        } else {
            super.onBackPressed();
        }
    }
}
