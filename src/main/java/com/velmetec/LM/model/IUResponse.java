/*
 * Reads a response's "reason" string; isSuccess is true only for an exact, case-sensitive
 * "success".
 */
package com.velmetec.LM.model;

import org.json.JSONException;
import org.json.JSONObject;

public class IUResponse {
	private String reason;

	public IUResponse(JSONObject jsonObject) throws JSONException {
		reason = jsonObject.getString("reason");
	}

	public boolean isSuccess() {
		return "success".equals(reason);
	}
	
}
