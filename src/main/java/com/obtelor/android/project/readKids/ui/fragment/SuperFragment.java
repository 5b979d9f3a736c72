/*
 * Base class for fragments hosted by ContactList. It gives subclasses a host reference, a Handler
 * that passes messages on while the host can still be reached, and a background pool shared by
 * every instance. onCreate stores the host and creates the handler, and onActivityCreated gives
 * the host to the handler. Subclasses must therefore call super in both before any message is
 * handled. addThread queues a task that runs threadTaskHandler once; subclasses override that
 * method, handlerMessage and initData, which do nothing by default.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.obtelor.android.project.readKids.service.aidl.IXmppFacade;
import com.obtelor.android.project.readKids.ui.ContactList;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SuperFragment extends Fragment {

	protected class MyHandler extends Handler {

		/**
		 * Weak so that queued messages do not keep a destroyed activity in memory.
		 */
		private WeakReference<ContactList> mActivity;

		public void setActivity(ContactList activity) {
			mActivity = new WeakReference<ContactList>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the activity has been collected, the message is dropped without calling
			// handlerMessage.
			ContactList activity = mActivity.get();
			if (activity != null) {
				handlerMessage(msg);
			}
		}
	}
	
	protected class MyRunnable implements Runnable {

		private Object[] objects;
		private boolean isNeedInteruptThread;
		public MyRunnable(Object ...objects){
			this.objects = objects;
			this.isNeedInteruptThread = false;
		}
		@Override
		public void run() {
			// The finally block sets the flag, so the body runs once whether threadTaskHandler
			// returns or throws; setting the flag before the run starts skips the task.
			while(!isNeedInteruptThread){
				try {
					threadTaskHandler(objects);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					isNeedInteruptThread = true;
				}
			}
		}
		
		public void setNeedInteruptThread(boolean isNeedInteruptThread){
			this.isNeedInteruptThread = isNeedInteruptThread;
		}
	}
	

	protected MyHandler mHandler;
	/**
	 * Static, so all fragments share three threads; further tasks wait in the pool's queue.
	 */
	private static final ExecutorService threadPool = Executors.newFixedThreadPool(3);

	public ContactList context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (ContactList) this.getActivity();
		mHandler = new MyHandler();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mHandler.setActivity(context);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void addThread(Object... taskID) {
		threadPool.execute(new MyRunnable(taskID));
	}
	
	protected void threadTaskHandler(Object... objects){
		
	}

	protected void handlerMessage(Message msg) {

	}

	public void initData(IXmppFacade xmppFacade) {

	}

}
