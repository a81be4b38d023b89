/*
 * Exercises VideoDatabaseHandler's add, list and delete by ID, then opens it again with a raised
 * version to check what the upgrade keeps.
 */
package us.bravafen.screenrecorder.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoDatabaseHandlerTest {

	@Test
	public void addsListsAndDeletesVideosById() {
		VideoDatabaseHandler videoDatabase = new VideoDatabaseHandler(RuntimeEnvironment.getApplication());
		// addVideo returns the new row's ID, which is the key deleteVideo takes.
		long first = videoDatabase.addVideo("/sdcard/REC_1.mp4");
		videoDatabase.addVideo("/sdcard/REC_2.mp4");

		// An ID 100 past the first matches no row, so both stay; the list comes back in insertion
		// order, oldest first.
		videoDatabase.deleteVideo((int) first + 100);
		ArrayList<VideoItem> videos = videoDatabase.getAllVideoPaths();
		assertEquals(2, videos.size());
		assertEquals("/sdcard/REC_1.mp4", videos.get(0).getPath());
		assertEquals("/sdcard/REC_2.mp4", videos.get(1).getPath());

		videoDatabase.deleteVideo((int) first);
		videos = videoDatabase.getAllVideoPaths();
		assertEquals(1, videos.size());
		assertEquals("/sdcard/REC_2.mp4", videos.get(0).getPath());

		// A new version drops the stored paths and keeps the table.
		VideoDatabaseHandler.DATABASE_VERSION = 2;
		// DATABASE_VERSION is static, so it is set back in finally; otherwise later tests in the
		// same JVM would open the database at version 2.
		try {
			videoDatabase = new VideoDatabaseHandler(RuntimeEnvironment.getApplication());
			// The new row gets ID 1, so IDs count from 1 again after the upgrade.
			assertEquals(1, videoDatabase.addVideo("/sdcard/REC_3.mp4"));
			assertEquals(1, videoDatabase.getAllVideoPaths().size());
		} finally {
			VideoDatabaseHandler.DATABASE_VERSION = 1;
		}
	}
}
