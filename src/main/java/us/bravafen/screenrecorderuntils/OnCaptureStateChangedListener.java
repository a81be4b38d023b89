/*
 * Callbacks a screen recorder uses to report a start, a stop with the file path, or a failure.
 */
package us.bravafen.screenrecorderuntils;

public interface OnCaptureStateChangedListener{
	
	void onCaptureStarted();
	
	void onCaptureStopped(String path);
	
	void onCaptureErrorOccured();
}
