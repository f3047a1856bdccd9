/*
 * Turns mobile data on or off and reads its state by reflectively calling ConnectivityManager
 * methods named setMobileDataEnabled and getMobileDataEnabled, which are hidden from the public
 * API. Both methods swallow failures, so a failed set does nothing visible and a failed read
 * reports false.
 */
package com.zennovan.locker.Utils;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

public class MobileDataUtils {

	public static void setMobileDataEnabled(Context context, boolean enabled)
	{
		try {
			ConnectivityManager dataManager;
			dataManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Looked up by exact name with a single boolean parameter; if the method is absent,
			// getMethod throws and the catch only prints the error.
			Method dataMtd = dataManager.getClass().getMethod("setMobileDataEnabled", boolean.class);
			dataMtd.invoke(dataManager, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static boolean isMobileDataEnabled(Context context,
			 Object[] arg) {
		boolean mobileDataEnabled = false; // 预设默认状态是关闭的
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class cmClass = cm.getClass();
			// When arg is null, argClasses stays null, which getMethod treats as no parameters,
			// and invoke with a null array calls the no-argument form. Otherwise the single
			// parameter type is the class of the array itself.
			Class[] argClasses = null;
			if (arg != null) {
				argClasses = new Class[1];
				argClasses[0] = arg.getClass();
			}

			// 反射ConnectivityManager中hide的方法getMobileDataEnabled，可以获取移动数据状态
			Method method = cmClass.getMethod("getMobileDataEnabled", argClasses);

			// 调用getMobileDataEnabled方法获取移动数据的mobileDataEnabled状态
			mobileDataEnabled = (Boolean) method.invoke(cm, arg);
		} catch (Exception e) {
			System.out.println("得到移动数据状态出错");
			mobileDataEnabled = false;
		}
		return mobileDataEnabled;
	}



}
