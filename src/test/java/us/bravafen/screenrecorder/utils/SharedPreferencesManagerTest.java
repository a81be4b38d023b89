/*
 * Checks SharedPreferencesManager in a fresh Robolectric app: the value each getter returns by
 * default, that written values are still read by a new instance, and which values
 * restoreDefaultSettings resets. It also shows getOutputPath creating the default ScreenRecorder
 * folder on external storage as a side effect.
 */
package us.bravafen.screenrecorder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesManagerTest {
	private final File defaultFolder = new File(Environment.getExternalStorageDirectory(), "ScreenRecorder");

	@Test
	public void readsDefaultsAndMakesTheDefaultFolder() {
		SharedPreferencesManager settings = new SharedPreferencesManager(RuntimeEnvironment.getApplication());

		assertEquals(30, settings.getFramerate());
		assertEquals(8, settings.getBitrate());
		assertEquals(30, settings.getMaxDuration());
		assertEquals(5, settings.getStartingCountdown());
		assertTrue(settings.getShowNotification());
		assertFalse(settings.isPro());
		assertTrue(settings.getRecordAudio());
		// The folder does not exist before getOutputPath and is a directory after it, so reading
		// the path creates it.
		assertFalse(defaultFolder.exists());
		assertEquals(defaultFolder.getAbsolutePath(), settings.getOutputPath());
		assertTrue(defaultFolder.isDirectory());
	}

	@Test
	public void writtenValuesReadBackUntilDefaultsAreRestored() {
		SharedPreferencesManager settings = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
		settings.setFramerate(60);
		settings.setBitrate(4);
		settings.setMaxDuration(120);
		settings.setStartingCountdown(0);
		settings.setShowNotification(false);
		settings.setOutputPath("/sdcard/Movies");
		settings.setIsPro(true);
		settings.setRecordAudio(false);

		// A new instance has no state of its own, so these reads prove the setters stored the
		// values in the preferences.
		settings = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
		assertEquals(60, settings.getFramerate());
		assertEquals(4, settings.getBitrate());
		assertEquals(120, settings.getMaxDuration());
		assertEquals(0, settings.getStartingCountdown());
		assertFalse(settings.getShowNotification());
		assertEquals("/sdcard/Movies", settings.getOutputPath());

		// Resets framerate, bitrate, duration, countdown, notification and path, but isPro stays
		// true and recordAudio stays false, so those two are outside its reset.
		settings.restoreDefaultSettings();
		assertEquals(30, settings.getFramerate());
		assertEquals(8, settings.getBitrate());
		assertEquals(30, settings.getMaxDuration());
		assertEquals(5, settings.getStartingCountdown());
		assertTrue(settings.getShowNotification());
		assertEquals(defaultFolder.getAbsolutePath(), settings.getOutputPath());
		assertTrue(settings.isPro());
		assertFalse(settings.getRecordAudio());
	}
}
