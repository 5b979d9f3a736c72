// Stand-in for the afinal library's AjaxCallBack (not served by any registry): the result of a
// FinalHttp request, delivered on the main thread. Only the members the app calls.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
