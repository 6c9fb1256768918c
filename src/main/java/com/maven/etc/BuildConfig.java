package com.maven.etc;

public class BuildConfig {
	
	public static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	
    public static boolean IS_PRO = false;
    public static boolean FORCE_PRO = true;
    
    // market
    public static final int MARKET_PLAYSTORE = 0;
    public static final int MARKET_TSTORE = 1;
    public static final int MARKET_NSTORE = 2;
    
    public static int IS_MARKET = MARKET_PLAYSTORE;
}
