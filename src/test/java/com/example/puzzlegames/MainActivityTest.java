/*
 * Drives MainActivity under Robolectric through its board of slots, piece tray, move counter, hint
 * and size choices. Each test builds the activity with start, which also caches the board for the
 * helpers. A drag is begun by touching a piece and moving it upward. It is finished by sending
 * ACTION_DROP and ACTION_DRAG_ENDED to a slot, with the piece as local state. Native graphics mode
 * gives bitmaps real pixels for the colour check to read.
 */
package com.example.puzzlegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.services.banners.BannerView;

import example.gallery.FeedServer;

import java.nio.file.Path;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private MainActivity activity;
    private GridLayout board;

    /**
     * The provider answers for any source with a 200 ms clip and no preparation delay, so the
     * activity's sounds can be set up and played.
     */
    @Before
    public void setUp() {
        // The host can play the two raw sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(200, 0));
    }

    /**
     * setup runs the lifecycle through to visible. board is read again so that a second call in
     * one test, as in the grid_size test, points the helpers at the new activity.
     */
    private void start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        board = activity.findViewById(R.id.puzzleBoard);
    }

    /** The tray's row of pieces, which each rebuild replaces. */
    private ViewGroup tray() {
        // Not cached: after a reset or a size change, a kept reference would still count the old
        // pieces.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pieceContainer)).getChildAt(0);
    }

    private static Intent puzzle() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    private String moves() {
        return ((TextView) activity.findViewById(R.id.moveCounter)).getText().toString();
    }

    private ImageView slot(int position) {
        return (ImageView) board.getChildAt(position);
    }

    /**
     * Returns the slot's answer to ACTION_DROP, true when it takes the piece; the piece itself
     * goes along as local state.
     */
    private static boolean drop(View slot, View piece) {
        return slot.dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setLocalState(piece).build());
    }

    private static void dragEnded(View slot, View piece, boolean result) {
        slot.dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(piece).setResult(result).build());
    }

    /**
     * Down time and event time are both now and meta state is 0; x and y are in the piece's own
     * coordinates.
     */
    private static void touch(View piece, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        piece.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * For n the board needs n columns and n² slots, and the tray n² pieces: 4 gives 4, 16 and 16.
     */
    private void assertSize(int gridSize) {
        assertEquals(gridSize, board.getColumnCount());
        assertEquals(gridSize * gridSize, board.getChildCount());
        assertEquals(gridSize * gridSize, tray().getChildCount());
    }

    @Test
    public void buildsTheDefaultImageAtThreeByThree() {
        start(puzzle());

        assertSize(3);
        assertEquals("Moves: 0", moves());
        assertTrue(((ViewGroup) activity.findViewById(R.id.bannercontener)).getChildAt(0) instanceof BannerView);
    }

    @Test
    public void buildsTheImageOfTheUrlOnceItArrives() throws Exception {
        FeedServer feed = new FeedServer(Path.of("stubs/feed/images"));
        feed.pointFeedHere();
        // After create alone the board has no slots yet; it fills only once the image from the
        // feed has loaded.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                puzzle().putExtra("image_url", "https://gallery.example/images/red_square.png")).create();
        GridLayout board = controller.get().findViewById(R.id.puzzleBoard);
        assertEquals(0, board.getChildCount());

        controller.start().resume().visible();
        AppStart.waitFor(() -> board.getChildCount() == 9);
        feed.stop();
        // The centre piece of the red square is red; the default image's is blue.
        ImageView centre = controller.get().findViewById(R.id.pieceContainer).findViewWithTag(4);
        // Tag 4 is row 1, column 1 of a 3 by 3 grid (1 × 3 + 1); the pixel at (5, 5) is read from
        // that piece's bitmap.
        assertEquals(0xFFC62828, ((BitmapDrawable) centre.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void anUpwardMoveStartsADragAndOnlyTheOwnEmptySlotTakesThePiece() {
        start(puzzle());
        View container = activity.findViewById(R.id.pieceContainer);
        ImageView piece = (ImageView) tray().getChildAt(0);
        int own = (int) piece.getTag();
        // Both players are read by field name, so renaming matchSound or wrongSound in
        // MainActivity breaks this test.
        MediaPlayer match = ReflectionHelpers.getField(activity, "matchSound");
        MediaPlayer wrong = ReflectionHelpers.getField(activity, "wrongSound");

        touch(piece, MotionEvent.ACTION_DOWN, 50, 50);
        // A move 40 right and 5 up leaves the piece in place. The next move, 30 straight up from
        // the down point, starts the drag and hides the piece.
        touch(piece, MotionEvent.ACTION_MOVE, 90, 45);
        assertEquals(View.VISIBLE, piece.getVisibility());
        touch(piece, MotionEvent.ACTION_MOVE, 50, 20);
        assertEquals(View.INVISIBLE, piece.getVisibility());
        // The container's touch listener answers true while a drag runs and false once it has
        // ended.
        assertTrue(shadowOf(container).getOnTouchListener().onTouch(container, null));

        // (own + 1) % 9 is always a different slot from 0 to 8: own 8 gives slot 0.
        ImageView other = slot((own + 1) % 9);
        assertFalse(drop(other, piece));
        assertNull(other.getDrawable());
        assertEquals("Moves: 0", moves());
        assertTrue(wrong.isPlaying());
        dragEnded(other, piece, false);
        assertEquals(View.VISIBLE, piece.getVisibility());
        assertFalse(shadowOf(container).getOnTouchListener().onTouch(container, null));

        assertTrue(drop(slot(own), piece));
        assertNotNull(slot(own).getDrawable());
        assertEquals(View.GONE, piece.getVisibility());
        assertEquals("Moves: 1", moves());
        assertTrue(match.isPlaying());

        // A second drop onto the now filled slot is refused and leaves the count alone.
        assertFalse(drop(slot(own), tray().getChildAt(1)));
        assertEquals("Moves: 1", moves());
    }

    @Test
    public void placingEveryPieceCompletesThePuzzle() {
        start(puzzle());
        for (int i = 0; i < 9; i++) {
            // Placed pieces only become GONE, so tray index i names the same piece all through the
            // loop.
            View piece = tray().getChildAt(i);
            touch(piece, MotionEvent.ACTION_DOWN, 50, 50);
            touch(piece, MotionEvent.ACTION_MOVE, 50, 20);
            drop(slot((int) piece.getTag()), piece);
            dragEnded(slot((int) piece.getTag()), piece, true);
        }
        assertTrue(moves().endsWith("Puzzle Completed in 9 moves!"));

        // The next game's pieces can be dragged again.
        activity.findViewById(R.id.resetImageButton).performClick();
        View piece = tray().getChildAt(0);
        touch(piece, MotionEvent.ACTION_DOWN, 50, 50);
        touch(piece, MotionEvent.ACTION_MOVE, 50, 20);
        assertEquals(View.INVISIBLE, piece.getVisibility());
    }

    @Test
    public void resetEmptiesTheBoardAndRefillsTheTray() {
        start(puzzle());
        View piece = tray().getChildAt(0);
        drop(slot((int) piece.getTag()), piece);

        activity.findViewById(R.id.resetImageButton).performClick();

        for (int i = 0; i < 9; i++) {
            assertNull(slot(i).getDrawable());
            assertEquals(View.VISIBLE, tray().getChildAt(i).getVisibility());
        }
        assertEquals("Moves: 0", moves());
    }

    @Test
    public void theHintShowsTheImageForThreeSeconds() {
        start(puzzle());
        ImageView hint = activity.findViewById(R.id.hintImage);
        View button = activity.findViewById(R.id.hintImageButton);

        button.performClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertNotNull(hint.getDrawable());
        assertFalse(button.isEnabled());

        // idleFor moves the looper clock 3 s ahead, which runs the delayed task that hides the
        // hint and enables the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, hint.getVisibility());
        assertTrue(button.isEnabled());
    }

    @Test
    public void theSizeChoicesRebuildTheBoard() {
        start(puzzle());
        // Each choice rebuilds at once: 16 gives 4 by 4, 25 gives 5 by 5, and 9 returns to 3 by 3.
        activity.findViewById(R.id.pieces16TextView).performClick();
        assertSize(4);
        activity.findViewById(R.id.pieces25TextView).performClick();
        assertSize(5);
        activity.findViewById(R.id.pieces9TextView).performClick();
        assertSize(3);
    }

    @Test
    public void aPositiveGridSizeExtraOpensAtThatSize() {
        start(puzzle().putExtra("grid_size", 4));
        assertSize(4);
        // A grid_size of 0 is ignored, and the default size 3 is used.
        start(puzzle().putExtra("grid_size", 0));
        assertSize(3);
    }
}
