package us.bravafen.screenrecorderuntils;

import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;

import com.google.common.base.Splitter;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Records by running the system screenrecord binary through a root shell. The options are kept as
 * ready-made flag strings, and startRecording joins only the ones that are not empty.
 */
public class RootRecorder {	
	private final String COMMAND_REC = "/system/bin/screenrecord";
	
	private String COMMAND_START_RECORDING;
	private String COMMAND_BITRATE = "";
	private String COMMAND_TIMELIMIT = "";
	private String COMMAND_SIZE = "";
	
	private String OUTPUT_PATH = "";
	
	private CountDownTimer myCountdownTimer;
	
	private String currentOutputFileFullPath;
	
	Process process = null;
	
	private final Splitter blankSplitter = Splitter.on(" ").trimResults().omitEmptyStrings();
	
	private OnCaptureStateChangedListener onCaptureStateChangedListener = new OnCaptureStateChangedListener() {				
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
	
	public void setBitrate(int bit_rate_Mbps){
		// Converts Mbps to bit/s: 8 becomes "--bit-rate 8000000". Values above 2147 overflow int.
		int bitrate = 1000000 * bit_rate_Mbps;
		COMMAND_BITRATE = "--bit-rate " + bitrate;
	}
	
	public void setMaxDuration(int time_limit_sec){
		COMMAND_TIMELIMIT = "--time-limit " + time_limit_sec;
	}
	
	public void setOutputSize(int width_px, int height_px){
		// Uses an uppercase X, for example "--size 720X1280".
		COMMAND_SIZE = "--size " + width_px + "X" + height_px;
	}
	
	public void setOutputFolder(String path){
		OUTPUT_PATH = path;
	}
	
	/**
	 * maxDuration only drives the app-side stop timer. The --time-limit flag comes separately from
	 * setMaxDuration.
	 */
	public void startRecording(int maxDuration){
		
		// Let's compile the command		
		COMMAND_START_RECORDING = COMMAND_REC;
		if (!COMMAND_BITRATE.equals(""))
			COMMAND_START_RECORDING += " " + COMMAND_BITRATE;
		if (!COMMAND_TIMELIMIT.equals(""))
			COMMAND_START_RECORDING += " " + COMMAND_TIMELIMIT;
		if (!COMMAND_SIZE.equals(""))
			COMMAND_START_RECORDING += " " + COMMAND_SIZE;
		
		//If the output path hasn't been set, set it to default.
		if(OUTPUT_PATH.equals(""))
			OUTPUT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		// Make sure the path string ends with a /
		if(!OUTPUT_PATH.endsWith("/"))
			OUTPUT_PATH += "/";
		
		String outputFilePath = OUTPUT_PATH + "REC_" + System.currentTimeMillis() + ".mp4";
		
		currentOutputFileFullPath = outputFilePath;
		
		// Quote the path so the root shell treats it as a single argument
		COMMAND_START_RECORDING += " '" + outputFilePath.replace("'", "'\\''") + "' ";
		
		Log.e("REC COMMAND", COMMAND_START_RECORDING);
		
		// Converts seconds to milliseconds: 30 gives a 30000 ms timer that calls stopRecording
		// when it finishes.
		myCountdownTimer = new CountDownTimer(maxDuration * 1000, 1000) {

	        public void onTick(long millisUntilFinished) {}

	        public void onFinish() {
	        	stopRecording();
	        }
	    };
		
		startRecording(COMMAND_START_RECORDING);
	}
	
	private void startRecording(final String command){
		// The shell command runs on its own thread, so its callbacks arrive off the caller's
		// thread. It returns only once screenrecord has ended, so the start is reported before it.
		Thread t = new Thread() {
			@Override
			public void run() {
				onCaptureStateChangedListener.onCaptureStarted();
				ShellUtils.CommandResult res = ShellUtils.execCommand(command, true);
				if(res.result != 0) {
					// Nothing was recorded, so the timer must not report a stop.
					myCountdownTimer.cancel();
					onCaptureStateChangedListener.onCaptureErrorOccured();
				}
				Log.d("DEBUG", "res:" + res.errorMsg + "|" + res.successMsg + "|" + res.result);
			}
		};
		t.start();
		
		// The timer starts right away, whether or not the shell command has begun.
		myCountdownTimer.start();
	}	
	
	public void stopRecording(){		
		try {
        	// myCountdownTimer is null until startRecording has run. The catch covers a stop
        	// called before that.
        	myCountdownTimer.cancel();
        } catch (Exception e) {
            Log.e("RootRecorder", "Couldn't cancel Countdown Timer");
        }
		
		// Looks up the screenrecord process with ps, without root.
		ShellUtils.CommandResult res = ShellUtils.execCommand("ps | grep " + COMMAND_REC, false);
		
		Log.d("DEBUG", "res:" + res.errorMsg + "|" + res.successMsg + "|" + res.result);
        
		if (StringUtils.isNotEmpty(res.successMsg)) {
			List<String> list = blankSplitter.splitToList(res.successMsg);
			// Treats the second whitespace-separated token of the ps output as the PID, so only
			// the first matching process is targeted.
			if (list != null && list.size() >= 2) {
				String pidStr = list.get(1);
				Log.d("DEBUG", "pidStr=" + pidStr);
				// Sends SIGINT (2) rather than a hard kill, so screenrecord can finish writing the
				// MP4.
				res = ShellUtils.execCommand("kill -2 " + pidStr, true);
				Log.d("DEBUG", "res:" + res.errorMsg + "|"
						+ res.successMsg + "|" + res.result);
			}
		}
		
		// The listener is told recording stopped once the kill has been sent.
		onCaptureStateChangedListener.onCaptureStopped(currentOutputFileFullPath);
	}
	
	public void setOnCaptureStateChangedListener(OnCaptureStateChangedListener onCaptureStateChangedListener) {
	    this.onCaptureStateChangedListener = onCaptureStateChangedListener;
	}
}
