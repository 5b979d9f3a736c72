/*
 * Shows one BoardData item as a web page: its title goes into the header, and its url loads in a
 * WebView that keeps link navigation inside itself and shows a progress bar during loads. The item
 * comes from the launching intent or, after recreation, from saved state. When the page asks for a
 * file, MyWebChromeClient stores the callback in mUploadMessage and opens the image picker, and
 * onActivityResult answers that callback and clears it. The service is bound between onResume and
 * onPause, and rightButtonClick opens the share menu built in showShare.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.bll.BoardData;
import com.obtelor.android.project.readKids.share.OnekeyShare;
import com.obtelor.android.project.readKids.utils.ImageUploadtoWebUtil;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import java.io.File;

public class BoardsDetail extends BaitaiBaseActivity {

    private final static String BOARDSDETAIL = "BoardsDetail";

    private WebView webView;
    private ProgressBar loading;
    private Button rightBtn;

    private final ServiceConnection mServConn = new BeemServiceConnection();
    /**
     * True only while a bindService call has succeeded and not been undone, so onPause never
     * unbinds something that was not bound.
     */
    private boolean mBinded;

    /**
     * Pending upload callback; it is non-null while a picker is open, which blocks further chooser
     * requests until onActivityResult answers and clears it.
     */
    private ValueCallback<Uri> mUploadMessage;

    private BoardData boardData = null;
    private String url = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dynamic_detail);
        ShareSDK.initSDK(this);
        rightBtn = (Button) findViewById(R.id.head_right_btn);
        rightBtn.setText(R.string.string_share);
        rightBtn.setVisibility(View.GONE);
        loading = (ProgressBar) findViewById(R.id.load_progress);

        webView = (WebView) findViewById(R.id.dynamic_web);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)    //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loading.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A failed load hides the share button.
                rightBtn.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);// 支持js

        // 按屏幕密度设置默认缩放
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        // Only the three listed densities set a default zoom; any other density keeps the WebView
        // default.
        if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM)
        {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_LOW) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

        }
        // A null bundle means a fresh start, so the item is read from the "PATH" extra; on
        // recreation it is read from what onSaveInstanceState stored under BOARDSDETAIL.
        if (bundle == null) {
            boardData = getIntent().getParcelableExtra("PATH");
        } else {
            boardData = bundle.getParcelable(BOARDSDETAIL);
        }
        // An empty url only triggers the toast; the title is still set and loadUrl runs with the
        // same value.
        if (TextUtils.isEmpty(boardData.getUrl())) {
            showToast("未知异常，请清除数据，重新登录");
        }
        TextView mHeadTitle = (TextView) findViewById(R.id.head_center_tv);
        mHeadTitle.setText(boardData.getTitle());
        url = boardData.getUrl();
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bindService returns false when binding fails, which leaves mBinded false so the next
        // resume tries again.
        if (!mBinded)
            mBinded = bindService(SERVICE_INTENT, mServConn, BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBinded) {
            unbindService(mServConn);
            mBinded = false;
        }
    }

    @Override
    protected void onDestroy() {
        // 停止ShareSDK
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BOARDSDETAIL, boardData);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putParcelable(BOARDSDETAIL, boardData);
    }

    @Override
    public void rightButtonClick(View view) {
        // Opens the share menu with silent false, so the user picks the target.
        showShare(false);
    }


    // 呼出分享菜单
    private void showShare(boolean silent) {
        // 构造分享内容
        OnekeyShare oks = new OnekeyShare();
        oks.setNotification(R.drawable.beem_launcher_icon_silver, getString(R.string.app_name));

        // 标题
        oks.setTitle(boardData.getTitle());
        // 标题网址
        oks.setTitleUrl(url);
        // 分享文本
        oks.setText(boardData.getTitle() + url);
        // The title url, the text, the url and the site url all carry the loaded page's address.
        oks.setUrl(url);
        // 分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl(url);
        // 是否直接分享（true则直接分享）
        oks.setSilent(silent);

        // 启动分享GUI
        oks.show(this);
    }

    private class MyWebChromeClient extends WebChromeClient {

        /**
         * Only the first request is kept while one is pending; a later request is not stored and
         * opens no picker. selectImage is posted through runOnUiThread so that it starts from the
         * UI thread.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                runOnUiThread(new Runnable() {
                    public void run() {
                        ImageUploadtoWebUtil.selectImage(BoardsDetail.this);
                    }
                });
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {

            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            openFileChooser(uploadMsg, acceptType);
        }

        // The form WebView calls since Android 5; the picked image answers as a one-item array.
        @Override
        public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePaths, FileChooserParams params) {
            // Checked before the call: free is true only when no request was pending, so returning
            // it tells WebView whether a picker was actually opened.
            boolean free = mUploadMessage == null;
            openFileChooser(new ValueCallback<Uri>() {
                public void onReceiveValue(Uri uri) {
                    filePaths.onReceiveValue(uri == null ? null : new Uri[] {uri});
                }
            });
            return free;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            view.requestFocus();// 让网页可以获取焦点
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every branch answers mUploadMessage and clears it, which frees the chooser for the next
        // request.
        if (mUploadMessage != null && resultCode == RESULT_OK) {
            // 从相机返回的数据
            Uri uri = null;
            // Request code 2 is the camera path and reads the uri kept by ImageUploadtoWebUtil; 3
            // is the gallery path. Any other code with RESULT_OK answers null.
            if (requestCode == 2) {
                uri = ImageUploadtoWebUtil.cameraUri;
            } else if (requestCode == 3) {

                // A gallery result that carries no data answers null and returns early.
                if (null != intent && null == intent.getData()) {
                    mUploadMessage.onReceiveValue(uri);
                    mUploadMessage = null;
                    return;
                }
                // The content uri is resolved to a file path; only an existing file is passed
                // back, as a file uri, and otherwise a toast shows and null is answered.
                String photoPath = ZHGUtils.getRealPathFromURI(intent.getData(), context);
                if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
                    uri = Uri.fromFile(new File(photoPath));
                } else {
                    Toast.makeText(getApplicationContext(), R.string.choose_fail, Toast.LENGTH_SHORT).show();
                }
            }
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        } else if (mUploadMessage != null) { // 选择图片错误，必须给null值
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }

    }

    /**
     * Empty callbacks: the binding only keeps the service created while the screen is resumed, and
     * the binder is not used.
     */
    private class BeemServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

}
