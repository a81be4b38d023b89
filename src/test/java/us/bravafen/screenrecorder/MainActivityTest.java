/*
 * Drives MainActivity under Robolectric on the MediaProjection path. start() builds the activity,
 * record() clicks Record and answers the consent request, and each test then checks button text,
 * toasts, list rows or the MediaRecorder inside the manager, reached by reflection. Two nested
 * shadows, chosen per test through @Config, make the recorder fail in stop or in prepare and
 * start. The app's real preferences and database are used, so tests write settings or rows before
 * start() for onCreate to read them.
 */
package us.bravafen.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import us.bravafen.screenrecorder.utils.SharedPreferencesManager;
import us.bravafen.screenrecorder.utils.VideoDatabaseHandler;
import us.bravafen.screenrecorderuntils.ScreenCaptureManagerLollipop;

/**
 * The device's screen-capture service is the stand-in in stubs/ShadowMediaProjectionManager.java.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	// A recorder that has received no frame, so that stop() throws as it does on a device.
	@Implements(MediaRecorder.class)
	public static class ShadowEmptyMediaRecorder extends ShadowMediaRecorder {
		/**
		 * Replaces MediaRecorder.stop for the test that selects this shadow.
		 */
		@Implementation
		protected void stop() {
			throw new RuntimeException("stop failed");
		}
	}

	// A recorder that can't prepare, so that start() throws as it does on a device.
	@Implements(MediaRecorder.class)
	public static class ShadowUnpreparedMediaRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void prepare() {
			throw new IllegalStateException("prepare failed");
		}

		@Implementation
		protected void start() {
			throw new IllegalStateException("start failed");
		}
	}

	private MainActivity activity;
	private Button btnRecord;
	private ListView videoList;

	/**
	 * setup() runs the activity through create, start and resume, so onCreate has already filled
	 * the list.
	 */
	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		btnRecord = activity.findViewById(R.id.btnRecord);
		videoList = activity.findViewById(R.id.videoList);
	}

	// Record, answered with the consent's result.
	private void record(int resultCode) {
		btnRecord.performClick();
		// The click must have requested consent with request code 5; the result is then delivered
		// to onActivityResult with that code and the given result code.
		IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(5, consent.requestCode);
		shadowOf(activity).receiveResult(consent.intent, resultCode, new Intent());
	}

	private String newestTitle() {
		// Row 0 is the newest recording; a fresh row is inflated and its title view read.
		return ((TextView) videoList.getAdapter().getView(0, null, videoList).findViewById(R.id.vidTitle)).getText().toString();
	}

	@Test
	public void listsTheStoredVideosAndANewRecordingFirst() {
		// Stored before start() so that onCreate's showVideos lists it.
		new VideoDatabaseHandler(RuntimeEnvironment.getApplication()).addVideo("/sdcard/Old.mp4");
		start();
		assertEquals(1, videoList.getAdapter().getCount());
		assertEquals("Old.mp4", newestTitle());

		record(Activity.RESULT_OK);
		// After a granted consent onCaptureStarted has run, so the button reads Stop.
		assertEquals("Stop", btnRecord.getText().toString());
		btnRecord.performClick();
		assertEquals("Record", btnRecord.getText().toString());
		// Stopping stores the new path, giving a second row, and that row is shown first with a
		// REC_<digits>.mp4 name.
		assertEquals(2, videoList.getAdapter().getCount());
		assertTrue(newestTitle().matches("REC_\\d+\\.mp4"));
	}

	@Test
	public void refusedConsentShowsTheToastAndRecordsNothing() {
		start();
		// A canceled result starts no recording, so no callback fires, the button stays Record and
		// the list stays empty.
		record(Activity.RESULT_CANCELED);
		assertEquals("Permission to capture device's screen not granted.", ShadowToast.getTextOfLatestToast());
		assertEquals("Record", btnRecord.getText().toString());
		assertEquals(0, videoList.getAdapter().getCount());
	}

	@Test
	public void recordsWithTheStoredSettingsUntilMaxDuration() {
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "videos");
		folder.mkdirs();
		SharedPreferencesManager settings = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
		// Saved before start() so startRecording reads them: bitrate 4 reaches the recorder as
		// 4000000 and max duration 10 as 10000 ms, as asserted below.
		settings.setFramerate(60);
		settings.setBitrate(4);
		settings.setMaxDuration(10);
		settings.setRecordAudio(false);
		settings.setOutputPath(folder.getPath());
		start();
		record(Activity.RESULT_OK);

		// Reads private fields by name, so renaming either field breaks this test.
		ScreenCaptureManagerLollipop screenCaptureManager = ReflectionHelpers.getField(activity, "screenCaptureManager");
		MediaRecorder recorder = ReflectionHelpers.getField(screenCaptureManager, "mMediaRecorder");
		ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
		assertEquals(60, shadowRecorder.getVideoFrameRate());
		assertEquals(4000000, shadowRecorder.getVideoEncodingBitRate());
		assertEquals(10000, shadowRecorder.getMaxDuration());
		// Without audio no audio source is set.
		assertEquals(0, shadowRecorder.getAudioSource());
		// One virtual display mirrors the screen beside the device's own.
		assertEquals(2, ((DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE)).getDisplays().length);

		// Delivers MediaRecorder's max-duration info by hand; the manager must release the
		// recorder and report a stop, whose file sits in the chosen folder under the newest row's
		// name.
		shadowRecorder.getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
		assertEquals("Record", btnRecord.getText().toString());
		assertEquals(new File(folder, newestTitle()).getPath(), shadowRecorder.getOutputPath());
	}

	@Test
	@Config(shadows = ShadowEmptyMediaRecorder.class)
	public void failedStopReportsAnErrorAndFreesTheRecorder() {
		start();
		record(Activity.RESULT_OK);
		ScreenCaptureManagerLollipop screenCaptureManager = ReflectionHelpers.getField(activity, "screenCaptureManager");
		MediaRecorder recorder = ReflectionHelpers.getField(screenCaptureManager, "mMediaRecorder");
		// This click stops, and the shadow's stop throws, yet the recorder must still be released,
		// the error toast shown and no row added.
		btnRecord.performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertEquals("Recording failed", ShadowToast.getTextOfLatestToast());
		assertEquals("Record", btnRecord.getText().toString());
		assertEquals(0, videoList.getAdapter().getCount());
	}

	@Test
	@Config(shadows = ShadowUnpreparedMediaRecorder.class)
	public void failedPrepareReportsAnError() {
		start();
		record(Activity.RESULT_OK);
		// A failing prepare or start is reported through onCaptureErrorOccured: the error toast
		// appears and the button returns to Record.
		assertEquals("Recording failed", ShadowToast.getTextOfLatestToast());
		assertEquals("Record", btnRecord.getText().toString());
	}

	@Test
	public void outputFolderThatCannotBeWrittenIsRefused() throws Exception {
		start();
		// A plain file stands where a parent folder is needed, so the videos folder under it
		// cannot be created and setOutputFolder returns false.
		File file = new File(activity.getCacheDir(), "file");
		file.createNewFile();
		assertFalse(new ScreenCaptureManagerLollipop(activity).setOutputFolder(new File(file, "videos").getPath()));
	}
}
