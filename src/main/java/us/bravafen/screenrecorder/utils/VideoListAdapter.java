/*
 * Shows stored videos in a list, newest first. Each row gives the file name, the size in kilobytes
 * and a button that asks the system to open the file. The adapter reads from the same list it
 * hands to ArrayAdapter and maps positions onto it in reverse.
 */
package us.bravafen.screenrecorder.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import us.bravafen.screenrecorder.R;

@SuppressLint("InlinedApi")
public class VideoListAdapter extends ArrayAdapter<VideoItem>{
	Context context;
	ArrayList<VideoItem> videoList;

	public VideoListAdapter(Context context, ArrayList<VideoItem> videoList) {
	    super(context, 0, videoList);
	    this.context = context;
	    this.videoList = videoList;
	}

	@Override
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Get the data item for this position
	    LayoutInflater inflater = (LayoutInflater)context.getSystemService 
		      (Context.LAYOUT_INFLATER_SERVICE); 
	    // A new row view is inflated on every call, and convertView is not reused.
	    View v = inflater.inflate(R.layout.video_list_item, parent, false); 
	    
	    Button btnPlay = v.findViewById(R.id.btnPlay);
	    TextView vidTitle = v.findViewById(R.id.vidTitle);
	    TextView vidSize = v.findViewById(R.id.vidSize);
	    
	    // With 5 items, position 0 reads index 4 and position 4 reads index 0.
	    VideoItem videoItem = videoList.get(super.getCount()-position-1); //We want the latest item to show first
	    
	    final String videoPath = videoItem.getPath();
	    
	    
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4");
	    		Intent playVid = new Intent(Intent.ACTION_VIEW);
	    		playVid.setDataAndType(Uri.fromFile(new File(videoPath)), mime);
	    		// NEW_TASK lets startActivity run from a non-Activity context, and the chooser
	    		// offers each app that handles the mp4 type.
	    		playVid.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	context.startActivity(Intent.createChooser(playVid, "Open via"));
			}
		});
		
		vidTitle.setText(getVidNameFromPath(videoPath));
		
		vidSize.setText(getVidSizeFromPath(videoPath));
	       
	    return v;
	}
	
	private String getVidNameFromPath(String videoPath){
		String[] pathSplit = videoPath.split("/");
		
		// Takes the text after the last slash, so /a/b/REC_1.mp4 gives REC_1.mp4. A path without a
		// slash is returned whole.
		return pathSplit[pathSplit.length-1];
	}
	
	private String getVidSizeFromPath(String videoPath){
		File file = new File(videoPath);
		
		// File.length() is 0 for a missing file, which shows as (0.00KB), and 2048 bytes shows as
		// (2.00KB).
		float sizeKB = file.length() / 1024f;
		
		// String.format uses the default locale, so the decimal separator can be a comma.
		return "(" + String.format("%.2f", sizeKB)  + "KB)";
	}

}
