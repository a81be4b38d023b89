/*
 * Stores the recorder's user settings in one private SharedPreferences file, with a typed getter
 * and setter for each key. A getter falls back to a constant default when its key has never been
 * written, and each setter commits at once, so a later getter sees the new value.
 * restoreDefaultSettings rewrites values through the same setters. The default output folder is
 * built from the external storage root plus a folder name read from a string resource.
 */
package us.bravafen.screenrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import us.bravafen.screenrecorder.R;

public class SharedPreferencesManager {
	/**
	 * Renaming this file or any KEY_ constant below orphans values already saved under the old
	 * name, and the getters then fall back to their defaults.
	 */
	private static final String FILE_NAME = "Screen2Video Settings";
	private static final String KEY_FRAMERATE = "FrameRate";
	private static final String KEY_BITRATE = "Bitrate";
	private static final String KEY_MAX_DURATION = "Max Duration";
	private static final String KEY_STARTING_COUNTDOWN = "Starting Countdown";
	private static final String KEY_OUTPUT_PATH = "Output Path";
	private static final String KEY_IS_PRO = "Is Pro";
	private static final String KEY_RECORD_AUDIO = "Record Audio";
	private static final String KEY_SHOW_NOTIFICATIONS = "Show Notifications";
	/**
	 * These defaults equal the ones ScreenCaptureManagerLollipop starts with: 30 fps, 8 Mbps, 30
	 * seconds and audio on.
	 */
	private static final int DEFAULT_FRAMERATE = 30;
	private static final int DEFAULT_BITRATE = 8;
	private static final int DEFAULT_MAX_DURATION = 30;
	private static final int DEFAULT_STARTING_COUNTDOWN = 5;
	private static final boolean DEFAULT_IS_PRO = false;
	private static final boolean DEFAULT_RECORD_AUDIO = true;	
	private static final boolean DEFAULT_SHOW_NOTIFICATION = true;
	private SharedPreferences _SharedPreferences;
	/**
	 * Kept so getDefaultOutputPath can read the folder-name string resource.
	 */
	Context context;

	public SharedPreferencesManager(Context context) {
		this.context = context;
		_SharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
	}

	public void setFramerate(int framerate) {
		// commit() writes synchronously on the calling thread, and its boolean result is ignored,
		// so a failed write goes unreported.
		_SharedPreferences.edit().putInt(KEY_FRAMERATE, framerate).commit();
	}

	public int getFramerate() {
		return _SharedPreferences.getInt(KEY_FRAMERATE,DEFAULT_FRAMERATE);
	}

	public void setBitrate(int bitrate) {
		_SharedPreferences.edit().putInt(KEY_BITRATE, bitrate).commit();
	}

	public int getBitrate() {
		return _SharedPreferences.getInt(KEY_BITRATE,DEFAULT_BITRATE);
	}

	public void setStartingCountdown(int startingCountdown) {
		_SharedPreferences.edit().putInt(KEY_STARTING_COUNTDOWN, startingCountdown).commit();
	}

	public int getStartingCountdown() {
		return _SharedPreferences.getInt(KEY_STARTING_COUNTDOWN,DEFAULT_STARTING_COUNTDOWN);
	}

	public void setMaxDuration(int maxDuration) {
		_SharedPreferences.edit().putInt(KEY_MAX_DURATION, maxDuration).commit();
	}

	public int getMaxDuration() {
		return _SharedPreferences.getInt(KEY_MAX_DURATION,DEFAULT_MAX_DURATION);
	}

	public void setOutputPath(String outputPath) {
		_SharedPreferences.edit().putString(KEY_OUTPUT_PATH, outputPath).commit();
	}

	public String getOutputPath() {
		// The default argument is evaluated on every call, even when a path is stored, so each
		// read also runs getDefaultOutputPath and its mkdirs.
		return _SharedPreferences.getString(KEY_OUTPUT_PATH, getDefaultOutputPath());
	}

	public void setShowNotification(boolean showNotification) {
		_SharedPreferences.edit().putBoolean(KEY_SHOW_NOTIFICATIONS,showNotification).commit();
	}

	public boolean getShowNotification() {
		return _SharedPreferences.getBoolean(KEY_SHOW_NOTIFICATIONS,DEFAULT_SHOW_NOTIFICATION);
	}
	
	public void setIsPro(boolean isPro) {
		_SharedPreferences.edit().putBoolean(KEY_IS_PRO, isPro).commit();
	}
	
	public boolean isPro() {
		boolean isPro = _SharedPreferences.getBoolean(KEY_IS_PRO, DEFAULT_IS_PRO);
		return isPro;
	}
	
	public void setRecordAudio(boolean recordAudio) {
		_SharedPreferences.edit().putBoolean(KEY_RECORD_AUDIO,recordAudio).commit();
	}

	public boolean getRecordAudio() {
		return _SharedPreferences.getBoolean(KEY_RECORD_AUDIO,DEFAULT_RECORD_AUDIO);
	}
	
	/**
	 * Resets five settings plus the output path, while isPro and record audio keep their stored
	 * values. Each setter commits separately, so this makes six writes.
	 */
	public void restoreDefaultSettings(){
		setFramerate(DEFAULT_FRAMERATE);
		setBitrate(DEFAULT_BITRATE);
		setStartingCountdown(DEFAULT_STARTING_COUNTDOWN);
		setMaxDuration(DEFAULT_MAX_DURATION);
		setShowNotification(DEFAULT_SHOW_NOTIFICATION);
		setOutputPath(getDefaultOutputPath());
	}
	
	private String getDefaultOutputPath(){
		// The folder name is appended after a single slash: a root of /sdcard and a name of Videos
		// give /sdcard/Videos.
		String DEFAULT_OUTPUT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		String folderName = context.getResources().getString(R.string.settings_default_folder_name);
		
		if(!DEFAULT_OUTPUT_PATH.endsWith("/"))
			DEFAULT_OUTPUT_PATH += "/";
		DEFAULT_OUTPUT_PATH += folderName;
		
		// Creates the folder as a side effect. mkdirs returns false when the folder exists or
		// cannot be made, and the path is returned either way.
		new File(DEFAULT_OUTPUT_PATH).mkdirs();
		
		return DEFAULT_OUTPUT_PATH;
	}
}
