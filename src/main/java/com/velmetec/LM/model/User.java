/*
 * Holds a user's name, address, phone and pinBB, taken from JSON or from direct values. UserName
 * and UserAddress are required and throw JSONException when missing, while UserPhone and UserPINBB
 * fall back to an empty string. Neither constructor assigns shippingAddress or cityId, so they
 * stay null and 0.
 */
package com.velmetec.LM.model;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	private String name;
	private String address;
	private String phone;
	private String pinBB;

	private String shippingAddress;
	private int cityId;

	public User(JSONObject jsonObject) throws JSONException{
		name=jsonObject.getString("UserName");
		address=jsonObject.getString("UserAddress");
		phone=jsonObject.optString("UserPhone");
		pinBB=jsonObject.optString("UserPINBB");
	}
	
	public User(String name, String address, String phone, String pinBB) {
		this.name = name;
		this.address = address;
		this.phone = phone;
		this.pinBB = pinBB;
	}

	public int getCityId() {
		return cityId;
	}

	public String getShippingAddress() {
		return shippingAddress;
	}
	
	public String getName() {
		return name;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getPinBB() {
		return pinBB;
	}
	
}
