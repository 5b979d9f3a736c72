/*
 * Carries a list of BoardData together with a baseindex counter.
 */
package com.obtelor.android.project.readKids.bll;

import java.util.List;

public class Boards {
	private int	baseindex;
	private List<BoardData> DataList;
	
	/**
	 * baseindex starts at 0, while DataList stays null until setDataList is called.
	 */
	public Boards(){
		baseindex = 0;
	}
	
	public int getBaseindex() {
		return baseindex;
	}
	public void setBaseindex(int baseindex) {
		this.baseindex = baseindex;
	}
	public List<BoardData> getDataList() {
		return DataList;
	}
	public void setDataList(List<BoardData> dataList) {
		DataList = dataList;
	}

}
