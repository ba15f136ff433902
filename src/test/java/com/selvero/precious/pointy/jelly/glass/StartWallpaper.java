/*
 * Runs the wallpaper service once under Robolectric as a manual check and prints what it does. It
 * maps each media source to its raw resource name, shows one engine at the requested size, lets
 * three seconds of main-looper time pass, then reports whether the video and sound players play
 * and lists every activity the app started, in order.
 */
package com.selvero.precious.pointy.jelly.glass;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the wallpaper as Android would, on a surface of -Dsize=WxH (1080x1920 by default), and
 * prints what the app does. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {
	@Test
	public void start() throws Exception {
		// "720x1280" splits into {"720", "1280"}; a value without an x leaves one element, so
		// size[1] throws.
		String[] size = System.getProperty("size", "1080x1920").split("x");
		// Players get their data from raw resource file descriptors, so each start offset is
		// turned back into a clip name and printed as the player takes it.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			String clip = WallpaperTest.rawName(offset);
			System.out.println("player takes R.raw." + clip);
			return clip;
		});
		// Gives every data source default media info so the shadow players can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		LVDE_WallpaperService service = Robolectric.setupService(LVDE_WallpaperService.class);
		WallpaperTest.show(service, false, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		// 3000 ms passes both the 333 ms video start and the 2000 ms panel start that
		// WallpaperTest checks.
		WallpaperTest.idle(3000);
		// Players are read by reflection: the video player per engine from the service, the sound
		// player from a static field.
		MediaPlayer video = ReflectionHelpers.getField(service, "mp");
		MediaPlayer sound = ReflectionHelpers.getStaticField(LVDE_WallpaperService.class, "mps");
		System.out.println("video playing " + video.isPlaying() + ", sound playing " + sound.isPlaying());
		// Pops started activities until the queue is empty, printing each one.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			System.out.println("started " + i.getComponent().getClassName());
		}
	}
}
