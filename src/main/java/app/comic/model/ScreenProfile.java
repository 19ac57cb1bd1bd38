package app.comic.model;

/**
 * Screen profiles, plus a process-wide source size and scale shared by every caller through static
 * fields.
 */
public class ScreenProfile
{
	public static int sourceWidth;
	public static int sourceHeight;
	/**
	 * scale is -1 until both source dimensions have been set to non-zero values. It is height over
	 * width; for example 320 by 480 gives about 0.667.
	 */
	public static float scale = -1;
	/**
	 * The default profile is the landscape one
	 */
	public static String defaultName = "iPhone-H";  
	
	private String key;
	private String label;
	private PageSize size;
	
	static ScreenProfile portrait;
	static ScreenProfile landscape;
	
	public ScreenProfile(String key, String label, PageSize size)
	{
		this.key = key;
		this.label = label;
		this.size = size;
	}
	
	/**
	 * 
	 * @return the preset profile defined as the landscape one
	 */
	public static ScreenProfile getLandscape()
	{
		// Builds new landscape and portrait instances on every call, so two calls return different
		// objects.
		initProfiles(); 
		return landscape;
	}

	/**
	 * 
	 * @return the preset profile defined as the portrait one
	 */
	public static ScreenProfile getPortrait()
	{
		initProfiles();
		return portrait;
	}
	
	/**
	 * initialize the two predefined profiles :  portrait & landscape
	 */
	public static  void initProfiles()
	{
		PageSize psLand = new PageSize(480f, 320f);  // landscape iPhone
		landscape = new ScreenProfile("iPhone-H" , "iPhone-H" , psLand);
		
		PageSize psPort = new PageSize(320f, 480f);  // portrait iPhone
		portrait = new ScreenProfile("iPhone-V" , "iPhone-V" , psPort);
	}
	
	
	public static void setSourceHeight(int sourceHeight)
	{
		ScreenProfile.sourceHeight = sourceHeight; 
		
		// scale is only recomputed when both sides are non-zero, so the setters may be called in
		// either order. Setting a side back to 0 leaves the previous scale in place.
		if ((ScreenProfile.sourceWidth != 0) && (ScreenProfile.sourceHeight != 0)) // sourceWidth could be already set
			ScreenProfile.scale = ( ( (float) ScreenProfile.sourceHeight )  / (float) ScreenProfile.sourceWidth ) * 1f;
		
	}
	
	public static void setSourceWidth(int sourceWidth)
	{
		ScreenProfile.sourceWidth = sourceWidth; 
		
		if (ScreenProfile.sourceWidth != 0 && ScreenProfile.sourceHeight != 0) // sourceHeight could be already set
			ScreenProfile.scale = ( ( (float) ScreenProfile.sourceHeight)  / (float) ScreenProfile.sourceWidth ) * 1f;
	}
	
	/**
	 * 
	 * @return string describing the screen label
	 */
	public String getLabel()
	{
		return this.label;
	}
}
