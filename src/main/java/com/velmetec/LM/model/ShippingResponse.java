/*
 * Extends the reason check with the new shipping id, read only on success; otherwise no ShippingID
 * key is needed and getShippingId returns 0.
 */
package com.velmetec.LM.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingResponse extends IUResponse {
	private int shippingId;

	public ShippingResponse(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		if(isSuccess()){
			shippingId=jsonObject.getInt("ShippingID");
		}
	}

	public int getShippingId() {
		return shippingId;
	}
}
