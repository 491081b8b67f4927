package com.example.puzzlegames;

import static org.junit.Assert.assertEquals;

import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buildsTheDefaultImageAtThreeByThree() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        GridLayout board = activity.findViewById(R.id.puzzleBoard);
        HorizontalScrollView tray = activity.findViewById(R.id.pieceContainer);
        assertEquals(9, board.getChildCount());
        assertEquals(9, ((LinearLayout) tray.getChildAt(0)).getChildCount());
        assertEquals("Moves: 0", ((TextView) activity.findViewById(R.id.moveCounter)).getText().toString());
    }
}
