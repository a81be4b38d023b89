/*
 * Records the screen to an MP4 file through MediaProjection, a VirtualDisplay and MediaRecorder. A
 * caller first runs requestPermissionToCaptureScreen, passes the activity result to
 * isPermissionGranted to get the projection, then calls startRecording. The setters only change
 * fields that are read the next time the recorder is configured. startRecording mirrors the screen
 * onto a placeholder surface. resetRecorder configures and prepares the MediaRecorder, then moves
 * the display onto the recorder's surface. Recording ends through stopRecording, called directly
 * or when the maximum duration is reached. Outcomes reach the caller only through
 * OnCaptureStateChangedListener, whose default does nothing.
 */
package us.bravafen.screenrecorderuntils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi") public class ScreenCaptureManagerLollipop {
	
	private static final String VIRTUAL_DISPLAY_NAME = "ScreenRecording";
	
	/**
	 * Request code that the activity's onActivityResult must forward to isPermissionGranted, which
	 * ignores other codes.
	 */
	public static final int REQUEST_SCREEN_CAPTURE = 5;
	
	private VirtualDisplay mVirtualDisplay;
	
	private MediaProjection mMediaProjection;
	private MediaProjectionManager mMediaProjectionManager;	
	private MediaRecorder mMediaRecorder;
	
	private Activity contextActivity;
	
	private SurfaceView mSurfaceView;
    /**
     * Starts as the SurfaceView's surface and becomes the MediaRecorder's input surface once
     * prepareRecorder succeeds.
     */
    private Surface mSurface;
    
    private String currentOutputFileFullPath;
    
    //Default settings
	private String outputPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Frame rate is in fps, bitrate in Mbps and duration in seconds, and the size defaults to 720
     * by 1280 pixels.
     */
    private int setting_VideoFrameRate = 30;
    private int setting_VideoBitRate = 8;
    private int setting_MaxDuration = 30;
    private int setting_CaptureWidth = 720;
    private int setting_CaptureHeight = 1280;
    private boolean setting_RecordAudio = true;
	
	private OnCaptureStateChangedListener onCaptureStateChangedListener;

	public ScreenCaptureManagerLollipop(Activity activity) {
		this.contextActivity = activity;
		
		onCaptureStateChangedListener = new OnCaptureStateChangedListener() {				
			@Override
			public void onCaptureStopped(String path) {
				//Override onCaptureStopped and do what ever you want after capture stopped.
			}
			
			@Override
			public void onCaptureStarted() {
				//Override onCaptureStarted and do what ever you want after capture started.
			}
			
			@Override
			public void onCaptureErrorOccured() {
				//Override onCaptureErrorOccured and do what ever you want after error occured.
			}
		};
	}
	
	/**
	 * Must run before isPermissionGranted, which reads the MediaProjectionManager that
	 * createRecordingObjects sets here.
	 */
	public void requestPermissionToCaptureScreen() {
		createRecordingObjects();
		contextActivity.startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
	}
	
	public boolean isPermissionGranted(int requestCode, int resultCode, Intent data){
		boolean granted = false;
		// A different request code returns false with no message, so the activity can pass every
		// result through here.
		if (requestCode == REQUEST_SCREEN_CAPTURE) {
			if(resultCode == Activity.RESULT_OK) {
				// The projection is stored only here, and startRecording dereferences it, so a
				// granted result must reach this line before any recording starts.
				mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
				granted = true;
			}
			else
				Toast.makeText(contextActivity, "Permission to capture device's screen not granted.", Toast.LENGTH_SHORT).show();
		}
		
		return granted;
	}
	
	public void startRecording(){
		// This first display draws into the SurfaceView's surface while the recorder is
		// configured, and resetRecorder replaces it once the recorder's surface exists.
		mVirtualDisplay = mMediaProjection.createVirtualDisplay(VIRTUAL_DISPLAY_NAME, setting_CaptureWidth, setting_CaptureHeight,
        		getDPI(), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSurface, null, null);
		if(!resetRecorder()){
			// On a failed prepare, the display made above stays open and start() is never called.
			onCaptureStateChangedListener.onCaptureErrorOccured();
			return;
		}
		// start() runs only after prepare succeeded and the display points at the recorder's
		// surface.
		mMediaRecorder.start();
		
		onCaptureStateChangedListener.onCaptureStarted();
	}
	
	/**
	 * Each call makes a new file named "REC_<millis>.mp4" in the output folder. Returns false when
	 * the recorder could not be prepared.
	 */
	private boolean resetRecorder(){		
		File directory = new File(outputPath);
		Log.e("VIDEO PATH", outputPath + "");
		directory.mkdirs();

		String filePathName = outputPath;
		
		if(!filePathName.endsWith("/"))
			filePathName += "/";

		filePathName += "REC_" + System.currentTimeMillis() + ".mp4";
		
        currentOutputFileFullPath = filePathName;
		
		Log.e("VIDEO FILE NAME", filePathName + "");
		
		mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// Fires after the limit set with setMaxDuration below.
				if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
					// Runs the same teardown and listener calls as a manual stop.
					stopRecording();
				}
				
			}
		});
		
		// MediaRecorder needs sources set before setOutputFormat and encoders after it, so keep
		// this order. The same flag sets or skips both the audio source and the audio encoder.
		if(setting_RecordAudio)
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		if(setting_RecordAudio)
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setVideoFrameRate(setting_VideoFrameRate);
        mMediaRecorder.setVideoSize(setting_CaptureWidth, setting_CaptureHeight);
        // The setting is in megabits per second, so the default 8 gives 8000000 bits per second.
        mMediaRecorder.setVideoEncodingBitRate(1000000 * setting_VideoBitRate);
        // Seconds become milliseconds, so the default 30 gives 30000 ms before onInfo fires.
        mMediaRecorder.setMaxDuration(setting_MaxDuration * 1000);
        mMediaRecorder.setOutputFile(filePathName);
        
        if(!prepareRecorder())
        	return false;
        
		// Replaces the display that startRecording made on the SurfaceView's surface.
		mVirtualDisplay.release();
		mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenRecord", setting_CaptureWidth, setting_CaptureHeight,
        		getDPI(), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSurface, null, null);	
		return true;
	}
	
	/**
	 * A prepare failure is logged and returns false, and mSurface then keeps its previous value.
	 */
	private boolean prepareRecorder(){
	    try {
			mMediaRecorder.prepare();
			// getSurface is valid only after prepare with a SURFACE video source, which is why
			// resetRecorder swaps the display only after this call.
			mSurface = mMediaRecorder.getSurface();
			return true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e("Prepare Recorder Exception", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Prepare Recorder Exception", e.getMessage());
		}
		return false;
	}
	
	/**
	 * A failed stop() is reported as an error and the calls after it still run. Any other exception
	 * stops this sequence and is only logged, so the calls after it do not run.
	 */
	public void stopRecording(){
		try {
			try {
				mMediaRecorder.stop();
				// The listener gets the path only when stop() succeeded.
				onCaptureStateChangedListener.onCaptureStopped(currentOutputFileFullPath);
			} catch (RuntimeException e) {
				Log.e("STOP_REC_ERROR", "Error exception: " + e.getMessage());
				onCaptureStateChangedListener.onCaptureErrorOccured();
			}
			Log.e("STOP REC", "Recording Stopped");
			mMediaRecorder.reset();
			mMediaRecorder.release();
			// mMediaProjection still refers to this stopped projection afterwards, and only
			// isPermissionGranted replaces it.
			mMediaProjection.stop();
			mVirtualDisplay.release();
			mSurface.release();
			mSurfaceView = null;
			mSurface = null;
			mMediaRecorder = null;
			mMediaProjectionManager = null;
			
			// Gives the next configuration a new MediaRecorder, placeholder surface and projection
			// manager.
			createRecordingObjects();
		} catch (Exception e) {
			Log.e("STOP_REC_ERROR", "Error exception: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void createRecordingObjects(){		
		mSurfaceView = new SurfaceView(contextActivity);
		// Placeholder surface, used only by the first virtual display in startRecording.
		mSurface = mSurfaceView.getHolder().getSurface();
		mMediaRecorder = new MediaRecorder();
		mMediaProjectionManager = (MediaProjectionManager) contextActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);	
	}
	
	private int getDPI(){
		DisplayMetrics metrics = new DisplayMetrics();
	    contextActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    // The display's density in dots per inch, passed to each virtual display this class
	    // creates.
	    return metrics.densityDpi;
	}
	
	/**
	 * Returns false and keeps the previous folder unless the path can be written to or created.
	 */
	public boolean setOutputFolder(String path){
		File fileDirectory = new File(path);
		
		// Accepts an existing writable folder or one mkdirs can create. An existing read-only
		// folder fails both tests, because mkdirs returns false for a path that exists.
		if (fileDirectory.canWrite() || fileDirectory.mkdirs()) {
			if (!fileDirectory.exists())
				fileDirectory.mkdirs();
			outputPath = path;
			return true;
		}
		else
			return false;
	}	
	
	public void setFramerate(int framerate){
		setting_VideoFrameRate = framerate;
	}
	
	public void setBitrate(int bit_rate_Mbps){
		// Megabits per second, multiplied by 1000000 in resetRecorder.
		setting_VideoBitRate = bit_rate_Mbps;
	}
	
	public void setMaxDuration(int time_limit_sec){
		setting_MaxDuration = time_limit_sec;
	}
	
	public void setOutputSize(int width_px, int height_px){
		// The same width and height size both the virtual display and the encoded video.
		setting_CaptureWidth = width_px;
		setting_CaptureHeight = height_px;
	}
	
	public void setRecordAudio(boolean recordAudio){
		setting_RecordAudio = recordAudio;
	}
	
	public void setOnCaptureStateChangedListener(OnCaptureStateChangedListener onCaptureStateChangedListener) {
	    this.onCaptureStateChangedListener = onCaptureStateChangedListener;
	}
}
