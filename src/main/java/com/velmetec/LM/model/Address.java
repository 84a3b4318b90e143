/*
 * Holds one saved shipping address as an id plus its text, built either from direct values or from
 * a JSON object with ShippingID and ShippingAddress keys. getContentValues maps the two fields
 * onto the NAME_ keys for a database row, and toString returns only the address text.
 */
package com.velmetec.LM.model;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Address implements Serializable {
	public static final String NAME_SHIPPING_ID="shippingid";
	public static final String NAME_ADDRESS="address";

	/**
	 * Column positions of the NAME_ columns in StoreDAO's table, used when it reads a row.
	 */
	public static final int INDEX_SHIPPING_ID=0;
	public static final int INDEX_ADDRESS=1;

	private int shippingId;
	private String addressName;
	
	public Address(int shippingId, String addressName){
		this.shippingId=shippingId;
		this.addressName=addressName;
	}
	
	/**
	 * Both keys are required, so a missing or non-convertible value throws JSONException.
	 */
	public Address(JSONObject jsonObject) throws JSONException{
		shippingId = jsonObject.getInt("ShippingID");
		addressName = jsonObject.getString("ShippingAddress");
	}
	
	public int getShippingId() {
		return shippingId;
	}
	
	public String getAddressName() {
		return addressName;
	}
	
	public ContentValues getContentValues() {
		ContentValues cv=new ContentValues();
		cv.put(NAME_SHIPPING_ID, shippingId);
		cv.put(NAME_ADDRESS, addressName);
		return cv;
	}
	
	@Override
	public String toString() {
		return addressName;
	}
}
