package com.obtelor.android.project.readKids.model.noticeLogic;

parcelable NoticeModel;
