package com.obtelor.android.project.readKids;

import android.os.Handler;
import android.os.Looper;

import com.obtelor.android.project.readKids.httpUtils.L;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * An AsyncTask-like task: doInBackground runs on a thread of its own pool, so tasks run in
 * parallel; onPreExecute, onProgressUpdate, onPostExecute and onCancelled run on the main thread.
 * onCancelled runs as soon as cancel is called (cancel(true) also interrupts doInBackground);
 * onPostExecute still runs when doInBackground returns, and checks isCancelled() where that matters.
 */
public abstract class UserTask<Params, Progress, Result> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "UserTask");
			thread.setDaemon(true);
			return thread;
		}
	});

	private volatile boolean cancelled;
	private volatile boolean finished;
	private Future<?> future;

	public void onPreExecute() {
	}

	public abstract Result doInBackground(Params... params);

	public void onPostExecute(Result result) {
	}

	public void onProgressUpdate(Progress... values) {
	}

	public void onCancelled() {
	}

	@SafeVarargs
	public final UserTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		future = EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final Result result = doInBackground(params);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							finished = true;
							onPostExecute(result);
						}
					});
				} catch (RuntimeException e) {
					finished = true;
					L.e(e);
				}
			}
		});
		return this;
	}

	@SafeVarargs
	protected final void publishProgress(final Progress... values) {
		if (!cancelled) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (!cancelled) {
						onProgressUpdate(values);
					}
				}
			});
		}
	}

	/** Returns false when the task had already ended or been cancelled. */
	public boolean cancel(boolean mayInterruptIfRunning) {
		if (cancelled || finished) {
			return false;
		}
		cancelled = true;
		if (future != null) {
			future.cancel(mayInterruptIfRunning);
		}
		Runnable callback = new Runnable() {
			@Override
			public void run() {
				onCancelled();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callback.run();
		} else {
			new Handler(Looper.getMainLooper()).post(callback);
		}
		return true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
