package com.obtelor.android.project.readKids.bll;

parcelable TrendsData;
