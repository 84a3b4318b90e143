package com.velmetec.LM.model;

import java.io.Serializable;

public class District implements Serializable {
	private int districtId;
	private String districtName;

	/**
	 * The parameter is named provinceName, but it sets districtName.
	 */
	public District(int districtId, String provinceName){
		this.districtId=districtId;
		this.districtName=provinceName;
	}

	public District(){

	}

	public void setDistrictId(int districtId){
		this.districtId = districtId;
	}

	public void setDistrictName(String provinceName){
		this.districtName = provinceName;
	}

	public int getDistrictId(){return districtId;}

	public String getDistrictName(){
		return districtName;
	}

	@Override
	public String toString() {
		return districtName;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj==null||!(obj instanceof District)){
			return false;
		}
		District c = (District)obj;
		return c.getDistrictId()==districtId;
	}
}
