package com.example.puzzlegames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import example.gallery.FeedServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * The app's start in its host (README): not a test. Starts the feed stand-in, then the launcher
 * activity as Android would, and the puzzle that a tap on the first image opens, and writes a
 * screenshot of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        FeedServer feed = new FeedServer(Path.of("stubs/feed/images"));
        feed.pointFeedHere();
        // The host plays every stream and sound the app asks for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60_000, 0));

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity gallery = start(launch);
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getChildCount() > 0 && loaded(grid));
        System.out.println("Gallery: " + grid.getChildCount() + " images from the feed stand-in: "
                + screenshot(gallery, "gallery"));

        grid.getChildAt(0).findViewById(R.id.imageView).performClick();
        Activity puzzle = start(shadowOf(gallery).getNextStartedActivity());
        ViewGroup board = puzzle.findViewById(R.id.puzzleBoard);
        waitFor(() -> board.getChildCount() > 0);
        System.out.println("Puzzle: " + board.getChildCount() + " slots of the first image: "
                + screenshot(puzzle, "puzzle"));
        feed.stop();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether every image of the grid has arrived; the tests use it too. */
    static boolean loaded(ViewGroup grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.imageView)).getDrawable() == null) return false;
        }
        return true;
    }

    /** Idles the main looper until done (10 s at most); the tests use it too. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("The screen did not settle in 10 s");
    }

    private static String screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
