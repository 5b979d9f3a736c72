package com.obtelor.android.project.readKids.service.aidl;

import com.obtelor.android.project.readKids.bll.BoardData;
import com.obtelor.android.project.readKids.bll.TrendsData;

interface ITrendsManager {
	void getMoreBoard(int boardType, boolean isRefresh);
	List<BoardData> getBoardList();
	List<TrendsData> getTrendsList();
}
