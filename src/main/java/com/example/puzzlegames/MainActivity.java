/*
 * Runs a drag-and-drop jigsaw. The image comes through Glide from the "image_url" extra, or is
 * decoded from a bundled drawable. It is scaled to a square board and cut into gridSize × gridSize
 * tiles. setupGame builds one board slot per tile, tagged with its row-major position, and a
 * horizontal tray of shuffled tiles, each tagged with its own position. A mostly upward swipe on a
 * tray tile starts a platform drag through DragTouchListener, and PieceDragListener on each slot
 * accepts a drop only when the tags match and the slot is empty. The listeners share moves,
 * correctMoves and isDragging, and every grid change or reset rebuilds the whole board.
 */
package com.example.puzzlegames;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private GridLayout puzzleBoard;
    private HorizontalScrollView pieceContainer;
    /**
     * Side length of the board in tiles; the size buttons set it to 3, 4 or 5 for the 9-, 16- and
     * 25-piece games.
     */
    private int gridSize = 3;
    /**
     * Tiles of the current scaled image in row-major order, so index i sits at row i / gridSize,
     * column i % gridSize; these indices are the tags used on slots and tray pieces.
     */
    private Bitmap[] puzzlePieces;
    /**
     * Drop targets in the same row-major order as puzzlePieces; cleared and refilled on every
     * rebuild.
     */
    private final List<ImageView> slots = new ArrayList<>();
    private ImageView hintImage;
    private TextView moveCounter;
    /**
     * Increased only on an accepted drop, in step with correctMoves; a rejected drop leaves it
     * unchanged.
     */
    private int moves = 0;
    /**
     * Number of tiles placed; the puzzle counts as done when it equals puzzlePieces.length.
     */
    private int correctMoves = 0;
    private LinearLayout pieceLayout;
    /**
     * Edge of one square tile in pixels, the board edge divided by gridSize; also the size of each
     * tray view.
     */
    private int pieceSize;
    /**
     * Unscaled source image, kept so that reset, grid changes and the hint can recut or rescale
     * it; null until the Glide load finishes.
     */
    private Bitmap currentImage;
    /**
     * True from the start of a tile drag until ACTION_DRAG_ENDED or puzzle completion; it blocks
     * tray scrolling during a drag and prevents a second drag from starting.
     */
    private boolean isDragging = false;
    private MediaPlayer wrongSound;
    private MediaPlayer matchSound;
    private ImageView hintImageButton;
    private ImageView resetImageButton;
    private TextView pieces9TextView;
    private TextView pieces16TextView;
    private TextView pieces25TextView;
    /**
     * Touch-down point inside the tile view; later moves are measured against it to detect an
     * upward swipe.
     */
    private float initialTouchX;
    private float initialTouchY;
    /**
     * Upward travel in pixels that a swipe must exceed before it becomes a drag.
     */
    private float touchThreshold = 10;
    BannerView bannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        puzzleBoard = findViewById(R.id.puzzleBoard);
        pieceContainer = findViewById(R.id.pieceContainer);
        moveCounter = findViewById(R.id.moveCounter);
        hintImage = findViewById(R.id.hintImage);
        hintImageButton = findViewById(R.id.hintImageButton);
        resetImageButton = findViewById(R.id.resetImageButton);
        pieces9TextView = findViewById(R.id.pieces9TextView);
        pieces16TextView = findViewById(R.id.pieces16TextView);
        pieces25TextView = findViewById(R.id.pieces25TextView);

        matchSound = MediaPlayer.create(this, R.raw.match_sound);
        wrongSound = MediaPlayer.create(this, R.raw.soundeffect);

        String imageUrl = getIntent().getStringExtra("image_url");
        // A missing extra gives 3, and zero or negative values keep the default.
        int selectedGridSize = getIntent().getIntExtra("grid_size", 3);

        if (selectedGridSize > 0) {
            gridSize = selectedGridSize;
        }

        // With a URL, the board is built asynchronously when Glide delivers the bitmap; until then
        // currentImage is null and setupGame returns at once.
        if (imageUrl != null) {
            Glide.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            currentImage = resource;
                            setupGame(currentImage);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {}
                    });
        } else {
            currentImage = BitmapFactory.decodeResource(getResources(), R.drawable.puzzle_image);
            setupGame(currentImage);
        }

        // Reset recuts and reshuffles the same image at the current grid size, discarding the
        // tiles already placed.
        resetImageButton.setOnClickListener(v -> setupGame(currentImage));
        hintImageButton.setOnClickListener(v -> showHint());

        pieces9TextView.setOnClickListener(v -> changeGridSize(3));
        pieces16TextView.setOnClickListener(v -> changeGridSize(4));
        pieces25TextView.setOnClickListener(v -> changeGridSize(5));

        // For the bundled image, this rebuilds the board just built, with a fresh shuffle; for a
        // URL image, currentImage is still null here, so it only clears the views.
        changeGridSize(gridSize);

        // Returning false when no drag is active leaves normal horizontal scrolling to the scroll
        // view.
        pieceContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isDragging; // Prevent scrolling when dragging a piece
            }
        });
        // Places a 320×50 Unity banner in the bannercontener layout, using the placement id from
        // the Banner_Android string resource.
        bannerView = new BannerView(this, getString(R.string.Banner_Android), new UnityBannerSize(320, 50));
        bannerView.setListener(bannerListener);
        RelativeLayout bannerads = findViewById(R.id.bannercontener);
        bannerView.load();
        bannerads.addView(bannerView);

    }
    /**
     * Every callback is empty, so banner load results and clicks have no effect on the game.
     */
    private BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {
        }
    };

    /**
     * Clears board, slots and tray before rebuilding; if currentImage is null, setupGame returns
     * early and the board stays empty.
     */
    private void changeGridSize(int size) {
        gridSize = size;
        puzzleBoard.removeAllViews();
        slots.clear();
        pieceContainer.removeAllViews();
        pieceLayout = null;
        setupGame(currentImage);
    }

    private void setupGame(Bitmap fullImage) {
        // Null before the network image arrives; the current views are then left untouched.
        if (fullImage == null) return;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // The board edge is the screen width less 48 px, capped at 700, then multiplied by 0.85; a
        // 1080 px screen gives min(1032, 700) = 700, and 700 × 0.85 = 595 px.
        int boardSize = (int) (Math.min(screenWidth - 48, 700) * 0.85);
        Bitmap scaledFullImage = Bitmap.createScaledBitmap(fullImage, boardSize, boardSize, true);

        int numPieces = gridSize * gridSize;
        puzzlePieces = new Bitmap[numPieces];

        // Integer division can drop a few pixels: with 595 px and gridSize 4, pieceSize is 148,
        // and the last 3 px of each row and column are never used.
        pieceSize = scaledFullImage.getWidth() / gridSize;
        int index = 0;
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                try {
                    // Tile (i, j) starts at x = j * pieceSize, y = i * pieceSize, so index runs
                    // row by row, left to right.
                    puzzlePieces[index++] = Bitmap.createBitmap(scaledFullImage,
                            j * pieceSize, i * pieceSize, pieceSize, pieceSize);
                } catch (IllegalArgumentException e) {
                    // If a cut falls outside the bitmap, the method stops before any views are
                    // rebuilt, leaving puzzlePieces only partly filled.
                    e.printStackTrace();
                    return;
                }
            }
        }

        // The shuffle only changes tray order; each tray tile still carries its true index as its
        // tag.
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < numPieces; i++) indices.add(i);
        Collections.shuffle(indices);

        puzzleBoard.setRowCount(gridSize);
        puzzleBoard.setColumnCount(gridSize);
        puzzleBoard.removeAllViews();
        slots.clear();

        for (int i = 0; i < numPieces; i++) {
            ImageView dropSlot = new ImageView(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = pieceSize;
            params.height = pieceSize;
            params.setMargins(0, 0, 0, 0);
            dropSlot.setLayoutParams(params);
            dropSlot.setScaleType(ImageView.ScaleType.FIT_XY);
            // The slot's tag is its row-major target position, compared with the piece's tag on
            // drop.
            dropSlot.setTag(i);
            dropSlot.setOnDragListener(new PieceDragListener());
            dropSlot.setBackgroundResource(R.drawable.grid_background);
            puzzleBoard.addView(dropSlot);
            slots.add(dropSlot);
        }

        pieceContainer.removeAllViews();

        pieceLayout = new LinearLayout(this);
        pieceLayout.setOrientation(LinearLayout.HORIZONTAL);
        pieceLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        pieceLayout.setGravity(4);

        for (int i = 0; i < numPieces; i++) {
            int shuffledIndex = indices.get(i);
            ImageView piece = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    pieceSize, pieceSize);
            params.setMargins(10, 0, 10, 0);
            piece.setLayoutParams(params);
            piece.setImageBitmap(puzzlePieces[shuffledIndex]);
            // The tag is the tile's true index, not its tray position, so a drop matches the right
            // slot whatever the shuffle.
            piece.setTag(shuffledIndex);
            piece.setTranslationZ(4f);
            piece.setOnTouchListener(new DragTouchListener());
            piece.setAlpha(0.9f);
            piece.setScaleType(ImageView.ScaleType.MATRIX);
            pieceLayout.addView(piece);
        }

        pieceContainer.addView(pieceLayout);
        // Hides a hint still showing from before the rebuild.
        hintImage.setVisibility(View.GONE);

        // Counters restart on every rebuild, including grid changes and reset.
        moves = 0;
        correctMoves = 0;
        moveCounter.setText("Moves: 0");
    }

    /**
     * Overlays the full image for three seconds and disables the hint button until the delayed
     * callback hides the overlay again.
     */
    private void showHint() {
        if (currentImage == null) return;

        // Scaled to the board view's laid-out width and height rather than the computed boardSize.
        Bitmap scaledHint = Bitmap.createScaledBitmap(currentImage, puzzleBoard.getWidth(),
                puzzleBoard.getHeight(), true);
        hintImage.setImageBitmap(scaledHint);
        hintImage.setVisibility(View.VISIBLE);

        hintImageButton.setEnabled(false);
        // The 3000 ms callback still runs after a reset or grid change has already hidden the
        // hint, and it re-enables the button then.
        hintImage.postDelayed(() -> {
            hintImage.setVisibility(View.GONE);
            hintImageButton.setEnabled(true);
        }, 3000);
    }

    /**
     * Listens on each empty slot: it accepts a drop only when the dropped tile belongs there, and
     * restores the tray tile when a drag is not accepted.
     */
    private class PieceDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View receivingView, DragEvent event) {
            // The local state is the dragged tray view, passed as the third argument of
            // startDragAndDrop.
            View draggedView = (View) event.getLocalState();

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_ENTERED:
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    if (!(draggedView instanceof ImageView) || !(receivingView instanceof ImageView))
                        return false;

                    ImageView piece = (ImageView) draggedView;
                    ImageView slot = (ImageView) receivingView;

                    int pieceIndex = (int) piece.getTag();
                    int correctIndex = (int) slot.getTag();

                    // Accepts only the tile whose tag equals the slot's position, and only while
                    // the slot still has no image.
                    if (pieceIndex == correctIndex && slot.getDrawable() == null) {
                        slot.setImageBitmap(puzzlePieces[pieceIndex]);
                        piece.setVisibility(View.GONE);
                        // A filled slot stops listening, so it ignores further drops and no longer
                        // receives drag events.
                        slot.setOnDragListener(null);
                        correctMoves++;
                        moves++;
                        moveCounter.setText("Moves: " + moves);

                        if (matchSound != null) matchSound.start();
                        // Completion is reached once every tile has been placed, for example after
                        // 16 accepted drops on a 4×4 board.
                        if (correctMoves == puzzlePieces.length) {
                            moveCounter.setText("\ud83c\udf89 Puzzle Completed in " + moves + " moves!");
                            // No slot keeps a listener to receive ACTION_DRAG_ENDED now.
                            isDragging = false;
                        }
                        return true;
                    } else {
                        if (wrongSound != null) wrongSound.start();
                        // Returning false marks the drop as not accepted, so ACTION_DRAG_ENDED
                        // reports false and the tile reappears in the tray.
                        return false;
                    }
                case DragEvent.ACTION_DRAG_ENDED:
                    isDragging = false; // Ensure dragging is reset
                    // getResult is false for rejected drops and for drops outside any slot; the
                    // tray tile hidden at drag start is shown again.
                    if (!event.getResult() && draggedView instanceof ImageView) {
                        draggedView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // Returning true, including for ACTION_DRAG_STARTED, keeps this slot receiving the
            // drop and end events for the rest of the drag.
            return true;
        }
    }

    /**
     * Turns a mostly upward swipe on a tray tile into a drag, leaving sideways swipes to the
     * tray's scroll view.
     */
    private class DragTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    initialTouchX = motionEvent.getX();
                    initialTouchY = motionEvent.getY();
                    // Consuming DOWN is needed to receive the MOVE events that follow.
                    return true;

                case MotionEvent.ACTION_MOVE:
                    float currentTouchX = motionEvent.getX();
                    float currentTouchY = motionEvent.getY();
                    float deltaY = currentTouchY - initialTouchY;
                    // A 30 px rise with 20 px of sideways travel passes (30 > 10 and 30 > 10); a
                    // 30 px rise with 80 px sideways fails, because 30 < 40.
                    float deltaX = currentTouchX - initialTouchX;

                    // Start a drag when the move is mostly upward and exceeds the threshold
                    if (deltaY < -touchThreshold && Math.abs(deltaY) > Math.abs(deltaX * 0.5) && !isDragging) {
                        isDragging = true;
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                        view.startDragAndDrop(null, shadowBuilder, view, 0);
                        // Hidden rather than removed, so the tray keeps its place; a successful
                        // drop sets it GONE, and ACTION_DRAG_ENDED shows it again otherwise.
                        view.setVisibility(View.INVISIBLE);
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Reset the initial touch position
                    initialTouchX = 0;
                    initialTouchY = 0;
                    break;
            }
            // Returning false for the remaining events lets the scroll view handle the gesture.
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases both effect players and nulls them; the drop handler checks for null before
        // playing either one.
        super.onDestroy();
        if (matchSound != null) {
            matchSound.release();
            matchSound = null;
        }
        if (wrongSound != null) {
            wrongSound.release();
            wrongSound = null;
        }
    }
}
