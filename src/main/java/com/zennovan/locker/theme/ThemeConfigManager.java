/*
 * Keeps one process-wide lock-screen config, read from a JSON string cached in SharedPrefs or else
 * fetched over HTTP with AsyncHttpClient. The constructor runs loadConfig before the listener
 * field can hold anything, so a parsed cached config is kept in configInfo and a network request
 * is still made. A successful download is parsed into configInfo, and its raw JSON and the current
 * time are stored for later calls. The listener, if one is held, is told of success or failure.
 */
package com.zennovan.locker.theme;

import android.text.TextUtils;

import com.zennovan.locker.config.ServerConfig;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.theme.views.model.LockConfigInfo;
import com.fotoable.comlib.TCommUtil;
import com.fotoable.json.JsonHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeConfigManager {

	
	private static volatile ThemeConfigManager instance = null;
	
	private LockConfigInfo configInfo;
	
	private ConfigLoadListener listener;
	
	/**
	 * Double-checked locking: the volatile field ensures a thread that sees a non-null instance
	 * also sees it fully constructed.
	 */
	public static ThemeConfigManager getInstance(){
		if(instance == null){
			synchronized (ThemeConfigManager.class) {
				if(instance == null){
					instance = new ThemeConfigManager();
				}
			}
		}
		
		return instance;
	}
	
	public ThemeConfigManager(){
		loadConfig();
	}
	
	public LockConfigInfo getConfigInfo(){
		return configInfo;
	}
	
	/**
	 * Does nothing unless ScreenUtils.isCacheExpired reports the KEY_LOCK_CONFIG_TIME entry
	 * expired for the value 3, or no config is held yet.
	 */
	public void loadConfig(){
		boolean needRequest = false;
		if(ScreenUtils.isCacheExpired(PrefKeys.KEY_LOCK_CONFIG_TIME, 3, null) || configInfo == null){
			
			String valueString = SharedPrefs.getString(PrefKeys.KEY_LOCK_CONFIG,"");
			JSONObject jsObj = null;
			try {
				// An empty cached string skips parsing, and malformed JSON is caught; both lead to
				// a network request.
				if(!TextUtils.isEmpty(valueString)){
					jsObj = new JSONObject(valueString);
				}
			} catch (Throwable e) {
				jsObj = null;
			}
			
			if(jsObj != null){
				LockConfigInfo info = parseConfig(jsObj);
				// configInfo is replaced even when parsing yields null, dropping any earlier
				// config.
				configInfo = info;
				// the cached config is only used when it parses and someone listens; otherwise it is requested again
				if(info != null && listener != null){
					listener.onConfigLoaded(true,info,null);
				}else{
					needRequest = true;
				}
			}else{
				needRequest = true;
			}
			
			if(needRequest){
				AsyncHttpClient client = new AsyncHttpClient();
				// 20 * 1000 ms gives a 20-second connect timeout.
				client.setConnectTimeout(20 * 1000);
				client.get(getConfigUrl(), null, new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Only status 200 with a body is used; any other success status leaves
						// configInfo and the cache untouched and the listener is not called.
						if(statusCode == 200 && response != null){
							LockConfigInfo info = parseConfig(response);
							// The raw reply is cached and timestamped even when parseConfig gives
							// null; configInfo is then null, so the next loadConfig still rereads
							// the cache and may request again.
							configInfo = info;
							
							try {
								SharedPrefs.putString(PrefKeys.KEY_LOCK_CONFIG, response.toString());
								// 保存缓存时间
								SharedPrefs.putLong(PrefKeys.KEY_LOCK_CONFIG_TIME, Calendar.getInstance().getTimeInMillis());
							} catch (Throwable e) {
							}
							if(listener != null){
								listener.onConfigLoaded(true,info,response);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// Failure reports no config and no response.
						if(listener != null){
							listener.onConfigLoaded(false,null,null);
						}
					}
					
				});
			}
		}
	}
	
	public String getConfigUrl(){
		String httpType = "cdn.";
		String countryCode = TCommUtil.getCountryCode();
		
		return ServerConfig.url(String.format("https://%s/locker/theme/config_cola_lock.json", httpType + ((countryCode.equalsIgnoreCase("CN"))? "dl.themestore-cn.example" : "dl.themestore.example")));
	}
	
	/**
	 * Returns null unless status is 1 and data is an object. If an exception occurs after data is
	 * found, the catch returns the new LockConfigInfo with none of its setters called, because
	 * every setter runs after the country loop.
	 */
	public LockConfigInfo parseConfig(JSONObject jsonObject){
		LockConfigInfo info = null;
    	try {
			int status = JsonHelper.getInt(jsonObject, "status");
			
			if(status == 1){
				JSONObject jsonData = JsonHelper.getJSONObject(jsonObject, "data");
				if(jsonData != null){
					info = new LockConfigInfo();
					
					ArrayList<String> countriesForLockShow = new ArrayList<String>();
					
			    	int a_wall_cache_time = JsonHelper.getInt(jsonData, "a_wall_cache_time");   //壁纸
			    	int	a_charge_cache_time = JsonHelper.getInt(jsonData, "a_charge_cache_time");//充电
			    	int a_weather_cache_time = JsonHelper.getInt(jsonData, "a_weather_cache_time");//天气
			    	int a_applock_cache_time = JsonHelper.getInt(jsonData, "a_applock_cache_time");//applock
			    	int a_charge_show_time = JsonHelper.getInt(jsonData, "a_charge_show_time");    //充电

			    	// Keys read through JSONUtils fall back to the given defaults when absent, for
			    	// example show_fb_num 5, a_home_cache_time 30 and a_comm_cache_time 3 * 60 =
			    	// 180.
			    	int show_fb_num = cn.trinea.android.common.util.JSONUtils.getInt(jsonData, "show_fb_num", 5);
			    	int a_home_cache_time = cn.trinea.android.common.util.JSONUtils.getInt(jsonData, "a_home_cache_time", 30);     //首页
			    	int a_comm_cache_time = cn.trinea.android.common.util.JSONUtils.getInt(jsonData, "a_comm_cache_time", 3*60);   //公共
			    	int theme_list_cache_time = cn.trinea.android.common.util.JSONUtils.getInt(jsonData, "a_theme_list_cache_time", 30);      //主题列表
			    	// These locals read JSON keys with other names: the a_duoying and a_diu values
			    	// come from a_baidu_* keys, and a_admob_draw_wall_cache_time comes from
			    	// a_admob_drag_wall_cache_time.
			    	int a_duoying_cache_time = cn.trinea.android.common.util.JSONUtils.getInt(jsonData, "a_baidu_cache_time", 3*60);
			    	int a_duoying_charge_cache_time = cn.trinea.android.common.util.JSONUtils.getInt(jsonData, "a_baidu_charge_cache_time", 30);
			    	
			    	int a_diu_wall_cache_time = cn.trinea.android.common.util.JSONUtils.getInt(jsonData, "a_baidu_wall_cache_time", 3*60);   //壁纸
			    	int a_diu_weather_cache_time= cn.trinea.android.common.util.JSONUtils.getInt(jsonData, "a_baidu_weather_cache_time", 3*60); //天气
			    	int a_admob_applock_cache_time= cn.trinea.android.common.util.JSONUtils.getInt(jsonData, "a_admob_applock_cache_time", 30);  //admobapplock
			    	int a_admob_draw_wall_cache_time= cn.trinea.android.common.util.JSONUtils.getInt(jsonData, "a_admob_drag_wall_cache_time", 3*60);  //拖动换壁纸
			   
			    	String cutr_app_version = cn.trinea.android.common.util.JSONUtils.getString(jsonData, "last_version", "" );
					
			    	// A missing array gives an empty country list; an entry without a country
			    	// field adds an empty string.
			    	JSONArray country_array = cn.trinea.android.common.util.JSONUtils.getJSONArray(jsonData, "countrys_for_applock", new JSONArray());
			    	for(int i = 0;i<country_array.length();i++ ){
			    		JSONObject tempJson = (JSONObject) country_array.get(i);
			    		String  country = cn.trinea.android.common.util.JSONUtils.getString(tempJson, "country", "");
			    		countriesForLockShow.add(country);
			    	}
					
			    	info.setAdmobDragWallCacheTime(a_admob_draw_wall_cache_time);
					info.setAdmobAppLockWallCacheTime(a_admob_applock_cache_time);
					info.setaWeatherDuCacheTime(a_diu_weather_cache_time);
					info.setaWallBaiDuCacheTime(a_diu_wall_cache_time);
					info.setaDuCacheTimeForCharge(a_duoying_charge_cache_time);
					info.setaDuCacheTime(a_duoying_cache_time);
					info.setaCommCacheTime(a_comm_cache_time);
					info.setShowFBNum(show_fb_num);
					info.setaHomeCacheTime(a_home_cache_time);
					info.setaWallCacheTime(a_wall_cache_time);
					info.setaChargeCacheTime(a_charge_cache_time);
					info.setaWeahterCacheTime(a_weather_cache_time);
					info.setaAppLockCacheTime(a_applock_cache_time);
					info.setaChargeShowTime(a_charge_show_time);
					
					info.setCountryForAppLock(countriesForLockShow);
					info.setaThemeCacheTime(theme_list_cache_time);
				}
				
			}
		} catch (Exception e) {
			
		}
    	
    	return info;
	}
	
	/**
	 * Receives a success flag, the parsed config (null on failure) and the raw reply (null for a
	 * cached load or a failure).
	 */
	public interface ConfigLoadListener{
		public void onConfigLoaded(boolean success,LockConfigInfo configInfo,JSONObject response);
	}
}
