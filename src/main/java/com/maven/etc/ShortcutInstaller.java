/*
 * Receives package broadcasts and, when the player package is installed or replaced, asks the
 * launcher to add a home-screen shortcut to it. addShortCut resolves the package's launch
 * activity, label and icon through the package manager, builds an ACTION_MAIN intent aimed at that
 * activity, and wraps it with the name and icon in an INSTALL_SHORTCUT broadcast.
 */
package com.maven.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ShortcutInstaller extends BroadcastReceiver{
    private String INSTALL_ACTION = "android.intent.action.PACKAGE_ADDED"; 
    private String REPLACE_ACTION = "android.intent.action.PACKAGE_REPLACED";
    @Override
    public void onReceive(Context c, Intent intent) {
        // Reacts only when the player package itself is added or replaced.
        if ((intent.getAction().equals(INSTALL_ACTION) || intent.getAction().equals(REPLACE_ACTION))
                && "com.maven.blueplayer".equals(intent.getData().getSchemeSpecificPart())) {
            // The package name is read from the data URI's scheme-specific part, the text after
            // "package:".
            addShortCut(c, "com.maven.blueplayer");
        }
    }
    public static void addShortCut(Context c, String strPackageName) {
        PackageManager pm = c.getPackageManager();
        
        ApplicationInfo appInfo;
		try {
			appInfo = pm.getApplicationInfo(strPackageName, PackageManager.GET_META_DATA);	    
	        // The class comes from the package's launch intent, so the shortcut opens whichever
	        // activity the package declares for the launcher.
	        String strClsName = pm.getLaunchIntentForPackage(strPackageName).getComponent().getClassName();
	        String strAppName = pm.getApplicationLabel(appInfo).toString();
	        Drawable drawable = pm.getApplicationIcon(appInfo);	
	
	        //앱 패키지 이름으로 인텐트를 만든다
	        Intent shorcutIntent = new Intent(Intent.ACTION_MAIN);
	        // The package context gives setClassName the target package, so the component points
	        // into strPackageName rather than the caller's package.
	        shorcutIntent.setClassName(c.createPackageContext(strPackageName, Context.CONTEXT_IGNORE_SECURITY), strClsName);
	   
	        //바로가기 아이콘 이름
	        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shorcutIntent);
	        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strAppName);
	        // An icon that is no BitmapDrawable (an adaptive or vector one) is drawn into a bitmap.
	        Bitmap icon;
	        if (drawable instanceof BitmapDrawable) {
	        	icon = ((BitmapDrawable)drawable).getBitmap();
	        } else {
	        	// The bitmap takes the drawable's intrinsic size, and setBounds makes the draw
	        	// call fill it exactly.
	        	icon = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	        	drawable.setBounds(0, 0, icon.getWidth(), icon.getHeight());
	        	drawable.draw(new Canvas(icon));
	        }
	        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon );
	        intent.putExtra("duplicate", false); //중복 생성하지 않도록
	  
	        // Reached only if every lookup above succeeded; a NameNotFoundException from any of
	        // them ends the method without a broadcast.
	        c.sendBroadcast(intent);
		} catch (PackageManager.NameNotFoundException e) {
		}
	   
    }
}
