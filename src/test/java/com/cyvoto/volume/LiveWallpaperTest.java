/*
 * Tests the engine that LiveWallpaper creates against a fake surface holder that hands out a
 * Canvas over one bitmap. Each lockCanvas call counts as a frame, and the drawn pixels can be read
 * back. The paused main looper's fake clock drives the repeated redraws. A second test follows the
 * show_appname field through preference changes and engine destruction.
 */
package com.cyvoto.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

    /** Stands in for the host's surface: each frame paints one bitmap. */
    static class BitmapSurface extends BaseSurfaceHolder {
        final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        int frames;

        /**
         * Every call wraps the same 480 by 800 bitmap, so a later frame paints over the earlier
         * one.
         */
        @Override public Canvas lockCanvas() { frames++; return new Canvas(bitmap); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public void onUpdateSurface() { }
        @Override public void onRelayoutContainer() { }
        @Override public boolean onAllowLockCanvas() { return true; }
        @Override public boolean isCreating() { return false; }
        @Override public void setFormat(int format) { }
        @Override public void setType(int type) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    }

    @Test
    public void drawsTheScaledSceneOnceASecondWhileVisible() {
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaper.class).onCreateEngine();
        BitmapSurface surface = new BitmapSurface();
        // The fake replaces the engine's private holder before it turns visible, because that
        // first draw locks the canvas through it.
        ReflectionHelpers.setField(engine, "mSurfaceHolder", surface);
        engine.onVisibilityChanged(true);
        assertEquals(1, surface.frames);
        int background = Color.rgb(20, 24, 48);
        int button = Color.rgb(30, 130, 50);
        assertEquals(background, surface.bitmap.getPixel(0, 0));
        assertEquals(background, surface.bitmap.getPixel(479, 799));
        // These four points bound the button: (100, 415) is background, (105, 420) and (200, 515)
        // are green, and (220, 535) is background again.
        assertEquals(background, surface.bitmap.getPixel(100, 415));
        assertEquals(button, surface.bitmap.getPixel(105, 420));
        assertEquals(button, surface.bitmap.getPixel(200, 515));
        assertEquals(background, surface.bitmap.getPixel(220, 535));
        // One second of fake time runs one scheduled redraw, taking the count from 1 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, surface.frames);
        engine.onVisibilityChanged(false);
        // Five more seconds add no frame, so hiding the engine stops the redraws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, surface.frames);
    }

    @Test
    public void showAppnameFollowsTheMovementPreference() {
        LiveWallpaper service = Robolectric.setupService(LiveWallpaper.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        assertTrue(service.show_appname);
        service.getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, 0).edit()
                .putBoolean("livewallpaper_movement", false).commit();
        assertFalse(service.show_appname);
        // After onDestroy, setting the preference back to true leaves the field false.
        engine.onDestroy();
        service.getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, 0).edit()
                .putBoolean("livewallpaper_movement", true).commit();
        assertFalse(service.show_appname);
    }
}
