/*
 * Shows a full-screen view whose background alternates between blue and yellow behind the text
 * "CSUB", advancing one frame per 450 ms step of the clock. The first draw starts a background
 * thread that reads one line from timeUrl, parses it as a long and stores its difference from the
 * local clock in diff. Until threadRun turns positive, frames follow the local clock alone. The
 * activity finishes after 17 frames.
 */
package com.tormetia.gocsub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity {

    public static String reply = "12345678";
    /**
     * Static, so the fetch thread is started only by the first draw in the process, not once per
     * view.
     */
    public static int firsttime = 1;
    public static volatile int threadRun = 0;
    public static String timeUrl = "https://time.example/ttt.php";
    /**
     * diff is written before threadRun is incremented, and both are volatile, so a draw that sees
     * threadRun above 0 also sees the new diff.
     */
    public static volatile long diff = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myView bv = new myView(this);
        // Replaces the layout set just above with the custom view.
        setContentView(bv);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    class myView extends View {
        private Paint paint;
        private Path path;
        /**
         * Counts the frames drawn; its low bit picks the background color, blue when even and
         * yellow when odd.
         */
        private int toggle = 0;

        public myView(Context context) {
            super(context);
            init();
        }

        private void init() {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long abc;
            float sz;
            int x = getMeasuredWidth();
            int y = getMeasuredHeight();
            int xCenter = x >> 1;
            int yCenter = y >> 1;
            if ((toggle & 1) == 0) paint.setColor(Color.rgb(0,51,160));
            else paint.setColor(Color.rgb(255,205,0));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, x, y, paint);
            paint.setColor(Color.rgb(250,180,20));
            if(x < y){
                // In portrait the size scales as 400 at a width of 1080, so x=540 gives 200.
                sz = 400.0f*(((float)x)/1080.0f);
                paint.setTextSize((int)sz);
            }else{
                // In landscape the size scales as 660 at a width of 1920, so x=960 gives 330.
                sz = 660.0f*(((float)x)/1920.0f);
                paint.setTextSize((int)sz);
            }
            paint.setTextAlign(Paint.Align.CENTER);
            // Moving the baseline down by a quarter of the text size places the glyphs near the
            // vertical center.
            canvas.drawText("CSUB", xCenter, yCenter+sz/4, paint);

            if( firsttime > 0 ) {
                firsttime = 0;
                Thread thread = new Thread(new Thx());
                thread.start();
            }
            // Busy-wait until the (server-adjusted, once known) clock reaches a 450 ms boundary
            if( threadRun > 0 ) abc = System.currentTimeMillis() + diff;
            else abc = System.currentTimeMillis();
            while(abc%450 != 0) {
                if (threadRun > 0) abc = System.currentTimeMillis() + diff;
                else abc = System.currentTimeMillis();
            }
            // The seventeenth frame raises toggle to 17, which calls finish.
            toggle++;
            if( toggle > 16 ) {
                finish();
            }

            // Requesting a redraw at the end of every frame keeps the animation running.
            invalidate();
        }

    // Fetches the server time and stores its offset from the local clock
    public class Thx implements Runnable {
        @Override
        public void run() {
            try {
                URL url = new URL(timeUrl);
                try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    String line = in.readLine();
                    if (line != null) reply = line;
                    else return;
                }
            } catch (MalformedURLException e) {
                return;
            } catch (IOException e) {
                return;
            }
            // A failed fetch or a reply that is no decimal long leaves threadRun 0: local clock.
            long serverTime;
            try {
                // trim drops whitespace around the number, which parseLong would reject.
                serverTime = Long.parseLong(reply.trim());
            } catch (NumberFormatException e) {
                return;
            }
            long abc = System.currentTimeMillis();
            // For example, a server value of 1000500 against a local 1000000 gives a diff of 500,
            // which is added to every later local reading.
            diff = serverTime-abc;
            threadRun++;
        }
    }

}
}
