package us.bravafen.screenrecorderuntils;

/**
 * Public mutable statics, so any class can change them at runtime.
 */
public class Commonkeywords {
 
	//Replace these with your own Id and Key
	public static int APP_ID = 0;
	public static String API_KEY = "YOUR_API_KEY";
	public static boolean cache_anble = false; //see if you need to cache or not.
}
