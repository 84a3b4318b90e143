/*
 * Holds a district id and name. toString returns the name.
 */
package com.velmetec.LM.model;

import java.io.Serializable;

public class District implements Serializable {
	private int districtId;
	private String districtName;

	public District(int districtId, String districtName){
		this.districtId=districtId;
		this.districtName=districtName;
	}

	public District(){

	}

	public void setDistrictId(int districtId){
		this.districtId = districtId;
	}

	public void setDistrictName(String districtName){
		this.districtName = districtName;
	}

	public int getDistrictId(){return districtId;}

	public String getDistrictName(){
		return districtName;
	}

	@Override
	public String toString() {
		return districtName;
	}

	/**
	 * Only the id is compared, so a district with the same id but another name counts as equal;
	 * null or a non-District gives false before the cast.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj==null||!(obj instanceof District)){
			return false;
		}
		District c = (District)obj;
		return c.getDistrictId()==districtId;
	}
}
