/*
 * Reads trial-history JSON shaped as data.trialHistory[], where each entry has resType, startTime
 * and a detail[] array. parseTrialThemes turns each theme detail that matches the requested
 * resolution into a ThemeBean. It marks as in use the bean whose encoded file name appears in the
 * current theme path, and deletes the files of expired trials whose ids are not in keepDatas.
 * findTrialStatus walks the same structure to report whether one trial id exists and whether it
 * has expired. Both methods catch every exception and return a fallback value.
 */
package app.theme.trial;

import android.text.TextUtils;

import app.apps.ThemeUtils;
import app.util.FileUtil;
import app.util.ThemeUtilities;

import com.transsion.theme.theme.model.ThemeBean;

import util.pool.TrialResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TrialHistoryParser {
	/**
	 * Has side effects on disk as well as returning beans. If parsing fails partway, it returns
	 * the beans built up to that point.
	 */
	public static ArrayList parseTrialThemes(String jsonString, int currentResolution, String themeFileRoot, String themePath, ArrayList keepDatas, long currentTime) {
        ArrayList<ThemeBean> trialThemeList = new ArrayList<ThemeBean>();
        try {
            JSONObject responseJson = new JSONObject(jsonString);
            JSONObject dataObject = responseJson.optJSONObject("data");
            // When "data" is absent, optJSONObject yields null and this call throws
            // NullPointerException. The exception is caught and an empty list is returned.
            JSONArray trialHistoryArray = dataObject.getJSONArray("trialHistory");
			for (int i = 0; i < trialHistoryArray.length(); i++) {
				JSONObject trialHistoryObj = trialHistoryArray.getJSONObject(i);
				if (trialHistoryObj == null) {
                    continue;
				}
				//filter resType is theme
				if (!"theme".equals(trialHistoryObj
						.optString("resType"))) {
					continue;
				}
                String startTime = trialHistoryObj.optString("startTime");
                // getJSONArray throws when "detail" is missing. That ends the whole parse instead
                // of skipping just this entry.
                JSONArray detailArray = trialHistoryObj.getJSONArray("detail");
				if (detailArray == null) {
					continue;
				}
                for (int j = 0; j < detailArray.length(); j++) {
                    JSONObject detailObj = detailArray.getJSONObject(j);
					if (detailObj == null) {
						continue;
					}
                    // optInt yields 0 when the key is absent, so such a detail matches only when
                    // currentResolution is 0.
                    int resulution = detailObj.optInt("resolution");
                    //filter by the requested resolution
                    if (currentResolution != resulution) {
                        continue;
                    }
					String name = detailObj.optString("name");
                    int id = detailObj.optInt("id");
                    String thumbnailUrl = detailObj.optString("thumbnailPath");
                    String themePathTmp = ThemeUtils.findXthThemePath(themeFileRoot, name, id);
					ThemeBean tb = new ThemeBean();
					tb.setName(name);
					tb.setThemeId(id);
					tb.setPath(themePathTmp);
					tb.setThumbnail(thumbnailUrl);
					//set checked for current theme
					String encodedFEName = FileUtil.base64Encode(ThemeUtils.getFileName(tb.getPath()));
                    // The current theme is found by substring match: the Base64 form of the bean's
                    // file name must appear inside themePath. An in-use theme never reaches the
                    // deletion branch, even when its trial has expired.
                    if (!TextUtils.isEmpty(themePath) && !TextUtils.isEmpty(encodedFEName) && themePath.contains(encodedFEName)) {
                        tb.setUsing(true);
                    } else {
                        //remove files of expired trials that are not kept
                        if (ThemeUtilities.isTrialExpired(currentTime,startTime)) {
							// Ids are looked up in their string form; for example, id 42 is
							// checked as "42". Both the theme path and the decrypt path are
							// deleted.
							if (!keepDatas.contains(""+id)) {
								FileUtil.deleteFile(tb.getPath());
								FileUtil.deleteFile(tb.getDecryptPath());
							}
                        }
                    }
                    // The bean is added even when its files were just deleted.
                    trialThemeList.add(tb);
                }
            }
        } catch (Exception e) {
            return trialThemeList;
        }

		return trialThemeList;
	}

	/**
	 * Returns TrialResult(true, expired) for the first theme detail whose id equals trialId.
	 * Expiry uses the parent entry's startTime. Returns null for empty input, no match or any exception. A
	 * missing id reads as 0.
	 */
	public static TrialResult findTrialStatus(String jsonString,int trialId, long currentTime) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			JSONObject responseJson = new JSONObject(jsonString);
            JSONObject data = responseJson.optJSONObject("data");
            // When "data" is absent, this throws NullPointerException, and the method returns
            // null.
            JSONArray trialHistoryArray = data.getJSONArray("trialHistory");
			for (int i = 0; i < trialHistoryArray.length(); i++) {
				JSONObject trialHistoryObj = trialHistoryArray.getJSONObject(i);
				if (trialHistoryObj == null) {
                    continue;
				}
				//filter resType is theme
				if (!"theme".equals(trialHistoryObj.optString("resType"))) {
					continue;
				}
                // A missing "detail" array throws and ends the search with null, even if a later
                // entry would have matched.
                JSONArray detailArray = trialHistoryObj.getJSONArray("detail");
				if (detailArray == null) {
					continue;
				}
                for (int j = 0; j < detailArray.length(); j++) {
                    JSONObject detailObj = detailArray.getJSONObject(j);
					if (detailObj == null) {
						continue;
					}
                    int id = detailObj.optInt("id");
                    //match the requested trial id
                    if (trialId == id) {
                    	boolean isTmExpired = ThemeUtilities
                    			.isTrialExpired(currentTime, trialHistoryObj.optString("startTime"));
						return new TrialResult(true,isTmExpired);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
		return null;
	}
}
