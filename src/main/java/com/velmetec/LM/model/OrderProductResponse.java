/*
 * Extends the reason check with the Product returned under the "Product" key, which is required
 * even when the reason is not success.
 */
package com.velmetec.LM.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderProductResponse extends IUResponse{
	private Product product;

	public OrderProductResponse(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		product = new Product(jsonObject.getJSONObject("Product"));
	}

	public Product getProduct() {
		return product;
	}
	
}
