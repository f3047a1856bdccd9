/*
 * Reads and writes the system screen-brightness and brightness-mode settings through
 * Settings.System and the caller's content resolver.
 */
package com.zennovan.locker.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

public class BrightnessUtils {

	public static int getScreenBrightness(Context context) {
		// Stays 0 when the setting cannot be read, because the exception is only printed.
		int value = 0;
		ContentResolver cr = context.getContentResolver();
		try {
			value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static void setBrightnessModeManual(Context c){
		// Unlike the getter, neither writer catches exceptions, so a denied settings write reaches
		// the caller.
		Settings.System.putInt(c.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public static void setScreenBrightness(ContentResolver cr, int value){
		Uri uri = android.provider.Settings.System 
                .getUriFor("screen_brightness"); 
		// Writes the value, then notifies observers of the "screen_brightness" URI so that
		// registered listeners see the change.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS,value);   
		 cr.notifyChange(uri, null); 
	}
	
 
	
}
