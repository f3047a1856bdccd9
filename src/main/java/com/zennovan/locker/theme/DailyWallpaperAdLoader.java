/*
 * Builds the address of the daily-wallpaper recommendation feed and turns its JSON reply into a
 * list of DailyWallpaperAdInfo models. The host is chosen by the device country code. Parsing only
 * reads replies whose status is 1, copying each entry of data.ad_value into a new model in order.
 */
package com.zennovan.locker.theme;

import com.zennovan.locker.config.ServerConfig;
import com.zennovan.locker.theme.views.model.DailyWallpaperAdInfo;
import com.fotoable.comlib.TCommUtil;
import com.fotoable.json.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyWallpaperAdLoader {

	public static String getRecommendUrl(){
		String httpType = "cdn.";
		String countryCode = TCommUtil.getCountryCode();
		
		// A country code equal to CN in any letter case selects the dl.themestore-cn.example host;
		// any other code selects dl.themestore.example, and either is prefixed with cdn. before
		// the URL goes through ServerConfig.url.
		return ServerConfig.url(String.format("https://%s/locker/theme/dailywallpaper_recommend_other_apps.json", httpType + ((countryCode.equalsIgnoreCase("CN"))? "dl.themestore-cn.example" : "dl.themestore.example")));
	}
	
	/**
	 * Never returns null. A status other than 1, a missing data object or any exception returns
	 * the list as built so far, which may be empty.
	 */
	public static List<DailyWallpaperAdInfo> parseAdList(JSONObject response){
		List<DailyWallpaperAdInfo> adInfos = new ArrayList<DailyWallpaperAdInfo>();
		
		try {
			int status = JsonHelper.getInt(response, "status");
			if(status == 1){
				JSONObject data = JsonHelper.getJSONObject(response, "data");
				
				if(data != null){
					JSONArray jsonArray = cn.trinea.android.common.util.JSONUtils.getJSONArray(data, "ad_value", new JSONArray());
					
					for (int i = 0; i < jsonArray.length(); i++) {
						DailyWallpaperAdInfo adInfo = new DailyWallpaperAdInfo();
						
						// An entry that is not an object throws here and ends the loop, keeping
						// only earlier entries; missing fields below fall back to 0 or an empty
						// string.
						JSONObject jsonobj = (JSONObject)jsonArray.get(i);
						
						int adId = cn.trinea.android.common.util.JSONUtils.getInt(jsonobj, "ad_id", 0);
						String adName = cn.trinea.android.common.util.JSONUtils.getString(jsonobj, "ad_name", "");
						String adPackname = cn.trinea.android.common.util.JSONUtils.getString(jsonobj, "ad_packname", "");
						String adImgUrl = cn.trinea.android.common.util.JSONUtils.getString(jsonobj, "ad_icon_url", "");
						String adClickUrl = cn.trinea.android.common.util.JSONUtils.getString(jsonobj, "ad_click_url", "");
						adInfo.setAdId(adId);
						adInfo.setAdName(adName);
						adInfo.setAdPackName(adPackname);
						adInfo.setAdUrl(adImgUrl);
						adInfo.setAdClickUrl(adClickUrl);
						
						adInfos.add(adInfo);
					}
				}
				
			}
		} catch (Exception e) {
		}
		
		return adInfos;
	}
}
