package com.obtelor.android.project.readKids.model;

/**
 * A screen that a presenter (IBasePresenter) works for.
 */
public interface IBaseView {
}
