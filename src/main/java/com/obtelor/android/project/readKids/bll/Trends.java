/*
 * Carries a list of TrendsData along with two index counters, baseindex and cityindex.
 */
package com.obtelor.android.project.readKids.bll;

import java.util.List;

public class Trends {
	private int	baseindex;
	private int cityindex;
	private List<TrendsData> trendslist;
	
	/**
	 * Both indices start at 0, and trendslist stays null until setTrendslist is called, so readers
	 * must allow for null.
	 */
	public Trends(){
		baseindex = 0;
		cityindex = 0; 
	}
	
	public int getBaseindex() {
		return baseindex;
	}
	public void setBaseindex(int baseindex) {
		this.baseindex = baseindex;
	}
	public int getCityindex() {
		return cityindex;
	}
	public void setCityindex(int cityindex) {
		this.cityindex = cityindex;
	}
	public List<TrendsData> getTrendslist() {
		return trendslist;
	}
	public void setTrendslist(List<TrendsData> trendslist) {
		this.trendslist = trendslist;
	}

}
