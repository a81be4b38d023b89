/*
 * Builds VideoListAdapter over two items in insertion order and checks that position 0 shows the
 * last one, that the size is formatted from the file's length, and that Play opens a chooser
 * around an ACTION_VIEW intent for the file typed as video/mp4.
 */
package us.bravafen.screenrecorder.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.bravafen.screenrecorder.R;

@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest {

	/**
	 * Only the path is set; the adapter needs no ID for what this test checks.
	 */
	private VideoItem video(String path) {
		VideoItem videoItem = new VideoItem();
		videoItem.setPath(path);
		return videoItem;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsNewestFirstWithSizeAndPlaysAsMp4() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Only this file exists; its 2048 bytes show as (2.00KB), so the size is given in units of
		// 1024 bytes with two decimals.
		File file = new File(activity.getCacheDir(), "REC_2.mp4");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[2048]);
		out.close();
		ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
		videos.add(video("/sdcard/REC_1.mp4"));
		videos.add(video(file.getPath()));
		VideoListAdapter adapter = new VideoListAdapter(activity, videos);
		FrameLayout parent = new FrameLayout(activity);

		// The item added second is shown at position 0, so the adapter reverses the list's order.
		View newest = adapter.getView(0, null, parent);
		assertEquals("REC_2.mp4", text(newest, R.id.vidTitle));
		assertEquals("(2.00KB)", text(newest, R.id.vidSize));
		assertEquals("REC_1.mp4", text(adapter.getView(1, null, parent), R.id.vidTitle));

		newest.findViewById(R.id.btnPlay).performClick();
		// The chooser carries the play intent in EXTRA_INTENT, which is read out below.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(file), play.getData());
		assertEquals("video/mp4", play.getType());
	}
}
