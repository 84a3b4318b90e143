/*
 * Holds a city's numeric id and name, as read from a JSON array of objects. toString returns the
 * name, so an adapter that shows toString shows the city's name.
 */
package com.velmetec.LM.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City implements Serializable {
	private int cityId;
	private String cityName;

	/**
	 * Reads the server's City array, whose ids come as strings.
	 */
	public static List<City> parseJSONArray(JSONArray jsonArray) throws JSONException {
		ArrayList<City> ret = new ArrayList<City>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonTemp = jsonArray.getJSONObject(i);
			City city = new City();
			// getString throws JSONException when a key is missing; a non-numeric CityID makes
			// parseInt throw NumberFormatException instead. For example "12" becomes 12.
			city.setCityId(Integer.parseInt(jsonTemp.getString("CityID")));
			city.setCityName(jsonTemp.getString("CityName"));
			ret.add(city);
		}
		return ret;
	}

	public City(){

	}

	public void setCityId(int cityId){
		this.cityId = cityId;
	}

	public void setCityName(String cityName){
		this.cityName = cityName;
	}

	public int getCityId(){return cityId;}

	public String getCityName(){
		return cityName;
	}

	@Override
	public String toString() {
		// Returns null if setCityName was never called.
		return cityName;
	}
}
