/*
 * Tests MainActivity under Robolectric by launching it, drawing its custom view onto a recording
 * canvas and checking the colours, text, sizes and finish state recorded. Static fields of
 * MainActivity (firsttime, threadRun, timeUrl, diff) carry settings and results between the test
 * and the activity, so each test sets the ones it relies on before launching. The offset tests
 * point timeUrl at a local HTTP server or a file resource and read back threadRun and diff.
 */
package com.tormetia.gocsub;

import static org.junit.Assert.*;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;
import timeserver.TimeServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /**
     * Sets the static firsttime before the activity is built so the new activity sees it, then
     * returns the first child of the content frame, which must be a myView for the cast to
     * succeed.
     */
    private MainActivity.myView launch(int fetch) {
        MainActivity.firsttime = fetch;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (MainActivity.myView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Measuring with EXACTLY and laying out gives the view a fixed w by h size before drawing. The
     * shadow then records each rectangle and text draw in order.
     */
    private static ShadowCanvas draw(View view, int w, int h) {
        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return Shadows.shadowOf(canvas);
    }

    @Test
    public void flashesBlueThenYellowWithCsub() {
        View view = launch(0);
        assertNotNull(activity.getSupportActionBar());
        ShadowCanvas first = draw(view, 720, 1280);
        assertEquals(Color.rgb(0, 51, 160), first.getDrawnRect(0).paint.getColor());
        ShadowCanvas.TextHistoryEvent text = first.getDrawnTextEvent(0);
        assertEquals("CSUB", text.text);
        // 360 is half of the 720 px width.
        assertEquals(360, text.x, 0);
        assertEquals(Color.rgb(250, 180, 20), text.paint.getColor());
        assertEquals(266, text.paint.getTextSize(), 0);
        // A second draw of the same view gives yellow instead of blue, and a landscape draw gives
        // a different text size.
        assertEquals(Color.rgb(255, 205, 0), draw(view, 720, 1280).getDrawnRect(0).paint.getColor());
        assertEquals(440, draw(view, 1280, 720).getDrawnTextEvent(0).paint.getTextSize(), 0);
    }

    @Test
    public void finishesOnSeventeenthDraw() {
        View view = launch(0);
        // Sixteen draws leave the activity running and the seventeenth finishes it.
        for (int i = 0; i < 16; i++) draw(view, 720, 1280);
        assertFalse(activity.isFinishing());
        draw(view, 720, 1280);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyFinishes() {
        launch(0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstDrawStoresServerOffset() throws Exception {
        // Static state survives between tests, so the counter is reset first.
        MainActivity.threadRun = 0;
        MainActivity.timeUrl = TimeServer.start(100000);
        draw(launch(1), 720, 1280);
        // Polls for up to 100 × 50 ms = 5 s while the fetch runs on its own thread.
        for (int i = 0; i < 100 && MainActivity.threadRun == 0; i++) Thread.sleep(50);
        assertEquals(1, MainActivity.threadRun);
        // The server adds 100000 ms to its clock, and the lower bound leaves up to a second for
        // delay between the two clock reads.
        assertTrue(MainActivity.diff > 99000 && MainActivity.diff <= 100000);
    }

    @Test
    public void replyThatIsNoNumberKeepsLocalClock() {
        // A properties file whose contents are not a number.
        MainActivity.timeUrl = getClass().getResource("/robolectric.properties").toString();
        MainActivity.threadRun = 0;
        MainActivity.myView view = launch(0);
        // Runs Thx on the test thread, so threadRun can be checked at once.
        view.new Thx().run();
        assertEquals(0, MainActivity.threadRun);
    }
}
