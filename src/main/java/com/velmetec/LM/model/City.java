package com.velmetec.LM.model;

import java.io.Serializable;

public class City implements Serializable {
	private int cityId;
	private String cityName;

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
		return cityName;
	}
}
