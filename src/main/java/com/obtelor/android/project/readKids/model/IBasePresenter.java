package com.obtelor.android.project.readKids.model;

import android.content.Context;

/**
 * Base of the screens' presenters: the work of a screen (its IBaseView) away from its views.
 */
public abstract class IBasePresenter {
	protected IBaseView iBV;
	protected Context cxt;

	public IBasePresenter(IBaseView iBV, Context context) {
		this.iBV = iBV;
		this.cxt = context;
	}
}
