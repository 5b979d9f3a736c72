/*
 * Base activity for the app's screens that gathers shared setup and plumbing. onCreate prepares
 * the window, preferences, a MyHandler and the shared SERVICE_INTENT, and onResume starts the
 * service and records the class name that the receivers compare against. Subclasses plug in
 * through empty hooks: handlerMessage for messages posted to myHandler, threadTaskHandler for work
 * queued by addThread on a pool shared by all screens, and reconnectSuccess after a reconnect. The
 * network dialog is shown at most once per disconnect across screens, because its guard flag is
 * static, and showToast reuses one Toast per screen.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.ui.fragment.RecentContactsFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base for every screen. It adds itself to BeemApplication in onCreate and removes itself in
 * onDestroy. Its network and reconnect receivers are registered in onResume and unregistered in
 * onPause, so only a screen in the foreground reacts to them; the exit receiver lives from onCreate
 * to onDestroy, so every open screen finishes on the exit broadcast.
 */
public class BaitaiBaseActivity extends FragmentActivity {

    /**
     * One Intent shared by every subclass instance; each onCreate re-targets it at BeemService,
     * and subclasses start or bind the service with it.
     */
    protected final static Intent SERVICE_INTENT = new Intent();

    protected static List<LoginActivity> loginACs = new ArrayList<LoginActivity>();

    /**
     * Action of the exit broadcast, a fixed prefix joined to IBroadCastReceiver.AC_SUFFER;
     * sendFinishSelfBC sends it and ExitActionListener listens for it.
     */
    private static final String EXIT_ACTION = "com.baiinish" + IBroadCastReceiver.AC_SUFFER;

    /**
     * Static, so shared by all screens: once one screen has handled a disconnect broadcast, every
     * screen ignores further disconnect broadcasts until a connected broadcast clears the flag.
     */
    private static boolean isFirstNetDisConnectShow = false;

    /**
     * Static pool of three threads shared by all screens; tasks from addThread beyond the three
     * running ones wait in the pool's queue.
     */
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(3);


    /**
     * Action that ReconnectListener filters on; the int extra it carries selects the reconnect
     * stage.
     */
    public static final String RECONNECTlISTENER_BC = "#^+=-@(d*_startReconnectBC"
            + IBroadCastReceiver.AC_SUFFER;

    protected BeemApplication application;
    public SharedPreferences sharePreferences;
    public Activity context;

    /** 收发消息的Handler */
    public MyHandler myHandler;

    private ExitActionListener exitActionListener = new ExitActionListener();

    private ReconnectListener startReconnectBC = new ReconnectListener();

    private NetStateReceiver netStateReceiver = new NetStateReceiver();

    private AlertDialog mNetDialog;

    public Toast toast;

    /**
     * Simple class name of the running subclass, which the receivers compare to decide whether to
     * show toasts or the network dialog.
     */
    private String currentClassName = null;


    public ImageLoader imageLoader = ImageLoader.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BeemApplication.getContext().addActivity(this);

        SERVICE_INTENT.setClass(this, BeemService.class);

        // requestWindowFeature must run before any content view is set, so subclasses need to call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;

        application = (BeemApplication) getApplication();
        sharePreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Created per instance; subclasses post to it and receive the messages in handlerMessage.
        myHandler = new MyHandler(this);
        // 设置淡入的动画效果
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // While this screen is in front, the hardware volume keys adjust media volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // onDestroy unregisters this receiver unconditionally, so a subclass must not skip
        // super.onCreate.
        registerReceiver(exitActionListener, new IntentFilter(EXIT_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called on every resume; for a service that is already running this only delivers another
        // start command, so the service stays started from whichever screen is in front.
        startService(SERVICE_INTENT);
        // This is set here rather than in onCreate, so it stays null until the first resume. The
        // network and reconnect receivers read it, and they are registered only after this line.
        currentClassName = this.getClass().getSimpleName();
        MobclickAgent.onResume(this);
        // Keeps the soft keyboard hidden when the screen comes back to the front.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        registerReceiver(netStateReceiver,
                new IntentFilter(RecentContactsFragment.AC_NET_CHANGED));

        registerReceiver(startReconnectBC, new IntentFilter(RECONNECTlISTENER_BC));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the shared toast stops a message from this screen from lingering over the
        // next one.
        if (toast != null) {
            toast.cancel();
        }
        MobclickAgent.onPause(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Each receiver registered by onResume is unregistered here, and registered again by the
        // next onResume.
        if (netStateReceiver != null) {
            unregisterReceiver(netStateReceiver);
        }

        if (startReconnectBC != null) {
            unregisterReceiver(startReconnectBC);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(exitActionListener);
        BeemApplication.getContext().removeActivity(this);
        // currentClassName is still null here if the screen was never resumed.
        L.i("%s has been finished", currentClassName);
    }

    public void goBack(View view) {
        finish();
    }

    public void rightButtonClick(View view) {

    }

    /**
     * Stops the service and clears the login flags, then broadcasts EXIT_ACTION. Every open screen
     * that is not LoginActivity finishes on it.
     */
    @SuppressWarnings("deprecation")
    public void shutdownApplication() {
        L.i("ReconnectionServer", "-->connection Runnable .....shutdownApplication()..");

        // The service is stopped and the flags are cleared before the exit broadcast, so the
        // screens that finish on it find the connection already marked down.
        stopService(SERVICE_INTENT);
        application.setConnected(false);
        BeemService.hasBeemLoginSuccessed = false;
        BeemService.isFromLogin = true;
        // 发送关闭其他Activity的广播
        sendFinishSelfBC();
    }

    /**
     * Sent to every screen whose exit receiver is registered, this one included; each finishes
     * unless it is a LoginActivity, so a login screen survives the shutdown.
     */
    protected void sendFinishSelfBC() {
        Intent exitIntent = new Intent();
        exitIntent.setAction(EXIT_ACTION);
        sendBroadcast(exitIntent);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // 点击屏幕即取消SoftInput
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the catch swallows the
            // resulting exception so the touch still reaches super.onTouchEvent.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        return super.onTouchEvent(event);
    }

    public void hiddenSoftInputDialog(View tView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token rather than the focused view's, so it works even when
        // nothing has focus.
        imm.hideSoftInputFromWindow(tView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * One Toast per screen is reused: a call made while a toast is showing replaces its text
     * instead of queuing another. It is built on the application context, and onPause cancels it.
     */
    public void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Registered only while the screen is resumed; it reacts to RECONNECTlISTENER_BC by reading an
     * int stage from the extra.
     */
    public class ReconnectListener extends IBroadCastReceiver {
        public static final String RECONNECTlISTENER_PARAMSKEY = "RECONNECT_PARAMS_KEY";

        public final static int reconnect_begin = 0x10;
        public final static int reconnect_finish = 0x11;
        public final static int reconnect_ecxeption = -17;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to reconnect_ecxeption (-17), which falls into the default
            // branch and does nothing.
            int value = intent.getIntExtra(RECONNECTlISTENER_PARAMSKEY, reconnect_ecxeption);
            L.i(currentClassName + " >>> value = " + value);
            switch (value) {
                case reconnect_begin:
                    // startsWith matches AC_Chat and any screen whose simple class name begins
                    // with it; only those screens show the reconnecting toast.
                    if (currentClassName.startsWith(AC_Chat.class.getSimpleName())) {
                        showToast(getString(R.string.reconnecting));
                    }
                    break;
                case reconnect_finish:
                    if (currentClassName.startsWith(AC_Chat.class.getSimpleName())) {
                        showToast(getString(R.string.reconnect_success));
                    }
                    // reconnectSuccess runs on reconnect_finish (0x11, i.e. 17) for every
                    // registered screen, whether or not the toast was shown.
                    reconnectSuccess();
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Reconnect成功后被调用，在Activity里重写此方法。
     */
    protected void reconnectSuccess() {
    }

    /**
     * Each call queues one MyRunnable on the shared pool; the varargs are passed unchanged to
     * threadTaskHandler on a pool thread.
     */
    protected void addThread(Object... taskID) {
        threadPool.execute(new MyRunnable(taskID));
    }

    protected class MyRunnable implements Runnable {

        private Object[] objects;
        private boolean isNeedInteruptThread;

        public MyRunnable(Object... objects) {
            this.objects = objects;
            isNeedInteruptThread = false;
        }

        @Override
        public void run() {
            // The finally block sets the flag after the first pass whether threadTaskHandler
            // returns or throws, so the loop body runs exactly once; exceptions are printed and
            // not rethrown.
            while (!isNeedInteruptThread) {
                try {
                    threadTaskHandler(objects);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isNeedInteruptThread = true;
                }
            }
        }

        /**
         * Setting true before run starts skips the task entirely; a change made during the pass
         * has no effect, because finally sets the flag anyway.
         */
        public void setNeedInteruptThread(boolean isNeedInteruptThread) {
            this.isNeedInteruptThread = isNeedInteruptThread;
        }
    }

    /**
     * Runs on a pool thread, so overrides must post UI changes through myHandler or runOnUiThread.
     */
    protected void threadTaskHandler(Object... params) throws Exception {
        // implement in subActivity
    }

    public class MyHandler extends Handler {
        /**
         * Holds the activity weakly; a message that arrives after the activity has been collected
         * is dropped.
         */
        private WeakReference<BaitaiBaseActivity> mActivity;

        public MyHandler(BaitaiBaseActivity activity) {
            mActivity = new WeakReference<BaitaiBaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaitaiBaseActivity activity = mActivity.get();
            if (activity != null) {
                // implement in subActivity
                handlerMessage(msg);
            }
        }
    }

    protected void handlerMessage(Message msg) {
        // implement in subActivity
    }

    private class NetStateReceiver extends IBroadCastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(RecentContactsFragment.AC_NET_CHANGED)) {
                boolean isNetAvaiable = intent
                        .getBooleanExtra(RecentContactsFragment.AC_NET_PARAMS_KEY, false);
                // Example: on a disconnect with the flag false, the flag is set and the dialog is
                // shown; a second disconnect does nothing; a connected broadcast clears the flag
                // and dismisses the dialog, so the next disconnect shows it again.
                if (!isNetAvaiable) {
                    if (!isFirstNetDisConnectShow) {
                        isFirstNetDisConnectShow = true;
                        // On the login screens the flag is still set, so no other screen shows the
                        // dialog for this disconnect either.
                        if (currentClassName.equals(LoginActivity.class.getSimpleName())
                                || currentClassName.equals(LoginAnim.class.getSimpleName())) {
                            // do nothing
                        } else {
                            // The dialog is built once per screen and reused for later
                            // disconnects.
                            if (mNetDialog == null) {
                                mNetDialog = new AlertDialog.Builder(context).setMessage(
                                        R.string.error_network_a).create();
                            }
                            mNetDialog.show();
                        }
                    }
                } else {
                    isFirstNetDisConnectShow = false;
                    if (mNetDialog != null && mNetDialog.isShowing()) {
                        mNetDialog.dismiss();
                    }
                }
            }
        }
    }

    private class ExitActionListener extends IBroadCastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(BaitaiBaseActivity.this instanceof LoginActivity)) {
                finish();
            }
        }

    }
}
