/*
 * Resolves a url to a local file path in the background. An empty url gives null, and an existing
 * local path is returned as it is. Any other url is downloaded synchronously into the chat
 * directory, with the download percent passed on through publishProgress. Subclasses supply the UI
 * side, such as CustomImageLoader's LoadImageFileTask.
 */
package com.obtelor.android.project.readKids.utils;

import android.text.TextUtils;

import com.obtelor.android.project.readKids.UserTask;
import com.obtelor.android.project.readKids.httpUtils.HttpProgressCallBack;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;

import java.io.File;

/**
 * 异步下载文件
 */
public abstract class LoadFileTask extends UserTask<Object, Object, String> {

    private String loadUrl;
    public LoadFileTask(String loadUrl) {
        super();
        this.loadUrl = loadUrl;
    }

    @Override
    public String doInBackground(Object... params) {
        if(TextUtils.isEmpty(loadUrl)){
            return null;
        }
        File localFile = new File(loadUrl);
        if(localFile.exists()){
            return loadUrl;
        }
        // The file name is the text after the last '/', so .../img/b.png is saved as b.png, and
        // two urls that end in the same name share one file.
        String fileName = loadUrl.substring(loadUrl.lastIndexOf("/")+1, loadUrl.length());
        File saveFile = new File(AppFileDirManager.getInstance().getChatFileRootDir(), fileName);
        HttpUtils httpUtils = HttpUtils.getInstance();
        // 将其结果返回,更新到imageview上面
        if( httpUtils.syncExeDownloadFile(loadUrl, saveFile,null, new HttpProgressCallBack(){

            @Override
            public void onComplete(Exception e, String strResponse) {
                if(e != null){
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading(int percent) {
                publishProgress(percent);
            }

        })){
            return saveFile.getAbsolutePath();
        }
        return null;
    }

}
