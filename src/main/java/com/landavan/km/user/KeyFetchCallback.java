/*
 * Stores the keys returned for a user. On success it joins the rows array into one comma-separated
 * string, inserts or updates it under user_id in settingsHelper, then sets IS_KEY. A failure
 * message about an expired login or an invalid token clears the saved access token. onErrorCode
 * and the ends of onResult reset KMUserApp.registering to false.
 */
package com.landavan.km.user;

import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.bean.ParamKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class KeyFetchCallback implements ApiCallback {

	/* (non-Javadoc)
	 * @see com.landavan.km.user.api.ApiCallback#onResult(boolean, java.lang.String)
	 */
	@Override
	public void onResult(boolean success, String result) {
		if(success){
			
			try {
				JSONObject json = new JSONObject(result);
				
				String sid =  json.optString("user_id");
				JSONArray jsons = json.getJSONArray(ParamKeys.rows);
				if (jsons == null){
					return;
				}
				String key= "";
				// Commas go only between items, e.g. ["a","b","c"] gives "a,b,c"; an empty array
				// stores an empty key.
				for (int i = 0; i < jsons.length(); i++) {
					String keyjson = jsons.getString(i);
					if (i<(jsons.length()-1)){
						key=key+keyjson+",";
					}else{
						key=key+keyjson;
					}
				}
				
				if(KMUserApp.settingsHelper.exists(sid)){
					KMUserApp.settingsHelper.update(sid, key);
				}else{
					KMUserApp.settingsHelper.insert(sid, key);
				}
				
				KMUserApp.prefs.putBoolean("IS_KEY", true);
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			if(result.contains("登录已失效")||result.contains("无效的token")){
				KMUserApp.prefs.putString(ParamKeys.accessToken, null);
			}
		}
		KMUserApp.registering = false;
	}

	/* (non-Javadoc)
	 * @see com.landavan.km.user.api.ApiCallback#onErrorCode(int)
	 */
	@Override
	public void onErrorCode(int code) {
		KMUserApp.logMessage("获取KEY失败");
		KMUserApp.registering = false;
	}

	

}
