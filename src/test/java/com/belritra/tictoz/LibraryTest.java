/*
 * Robolectric tests of the library and playback wiring around DataBaseManager. Tests add rows
 * through add and look them up by normalised source. They launch the home screen with bound
 * services and play from the library list. They also add tracks to playlists both through the
 * listener API and through BottomPlayListDialogPlus. launchHome is also used by the download
 * tests: it binds real service binders before the activity starts. JUnit builds a new instance per
 * test, so each test gets its own download service, which tearDown destroys.
 */
package com.belritra.tictoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.tictoz.dialog.BottomPlayListDialogPlus;
import com.belritra.tictoz.download.FileDownloadService;
import com.belritra.tictoz.entity.LibraryFileItem;
import com.belritra.tictoz.entity.OriginParseData;
import com.belritra.tictoz.music.PlayerActivity;
import com.belritra.tictoz.music.player.PlayerServicePlus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final DataBaseManager mDb = DataBaseManager.Instance(RuntimeEnvironment.getApplication());
    /**
     * Created with onCreate already run when the test instance is built; launchHome binds it and
     * tearDown destroys it.
     */
    private final ServiceController<FileDownloadService> mDownloads = Robolectric.buildService(FileDownloadService.class).create();

    @After
    public void tearDown() {
        mDownloads.destroy();
    }

    /**
     * Starts the home screen as the launcher does, its services bound.
     */
    public static MainActivity launchHome(FileDownloadService downloads) {
        Application app = RuntimeEnvironment.getApplication();
        PlayerServicePlus player = Robolectric.buildService(PlayerServicePlus.class).create().get();
        // Binders are registered before the activity is built so its bindService calls during
        // setup connect to these instances.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerServicePlus.class), new ComponentName(app, PlayerServicePlus.class), player.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FileDownloadService.class), new ComponentName(app, FileDownloadService.class), downloads.onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Runs posted main-thread work, such as service connection callbacks, before the activity
        // is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private int add(String title, String source, int state) {
        // Rows differ only in title, source and state; the path is /music/<title>.mp3, with fixed
        // format, duration, quality and time strings. Returns the new row's file id.
        return mDb.addToLibrary(title, 0L, "/music/" + title + ".mp3", "mp3", state, "", "2021.05.06 07:08", "2021.05.06 07:08", source, "", "3:45", "", "", "", "128k", "", "", 0, "");
    }

    @Test
    public void libraryItemIsFoundByItsNormalisedSource() {
        int online = add("Coffee", "https://www.youtube.com/watch?v=LfCoffe0003&list=PL1", DataBaseManager.STATE_ONLINE);
        // With true, a youtu.be link with a share query reduces to the same key as the watch URL
        // with its list parameter, so both match.
        String key = LibraryFileItem.getMediaSource("https://youtu.be/LfCoffe0003?si=share", true);
        assertEquals(online, mDb.getMusicBySourceUrl(key, false).mFileId);
        // With true only downloaded rows match, so the online row alone gives null.
        assertNull(mDb.getMusicBySourceUrl(key, true));
        // An http m.youtube.com watch URL with a fragment normalises to the same key, so the
        // downloaded row is found.
        int file = add("Coffee", "http://m.youtube.com/watch?v=LfCoffe0003#t=3", DataBaseManager.STATE_DOWNLOADED);
        assertEquals(file, mDb.getMusicBySourceUrl(key, true).mFileId);
        // The downloaded row comes first in getMusicAndPlaylist2.
        assertEquals(file, mDb.getMusicAndPlaylist2().get(0).mFileId);
        assertEquals(1, mDb.getAllLibraryItems(DataBaseManager.STATE_ONLINE, false).size());
        // With false, a SoundCloud URL loses its scheme, www, trailing slash and fragment but
        // keeps its query.
        assertEquals("soundcloud.com/owl/late?in=x", LibraryFileItem.getMediaSource("https://www.soundcloud.com/owl/late/?in=x#c", false));
    }

    @Test
    public void startUpStampsOldItemsBeforeTheLibraryListsThem() throws Exception {
        int old = add("Old", "https://soundcloud.com/owl/old", DataBaseManager.STATE_DOWNLOADED);
        // Zeroes the time stamp so startup has to fill it in again.
        mDb.getWritableDatabase().execSQL("UPDATE library SET time_stamp = 0 WHERE file_id = ?", new Object[]{old});
        MainActivity activity = launchHome(mDownloads.get());
        // Parses the time string that add stores, in the default time zone, into the millis
        // startup must write back.
        long stamp = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).parse("2021.05.06 07:08").getTime();
        assertEquals(stamp, mDb.getAllLibraryItems(DataBaseManager.STATE_ONLINE, false).get(0).mTimeStamp);
        // The library list built at startup already contains the restamped row.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_library)).getAdapter().getItemCount());
    }

    @Test
    public void pauseOnThePlayerScreenShowsOnTheHomeTitle() {
        add("Song", "https://soundcloud.com/owl/song", DataBaseManager.STATE_DOWNLOADED);
        // Registers a 1000 ms media entry for the row's path so Robolectric's MediaPlayer can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/Song.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity home = launchHome(mDownloads.get());
        home.findViewById(R.id.tab_library).performClick();
        RecyclerView library = home.findViewById(R.id.rv_library);
        // Layout is needed before getChildAt can return the first row to click.
        library.layout(0, 0, 400, 800);
        library.getChildAt(0).performClick();
        TextView title = home.findViewById(R.id.title_platter);
        assertEquals("Playing: Song", title.getText().toString());
        // A separate player screen; its play button pauses the shared playback, and the home title
        // follows.
        PlayerActivity screen = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("atcion", "showmusic")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_player_play).performClick();
        assertEquals("Paused: Song", title.getText().toString());
    }

    @Test
    public void addToPlaylistAnswersTheListenerAndTheDialogAddsALink() {
        int file = add("Song", "https://soundcloud.com/owl/song", DataBaseManager.STATE_DOWNLOADED);
        final StringBuilder heard = new StringBuilder();
        DataBaseManager.PlaylistListener listener = new DataBaseManager.PlaylistListener() {
            @Override
            public void onPlayAll(List<DataBaseManager.PlaylistItem> items) {
            }

            @Override
            public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {
            }

            @Override
            public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean play) {
                // Each callback appends the playlist id, the path and the play flag, so the order
                // of calls shows in the string.
                heard.append(item.mPlaylistId + item.getAbsolutePath() + play);
            }
        };
        mDb.addToPlaylist(file, DataBaseManager.REMARK_DEFAULT, true, listener);
        mDb.addToPlaylist(file, DataBaseManager.REMARK_DEFAULT, false, listener);
        // Both adds of the same file are reported with playlist id 1 and the play flag passed
        // through, first true and then false.
        assertEquals("1/music/Song.mp3true1/music/Song.mp3false", heard.toString());

        // a link goes in the library once, as an online entry
        BottomPlayListDialogPlus dialog = new BottomPlayListDialogPlus(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.init();
        OriginParseData data = new OriginParseData();
        data.setInfo(new OriginParseData.InfoBean());
        data.getInfo().setTitle("Late Night");
        data.setUrl("https://soundcloud.com/owl/late");
        // The same link is offered twice and the row at index 1 is clicked each time; favorites
        // must still hold it only once.
        for (int i = 0; i < 2; i++) {
            dialog.showDialog(data);
            RecyclerView list = dialog.findViewById(R.id.rv_bottom_playlist);
            // Measure and layout create the row views that getChildAt needs.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            list.getChildAt(1).performClick();
        }
        List<DataBaseManager.PlaylistItem> favorites = mDb.getPlaylistItems(DataBaseManager.REMARK_FAVORITE);
        assertEquals(1, favorites.size());
        assertEquals("Late Night", favorites.get(0).mShowname);
        assertEquals(DataBaseManager.STATE_ONLINE, favorites.get(0).mState);
    }
}
