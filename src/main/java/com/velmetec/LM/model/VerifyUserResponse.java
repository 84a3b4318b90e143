/*
 * Reads the isVerified status, to be compared against the STATUS_ constants.
 */
package com.velmetec.LM.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyUserResponse {
	public static final int STATUS_NOT_EXIST = -1;
	public static final int STATUS_NOT_VERIFIED = 0;
	public static final int STATUS_VERIFIED = 1;
	public static final int STATUS_BLOCKED = 2;
	
	private int verifiedStatus;
	private List<StoreCategory> storeCategories;
	
	public VerifyUserResponse(JSONObject obj) throws JSONException{
		this.verifiedStatus=obj.getInt("isVerified");
		// The StoreCategory array is required and parsed only for STATUS_VERIFIED; for any other
		// status it is not read and getStoreCategories returns null.
		if(verifiedStatus==STATUS_VERIFIED){
			JSONArray categoryArray=obj.getJSONArray("StoreCategory");
			storeCategories=StoreCategory.parseJSONArray(categoryArray);
		}
	}

	public int getVerifiedStatus() {
		return verifiedStatus;
	}

	public List<StoreCategory> getStoreCategories() {
		return storeCategories;
	}
}
