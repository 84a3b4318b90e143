/*
 * Holds a store category, meaning its id, its store id and its name. It is filled either from JSON
 * by parseJSONArray or field by field through the setters. getContentValues maps the three fields
 * onto the NAME_ keys, so the NAME_ and INDEX_ constants must stay in step with the table layout.
 */
package com.velmetec.LM.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCategory {
	public static final String NAME_STORE_CATEGORY_ID = "storecategoryid";
	public static final String NAME_STORE_ID = "storeid";
	public static final String NAME_STORE_CATEGORY_NAME = "storecategoryname";

	/**
	 * Column positions of the NAME_ columns in StoreDAO's table, used when it reads a row.
	 */
	public static final int INDEX_STORE_CATEGORY_ID=0;
	public static final int INDEX_STORE_ID=1;
	public static final int INDEX_STORE_CATEGORY_NAME=2;
	
	private int storeCategoryId;
	private int storeId;
	private String storeCategoryName;
	
	/**
	 * Package-private; it uses the implicit no-argument constructor and assigns the private fields
	 * directly. Each element needs StoreCategoryID, StoreID and StoreCategoryName, and one missing
	 * key throws JSONException for the whole array.
	 */
	static List<StoreCategory> parseJSONArray(JSONArray jsonArray) throws JSONException{
		ArrayList<StoreCategory> ret = new ArrayList<StoreCategory>();
		for(int i = 0;i<jsonArray.length();i++){
			StoreCategory temp = new StoreCategory();
			JSONObject jsonTemp = jsonArray.getJSONObject(i);
			temp.storeCategoryId=jsonTemp.getInt("StoreCategoryID");
			temp.storeId=jsonTemp.getInt("StoreID");
			temp.storeCategoryName=jsonTemp.getString("StoreCategoryName");
			ret.add(temp);
		}
		return ret;
	}

	public int getStoreCategoryId() {
		return storeCategoryId;
	}

	public int getStoreId() {
		return storeId;
	}

	public String getStoreCategoryName() {
		return storeCategoryName;
	}

	public void setStoreCategoryId(int storeCategoryId){
		this.storeCategoryId=storeCategoryId;
	}

	public void setStoreId(int storeId){
		this.storeId=storeId;
	}

	public void setStoreCategoryName(String storeCategoryName){
		this.storeCategoryName=storeCategoryName;
	}

	/**
	 * Puts all three fields under the NAME_ keys, the id included.
	 */
	public ContentValues getContentValues(){
		ContentValues c = new ContentValues();
		c.put(NAME_STORE_CATEGORY_ID, storeCategoryId);
		c.put(NAME_STORE_ID, storeId);
		c.put(NAME_STORE_CATEGORY_NAME, storeCategoryName);
		return c;
	}
}
