/*
 * Tests PuzzleGalleryActivity under Robolectric against a local FeedServer that serves the images
 * of stubs/feed/images and a JSON list of them. Before each test the server is started and routed
 * to, AsyncTask work runs inline, and the music source gets a 60 s clip with a 100 ms preparation
 * delay. The server is stopped after each test. The tests cover the grid and its taps, the
 * no-connection dialog, the music toggle and its saved setting, release of the player, and
 * sharing. Private fields are read by name, so the tests depend on the activity's field names.
 */
package com.example.puzzlegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.services.banners.BannerView;

import example.gallery.FeedServer;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleGalleryActivityTest {

    /**
     * Must equal the source the activity gives its MediaPlayer, since the media info and the
     * exception below are keyed by it.
     */
    private static final DataSource MUSIC =
            DataSource.toDataSource("https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3");

    private FeedServer feed;

    @Before
    public void setUp() throws IOException {
        feed = new FeedServer(Path.of("stubs/feed/images"));
        feed.pointFeedHere();
        // Runs each AsyncTask's background work on the calling thread, so its result arrives
        // without a worker thread to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Because of the 100 ms preparation delay, tests idle the looper 100 ms before expecting
        // music. For the same reason, a tap right after start lands while the player is still
        // preparing.
        ShadowMediaPlayer.addMediaInfo(MUSIC, new MediaInfo(60_000, 100));
    }

    @After
    public void tearDown() {
        feed.stop();
    }

    private static PuzzleGalleryActivity start() {
        return Robolectric.buildActivity(PuzzleGalleryActivity.class).setup().get();
    }

    private static ImageView item(RecyclerView grid, int position) {
        return grid.getChildAt(position).findViewById(R.id.imageView);
    }

    @Test
    public void showsEachImageOfTheFeedInTwoColumns() throws Exception {
        PuzzleGalleryActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);

        // The server lists files sorted by name, so positions 0, 1 and 2 are fixed; loaded also
        // waits for every cell's drawable.
        AppStart.waitFor(() -> grid.getChildCount() == 3 && AppStart.loaded(grid));
        // The stand-in lists blue_triangle, green_circle and red_square: each centre is its colour.
        int[] centres = {0xFF1565C0, 0xFF2E7D32, 0xFFC62828};
        for (int i = 0; i < 3; i++) {
            BitmapDrawable image = (BitmapDrawable) item(grid, i).getDrawable();
            // The sample point is the horizontal middle at three fifths of the height: for a 100
            // by 100 bitmap, (50, 60).
            assertEquals(centres[i], image.getBitmap().getPixel(
                    image.getBitmap().getWidth() / 2, image.getBitmap().getHeight() * 3 / 5));
        }
        // Cells 0 and 1 share a row and cell 2 starts the next, as two columns give for three
        // items.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());

        ViewGroup banner = activity.findViewById(R.id.bannercontener);
        assertTrue(banner.getChildAt(0) instanceof BannerView);

        View root = activity.findViewById(R.id.main);
        // Insets of 1, 24, 2 and 48 on the system bars must come back as the root's left, top,
        // right and bottom padding.
        ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 24, 2, 48)).build());
        assertEquals(1, root.getPaddingLeft());
        assertEquals(24, root.getPaddingTop());
        assertEquals(2, root.getPaddingRight());
        assertEquals(48, root.getPaddingBottom());
    }

    @Test
    public void aFeedThatCannotBeReadLeavesTheGridEmpty() {
        // With the server stopped, the feed request fails. The adapter is still set, with no
        // items, and the activity stays open.
        feed.stop();
        PuzzleGalleryActivity activity = start();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappingAnImageOpensItsPuzzle() throws Exception {
        PuzzleGalleryActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Waits only for the cells, not their pictures, since the tap needs just the URL.
        AppStart.waitFor(() -> grid.getChildCount() == 3);

        item(grid, 1).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("image_url").matches("http://127\\.0\\.0\\.1:\\d+/images/green_circle\\.png"));
    }

    @Test
    public void withoutAConnectionADialogClosesTheGallery() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        PuzzleGalleryActivity activity = start();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back does not dismiss the dialog, and no adapter has been set while it shows.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button closes the gallery once the looper has run.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicIsOnByDefaultAndTheToggleIsKept() {
        PuzzleGalleryActivity activity = start();
        // 100 ms lets the player finish preparing before playback is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MediaPlayer player = ReflectionHelpers.getField(activity, "backgroundMusicPlayer");
        ImageView toggle = activity.findViewById(R.id.stopMusicImageView);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(R.drawable.pause, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        toggle.performClick();
        assertFalse(player.isPlaying());
        assertEquals("Music Paused", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.play, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // Mode 0 is Context.MODE_PRIVATE; this saved false is what the next activity reads.
        assertFalse(activity.getSharedPreferences("music_settings", 0).getBoolean("isMusicPlaying", true));

        // A second activity in the same application sees the saved setting: its player is prepared
        // but not started, and one tap plays it.
        PuzzleGalleryActivity next = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MediaPlayer silent = ReflectionHelpers.getField(next, "backgroundMusicPlayer");
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(silent).getState());
        ((ImageView) next.findViewById(R.id.stopMusicImageView)).performClick();
        assertTrue(silent.isPlaying());
    }

    @Test
    public void aToggleWhileTheMusicPreparesIsKeptUntilItIsReady() {
        PuzzleGalleryActivity activity = start();
        MediaPlayer player = ReflectionHelpers.getField(activity, "backgroundMusicPlayer");
        // As on a device, pause or start before preparation ends puts the player in error.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        ImageView toggle = activity.findViewById(R.id.stopMusicImageView);

        // This tap comes before the 100 ms preparation ends. The pause must still hold once the
        // player is ready, and the next tap must start it without an error state.
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Music Paused", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isPlaying());
        toggle.performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void leavingWhileTheMusicPreparesReleasesThePlayer() {
        ActivityController<PuzzleGalleryActivity> controller =
                Robolectric.buildActivity(PuzzleGalleryActivity.class).setup();
        MediaPlayer player = ReflectionHelpers.getField(controller.get(), "backgroundMusicPlayer");
        // As on a device, stopping a player that is still preparing throws.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);

        // Without idling the player never finishes preparing. Any call invalid for that state
        // would throw, yet the player must reach END, that is, be released.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aPlayerThatCannotBeSetUpShowsAToast() {
        // addException makes setting this source fail with the given IOException.
        ShadowMediaPlayer.addException(MUSIC, new IOException("unreadable"));
        start();
        assertEquals("Error setting up background music", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensAChooserForTheAppsMessage() {
        PuzzleGalleryActivity activity = start();
        activity.findViewById(R.id.shareButton).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser carries the send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Check out this amazing Puzzle Game app!", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
