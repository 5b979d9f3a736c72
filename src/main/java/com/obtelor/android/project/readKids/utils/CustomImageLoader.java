/*
 * Wraps the Universal Image Loader singleton so that images are shown from a local file path. Each
 * request becomes a LoadImageFileTask. display runs its callbacks inline and treats the given
 * string as a path that is already local. displayFromHttp executes the task, so that
 * LoadFileTask.doInBackground can return an existing file or download the URL into the chat
 * directory first. onPostExecute then wraps the path as a file URI for ImageLoader.displayImage
 * and reports begin, progress, success or failure through LoadFileListener.
 */
package com.obtelor.android.project.readKids.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

/**
 * 这边对UILImageLoader 进行了一次封装，里面有本来图片是放在http上的， 但是图片已经存放在本地缓存中，那就没必要去网上下载，直接去本地拿
 */
public class CustomImageLoader {
    private static CustomImageLoader customImageLoader = null;
    private ImageLoader imageLoader;
    private DisplayImageOptions defaultOptions;

    public static CustomImageLoader getInstance(){
        if (customImageLoader == null) {
            synchronized (CustomImageLoader.class) {
                if (customImageLoader == null) {
                    customImageLoader = new CustomImageLoader();
                    customImageLoader.init();
                }
            }
        }
        return customImageLoader;
    }

    private void init(){
        // displayImage later needs the UIL singleton to have been configured with
        // ImageLoader.init; this method does not do that.
        imageLoader = ImageLoader.getInstance();
        // Resetting the view before loading keeps a reused view from showing its old image while
        // the new one loads; EXACTLY_STRETCHED scales the bitmap to the target size, enlarging it
        // when smaller.
        defaultOptions = new DisplayImageOptions.Builder()
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.transparent).showImageOnFail(R.drawable.transparent)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码配置
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                // 图片加载好后渐入的动画时间
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    public void display(String url,ImageView imageView,DisplayImageOptions options,LoadFileListener listener) {
        // A null options argument falls back to defaultOptions; a non-null one replaces them
        // entirely rather than being merged with them.
        DisplayImageOptions optionsTmp = defaultOptions;
        if(options != null){
            optionsTmp = options;
        }
        LoadImageFileTask loadImageTask = new LoadImageFileTask(url,imageView,optionsTmp,listener);
        // No background work here: the url goes straight to onPostExecute, so it must already be a
        // local file path; an empty url reports onFailure right after onBegin.
        loadImageTask.onPreExecute();
        loadImageTask.onPostExecute(url);
    }

    public void displayFromHttp(String url,ImageView imageView,DisplayImageOptions options,LoadFileListener listener) {
        DisplayImageOptions optionsTmp = defaultOptions;
        if(options != null){
            optionsTmp = options;
        }
        LoadImageFileTask loadImageTask = new LoadImageFileTask(url,imageView,optionsTmp,listener);
        // Uses execute, so LoadFileTask.doInBackground resolves the url to a local path,
        // downloading it if needed, before onPostExecute shows it.
        loadImageTask.execute();
    }

    /**
     * 加载图片 显示图片之前，需要先调用LoadFile task进行下载工作
     */
    private class LoadImageFileTask extends LoadFileTask {
        /**
         * Held weakly so a pending task does not keep a discarded view alive; a cleared reference
         * skips the display and all listener callbacks.
         */
        private WeakReference<ImageView> imageView;
        private DisplayImageOptions options;
        private LoadFileListener listener;
        public LoadImageFileTask(String loadUrl, ImageView imageView,DisplayImageOptions options,LoadFileListener listener) {
            super(loadUrl);
            this.imageView = new WeakReference<ImageView>(imageView);
            this.options = options;
            this.listener = listener;
        }

        @Override
        public void onPreExecute() {
            if(listener != null){
                listener.onBegin();
            }
        }

        @Override
        public void onPostExecute(final String filePath) {
            // A cancelled task or a collected view ends silently, without calling onFailure.
            if (!isCancelled()) {
                ImageView view = imageView.get();
                if (view != null) {
                    if(TextUtils.isEmpty(filePath)){
                        if(listener != null){
                            listener.onFailure();
                        }
                        L.i("LoadImageFileTask 没有文件");
                        return ;
                    }
                    String url = ImageDownloader.Scheme.FILE.wrap(filePath);
                    imageLoader.displayImage(url, view, options,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    if(listener != null){
                                        listener.onFailure();
                                    }
                                    L.i("imageLoader onLoadingFailed");
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if(listener != null){
                                        // Reports the local file path, not the url the caller
                                        // passed in.
                                        listener.onSuccess(filePath);
                                    }
                                    L.i("imageLoader onLoadingComplete");
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });
                }
            }
        }

        /**
         * The value is the download percent that LoadFileTask publishes, cast back from Object to
         * Integer.
         */
        @Override
        public void onProgressUpdate(Object... values) {
            if(listener != null){
                listener.onProgress((Integer)values[0]);
            }
        }

    }
}
