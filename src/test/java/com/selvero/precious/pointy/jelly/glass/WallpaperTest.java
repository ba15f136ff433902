/*
 * Drives the wallpaper service the way Android does, with Robolectric standing in for the system.
 * Each test builds a fresh service, and show() attaches an engine, marks it preview or not, sizes
 * its surface and makes it visible. The main looper clock is then advanced with idle() so that
 * delayed starts happen at exact times. Players are read by reflection, and started activities,
 * toasts, dialogs and logs are read from Robolectric shadows. The static sound player and static
 * settings outlive a single service, so setUp clears the sound player first.
 */
package com.selvero.precious.pointy.jelly.glass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;

import com.selvero.lib_overall_png.Launcher_ShortCut_LW_Chooser;
import com.selvero.precious.pointy.jelly.glass.SDK.SDK_Panel;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import sun.misc.Unsafe;

/** Drives the wallpaper as Android does; Robolectric plays the system. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private LVDE_WallpaperService service;

	@Before
	public void setUp() {
		// Turns each resource file offset into a clip name, so assertPlays can compare data
		// sources by name.
		DataSource.setFileDescriptorTransform((fd, offset) -> rawName(offset));
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		// The sound player is static and survives between tests, so it is released before each new
		// service starts.
		LVDE_WallpaperService.kill_mps();
		service = Robolectric.setupService(LVDE_WallpaperService.class);
	}

	/** The raw resource at this offset of the resources package. */
	static String rawName(long offset) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Each raw clip sits at its own offset in the resources package, so a start offset names
		// at most one of these three.
		for (int id : new int[] {R.raw.land, R.raw.port, R.raw.sound}) {
			if (res.openRawResourceFd(id).getStartOffset() == offset) return res.getResourceEntryName(id);
		}
		return "unknown";
	}

	/** The system's part: attach an engine, give it its surface and show it. */
	static Engine show(LVDE_WallpaperService service, boolean preview, int w, int h) throws Exception {
		Engine engine = service.onCreateEngine();
		// The wrapper is made through Unsafe without running its constructor; only its preview
		// flag is set, which the engine reads to decide whether it is a preview.
		Field f = Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object wrapper = ((Unsafe) f.get(null)).allocateInstance(
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		// Create, then a size, then visibility: this is the order the engine expects from the
		// system.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, w, h);
		engine.onVisibilityChanged(true); // Android toggles a new surface that is not shown yet
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		return engine;
	}

	static void idle(long ms) {
		// Moves the main looper clock forward by ms and runs every task that falls due, so delays
		// can be checked to the millisecond.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private MediaPlayer video() {
		return ReflectionHelpers.getField(service, "mp");
	}

	private MediaPlayer sound() {
		return ReflectionHelpers.getStaticField(LVDE_WallpaperService.class, "mps");
	}

	/**
	 * Only the left volume is checked; 0 means muted video, and 0.5 is the sound level.
	 */
	private static void assertPlays(String clip, float volume, MediaPlayer mp) {
		assertEquals(DataSource.toDataSource(clip), shadowOf(mp).getDataSource());
		assertTrue(mp.isPlaying());
		assertTrue(mp.isLooping());
		assertEquals(volume, shadowOf(mp).getLeftVolume(), 0f);
	}

	private void doubleTap(Engine engine, long t) {
		// Two taps 100 ms apart, each a 10 ms press, with events at t, t+10, t+100 and t+110, fall
		// inside the double-tap window.
		for (long down : new long[] {t, t + 100}) {
			engine.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 9, 9, 0));
			engine.onTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 9, 9, 0));
		}
	}

	private String nextActivity() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void videoAndSoundFollowShapeAndVisibility() throws Exception {
		Engine engine = show(service, false, 1080, 1920);
		// A second change to the same size must not disturb the pending start.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 1080, 1920);
		engine.onVisibilityChanged(false);
		// Hidden before its start delay ran out, so no video player is made.
		idle(333);
		assertNull(video());
		engine.onVisibilityChanged(true);
		idle(333);
		assertPlays("port", 0f, video());
		assertPlays("sound", 0.5f, sound());

		// A wider than tall surface switches the video to the landscape clip.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 1920, 1080);
		idle(333);
		assertPlays("land", 0f, video());

		// Hiding releases both players at once, with no waiting.
		engine.onVisibilityChanged(false);
		assertNull(video());
		assertNull(sound());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 1080, 1920);
		idle(333);
		assertNull(video());
		engine.onVisibilityChanged(true);
		// The start comes exactly 333 ms after showing: nothing at 332 ms, both players at 333 ms.
		idle(332);
		assertNull(video());
		idle(1);
		assertPlays("port", 0f, video());
		assertPlays("sound", 0.5f, sound());

		// Destroying the engine leaves no player behind.
		engine.onDestroy();
		assertNull(video());
		assertNull(sound());
	}

	@Test
	public void previewPlaysVideoWithoutSound() throws Exception {
		show(service, true, 1080, 1920);
		idle(333);
		assertPlays("port", 0f, video());
		// A preview engine never makes the sound player.
		assertNull(sound());
	}

	@Test
	public void doubleTapOpensSettingsWhileItsOptionIsOn() throws Exception {
		Engine engine = show(service, false, 1080, 1920);
		// Showing an engine posts a loading toast at once.
		assertEquals("  LOADING ...  ", ShadowToast.getTextOfLatestToast());
		doubleTap(engine, 0);
		assertEquals(LW_SettingsActivity.class.getName(), nextActivity());

		// Writes the option straight into the preferences file the engines read.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("check_box_double_tap", false).commit();
		// Starting at 1000 ms keeps these taps from pairing with the first pair.
		doubleTap(engine, 1000);
		assertNull(nextActivity());
	}

	@Test
	public void settingsBoxesStartOnAndReachTheWallpaper() throws Exception {
		show(service, false, 1080, 1920);
		LW_SettingsActivity settings = Robolectric.buildActivity(LW_SettingsActivity.class).setup().get();
		CheckBoxPreference sound = (CheckBoxPreference) settings.findPreference("check_box_sound");
		assertTrue(sound.isChecked());
		assertTrue(((CheckBoxPreference) settings.findPreference("check_box_double_tap")).isChecked());
		// Unchecking the box reaches the service's static flag at once.
		sound.setChecked(false);
		assertFalse(LVDE_WallpaperService.bSound);
	}

	@Test
	public void thirdEngineOpensSettings() throws Exception {
		show(service, false, 1080, 1920);
		show(service, true, 1080, 1920);
		assertNull(nextActivity());
		// Only the third engine shown opens settings, and the preview engine counts toward the
		// three.
		show(service, false, 1080, 1920);
		assertEquals(LW_SettingsActivity.class.getName(), nextActivity());
	}

	@Test
	public void panelStartsTwoSecondsAfterShowOncePerEngineAndRunsTheSdk() throws Exception {
		Engine engine = show(service, false, 1080, 1920);
		// The panel opens 2000 ms after showing, and only once per engine, even after it is hidden
		// and shown again.
		idle(1999);
		assertNull(nextActivity());
		idle(1);
		assertEquals(SDK_Panel.class.getName(), nextActivity());
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		idle(2000);
		assertNull(nextActivity());

		SDK_Panel panel = Robolectric.buildActivity(SDK_Panel.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The panel dialog cannot be dismissed by the user.
		assertFalse(shadowOf(dialog).isCancelable());
		assertTrue(ShadowLog.getLogsForTag("Calldorado").isEmpty());
		// The SDK logs nothing until 500 ms have passed, then exactly once; the dialog closes and
		// the panel finishes within the next 3000 ms.
		idle(500);
		assertEquals(1, ShadowLog.getLogsForTag("Calldorado").size());
		assertTrue(dialog.isShowing());
		idle(3000);
		assertFalse(dialog.isShowing());
		assertTrue(panel.isFinishing());
	}

	@Test
	public void launcherOpensLiveWallpaperChooserAndFinishes() {
		// The chooser intent is static, so it is cleared to test the path where the launcher
		// builds it itself.
		ReflectionHelpers.setStaticField(Launcher_ShortCut_LW_Chooser.class, "mChooser", null);
		Launcher_ShortCut_LW_Chooser launcher = Robolectric.buildActivity(Launcher_ShortCut_LW_Chooser.class).setup().get();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(launcher.isFinishing());
	}
}
