/*
 * Drives RootRecorder through its listener, which puts each event into a blocking queue so the
 * test thread can wait for callbacks from the recorder's own thread. setUp sets bitrate, max
 * duration, size and folder. Each test starts a recording, waits for "started" and the output
 * file, then checks a stop on request, a stop by the timer, or an error for a missing folder. The
 * timer runs on the main looper, which the tests advance by hand, so max duration is measured in
 * looper time rather than wall time.
 */
package us.bravafen.screenrecorderuntils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs on the stand-ins for a rooted device in stubs/: su, ps and /system/bin/screenrecord.
 */
@RunWith(RobolectricTestRunner.class)
public class RootRecorderTest {
	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	/**
	 * Holds "started", "error" or the stopped file's path in arrival order; poll with a timeout
	 * waits for callbacks from another thread.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private final RootRecorder recorder = new RootRecorder();
	private File folder;

	@Before
	public void setUp() throws Exception {
		folder = temporaryFolder.newFolder();
		recorder.setOnCaptureStateChangedListener(new OnCaptureStateChangedListener() {
			@Override
			public void onCaptureStarted() {
				events.add("started");
			}

			@Override
			public void onCaptureStopped(String path) {
				events.add(path);
			}

			@Override
			public void onCaptureErrorOccured() {
				events.add("error");
			}
		});
		recorder.setBitrate(4);
		recorder.setMaxDuration(60);
		// Width and height reach screenrecord's flags as "size 360X640".
		recorder.setOutputSize(360, 640);
		recorder.setOutputFolder(folder.getPath());
	}

	// The file that screenrecord writes as soon as it runs.
	private File recording() throws Exception {
		// Polls up to 100 times at 100 ms, about 10 seconds, until exactly one non-empty file is
		// present.
		for (int i = 0; i < 100; i++) {
			File[] files = folder.listFiles();
			if (files.length == 1 && files[0].length() > 0)
				return files[0];
			Thread.sleep(100);
		}
		throw new AssertionError("screenrecord wrote nothing in " + folder);
	}

	@Test
	public void recordsWithTheFlagsUntilStopped() throws Exception {
		recorder.startRecording(60);
		assertEquals("started", events.poll(10, TimeUnit.SECONDS));
		File video = recording();
		assertTrue(video.getName().matches("REC_\\d+\\.mp4"));
		// The file holds the flags it was run with: bitrate 4 becomes 4000000 and the time limit
		// is the 60 given to startRecording.
		assertEquals("size 360X640, bit rate 4000000, time limit 60\n", new String(Files.readAllBytes(video.toPath())));

		recorder.stopRecording();
		assertEquals(video.getPath(), events.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void timerStopsTheRecordingAfterMaxDuration() throws Exception {
		// Three seconds here, not the 60 from setUp, so the timer uses the value given to
		// startRecording.
		recorder.startRecording(3);
		assertEquals("started", events.poll(10, TimeUnit.SECONDS));
		File video = recording();

		// Two of the three seconds pass with no stop; the third second fires the timer and the
		// stopped path arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(events.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(video.getPath(), events.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void failingCommandReportsAnError() throws Exception {
		// With the folder missing screenrecord fails, yet "started" is still reported before
		// "error".
		recorder.setOutputFolder(new File(folder, "missing").getPath());
		recorder.startRecording(60);
		assertEquals("started", events.poll(10, TimeUnit.SECONDS));
		assertEquals("error", events.poll(10, TimeUnit.SECONDS));
		// Its timer reports no stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(events.isEmpty());
	}
}
