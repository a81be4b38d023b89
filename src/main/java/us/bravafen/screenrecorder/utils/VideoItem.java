package us.bravafen.screenrecorder.utils;

/**
 * One row of VideoDatabaseHandler: the ID and the file path of a recorded video.
 */
public class VideoItem {
	private int id;
	private String path;

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
