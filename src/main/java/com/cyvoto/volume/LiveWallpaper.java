/*
 * Provides a live wallpaper whose engine paints a black fill, a scaled background image and a
 * scaled on-button image, then repaints about once per second while it is visible. Each engine
 * registers for changes to the livewallpapersettings preferences when it is built and reads them
 * once right away. draw locks the surface canvas, paints and posts it, then reschedules itself
 * through a Handler only while mVisible is true. The visibility and surface callbacks either start
 * this loop or cancel the pending repaint, and onDestroy removes the preference listener.
 */
package com.cyvoto.volume;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class LiveWallpaper extends WallpaperService {

    public static final String SHARED_PREFS_NAME = "livewallpapersettings";
    /**
     * Written by the engine's preference listener from the livewallpaper_movement key, which falls
     * back to true when the key is absent.
     */
    public boolean show_appname = true;

    @Override
    public Engine onCreateEngine() {
        return new DemoWallpaperEngine();
    }

    /**
     * One engine is built per onCreateEngine call; it is its own preference listener, so setting
     * changes reach it directly.
     */
    private class DemoWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        private boolean mVisible = false;
        public Bitmap onButtonScaled,backgroundScaled,offButtonScaled;
        /**
         * The three source bitmaps are decoded once per engine; draw makes scaled copies from them
         * on every frame and never changes these originals.
         */
        public Bitmap onButton = BitmapFactory.decodeResource(getResources(), R.drawable.on_button);
        public Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.back_menu);
        public Bitmap offButton = BitmapFactory.decodeResource(getResources(), R.drawable.off_button);
        /**
         * laser_y and laser_up hold the bouncing position kept by moveLaser, which always stays
         * within 450..570.
         */
        public int laser_y = 450;
        public boolean laser_up = false;
        /**
         * A Handler built with no arguments binds to the looper of the thread that builds the
         * engine, so mUpdateDisplay runs draw on that thread.
         */
        private final Handler mHandler = new Handler();
        private final Runnable mUpdateDisplay = new Runnable() {
            public void run() {
                draw();
            }
        };
        public SharedPreferences mPreferences;

        DemoWallpaperEngine() {
            mPreferences = LiveWallpaper.this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            mPreferences.registerOnSharedPreferenceChangeListener(this);
            // A null key is passed only to load the current value at once, so show_appname is set
            // before any change event arrives.
            onSharedPreferenceChanged(mPreferences, null);
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;

            try {
                // lockCanvas returns null when no surface is ready; then nothing is drawn or
                // posted, but the next repaint is still scheduled below.
                c = holder.lockCanvas();

                if (c != null) {
                    Paint p = new Paint();
                    p.setTextSize(30);
                    p.setAntiAlias(true);

                    String text = "";

                    float w = p.measureText(text, 0, text.length());

                    int offset = (int) w / 2;
                    int x = c.getWidth() / 2 - offset;
                    int y = c.getHeight() / 2;

                    p.setColor(Color.BLACK);
                    // The whole canvas is filled black first, so any area the background image
                    // does not cover is cleared.
                    c.drawRect(0F, 0F, c.getWidth(), c.getHeight(), p);

                    // Setup the proportional translation of the image
                    float xScale = (float) c.getWidth()/background.getWidth();
                    float yScale = (float) c.getHeight()/background.getHeight();
                    // The larger factor makes the background cover the whole canvas and overflow
                    // on one axis. For example, a 1080x1920 canvas and an 800x1000 background give
                    // xScale 1.35 and yScale 1.92, so scale is 1.92. The background becomes
                    // 1536x1920 and, drawn at 0,0, is cut off on the right.
                    float scale = Math.max(xScale, yScale);

                    // All three bitmaps use the same factor so they stay in proportion to the
                    // background; they are recreated on every frame.
                    onButtonScaled = Bitmap.createScaledBitmap(onButton,(int)(onButton.getWidth()*scale),(int)(onButton.getHeight()*scale),true);
                    backgroundScaled = Bitmap.createScaledBitmap(background,(int)(background.getWidth()*scale),(int)(background.getHeight()*scale),true);
                    offButtonScaled = Bitmap.createScaledBitmap(offButton,(int)(offButton.getWidth()*scale),(int)(offButton.getHeight()*scale),true);

                    c.drawBitmap(backgroundScaled,0,0,null);
                    // The button is placed at fixed canvas pixels 105,420, which do not follow the
                    // scale factor.
                    c.drawBitmap(onButtonScaled,105,420,null);

                }
            } finally {
                // Posting in finally releases the locked surface even when scaling or drawing
                // throws.
                if (c != null)
                    holder.unlockCanvasAndPost(c);
            }

            // Removing before posting keeps at most one repaint pending, even when draw is also
            // started by a visibility or surface callback.
            mHandler.removeCallbacks(mUpdateDisplay);
            if (mVisible) mHandler.postDelayed(mUpdateDisplay, 1000);

        }

        /**
         * Moves laser_y by 8 per call and turns back at the bounds. For example, moving down from
         * 566 gives 574, which is clamped to 570 and flips laser_up, so the next call returns 562.
         */
        private int moveLaser(){

            if (laser_up){
                laser_y -= 8;
                if (laser_y < 450) {laser_y = 450; laser_up = !laser_up;}
            } else {
                laser_y += 8;
                if (laser_y > 570) {laser_y = 570; laser_up = !laser_up;}
            }
            return laser_y;
        }

        private int littleMove(){

            // Math.random()*10+1, truncated to int, gives 1..10 with equal odds, so -15 comes back
            // about one call in ten and 0 otherwise.
            if((int)((Math.random() * 10) + 1) == 2){return -15;} else {return 0;}

        }

        private int randomColor(){

            int color = Color.BLACK;
            // Uses the same 1..10 draw as littleMove; each value picks one of ten colors, and the
            // initial BLACK only covers the case where no branch matches.
            switch((int)((Math.random() * 10) + 1)){
                case 1: color = Color.BLACK;break;
                case 2: color = Color.BLUE;break;
                case 3: color = Color.GREEN;break;
                case 4: color = Color.RED;break;
                case 5: color = Color.WHITE;break;
                case 6: color = Color.YELLOW;break;
                case 7: color = Color.CYAN;break;
                case 8: color = Color.GRAY;break;
                case 9: color = Color.MAGENTA;break;
                case 10: color = Color.LTGRAY;break;
            }
            return color;
        }

        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

            show_appname = prefs.getBoolean("livewallpaper_movement", true);

        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Drawing when the engine becomes visible restarts the one-second loop, and hiding it
            // cancels the pending repaint so nothing draws while off-screen.
            mVisible = visible;
            if (visible) {
                draw();
            } else {
                mHandler.removeCallbacks(mUpdateDisplay);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Repaints at once so the new surface size takes effect, because scale is recomputed
            // from the canvas on every draw.
            draw();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // mVisible is cleared before callbacks are removed, so a draw already under way cannot
            // schedule another one after the surface is gone.
            mVisible = false;
            mHandler.removeCallbacks(mUpdateDisplay);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the registration in the constructor; clearing mVisible and the pending
            // callback then ends the repaint loop for good.
            mPreferences.unregisterOnSharedPreferenceChangeListener(this);
            mVisible = false;
            mHandler.removeCallbacks(mUpdateDisplay);
        }


    }
}
