package com.belritra.tictoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.dialog.BottomPlayListDialogPlus;
import com.belritra.tictoz.download.FileDownloadService;
import com.belritra.tictoz.music.player.PlayerServicePlus;
import com.belritra.tictoz.entity.LibraryFileItem;
import com.belritra.tictoz.entity.OriginParseData;
import com.belritra.tictoz.view.library.LibraryLayoutViewNeo;
import com.belritra.tictoz.view.playlist.PlaylistLayoutView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private ServiceController<FileDownloadService> mDownloads;

    @After
    public void tearDown() {
        if (mDownloads != null) {
            mDownloads.destroy();
        }
    }

    /**
     * Starts the home screen as the launcher does, its services bound.
     */
    public static MainActivity launchHome(FileDownloadService downloads) {
        Application app = RuntimeEnvironment.getApplication();
        PlayerServicePlus player = Robolectric.buildService(PlayerServicePlus.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerServicePlus.class), new ComponentName(app, PlayerServicePlus.class), player.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FileDownloadService.class), new ComponentName(app, FileDownloadService.class), downloads.onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private MainActivity launchHome() {
        mDownloads = Robolectric.buildService(FileDownloadService.class).create();
        return launchHome(mDownloads.get());
    }

    private int add(String title, String source, int state, String date) {
        return DataBaseManager.Instance(mContext).addToLibrary(title, 0L, state == DataBaseManager.STATE_ONLINE ? "" : "/music/" + title + ".mp3", "mp3", state, "", date, date, source, "", "3:45", "", "", "", "128k", "", "", state == DataBaseManager.STATE_ONLINE ? 1 : 0, "music");
    }

    private static RecyclerView laidOut(View parent, int id) {
        RecyclerView list = parent.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void libraryItemIsFoundByItsNormalisedSource() {
        DataBaseManager db = DataBaseManager.Instance(mContext);
        int online = add("Coffee", "https://www.youtube.com/watch?v=LfCoffe0003&list=PLchillmix01", DataBaseManager.STATE_ONLINE, "2024.01.02 10:00");
        String key = LibraryFileItem.getMediaSource("https://youtu.be/LfCoffe0003?si=share", true);
        assertEquals(online, db.getMusicBySourceUrl(key, false).mFileId);
        assertNull(db.getMusicBySourceUrl(key, true));

        int file = add("Coffee", "http://m.youtube.com/watch?v=LfCoffe0003#t=3", DataBaseManager.STATE_DOWNLOADED, "2024.01.03 10:00");
        assertEquals(file, db.getMusicBySourceUrl(key, true).mFileId);
        // the search screen's list match: downloaded files first
        assertEquals(file, db.getMusicAndPlaylist2().get(0).mFileId);
        // other sites keep their query unless it is stripped
        assertEquals("soundcloud.com/owl/late", LibraryFileItem.getMediaSource("https://www.soundcloud.com/owl/late/?in=x#c", true));
        assertEquals("soundcloud.com/owl/late?in=x", LibraryFileItem.getMediaSource("https://soundcloud.com/owl/late?in=x", false));
        // the Library lists and counts only the download, unread until seen
        assertEquals(Arrays.asList(file), ids(db.getAllLibraryItems(DataBaseManager.STATE_ONLINE, false)));
        assertEquals(1, db.countLibraryItem(0));
    }

    private static List<Integer> ids(List<DataBaseManager.LibraryItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (DataBaseManager.LibraryItem item : items) {
            ids.add(item.mFileId);
        }
        return ids;
    }

    @Test
    public void startUpStampsOldItemsBeforeTheLibraryListsThem() throws Exception {
        int old = add("Old", "https://soundcloud.com/owl/old", DataBaseManager.STATE_DOWNLOADED, "2021.05.06 07:08");
        add("New", "https://soundcloud.com/owl/new", DataBaseManager.STATE_DOWNLOADED, "2024.01.01 00:00");
        // a row from before time stamps (version 1)
        DataBaseManager.Instance(mContext).getWritableDatabase().execSQL("UPDATE library SET time_stamp = 0 WHERE file_id = ?", new Object[]{old});

        MainActivity activity = launchHome();

        long stamp = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).parse("2021.05.06 07:08").getTime();
        List<DataBaseManager.LibraryItem> items = DataBaseManager.Instance(mContext).getAllLibraryItems(DataBaseManager.STATE_ONLINE, false);
        assertEquals("Old", items.get(1).mShowname);
        assertEquals(stamp, items.get(1).mTimeStamp);
        RecyclerView list = laidOut(activity.findViewById(R.id.mid_library_vew), R.id.rv_library);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void addToPlaylistAnswersTheListenerAndTheDialogAddsALink() {
        DataBaseManager db = DataBaseManager.Instance(mContext);
        int file = add("Song", "https://soundcloud.com/owl/song", DataBaseManager.STATE_DOWNLOADED, "2024.01.01 00:00");
        final List<String> heard = new ArrayList<>();
        DataBaseManager.PlaylistListener listener = new DataBaseManager.PlaylistListener() {
            @Override
            public void onPlayAll(List<DataBaseManager.PlaylistItem> items) {
                heard.add("all");
            }

            @Override
            public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {
                heard.add("next");
            }

            @Override
            public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean play) {
                heard.add(item.mPlaylistId + " " + item.mFileId + " " + item.mShowname + " " + item.getAbsolutePath() + " " + item.mSourceUrl + " " + play);
            }
        };
        db.addToPlaylist(file, DataBaseManager.REMARK_DEFAULT, true, listener);
        db.addToPlaylist(file, DataBaseManager.REMARK_DEFAULT, false, listener);
        String answer = "1 " + file + " Song /music/Song.mp3 https://soundcloud.com/owl/song ";
        assertEquals(Arrays.asList(answer + "true", answer + "false"), heard);
        assertEquals(1, db.getPlaylistItems(DataBaseManager.REMARK_DEFAULT).size());

        // a search result's link: put in the library as an online entry, then in the playlist
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomPlayListDialogPlus dialog = new BottomPlayListDialogPlus(activity);
        dialog.init();
        OriginParseData data = new OriginParseData();
        OriginParseData.InfoBean info = new OriginParseData.InfoBean();
        info.setTitle("Late Night");
        info.setDuration("4:00");
        data.setUrl("https://soundcloud.com/owl/late");
        data.setInfo(info);
        for (int i = 0; i < 2; i++) {
            dialog.showDialog(data);
            laidOut(dialog.getWindow().getDecorView(), R.id.rv_bottom_playlist).getChildAt(1).performClick();
            assertFalse(dialog.isShowing());
        }
        List<DataBaseManager.PlaylistItem> favorites = db.getPlaylistItems(DataBaseManager.REMARK_FAVORITE);
        assertEquals(1, favorites.size());
        assertEquals("Late Night", favorites.get(0).mShowname);
        assertEquals(DataBaseManager.STATE_ONLINE, favorites.get(0).mState);
    }

    @Test
    public void backLeavesLibraryBatchModeThenPlaylistPageOne() {
        add("Song", "https://soundcloud.com/owl/song", DataBaseManager.STATE_DOWNLOADED, "2024.01.01 00:00");
        launchHome();
        MidLayoutViewPlus mid = MidLayoutViewPlus.Instance();

        mid.switchShowView(MidLayoutViewPlus.fLibrary_view);
        LibraryLayoutViewNeo library = mid.getLibraryView();
        View batchBar = library.findViewById(R.id.ll_library_batch);
        library.findViewById(R.id.tv_library_select).performClick();
        assertEquals(View.VISIBLE, batchBar.getVisibility());
        assertTrue(mid.onBackPressed());
        assertEquals(View.GONE, batchBar.getVisibility());
        assertFalse(library.backPressed());

        mid.switchShowView(MidLayoutViewPlus.fPlaylist_view);
        PlaylistLayoutView playlist = mid.mPlaylistView;
        laidOut(playlist, R.id.rv_playlist).getChildAt(0).performClick();
        assertEquals(1, playlist.getCurrentPage());
        assertTrue(mid.isDark());
        assertTrue(mid.onBackPressed());
        assertEquals(0, playlist.getCurrentPage());
        assertFalse(mid.isDark());
        assertFalse(playlist.backPressed());
    }
}
