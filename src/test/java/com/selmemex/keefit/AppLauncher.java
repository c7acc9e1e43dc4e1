/*
 * Builds the app through AppHost, draws the window's decor view into an ARGB bitmap of its full
 * size, and saves that bitmap as a PNG. The native graphics mode makes the drawing produce real
 * pixels. The output directory comes from the system property screenshot.dir and defaults to
 * target.
 */
package com.selmemex.keefit;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selmemex.keefit.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app here as Android starts it on a phone and writes what it shows to
 * target/screenshot.png. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		MainActivity activity = AppHost.start();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File out = new File(System.getProperty("screenshot.dir", "target"), "screenshot.png");
		try (OutputStream os = new FileOutputStream(out)) {
			// compress returns false when encoding fails, which fails the run instead of leaving a
			// bad file unnoticed.
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
		}
		System.out.println("wrote " + out.getAbsolutePath());
	}
}
