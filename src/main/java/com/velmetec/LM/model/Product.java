/*
 * Models a catalog product parsed from a JSON object with short keys, plus per-color stock built
 * from two comma-separated strings. parseJSONArray turns a response array into products one by
 * one, and the constructor reads required and optional fields, then pairs colors with stock
 * counts. Helpers derive a thumbnail image name and a readable weight.
 */
package com.velmetec.LM.model;

import com.velmetec.LM.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable {
	private int productId;
	private int productPrice;
	private int minimumBuy;
	private String productName;
	private String productImage;
	private String productStatus;
	private int weight;
	private String productDescription;
	private List<Stock> productStock;

	/**
	 * Non-static inner class, so each Stock keeps a reference to its Product; toString renders it
	 * as color and count, for example "Red (3)".
	 */
	public class Stock implements Serializable {
		private String color;
		private int stock;

		public String getColor(){
			return color;
		}

		public int getStock(){
			return stock;
		}

		public Stock(String color,int stock){
			this.color=color;
			this.stock=stock;
		}

		@Override
		public String toString(){
			return color+" ("+stock+")";
		}
	}
	
	/**
	 * Package-private; builds products in array order and fails on the first bad element.
	 */
	static List<Product> parseJSONArray(JSONArray jsonArray) throws JSONException{
		ArrayList<Product> ret = new ArrayList<Product>();
		for(int i = 0;i<jsonArray.length();i++){
			ret.add(new Product(jsonArray.getJSONObject(i)));
		}
		return ret;
	}
	
	public Product(JSONObject jsonObject) throws JSONException {
		productId=jsonObject.getInt("ID");
		productPrice=jsonObject.getInt("P");
		minimumBuy=jsonObject.optInt("M");
		productName=jsonObject.getString("N");
		productImage=jsonObject.getString("I");
		productStatus=jsonObject.optString("A");
		weight=jsonObject.optInt("W");
		productDescription=jsonObject.optString("D");
		// C and O hold parallel comma-separated lists paired by position: C "Red,Blue" with O
		// "3,5" gives "Red (3)" and "Blue (5)". The loop indexes both arrays with the same i, so
		// the count array must be at least as long as the color array.
		String []productColor=jsonObject.optString("C").split(",");
		int []productStockNumber=StringUtil.parseIntArray(jsonObject.optString("O").split(","));
		productStock=new ArrayList<Stock>(productColor.length);
		for(int i=0;i<productColor.length;i++){
			productStock.add(new Stock(productColor[i],productStockNumber[i]));
		}
	}

	public void setProductName(String productName){
		this.productName=productName;
	}
	
	public void setProductImage(String productImage) {
		this.productImage=productImage;
	}
	
	public void setProductPrice(int productPrice) {
		this.productPrice=productPrice;
	}
	
	public int getProductId() {
		return productId;
	}
	
	public int getProductPrice() {
		return productPrice;
	}
	
	public int getMinimumBuy(){
		return minimumBuy;
	}
	
	public List<Stock> getProductStock() {
		return productStock;
	}
	
	public String getProductName() {
		return productName;
	}

	public String getProductImage() {
		return productImage;
	}

	public String getProductThumbnailImage() {
		// Only the extension's dot: "a.jpg" becomes "a_thumb.jpg" and "a.b.jpg" becomes
		// "a.b_thumb.jpg".
		return productImage.replaceFirst("\\.([^.]*)$","_thumb.$1");
	}

	public String getProductStatus() {
		return productStatus;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public int getWeight(){
		return weight;
	}

	/**
	 * Same rule as Order.Detail: under 1000 prints grams, otherwise float kilograms, so 2500 gives
	 * "2.5 kg".
	 */
	public String getWeightString(){
		return (weight<1000?weight+" gram":weight/1000f+" kg");
	}
}
