/*
 * Wraps the Product list parsed from a response's "data" array; a missing array or a bad element
 * throws JSONException.
 */
package com.velmetec.LM.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProductResponse {
	private int page;
	private List<Product> products;
	
	public GetProductResponse(JSONObject obj) throws JSONException{
		products=Product.parseJSONArray(obj.getJSONArray("data"));
	}

	public int getPage() {
		return page;
	}

	public List<Product> getProducts() {
		return products;
	}
}
