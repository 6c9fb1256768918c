package com.maven.Maven;

//////////////////////////////////////////////////////////////////////////////////
//      ArmChecker.java 파일은 아래와 같이 사용합니다.
//      if( ArmChecker.bIsNeon() ) {
//        neon!
//      }
//      else
//        non-neon
//
//////////////////////////////////////////////////////////////////////////////////

public class ArmChecker {

    static {
        System.loadLibrary("MavenNeonChecker");
    }
    
	public static boolean bIsNeon()
	{
		// Only a native result of exactly 1 means NEON; any other value returns false.
		return isNeon() == 1;
	}
        public static native int isNeon();
}
