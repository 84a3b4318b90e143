/*
 * Holds one courier quote: a courier name, a price and a tariff id, set through the constructor or
 * the setters.
 */
package com.velmetec.LM.model;

import java.io.Serializable;

public class Cost implements Serializable {
	private String CourierName;
	private int Price;
	private int TariffID;


	public Cost(String CourierName, int Price, int TariffID){
		this.CourierName=CourierName;
		this.Price=Price;
		this.TariffID=TariffID;
	}

	public Cost(){

	}

	public void setCourierName(String CourierName){
		this.CourierName = CourierName;
	}

	public void setPrice(int Price){
		this.Price = Price;
	}

	public void setTariffID(int TariffID){
		this.TariffID = TariffID;
	}

	public int getTariffID(){return TariffID;}

	public int getPrice(){return Price;}

	public String getCourierName(){return CourierName;}

	/**
	 * Only the tariff id is compared, so two quotes with different courier names or prices but the
	 * same tariff count as equal; null or a non-Cost gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj==null||!(obj instanceof Cost)){
			return false;
		}
		Cost c = (Cost)obj;
		return c.getTariffID()==TariffID;
	}
}
