/*
 * Shows a Record/Stop button and the list of recorded video paths, and drives one of two recorders
 * chosen by API level in onCreate. A click copies the stored settings into the active recorder and
 * starts it. On the MediaProjection path the real start waits for the consent result in
 * onActivityResult. The recorders answer only through the three listener callbacks, which set the
 * recording flag and button text; a stop also stores the path and rebuilds the list.
 */
package us.bravafen.screenrecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import us.bravafen.screenrecorder.utils.SharedPreferencesManager;
import us.bravafen.screenrecorder.utils.VideoDatabaseHandler;
import us.bravafen.screenrecorder.utils.VideoListAdapter;
import us.bravafen.screenrecorderuntils.OnCaptureStateChangedListener;
import us.bravafen.screenrecorderuntils.RootRecorder;
import us.bravafen.screenrecorderuntils.ScreenCaptureManagerLollipop;

/**
 * The Record button and the recorded videos, newest first. API 21 and up records through
 * MediaProjection, older devices through the root shell.
 */
public class MainActivity extends Activity implements OnCaptureStateChangedListener {
	/**
	 * Read again on every start, so settings saved elsewhere apply to the next recording.
	 */
	private SharedPreferencesManager settings;
	private VideoDatabaseHandler videoDatabase;
	/**
	 * Exactly one of this and rootRecorder is set in onCreate, and startRecording and
	 * stopRecording choose by whether this one is null.
	 */
	private ScreenCaptureManagerLollipop screenCaptureManager;
	private RootRecorder rootRecorder;
	
	private Button btnRecord;
	private ListView videoList;
	/**
	 * Changed only by setRecording from the capture callbacks, not by the click itself, so the
	 * button follows what the recorder reported.
	 */
	private boolean recording = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		settings = new SharedPreferencesManager(this);
		videoDatabase = new VideoDatabaseHandler(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			screenCaptureManager = new ScreenCaptureManagerLollipop(this);
			screenCaptureManager.setOnCaptureStateChangedListener(this);
		}
		else {
			rootRecorder = new RootRecorder();
			rootRecorder.setOnCaptureStateChangedListener(this);
		}
		
		videoList = findViewById(R.id.videoList);
		btnRecord = findViewById(R.id.btnRecord);
		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whether a click starts or stops depends on the last state a callback reported.
				if (recording)
					stopRecording();
				else
					startRecording();
			}
		});
		
		showVideos();
	}
	
	/**
	 * MediaProjection starts only once the consent comes back in onActivityResult.
	 */
	private void startRecording() {
		if (screenCaptureManager != null) {
			screenCaptureManager.setFramerate(settings.getFramerate());
			screenCaptureManager.setBitrate(settings.getBitrate());
			screenCaptureManager.setMaxDuration(settings.getMaxDuration());
			screenCaptureManager.setOutputFolder(settings.getOutputPath());
			screenCaptureManager.setRecordAudio(settings.getRecordAudio());
			screenCaptureManager.requestPermissionToCaptureScreen();
		}
		else {
			// The root path is given no framerate or audio setting; max duration goes both to the
			// setter and to startRecording.
			rootRecorder.setBitrate(settings.getBitrate());
			rootRecorder.setMaxDuration(settings.getMaxDuration());
			rootRecorder.setOutputFolder(settings.getOutputPath());
			rootRecorder.startRecording(settings.getMaxDuration());
		}
	}
	
	private void stopRecording() {
		if (screenCaptureManager != null)
			screenCaptureManager.stopRecording();
		else
			rootRecorder.stopRecording();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the MediaProjection path requests an activity result, so screenCaptureManager is
		// set whenever this runs; a refused consent starts nothing here.
		if (screenCaptureManager.isPermissionGranted(requestCode, resultCode, data))
			screenCaptureManager.startRecording();
	}
	
	private void setRecording(boolean recording) {
		this.recording = recording;
		btnRecord.setText(recording ? R.string.stop : R.string.record);
	}
	
	private void showVideos() {
		// A new adapter over the whole database list is built each time, so a stored recording
		// appears as soon as this runs.
		videoList.setAdapter(new VideoListAdapter(this, videoDatabase.getAllVideoPaths()));
	}

	// The recorders may call back from another thread, so the views are touched on the UI thread.
	@Override
	public void onCaptureStarted() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setRecording(true);
			}
		});
	}

	@Override
	public void onCaptureStopped(final String path) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The path is stored before showVideos so the rebuilt list already contains it.
				videoDatabase.addVideo(path);
				setRecording(false);
				showVideos();
			}
		});
	}

	@Override
	public void onCaptureErrorOccured() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An error resets the button but stores no path, so the list is left as it was.
				setRecording(false);
				Toast.makeText(MainActivity.this, R.string.record_error, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
