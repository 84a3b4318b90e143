/*
 * Parses the response's "data" array into Order objects, passing the flag on so each entry is read
 * as a header or as detail groups.
 */
package com.velmetec.LM.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderResponse {

	public static final int FLAG_HEADER=0;
	public static final int FLAG_DETAIL=1;

	private List<Order> orders;

	public GetOrderResponse(JSONObject obj, int flag) throws JSONException {
		orders = Order.parseJSONArray(obj.getJSONArray("data"),flag);
	}

	public List<Order> getOrders() {
		return orders;
	}
}
