/*
 * Builds the recommendation feed address and merges a fresh JSON reply with a list of models held
 * before. parseRecommendList walks the reply in order. For each themeId already in the old list,
 * it takes the model from RecommendModelCache and removes that id from the old list. Any other id
 * gets a new model built from the entry's fields.
 */
package com.zennovan.locker.theme;

import com.zennovan.locker.config.ServerConfig;
import com.fotoable.comlib.TCommUtil;
import com.fotoable.json.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherAppsHelper {

	public static String getRecommendUrl() {
		String httpType = "cdn.";

		String countryCode = TCommUtil.getCountryCode();
		return ServerConfig.url(String.format("https://%s/locker/theme/recommend_other_apps_for_cola.json", httpType + ((countryCode.equalsIgnoreCase("CN"))? "dl.themestore-cn.example" : "dl.themestore.example")));
	}

	/**
	 * Removes only the first model with the given themeId. Returning right after the remove keeps
	 * the for-each iterator from advancing over a changed list, which would throw
	 * ConcurrentModificationException.
	 */
	public static void removeByThemeId(ArrayList<OtherRecommendModel> otherRecommendModels,int themeId){
		if(otherRecommendModels != null){
			for (OtherRecommendModel otherRecommendModel : otherRecommendModels) {
				if(otherRecommendModel.themeId == themeId){
					otherRecommendModels.remove(otherRecommendModel);
					return;
				}
			}
		}
	}
	
	public static boolean containsThemeId(ArrayList<OtherRecommendModel> otherRecommendModels,int themeId){
		if(otherRecommendModels != null){
			for (OtherRecommendModel otherRecommendModel : otherRecommendModels) {
				if(otherRecommendModel.themeId == themeId){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns null, not an empty list, when status is not 1, data is missing or empty, or no entry
	 * is an object, so callers must check for null. An exception mid-loop returns the models
	 * gathered so far. originOtherModels is changed in place: each matched id is removed, so
	 * afterwards it holds only models absent from the reply.
	 */
	public static ArrayList<OtherRecommendModel> parseRecommendList(ArrayList<OtherRecommendModel> originOtherModels,JSONObject response){
		ArrayList<OtherRecommendModel> newOtherModels = null;
		try {
			int status = JsonHelper.getInt(response, "status");
			if(status == 1){
				JSONArray jsonArray = JsonHelper.getJSONArray(response, "data");
				if(jsonArray != null && jsonArray.length() > 0){
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = JsonHelper.getObjectAt(jsonArray, i);
						if(jsonObject != null){
							if(newOtherModels == null){
								newOtherModels = new ArrayList<OtherRecommendModel>();
							}
							int themeId = JsonHelper.getInt(jsonObject, "themeId");
							
							if(containsThemeId(originOtherModels, themeId)){
								// The reused model is whatever the cache returns for this id, not
								// the instance found in originOtherModels.
								OtherRecommendModel originModel = RecommendModelCache.getInstance().getModel(themeId);
								removeByThemeId(originOtherModels, themeId);
								newOtherModels.add(originModel);
							}else{
								OtherRecommendModel otherModel = new OtherRecommendModel();
								otherModel.themeId = themeId;
								otherModel.iconUrl = cn.trinea.android.common.util.JSONUtils.getString(jsonObject, "iconUrl", "");
								otherModel.packName = cn.trinea.android.common.util.JSONUtils.getString(jsonObject, "packName", "");
								otherModel.recommendUrl = cn.trinea.android.common.util.JSONUtils.getString(jsonObject, "recommendUrl", "");
								
								newOtherModels.add(otherModel);
							}
							
						}
					}
				}
			}
		} catch (Exception e) {
		}
		
		return newOtherModels;
	}
}
