/*
 * Lists the videos of one media-store bucket, given as the "album" argument, with ad placeholder
 * rows mixed in, and lets a long-pressed row be renamed, deleted, shared or shown in an info
 * dialog. onCreateView binds the views, starts the banner and interstitial ads and calls
 * loadVideos. loadVideos queries the media store, rebuilds the static videoList and puts a new
 * VideoAdapter on the list; pull-to-refresh, the refresh menu item, a successful rename and a
 * delete call it again. searchVideos swaps in an adapter over the matching subset. The static
 * isSelectionMode flag is set by the long-click handler, and while it is set each row's tap
 * handler ignores taps; the info button fills fragment fields that InfoDialog reads when it is
 * created.
 */
package com.galnelix.hdmxplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.galnelix.hdmxplayer.model.Album;
import com.galnelix.hdmxplayer.model.VideoItem;
import com.galnelix.hdmxplayer.data.CursorMapper;
import com.galnelix.hdmxplayer.data.MediaPathResolver;
import com.galnelix.hdmxplayer.util.AdsPolicy;
import com.galnelix.hdmxplayer.util.DurationFormatter;
import com.galnelix.hdmxplayer.util.PlaybackPosition;
import com.galnelix.hdmxplayer.util.PlaybackState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the list's long-click listener and as the listener of its own interstitial ad, so both
 * callbacks land on this fragment.
 */
public class VideoGalleryFragment extends Fragment implements
        AdapterView.OnItemLongClickListener, InterstitialAdListener {

    /**
     * Caches one row's child views; getView stores it as the row's tag, so the lookups happen only
     * when a row is first inflated.
     */
    class ViewHolder {
        int position;
        ImageView thumb;
        private LinearLayout itemLayout;
        TextView fileName, fileSize, duration;
    }

    ListView listView;
    ImageView editButton, deleteButton, shareButton, infoButton;
    LinearLayout selectionBar;
    /**
     * Shared by all rows: getView reassigns it on each call and uses it only within that call.
     */
    ViewHolder holder;

    Menu menu;

    public List<String> filePaths;
    /**
     * Written by the info button handler and read by InfoDialog.onCreate, so they must be set
     * before the dialog is shown.
     */
    private String filePath, sizeBytes, durationText, videoTitle;
    /**
     * Static, so every instance of the fragment sees the same value; it stays true from a long
     * press until refreshList or a confirmed delete clears it.
     */
    public static boolean isSelectionMode;
    SwipeRefreshLayout refreshLayout;
    private Album album;
    File currentFile;
    /**
     * Holds the result of the last non-empty search; the adapter shows it until a reload or an
     * empty query puts videoList back.
     */
    ArrayList<VideoItem> filteredVideos = new ArrayList<VideoItem>();
    /**
     * Counts every cursor row, including zero-size files that loadVideos later skips.
     */
    private int videoCount;
    TextView emptyText;
    /**
     * Static and replaced by a new list on each loadVideos call; because ad placeholders sit in
     * it, an index here is a list position, not a cursor position.
     */
    public static ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();
    /**
     * Both arrays are allocated in loadVideos, with one slot per cursor row.
     */
    private Bitmap[] thumbnails;
    private boolean[] selectedFlags;
    /**
     * Used as a per-video flag in filterVideos, reset before each title is tested.
     */
    boolean matched = false;
    RelativeLayout adLayout;
    AdView adView;
    /**
     * Created in loadInterstitialAd; onAdLoaded shows it as soon as it arrives.
     */
    private InterstitialAd interstitialAd;

    /**
     * Picks the largest power of the unit that fits and prints one decimal. With si true,
     * 1,500,000 gives exp 2, prefix "M" and "1.5 MB"; with si false, 2048 gives exp 1, prefix "Ki"
     * and "2.0 KiB". String.format uses the default locale, so the decimal mark can be a comma.
     */
    public static String formatBytes(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Anything below one unit is printed as whole bytes with no decimal, for example "999 B".
        if (bytes < unit) return bytes + " B";
        // exp is the integer part of log base unit of bytes, and charAt(exp - 1) picks the prefix;
        // Long.MAX_VALUE gives exp 6, the last letter, so the index stays in range.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * A video matches when the query is a prefix of its whole lowercased title or of any piece of
     * it split on spaces, hyphens or underscores. For the title "Beach_Day clip", "day" matches
     * through the underscore split ("day clip"), while "ach" matches nothing. Order is kept, and
     * each video is added at most once.
     */
    private ArrayList<VideoItem> filterVideos(ArrayList<VideoItem> videos, String query) {
        query = query.toLowerCase();

        final ArrayList<VideoItem> filteredVideos = new ArrayList<>();
        for (VideoItem video : videos) {

            // Cleared for each video so that one match cannot carry over to the next title.
            matched=false;
            ArrayList<String> words = new ArrayList<>(Arrays.asList(video.title.toLowerCase().split(" ")));
            words.addAll(Arrays.asList(video.title.toLowerCase().split("-")));
            words.addAll(Arrays.asList(video.title.toLowerCase().split("_")));
            // The whole title goes in front, so a query that spans separators, such as "beach day"
            // for "Beach Day", can still match.
            words.add(0,video.title.toLowerCase());

            for(String word : words){
                // Pieces shorter than the query cannot match, and skipping them also keeps
                // substring in range; comparing the leading substring amounts to a starts-with
                // test.
                if(word.length()>=query.length()){
                    String substring = word.substring(0, query.length()).toLowerCase();
                    if(!matched&&substring.contains(query.toLowerCase())){
                        filteredVideos.add(video);
                        matched=true;
                    }
                }
            }
        }

        return filteredVideos;
    }

    /**
     * Converts the file's current length to mebibytes rounded to two decimals: 1,572,864 bytes
     * gives "1.5 MB", and 1,000,000 bytes gives 0.9536…, which rounds to "0.95 MB". A missing file
     * has length 0 and reads "0.0 MB".
     */
    private String fileSizeText(File file) {
        double fileSize = file.length();
        fileSize /= 1024;
        fileSize /= 1024;
        fileSize = Math.round(fileSize * 100);
        fileSize /= 100;
        return fileSize + " MB";
    }

    /**
     * Removes the media-store rows whose DATA column equals the file's absolute path; the file on
     * disk is not touched.
     */
    private void deleteFromMediaStore(Context context, File file) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();

        resolver.delete(uri,
                MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
    }

    /**
     * Runs on the calling thread and does the query, the thumbnail work and the list rebuild
     * there. It reads album.id, so it depends on the "album" argument, and it touches
     * refreshLayout, emptyText and listView, which onCreateView binds first. With ads allowed,
     * nine kept videos give [ad, v1–v4, ad, v5–v8, ad, v9].
     */
    private void loadVideos() {
        videoList = new ArrayList<>();

        ContentResolver videoResolver = getActivity().getContentResolver();
        // The null projection returns every column, the bucket id goes in as a string argument,
        // and the null sort order leaves row order to the provider.
        Cursor videoCursor = videoResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.BUCKET_ID+" = ?",
                new String[]{""+album.id}, null);

        int idColumn = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
        Log.i("gallary", "doInBackground: "+videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
        videoCount = videoCursor.getCount();
        thumbnails = new Bitmap[videoCount];
        selectedFlags = new boolean[videoCount];

        int i = 0;

        // an ad placeholder goes first and after every four videos
        if (AdsPolicy.shouldShowAds(getActivity())) {
            // A placeholder carries only isAd; the adapter hides its content layout.
            VideoItem videoItem = new VideoItem();
            videoItem.isAd = true;
            videoList.add(videoItem);
        }


        while (videoCursor.moveToNext()) {
            // i counts videos kept since the last placeholder, and the check runs at the start of
            // the next row, so no placeholder follows the final group; exactly four videos give
            // [ad, v1–v4].
            if (i == 4) {
                if (AdsPolicy.shouldShowAds(getActivity())) {
                    VideoItem videoItem = new VideoItem();
                    videoItem.isAd = true;
                    videoList.add(videoItem);
                }
                // The counter is reset even when ads are off, so the grouping is the same either
                // way.
                i = 0;
            }
            int videoId = videoCursor.getInt(idColumn);
            int col_data = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);

            // The returned bitmap is discarded; the call blocks until the platform has a mini
            // thumbnail for this id, before MediaPathResolver is asked for its path.
            MediaStore.Video.Thumbnails.getThumbnail(videoResolver, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
            String path = videoCursor.getString(col_data);
            String thumbnailPath = MediaPathResolver.getThumbnailPath(getActivity(), videoId);
            VideoItem videoItem = CursorMapper.toVideoItem(videoCursor, thumbnailPath);
            // Empty files (SIZE 0) are skipped.
            if(!"0".equals(videoItem.sizeBytes)) {
                videoList.add(videoItem);
                // Only kept videos advance the counter, so skipped empty files never shift the ad
                // spacing.
                i++;
            }
        }
        videoCursor.close();


        // Stops the swipe spinner when this reload came from a pull.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        // When ads are allowed, the list holds at least the leading placeholder, so an album with
        // no videos still takes this branch and shows a list whose only row is hidden.
        if (videoList != null && videoList.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            listView.setVerticalScrollBarEnabled(false);
            listView.setHorizontalScrollBarEnabled(false);
            // The adapter keeps a reference to the static list itself, not a copy.
            adapter = new VideoAdapter(videoList);
            listView.setAdapter(adapter);
        } else {
            refreshLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the long-click listener, which onItemLongClick removes while the selection bar is
     * up.
     */
    private void bindLongClick() {
        listView.setOnItemLongClickListener(this);
    }

    /**
     * Sends the media scanner a scan-file broadcast with the file's URI, so the media store can
     * pick up its new state.
     */
    public void scanFile(Context context, File file) {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scanFileIntent);
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete does not remove a
     * non-empty directory; delete results are not checked, and a plain file is simply deleted.
     */
    public void deleteRecursive(java.io.File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }

    /**
     * Replaced on every reload and search; onItemLongClick reads its list to resolve positions.
     */
    private VideoAdapter adapter;

    /**
     * Adds no items; setHasOptionsMenu in onCreateView is what makes the fragment receive menu
     * calls.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Up pops the back stack only when the top entry is named with title_fragment_gallary,
     * otherwise it does nothing here; refresh requeries at once. Both paths return super's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The name is null-checked before equals, since back-stack entries can be unnamed.
            if ((getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName() != null)
                    &&
                    (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(
                            getResources().getString(R.string.title_fragment_gallary)
                    ))) {
                // POP_BACK_STACK_INCLUSIVE removes the named entry itself along with everything
                // above it.
                getActivity().getSupportFragmentManager().popBackStack(getResources().getString(R.string.title_fragment_gallary), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } else if (item.getItemId() == R.id.refresh) {
            Log.e("refresh", " ");
            loadVideos();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when File.renameTo succeeds; only then is the old path's media-store row
     * deleted and the new path broadcast for scanning. Renaming a file to its own path is allowed
     * through the equals check.
     */
    public boolean renameFile(Context context, File oldfile, File newfile) {
        // An existing file of the new name is never replaced; the rename fails instead.
        if ((!newfile.exists() || newfile.equals(oldfile)) && oldfile.renameTo(newfile)) {
            deleteFromMediaStore(context, oldfile);
            scanFile(context, newfile);
            return true;
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        // Keeps the latest menu so it can be reached outside the menu callbacks.
        this.menu = menu;

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Leaves selection mode: rebinds long click, rebuilds the adapter over the current videoList
     * without a new query, and hides the selection bar.
     */
    public void refreshList() {
        bindLongClick();

        if (videoList != null && videoList.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            adapter = new VideoAdapter(videoList);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // Only an empty list triggers a full requery.
            loadVideos();
        }

        isSelectionMode = false;
        selectionBar.setVisibility(View.GONE);
    }

    /**
     * A non-empty query shows the matching subset, or the empty text when nothing matches; null or
     * "" restores the full videoList. Once results are shown, list positions, and so long-press
     * and tap positions, index the results.
     */
    public void searchVideos(String query) {
        if (query != null && !query.equals("")) {
            filteredVideos = filterVideos(videoList, query);
            if (filteredVideos != null && filteredVideos.size() > 0) {
                refreshLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                adapter = new VideoAdapter(filteredVideos);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                refreshLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            if (videoList != null && videoList.size() > 0) {
                refreshLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                adapter = new VideoAdapter(videoList);
                listView.setAdapter(adapter);
            } else {
                refreshLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound before loadVideos at the end, because it writes to the list, the refresh
        // layout and the empty text.
        View view = inflater.inflate(R.layout.fragment_video_gallary, container, false);

        // The interstitial starts loading at once, and onAdLoaded shows it as soon as it arrives,
        // so it appears each time this view is created.
        loadInterstitialAd();

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The album comes in as a Serializable under the key "album"; its name becomes the
            // action bar title.
            album = (Album) getArguments().getSerializable("album");
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(album.name);
        } else {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Videos");
        }
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.banner_container);
        // The banner uses the placement id from resources and the 50dp height.
        adView = new AdView(getActivity(), getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        adView.loadAd();
        this.adLayout = (RelativeLayout) view.findViewById(R.id.adView);
        emptyText = (TextView) view.findViewById(R.id.txtNoData);
        editButton = (ImageView) view.findViewById(R.id.imgedit);
        deleteButton = (ImageView) view.findViewById(R.id.imgdelete);
        shareButton = (ImageView) view.findViewById(R.id.imgshare);
        infoButton = (ImageView) view.findViewById(R.id.imginfo);
        listView = (ListView) view.findViewById(R.id.PhoneImageGrid);
        selectionBar = (LinearLayout) view.findViewById(R.id.lay);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        listView.setOnItemLongClickListener(this);
        // Called last so every view it touches is already bound.
        loadVideos();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the whole bucket; loadVideos stops the spinner when it finishes.
                loadVideos();
            }
        });

        // Without this the fragment gets no options-menu callbacks, including the refresh and Up
        // handling above.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Enters selection mode for one row: highlights it, shows the bar and rebinds all four buttons
     * to this position, replacing any earlier bindings. Returns false, so the long press is
     * reported as not handled.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // With the listener removed, a second long press cannot rebind the buttons while the bar
        // is up; refreshList or a confirmed delete restores it.
        listView.setOnItemLongClickListener(null);
        isSelectionMode = true;

        view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greySelect));
        selectionBar.setVisibility(View.VISIBLE);

        // Each button handler captures this position and reads the list that the adapter shows
        // (the search results after a search) at it, so positions count ad placeholders.
        final ArrayList<VideoItem> videos = adapter.videos;
        // Prompts for a new name, prefilled with the title and fully selected on focus; the typed
        // text becomes the whole file name, and nothing is appended.
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final EditText edittext = new EditText(getActivity());
                builder.setMessage("Rename to");
                edittext.setText(videos.get(position).title);
                edittext.setSelectAllOnFocus(true);
                builder.setView(edittext);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String fileName = edittext.getText().toString();

                        String oldPath = videos.get(position).filePath;

                        File oldFile = new File(oldPath);
                        // Keeps the directory up to the last '/', so "/sdcard/Movies/a.mp4"
                        // renamed to "b.mp4" becomes "/sdcard/Movies/b.mp4".
                        String path = oldPath.substring(0, oldPath.lastIndexOf('/'));
                        File newFile = new File(path + "/" + fileName);
                        Log.i("xxxxx", "onClick: " + oldPath);
                        Log.i("xxxxx", "onClick: " + path + "/" + fileName);

                        // The application context is used for the media-store delete and the scan
                        // broadcast inside renameFile.
                        boolean renamed = renameFile(getActivity().getApplicationContext(), oldFile, newFile);

                        // Both paths are broadcast for scanning whether or not the rename worked.
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(oldFile)));
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));

                        if (renamed) {
                            // The reload waits for this scan so that the renamed file's row is in
                            // the media store when the query runs.
                            MediaScannerConnection.scanFile(getActivity(), new String[]{path + "/" + fileName}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String scannedPath, Uri uri) {
                                            // The scanner calls back on its own thread, and the
                                            // reload touches views, so it runs on the main thread.
                                            listView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadVideos();
                                                }
                                            });
                                        }
                                    });
                        } else {
                            // Neither branch leaves selection mode or hides the bar.
                            Toast.makeText(getActivity(), "Try again..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // After confirmation, deletes the file or directory tree at the row's path, redraws from
        // the unchanged videoList, leaves selection mode and starts a scan of the path; until the
        // scan callback reloads, the deleted item still shows.
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage("This video will be deleted..");
                builder.setTitle("DELETE");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The path is read from the captured list before anything is redrawn or
                        // reloaded.
                        String delfile = videos.get(position).filePath;
                        Log.i("vx", "onClick: " + delfile);

                        deleteRecursive(new File(delfile));
                        // videoList is not changed by the delete, so this shows the old contents;
                        // only an empty list leads to a requery.
                        if (videoList != null && videoList.size() > 0) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            adapter = new VideoAdapter(videoList);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            loadVideos();
                        }

                        isSelectionMode = false;
                        selectionBar.setVisibility(View.GONE);

                        // Long presses work again from here, because onItemLongClick had removed
                        // the listener.
                        bindLongClick();

                        if (videoList != null && videoList.size() > 0) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            adapter = new VideoAdapter(videoList);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            loadVideos();
                        }
                        // Scanning the removed path lets the media store catch up with the
                        // deletion before the reload requeries it.
                        MediaScannerConnection.scanFile(getActivity(), new String[]{delfile}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("xxxxx", "deleted ");
                                Log.i("xxxxx", "onScanCompleted:before " + videoList.size());
                                Log.i("xxxxx", "onScanCompleted:after " + videoList.size());
                                // Called on the scanner's thread: the reload runs on the main one.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadVideos();
                                    }
                                });
                            }
                        });
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // Shares the row's file through the app's FileProvider under the authority packageName +
        // ".fileprovider"; getUriForFile throws IllegalArgumentException for a path the provider
        // is not configured to serve.
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String videopath = videos.get(position).filePath;
                Log.i("lll", "onClick: " + videopath);

                Intent share = new Intent(Intent.ACTION_SEND);
                // Other apps get a content URI from the app's FileProvider, with read access.
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", new File(videopath));
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser lets the user pick the receiving app each time.
                startActivity(Intent.createChooser(share, "Share video using"));
            }
        });

        // Copies the row's fields into the fragment before show, because InfoDialog.onCreate reads
        // them from there.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filePath = videos.get(position).filePath;
                videoTitle = videos.get(position).title;
                durationText = videos.get(position).duration;
                sizeBytes = videos.get(position).sizeBytes;

                Log.i("xxxxx", "onClick: " + filePath + "/ " + durationText + "/" + sizeBytes);

                // A new dialog each time, so onCreate runs again and reads the values just set.
                new InfoDialog(getActivity()).show();
            }
        });
        return false;
    }

    /**
     * Wraps the given list without copying it, so it shows whichever list it was built over,
     * videoList or the search results. Ad placeholder rows are inflated like the others with their
     * content hidden.
     */
    public class VideoAdapter extends BaseAdapter {

        private ArrayList<VideoItem> videos;
        private LayoutInflater inflater;

        public VideoAdapter(ArrayList<VideoItem> videos) {
            this.videos = videos;
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the VideoItem, so callers must index
            // the list themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            View rowView = row;

            if (rowView == null) {
                // The holder is created only for a freshly inflated row and kept in its tag for
                // later reuse.
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.wtd_galleryitem, null);

                holder.thumb = (ImageView) rowView.findViewById(R.id.thumbImage);
                holder.itemLayout = (LinearLayout) rowView.findViewById(R.id.itemOfAlbum);
                holder.fileName = (TextView) rowView.findViewById(R.id.filename);
                holder.fileSize = (TextView) rowView.findViewById(R.id.filesize);
                holder.duration = (TextView) rowView.findViewById(R.id.fileduration);

                filePaths = new ArrayList<String>();

                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            Log.e("position", " " + position);

            if (videos.get(position).isAd) {
                // Placeholder rows hide their content layout, so they take up no visible content.
                holder.itemLayout.setVisibility(View.GONE);
                if (AdsPolicy.shouldShowAds(getActivity())) {
                }
            } else {
                // A recycled row may have been a placeholder, so its content must be made visible
                // again here.
                holder.itemLayout.setVisibility(View.VISIBLE);

                VideoItem videoItem = videos.get(position);

                Log.e("tag", videoItem.filePath);
                currentFile = new File(videoItem.filePath);
                // The shown size comes from the file's current length, not from sizeBytes.
                String filesize = fileSizeText(currentFile);
                // sizeBytes must parse as a long, or parseLong throws NumberFormatException.
                long videoFileSize = Long.parseLong(videoItem.sizeBytes);
                String videoFileSizeString = formatBytes(videoFileSize, true);

                String durationString = "";
                Log.e("tag", "getView: " + videoItem.duration);
                if (videoItem.duration != null) {
                    // A non-null duration must be an integer string; a null one leaves the
                    // duration text blank.
                    durationString = DurationFormatter.format(Integer.parseInt(videoItem.duration));
                }
                // The shown name is the file's last path segment, not the title field.
                holder.fileName.setText(currentFile.getName());
                holder.fileSize.setText(filesize);

                // thumbPath must not be null, since the File constructor throws on null; a file
                // that cannot be decoded yields a null bitmap, which clears the image.
                File thumbFile = new File(videoItem.thumbPath);

                Bitmap bitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
                holder.thumb.setImageBitmap(bitmap);
                Log.i("gallary1", "getView: "+thumbFile);
                holder.duration.setText(durationString);
                holder.position = position;

                // A new listener is set on each bind, so a recycled row opens the item now at its
                // position.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        // Taps are ignored in selection mode. position indexes this adapter's
                        // list, placeholders included. Playback state is set to position 0 and
                        // inactive before the player starts.
                        if (!isSelectionMode) {
                            try {
                                Log.i("vv", "onItemClick:innnnnn ");
                                Intent intent = new Intent(getActivity(), Last_VideoView.class);
                                // The position counts placeholders: with ads on, [ad, v1–v4, ad,
                                // v5] sends 6 for v5.
                                intent.putExtra("songpostion", position);
                                PlaybackState.position = 0;
                                PlaybackState.active = false;

                                // The static index carries the same position.
                                PlaybackPosition.index = position;
                                intent.putExtra("videofilename", videos.get(position).filePath);

                                startActivity(intent);

                            } catch (Exception e) {
                                Log.i("vv", "onItemClick:errorr " + e);
                            }
                        }
                    }
                });

                // Returns false, so a long press on the content layout is reported as not handled
                // here.
                holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });
            }

            return rowView;
        }

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Shows the interstitial the moment it has loaded.
        interstitialAd.show();
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    /**
     * Called when an ad is clicked.
     */
    @Override
    public void onAdClicked(Ad ad) {

    }

    /**
     * Called when an impression has been logged for an ad.
     */
    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Called when the interstitial is dismissed.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    /**
     * Called when the interstitial is displayed.
     */
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    /**
     * Shows location, title, size and duration of the row picked with the info button, read from
     * the fragment's fields when the dialog is created.
     */
    public class InfoDialog extends Dialog implements android.view.View.OnClickListener {

        public Activity activity;
        public TextView okButton;
        TextView locationView, titleView, sizeView, durationView;

        public InfoDialog(Activity a) {
            super(a);
            this.activity = a;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_yes:
                    dismiss();
                    break;
                default:
                    break;
            }
            dismiss();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must run before setContentView, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.info_dialog_new);
            locationView = (TextView) findViewById(R.id.location);
            titleView = (TextView) findViewById(R.id.title);
            sizeView = (TextView) findViewById(R.id.size);
            durationView = (TextView) findViewById(R.id.count);
            okButton = (TextView) findViewById(R.id.btn_yes);

            Log.i("xxxxxt", "onClick: " + filePath + durationText + sizeBytes);
            okButton.setOnClickListener(this);

            // Values come from the fragment fields set by the info button. A non-null durationText
            // must parse as an integer; a null one leaves the duration blank, as in the list.
            String filesize = fileSizeText(new File(filePath));

            String durationString = "";
            if (durationText != null) {
                Log.e("tag", "getView: " + formatBytes(Long.parseLong(durationText), true));
                durationString = DurationFormatter.format(Integer.parseInt(durationText));
            }
            locationView.setText(filePath);
            titleView.setText(videoTitle);
            sizeView.setText(filesize);
            durationView.setText(durationString);


        }
    }
    private void loadInterstitialAd(){
        // Builds a new interstitial with the placement id from resources and this fragment as its
        // listener, so onAdLoaded shows it when loading completes.
        interstitialAd = new InterstitialAd(getActivity(), getString(R.string.fb_interstitial));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(this);
        // Load ads into Interstitial Ads
        interstitialAd.loadAd();
    }
}
