/*
 * Shows a chat conversation in a list, one row per MessageModel, with separate left (received) and
 * right (sent) layouts for text, voice, image, video, sticker, location and system messages.
 * setAdapterData replaces the backing list. getView then maps each message to a view type through
 * getItemType, builds or reuses a view holder, clears what the previous row left behind, and binds
 * the new row through the private helpers. User actions such as delete, forward, resend, avatar
 * taps and read receipts go out through ChatListListener. Voice playback goes through one shared
 * ChatMediaPlayer and at most one pending LoadFileTask. The code needs Destory to be the last
 * call, because it nulls the player that voice rows and the delete actions use.
 */
package com.obtelor.android.project.readKids.model.chatUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.bll.GpsInfo;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.model.chatLogic.ChatListListener;
import com.obtelor.android.project.readKids.model.gif.StickerModel;
import com.obtelor.android.project.readKids.model.gif.StickersManager;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.ChatImageViewActivity;
import com.obtelor.android.project.readKids.ui.ChatVitamioVideoView;
import com.obtelor.android.project.readKids.ui.LocationMapActivity;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;
import com.obtelor.android.project.readKids.utils.ChatMediaPlayer;
import com.obtelor.android.project.readKids.utils.CustomImageLoader;
import com.obtelor.android.project.readKids.utils.EmojiParserAdapter;
import com.obtelor.android.project.readKids.utils.FileUtils;
import com.obtelor.android.project.readKids.utils.LoadFileListener;
import com.obtelor.android.project.readKids.utils.LoadFileTask;
import com.obtelor.android.project.readKids.utils.UploadManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.obtelor.android.project.readKids.view.CircleProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.ReSizeBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 聊天窗口消息适配器类
 */
public class ChatListAdapter extends BaseAdapter {
    /**
     * View type ids run from 1 to 13 and getViewTypeCount returns 14. Every id therefore falls
     * below the count, which ListView requires when it keeps one recycle pool per type. Type 0 is
     * never produced.
     */
    private static final int VIEW_TYPE_RECEIVE_TEXT = 1;
    private static final int VIEW_TYPE_SEND_TEXT = 2;
    private static final int VIEW_TYPE_RECEIVE_IMG = 3;
    private static final int VIEW_TYPE_SEND_IMG = 4;
    private static final int VIEW_TYPE_RECEIVE_VIDEO = 5;
    private static final int VIEW_TYPE_SEND_VIDEO = 6;
    private static final int VIEW_TYPE_RECEIVE_FACE = 7;
    private static final int VIEW_TYPE_SEND_FACE = 8;
    private static final int VIEW_TYPE_RECEIVE_VOICE = 9;
    private static final int VIEW_TYPE_SEND_VOICE = 10;
    private static final int VIEW_TYPE_SYSTEM = 11;
    private static final int VIEW_TYPE_SEND_LOCATION = 12;
    private static final int VIEW_TYPE_RECEIVE_LOCATION = 13;

    /**
     * The Activity is needed here, not just a Context: it hosts the AlertDialogs, starts the
     * viewer, map and video screens, and runs progress updates through runOnUiThread.
     */
    private final Activity mContext;// 聊天窗口活动对象
    private final LayoutInflater inflater;
    private final EmojiParserAdapter emojiParserAdapter;
    /**
     * Read once in the constructor. setAvatar shows this JID for every sent message, so a later
     * account change is not seen by this adapter.
     */
    private final String selfJID;
    private final ChatListListener chatListListener; // 动作通知接口
    /**
     * Copy-on-write list, so the click handlers that loop over it at click time each see a fixed
     * snapshot, even if setAdapterData replaces the contents meanwhile.
     */
    private final List<MessageModel> messageModelList = new CopyOnWriteArrayList<>();
    /**
     * One player serves every voice row. checkIsPlaying(message id) decides which single row
     * animates, and rows compare against it each time they are bound.
     */
    private ChatMediaPlayer chatMediaPlayer = new ChatMediaPlayer();// 语音与视频播放器
    private DisplayImageOptions options; // 图片加载的选项
    /**
     * Holds the most recent voice download. A new voice click cancels the previous one, so only
     * the last clicked message can start playback.
     */
    private LoadFileTask loadFileTask; // 加载对象
    /**
     * Only in single chats are read receipts sent and read/unread icons shown; group chats hide
     * both.
     */
    private final boolean isSingleChat; // 是否是单聊(与群聊相对应)


    /**
     * Builds the per-adapter state once. The image options and the JID set here are reused for
     * every row that this adapter binds.
     */
    public ChatListAdapter(Activity mContext, ChatListListener chatListListener, boolean isSingleChat) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        // The emoji parser gets the application context rather than the activity.
        emojiParserAdapter = new EmojiParserAdapter(BeemApplication.getContext());
        // Images that fail to load, or whose URI is empty, show defaultpic. Bitmaps are cached in
        // memory and on disk, and they are stretched to the target size with EXIF rotation
        // applied. getView already clears the old bitmap itself, so the loader is not asked to
        // reset the view.
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.defaultpic).showImageForEmptyUri(R.drawable.defaultpic).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true).resetViewBeforeLoading(false).displayer(new ReSizeBitmapDisplayer()).build();
        selfJID = AccountManager.getInstance().getSelfJID();
        this.chatListListener = chatListListener;
        this.isSingleChat = isSingleChat;
    }

    /**
     * 更新聊天窗口消息数据集合
     */
    public void setAdapterData(List<MessageModel> messageModels) {
        // The list is cleared and then refilled, and only after both steps is the view notified.
        // The MessageModel objects are shared by reference, so the setters that the helpers call
        // later (paths, progress, error flags) change the caller's objects too.
        messageModelList.clear();
        messageModelList.addAll(messageModels);
        notifyDataSetChanged();
    }

    /**
     * Stops any voice that is playing and drops the pending download. cancel(false) does not
     * interrupt a load that is already running; the onPostExecute in setVoiceButton checks
     * isCancelled before it plays anything.
     */
    public void stopMediaPlayer() {
        if (chatMediaPlayer != null) {
            chatMediaPlayer.reset();
        }
        if (loadFileTask != null) {
            loadFileTask.cancel(false);
            loadFileTask = null;
        }
    }

    /**
     * Final teardown: releases the player and nulls it, cancels the pending download, and empties
     * the list. It does not notify the list view, so the next notify is what makes the empty list
     * visible.
     */
    public void Destory() {
        if (chatMediaPlayer != null) {
            chatMediaPlayer.destory();
            chatMediaPlayer = null;
        }
        if (loadFileTask != null) {
            loadFileTask.cancel(false);
            loadFileTask = null;
        }
        if (messageModelList != null) {
            messageModelList.clear();
        }
    }

    @Override
    public int getCount() {
        return (messageModelList == null) ? 0 : messageModelList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0..getCount()-1 throw from the list's get.
        return (messageModelList == null) ? null : messageModelList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // The largest type id is 13, so 14 covers ids 0 through 13.
        return 14;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever rows are inserted or removed above a
        // given row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to -1, which AdapterView treats as a type that is never recycled.
        // Every non-null message maps to one of the 1..13 constants.
        return (messageModelList.get(position) != null) ? this.getItemType(messageModelList.get(position)) : -1;
    }


    /**
     * Works in two phases. First it gets a holder, either by inflating a layout for the type or by
     * casting the tag of a recycled view and blanking its fields. Then, in the type switch, it
     * binds the message. Each branch leaves exactly one holder variable non-null, and the switch
     * must read that same one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderReceiveText viewHolderReceiveText = null;
        ViewHolderSendText viewHolderSendText = null;
        ViewHolderReceiveAnnex viewHolderReceiveAnnex = null;
        ViewHolderSendAnnex viewHolderSendAnnex = null;
        ViewHolderNews viewHolderNews = null;
        ViewHolderSendLocation viewHolderSendLocation = null;
        ViewHolderReceiveLocation viewHolderReceiveLocation = null;

        // The type is computed before the view is chosen. ListView only hands back a convertView
        // from the pool of the same type, so the cast in the reuse branch matches the holder
        // created for that type.
        int type = getItemViewType(position);
        final MessageModel messageModel = messageModelList.get(position);
        //非填充效果
        if (convertView == null || convertView.getTag() == null) {
            // Received text and received voice share one layout and one holder class, but they are
            // still distinct view types, so a text row's view is never reused for a voice row.
            if (type == VIEW_TYPE_RECEIVE_TEXT || type == VIEW_TYPE_RECEIVE_VOICE) {
                convertView = inflater.inflate(R.layout.chat_item_l_text, parent, false);
                viewHolderReceiveText = new ViewHolderReceiveText();
                viewHolderReceiveText.msgAvatar = (ImageView) convertView.findViewById(R.id.avatar_imageview);
                viewHolderReceiveText.msgDate = (TextView) convertView.findViewById(R.id.chatmessagedate);
                viewHolderReceiveText.msgName = (TextView) convertView.findViewById(R.id.chatmessagename);
                viewHolderReceiveText.msgText = (TextView) convertView.findViewById(R.id.chat_text);
                viewHolderReceiveText.msgError = (ImageView) convertView.findViewById(R.id.chat_is_error);
                viewHolderReceiveText.iv_voice_read = (ImageView) convertView.findViewById(R.id.iv_voice_read);
                viewHolderReceiveText.rl_rowmessage_view = (RelativeLayout) convertView.findViewById(R.id.rl_rowmessage_view);
                convertView.setTag(viewHolderReceiveText);
            } else if (type == VIEW_TYPE_SEND_TEXT || type == VIEW_TYPE_SEND_VOICE) {
                convertView = inflater.inflate(R.layout.chat_item_r_text, parent, false);
                viewHolderSendText = new ViewHolderSendText();
                viewHolderSendText.msgAvatar = (ImageView) convertView.findViewById(R.id.avatar_imageview);
                viewHolderSendText.msgDate = (TextView) convertView.findViewById(R.id.chatmessagedate);
                viewHolderSendText.msgIsRead = (ImageView) convertView.findViewById(R.id.chat_isread);
                viewHolderSendText.msgText = (TextView) convertView.findViewById(R.id.chat_text);
                viewHolderSendText.msgError = (ImageView) convertView.findViewById(R.id.chat_is_error);
                viewHolderSendText.rl_rowmessage_view = (RelativeLayout) convertView.findViewById(R.id.rl_rowmessage_view);
                viewHolderSendText.progressbar_isSending = (ProgressBar) convertView.findViewById(R.id.progressbar_isSending);
                convertView.setTag(viewHolderSendText);
            } else if (type == VIEW_TYPE_RECEIVE_IMG || type == VIEW_TYPE_RECEIVE_VIDEO || type == VIEW_TYPE_RECEIVE_FACE) {
                convertView = inflater.inflate(R.layout.chat_item_l_pic, parent, false);
                viewHolderReceiveAnnex = new ViewHolderReceiveAnnex();
                viewHolderReceiveAnnex.msgAvatar = (ImageView) convertView.findViewById(R.id.avatar_imageview);
                viewHolderReceiveAnnex.msgDate = (TextView) convertView.findViewById(R.id.chatmessagedate);
                viewHolderReceiveAnnex.msgName = (TextView) convertView.findViewById(R.id.chatmessagename);
                viewHolderReceiveAnnex.msgImage = (ImageView) convertView.findViewById(R.id.chat_image);
                viewHolderReceiveAnnex.iv_vedio_defaultPic = (ImageView) convertView.findViewById(R.id.iv_vedio_defaultPic);
                viewHolderReceiveAnnex.msgWeb = (WebView) convertView.findViewById(R.id.chat_web_view);
                // A background colour of 0 is fully transparent, so the WebView that shows
                // stickers shows no background of its own behind the image.
                viewHolderReceiveAnnex.msgWeb.setBackgroundColor(0);
                viewHolderReceiveAnnex.msgError = (ImageView) convertView.findViewById(R.id.chat_is_error);
                viewHolderReceiveAnnex.fl_progress_bar = (FrameLayout) convertView.findViewById(R.id.fl_progress_bar);
                viewHolderReceiveAnnex.rl_rowmessage_view = (RelativeLayout) convertView.findViewById(R.id.rl_rowmessage_view);
                viewHolderReceiveAnnex.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                convertView.setTag(viewHolderReceiveAnnex);
            } else if (type == VIEW_TYPE_SEND_IMG || type == VIEW_TYPE_SEND_VIDEO || type == VIEW_TYPE_SEND_FACE) {
                convertView = inflater.inflate(R.layout.chat_item_r_pic, parent, false);
                viewHolderSendAnnex = new ViewHolderSendAnnex();
                viewHolderSendAnnex.msgAvatar = (ImageView) convertView.findViewById(R.id.avatar_imageview);
                viewHolderSendAnnex.msgDate = (TextView) convertView.findViewById(R.id.chatmessagedate);
                viewHolderSendAnnex.msgIsRead = (ImageView) convertView.findViewById(R.id.chat_isread);
                viewHolderSendAnnex.msgImage = (ImageView) convertView.findViewById(R.id.chat_image);
                viewHolderSendAnnex.iv_vedio_defaultPic = (ImageView) convertView.findViewById(R.id.iv_vedio_defaultPic);
                viewHolderSendAnnex.msgWeb = (WebView) convertView.findViewById(R.id.chat_web_view);
                viewHolderSendAnnex.msgWeb.setBackgroundColor(0);
                viewHolderSendAnnex.msgError = (ImageView) convertView.findViewById(R.id.chat_is_error);
                viewHolderSendAnnex.fl_progress_bar = (FrameLayout) convertView.findViewById(R.id.fl_progress_bar);
                viewHolderSendAnnex.circleProgressBar = (CircleProgressBar) convertView.findViewById(R.id.progress_bar);
                viewHolderSendAnnex.rl_rowmessage_view = (RelativeLayout) convertView.findViewById(R.id.rl_rowmessage_view);
                viewHolderSendAnnex.progressbar_isSending = (ProgressBar) convertView.findViewById(R.id.progressbar_isSending);
                viewHolderSendAnnex.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                convertView.setTag(viewHolderSendAnnex);
            } else if (type == VIEW_TYPE_SYSTEM) {
                convertView = inflater.inflate(R.layout.chat_item_system, parent, false);
                viewHolderNews = new ViewHolderNews();
                viewHolderNews.msgDate = (TextView) convertView.findViewById(R.id.chatmessagedate);
                viewHolderNews.msgText = (TextView) convertView.findViewById(R.id.chat_text);
                convertView.setTag(viewHolderNews);
            } else if (type == VIEW_TYPE_SEND_LOCATION) {
                // Sent location rows reuse the sent text layout, and received location rows
                // (below) reuse the received text layout; only the holder class differs.
                convertView = inflater.inflate(R.layout.chat_item_r_text, parent, false);
                viewHolderSendLocation = new ViewHolderSendLocation();
                viewHolderSendLocation.msgAvatar = (ImageView) convertView.findViewById(R.id.avatar_imageview);
                viewHolderSendLocation.msgDate = (TextView) convertView.findViewById(R.id.chatmessagedate);
                viewHolderSendLocation.msgIsRead = (ImageView) convertView.findViewById(R.id.chat_isread);
                viewHolderSendLocation.msgText = (TextView) convertView.findViewById(R.id.chat_text);
                viewHolderSendLocation.msgError = (ImageView) convertView.findViewById(R.id.chat_is_error);
                viewHolderSendLocation.rl_rowmessage_view = (RelativeLayout) convertView.findViewById(R.id.rl_rowmessage_view);
                viewHolderSendLocation.progressbar_isSending = (ProgressBar) convertView.findViewById(R.id.progressbar_isSending);
                convertView.setTag(viewHolderSendText);
            } else if (type == VIEW_TYPE_RECEIVE_LOCATION) {
                convertView = inflater.inflate(R.layout.chat_item_l_text, parent, false);
                viewHolderReceiveLocation = new ViewHolderReceiveLocation();
                viewHolderReceiveLocation.msgAvatar = (ImageView) convertView.findViewById(R.id.avatar_imageview);
                viewHolderReceiveLocation.msgDate = (TextView) convertView.findViewById(R.id.chatmessagedate);
                viewHolderReceiveLocation.msgName = (TextView) convertView.findViewById(R.id.chatmessagename);
                viewHolderReceiveLocation.msgText = (TextView) convertView.findViewById(R.id.chat_text);
                viewHolderReceiveLocation.msgError = (ImageView) convertView.findViewById(R.id.chat_is_error);
                viewHolderReceiveLocation.rl_rowmessage_view = (RelativeLayout) convertView.findViewById(R.id.rl_rowmessage_view);
                convertView.setTag(viewHolderReceiveLocation);
            }
        } else {//填充效果
            // Recycled views still hold the previous message's contents. Each field the binder may
            // leave untouched is blanked here, so old text, avatars or status icons do not flash
            // while new data and images load.
            if (type == VIEW_TYPE_RECEIVE_TEXT || type == VIEW_TYPE_RECEIVE_VOICE) {
                viewHolderReceiveText = (ViewHolderReceiveText) convertView.getTag();
                // Avatars load asynchronously, so the old face is removed first; otherwise it
                // would stay until showAvatarThumb finishes.
                viewHolderReceiveText.msgAvatar.setImageBitmap(null);
                viewHolderReceiveText.msgDate.setText(null);
                viewHolderReceiveText.msgName.setText(null);
                viewHolderReceiveText.msgText.setText(null);
                viewHolderReceiveText.iv_voice_read.setVisibility(View.GONE);
                viewHolderReceiveText.msgError.setVisibility(View.GONE);//不加这一句，在快速滚动时又会显示出消息出错快
            } else if (type == VIEW_TYPE_SEND_TEXT || type == VIEW_TYPE_SEND_VOICE) {
                viewHolderSendText = (ViewHolderSendText) convertView.getTag();
                viewHolderSendText.msgDate.setText(null);
                viewHolderSendText.msgIsRead.setImageBitmap(null);
                viewHolderSendText.msgIsRead.setVisibility(View.GONE);
                viewHolderSendText.msgText.setText(null);
                viewHolderSendText.msgError.setVisibility(View.GONE);
                viewHolderSendText.progressbar_isSending.setVisibility(View.GONE);
            } else if (type == VIEW_TYPE_RECEIVE_IMG || type == VIEW_TYPE_RECEIVE_VIDEO || type == VIEW_TYPE_RECEIVE_FACE) {
                viewHolderReceiveAnnex = (ViewHolderReceiveAnnex) convertView.getTag();
                viewHolderReceiveAnnex.msgAvatar.setImageBitmap(null);
                viewHolderReceiveAnnex.msgDate.setText(null);
                viewHolderReceiveAnnex.msgName.setText(null);
                viewHolderReceiveAnnex.msgImage.setImageBitmap(null);
                viewHolderReceiveAnnex.msgError.setVisibility(View.GONE);
                viewHolderReceiveAnnex.fl_progress_bar.setVisibility(View.GONE);
                // Only the transparent background is reset here. WebView and ImageView visibility
                // are left as they were, which is harmless because a sticker row's view is only
                // ever recycled into another sticker row.
                viewHolderReceiveAnnex.msgWeb.setBackgroundColor(0);
            } else if (type == VIEW_TYPE_SEND_IMG || type == VIEW_TYPE_SEND_VIDEO || type == VIEW_TYPE_SEND_FACE) {
                viewHolderSendAnnex = (ViewHolderSendAnnex) convertView.getTag();
                viewHolderSendAnnex.msgDate.setText(null);
                viewHolderSendAnnex.msgIsRead.setImageBitmap(null);
                viewHolderSendAnnex.msgIsRead.setVisibility(View.GONE);
                viewHolderSendAnnex.msgImage.setImageBitmap(null);
                viewHolderSendAnnex.msgError.setVisibility(View.GONE);
                viewHolderSendAnnex.fl_progress_bar.setVisibility(View.GONE);
                viewHolderSendAnnex.progressbar_isSending.setVisibility(View.GONE);
                // The circular upload bar starts hidden; setSendingProgress shows it again only
                // for messages that are still sending.
                viewHolderSendAnnex.circleProgressBar.setVisibility(View.GONE);
                viewHolderSendAnnex.msgWeb.setBackgroundColor(0);
            } else if (type == VIEW_TYPE_SYSTEM) {
                viewHolderNews = (ViewHolderNews) convertView.getTag();
                viewHolderNews.msgDate.setText(null);
                viewHolderNews.msgText.setText(null);
            } else if (type == VIEW_TYPE_SEND_LOCATION) {
                viewHolderSendLocation = (ViewHolderSendLocation) convertView.getTag();
                viewHolderSendLocation.msgDate.setText(null);
                viewHolderSendLocation.msgIsRead.setImageBitmap(null);
                viewHolderSendLocation.msgIsRead.setVisibility(View.GONE);
                viewHolderSendLocation.msgText.setText(null);
                viewHolderSendLocation.msgError.setVisibility(View.GONE);
            } else if (type == VIEW_TYPE_RECEIVE_LOCATION) {
                viewHolderReceiveLocation = (ViewHolderReceiveLocation) convertView.getTag();
                viewHolderReceiveLocation.msgAvatar.setImageBitmap(null);
                viewHolderReceiveLocation.msgDate.setText(null);
                viewHolderReceiveLocation.msgName.setText(null);
                viewHolderReceiveLocation.msgText.setText(null);
                viewHolderReceiveLocation.msgError.setVisibility(View.GONE);
            }
        }

        // Binds by type. Each case sets content, click and long-press handlers, and date, then
        // calls setIsError last so that the error, read and progress indicators have the final
        // word on visibility.
        switch (type) {
            case VIEW_TYPE_RECEIVE_TEXT:
                viewHolderReceiveText.msgError.setTag(null);//防止滚动加载时显示错误
                setAvatar(viewHolderReceiveText.msgAvatar, messageModel);
                setNickName(viewHolderReceiveText.msgName, messageModel);
                // The body is passed through the emoji parser before display. The system case
                // below shows its body unparsed.
                viewHolderReceiveText.msgText.setText(emojiParserAdapter.replace(messageModel.getBody()));
                // true puts the copy entry into the long-press menu. Only received and sent text
                // and received location pass true.
                setViewOnLongClick(viewHolderReceiveText.msgText, messageModel, true);
                setDate(viewHolderReceiveText.msgDate, messageModel);
                // With every other view argument null, setIsError only toggles the error icon
                // here. No retry dialog is attached, and for received text even the icon stays
                // hidden.
                setIsError(messageModel, viewHolderReceiveText.msgError, null, null, null, null, null);
                break;
            case VIEW_TYPE_RECEIVE_VOICE:
                viewHolderReceiveText.msgError.setTag(null);
                setAvatar(viewHolderReceiveText.msgAvatar, messageModel);
                setNickName(viewHolderReceiveText.msgName, messageModel);
                // 格式化语音文字
                viewHolderReceiveText.msgText.setText(ZHGUtils.secondsToMinute(messageModel.getResLength()));
                viewHolderReceiveText.msgText.setCompoundDrawablePadding(8);
                // 语音播放
                setVoiceButton(viewHolderReceiveText.msgText, viewHolderReceiveText.iv_voice_read, messageModel);
                setDate(viewHolderReceiveText.msgDate, messageModel);
                setIsError(messageModel, viewHolderReceiveText.msgError, null, null, null, null, null);
                setViewOnLongClick(viewHolderReceiveText.msgText, messageModel, false);
                break;
            case VIEW_TYPE_SEND_TEXT:
                viewHolderSendText.msgError.setTag(null);
                setAvatar(viewHolderSendText.msgAvatar, messageModel);
                viewHolderSendText.msgText.setText(emojiParserAdapter.replace(messageModel.getBody()));
                setViewOnLongClick(viewHolderSendText.msgText, messageModel, true);
                setDate(viewHolderSendText.msgDate, messageModel);
                setIsError(messageModel, viewHolderSendText.msgError, viewHolderSendText.msgIsRead, null, viewHolderSendText.rl_rowmessage_view, viewHolderSendText.progressbar_isSending, null);
                break;
            case VIEW_TYPE_SEND_VOICE:
                viewHolderSendText.msgError.setTag(null);
                setAvatar(viewHolderSendText.msgAvatar, messageModel);
                // 语音文件发送中时，不显示已读未读的图标！
                if ("true".equals(messageModel.getIsSending())) {
                    viewHolderSendText.progressbar_isSending.setVisibility(View.VISIBLE);
                    viewHolderSendText.msgIsRead.setVisibility(View.GONE);
                } else {
                    viewHolderSendText.progressbar_isSending.setVisibility(View.GONE);
                    setIsRead(viewHolderSendText.msgIsRead, messageModel);
                }
                // 格式化语音文字
                viewHolderSendText.msgText.setText(ZHGUtils.secondsToMinute(messageModel.getResLength()));
                viewHolderSendText.msgText.setCompoundDrawablePadding(8);
                // 语音播放
                setVoiceButton(viewHolderSendText.msgText, viewHolderSendText.msgError, messageModel);
                setDate(viewHolderSendText.msgDate, messageModel);
                setViewOnLongClick(viewHolderSendText.msgText, messageModel, false);
                setIsError(messageModel, viewHolderSendText.msgError, viewHolderSendText.msgIsRead, null, viewHolderSendText.rl_rowmessage_view, viewHolderSendText.progressbar_isSending, null);
                break;
            case VIEW_TYPE_RECEIVE_IMG:
                setAvatar(viewHolderReceiveAnnex.msgAvatar, messageModel);
                setNickName(viewHolderReceiveAnnex.msgName, messageModel);
                setDate(viewHolderReceiveAnnex.msgDate, messageModel);
                setViewOnLongClick(viewHolderReceiveAnnex.msgImage, messageModel, false);
                // 查看图片
                setImageViewOnClick(viewHolderReceiveAnnex.msgImage, messageModel);
                // 设置图片缩略图（本地、网络载图获取）
                if ("true".equals(messageModel.getIsError())) {
                    viewHolderReceiveAnnex.msgImage.setImageResource(R.drawable.defaultpic);
                    viewHolderReceiveAnnex.msgError.setVisibility(View.VISIBLE);
                } else {
                    showThumbImage(viewHolderReceiveAnnex.rl_rowmessage_view, viewHolderReceiveAnnex.msgImage, messageModel, viewHolderReceiveAnnex.fl_progress_bar, viewHolderReceiveAnnex.msgError);
                }
                // Because the row view and the image view are passed, a failed received image gets
                // a tap-to-re-download dialog that reuses the same views for showThumbImage.
                setIsError(messageModel, viewHolderReceiveAnnex.msgError, null, viewHolderReceiveAnnex.fl_progress_bar, viewHolderReceiveAnnex.rl_rowmessage_view, null, viewHolderReceiveAnnex.msgImage);
                break;
            case VIEW_TYPE_SEND_IMG:
                setDate(viewHolderSendAnnex.msgDate, messageModel);
                // 设置头像
                setAvatar(viewHolderSendAnnex.msgAvatar, messageModel);
                // 设置长按事件
                setViewOnLongClick(viewHolderSendAnnex.msgImage, messageModel, false);
                // 查看图片
                setImageViewOnClick(viewHolderSendAnnex.msgImage, messageModel);
                // 设置图片缩略图
                viewHolderSendAnnex.msgError.setTag(null);
                // Sent images always try to show the thumbnail, even when the send failed, because
                // the local thumbnail is normally present.
                showThumbImage(viewHolderSendAnnex.rl_rowmessage_view, viewHolderSendAnnex.msgImage, messageModel, viewHolderSendAnnex.fl_progress_bar, viewHolderSendAnnex.msgError);
                // 设置发送进度
                setSendingProgress(messageModel, viewHolderSendAnnex.circleProgressBar);
                setIsError(messageModel, viewHolderSendAnnex.msgError, viewHolderSendAnnex.msgIsRead, viewHolderSendAnnex.fl_progress_bar, viewHolderSendAnnex.rl_rowmessage_view, viewHolderSendAnnex.progressbar_isSending, viewHolderSendAnnex.msgImage);
                break;
            case VIEW_TYPE_RECEIVE_VIDEO:
                setAvatar(viewHolderReceiveAnnex.msgAvatar, messageModel);
                setNickName(viewHolderReceiveAnnex.msgName, messageModel);
                setDate(viewHolderReceiveAnnex.msgDate, messageModel);
                // The overlay marks the thumbnail as a video. It is never hidden again on reuse,
                // which is harmless because video views are recycled only into video rows.
                viewHolderReceiveAnnex.iv_vedio_defaultPic.setVisibility(View.VISIBLE);
                // A tap opens the video player instead of the image viewer; showThumbImage sets
                // the same handler again once a download succeeds.
                setMsgVideoOnClick(viewHolderReceiveAnnex.msgImage, messageModel);
                setViewOnLongClick(viewHolderReceiveAnnex.msgImage, messageModel, false);
                if ("true".equals(messageModel.getIsError())) {
                    viewHolderReceiveAnnex.msgImage.setImageResource(R.drawable.defaultpic);
                } else {
                    showThumbImage(viewHolderReceiveAnnex.rl_rowmessage_view, viewHolderReceiveAnnex.msgImage, messageModel, viewHolderReceiveAnnex.fl_progress_bar, viewHolderReceiveAnnex.msgError);
                }
                setIsError(messageModel, viewHolderReceiveAnnex.msgError, null, viewHolderReceiveAnnex.fl_progress_bar, viewHolderReceiveAnnex.rl_rowmessage_view, null, viewHolderReceiveAnnex.msgImage);
                break;
            case VIEW_TYPE_SEND_VIDEO:
                setViewOnLongClick(viewHolderSendAnnex.msgImage, messageModel, false);
                setAvatar(viewHolderSendAnnex.msgAvatar, messageModel);
                setMsgVideoOnClick(viewHolderSendAnnex.msgImage, messageModel);
                setDate(viewHolderSendAnnex.msgDate, messageModel);
                viewHolderSendAnnex.iv_vedio_defaultPic.setVisibility(View.VISIBLE);
                viewHolderSendAnnex.msgError.setTag(null);
                setSendingProgress(messageModel, viewHolderSendAnnex.circleProgressBar);
                showThumbImage(viewHolderSendAnnex.rl_rowmessage_view, viewHolderSendAnnex.msgImage, messageModel, viewHolderSendAnnex.fl_progress_bar, viewHolderSendAnnex.msgError);
                setIsError(messageModel, viewHolderSendAnnex.msgError, viewHolderSendAnnex.msgIsRead, viewHolderSendAnnex.fl_progress_bar, viewHolderSendAnnex.rl_rowmessage_view, viewHolderSendAnnex.progressbar_isSending, viewHolderSendAnnex.msgImage);
                break;
            case VIEW_TYPE_RECEIVE_FACE:
                viewHolderReceiveAnnex.msgError.setTag(null);
                setAvatar(viewHolderReceiveAnnex.msgAvatar, messageModel);
                setNickName(viewHolderReceiveAnnex.msgName, messageModel);
                setDate(viewHolderReceiveAnnex.msgDate, messageModel);
                // The remote file name doubles as the sticker key. A key that StickersManager does
                // not know falls back to the no-sticker asset, drawn in a 120 by 120 frame.
                String tag = messageModel.getRemoteFileName();
                StickerModel stickerModelRCV = StickersManager.getInstance(mContext).getStickerModel(tag);
                if (null == stickerModelRCV) {
                    setWebview(viewHolderReceiveAnnex.msgWeb, StickersManager.ASSERT_NO_STICKER, 120, 120);
                } else {
                    setWebview(viewHolderReceiveAnnex.msgWeb, StickersManager.ASSERT_FILE_PROTOCOL + tag, stickerModelRCV.getWidth(), stickerModelRCV.getHeight());
                }
                viewHolderReceiveAnnex.msgWeb.setVisibility(View.VISIBLE);
                viewHolderReceiveAnnex.msgImage.setVisibility(View.GONE);
                // Resource 0 clears the bubble background, so the sticker shows without a chat
                // bubble; the ImageView is hidden so that only the WebView shows.
                viewHolderReceiveAnnex.rl_content.setBackgroundResource(0);
                setViewOnLongClick(viewHolderReceiveAnnex.msgWeb, messageModel, false);
                // Stickers have no retry path: the row view is not passed, so a failed sticker
                // only toggles the error icon.
                setIsError(messageModel, viewHolderReceiveAnnex.msgError, null, null, null, null, null);
                break;
            case VIEW_TYPE_SEND_FACE:
                viewHolderSendAnnex.msgError.setTag(null);
                setAvatar(viewHolderSendAnnex.msgAvatar, messageModel);
                setDate(viewHolderSendAnnex.msgDate, messageModel);
                // Unlike the received case, the sent sticker updates its status before loading the
                // WebView. No loader frame or image view is passed, so the spinner and read icon
                // follow getIsSending and getIsRead alone.
                setIsError(messageModel, viewHolderSendAnnex.msgError, viewHolderSendAnnex.msgIsRead, null, viewHolderSendAnnex.rl_rowmessage_view, viewHolderSendAnnex.progressbar_isSending, null);
                tag = messageModel.getRemoteFileName();
                StickerModel stickerModelSend = StickersManager.getInstance(mContext).getStickerModel(tag);
                String imageUrl = StickersManager.ASSERT_FILE_PROTOCOL + tag;
                L.i("imageUrl path is %s", imageUrl);
                if (null == stickerModelSend) {
                    setWebview(viewHolderSendAnnex.msgWeb, StickersManager.ASSERT_NO_STICKER, 120, 120);
                } else {
                    setWebview(viewHolderSendAnnex.msgWeb, imageUrl, stickerModelSend.getWidth(), stickerModelSend.getHeight());
                }
                viewHolderSendAnnex.rl_content.setBackgroundResource(0);
                viewHolderSendAnnex.msgWeb.setVisibility(View.VISIBLE);
                viewHolderSendAnnex.msgImage.setVisibility(View.GONE);
                setViewOnLongClick(viewHolderSendAnnex.msgWeb, messageModel, false);
                break;
            case VIEW_TYPE_RECEIVE_LOCATION:
                viewHolderReceiveLocation.msgError.setTag(null);
                setAvatar(viewHolderReceiveLocation.msgAvatar, messageModel);
                setNickName(viewHolderReceiveLocation.msgName, messageModel);
                // Builds the GpsInfo that the map screen receives. Latitude and longitude are
                // stored as strings made by String.valueOf.
                GpsInfo receiveGpsInfo = new GpsInfo();
                receiveGpsInfo.setAddress(messageModel.getLocation());
                receiveGpsInfo.setLatitude(String.valueOf(messageModel.getLatitude()));
                receiveGpsInfo.setLongitude(String.valueOf(messageModel.getLongitude()));
                // The img src is the pin's resource id written as a decimal number. imageGetter
                // parses it back with Integer.parseInt, so the src must stay a plain number.
                String body_r = "<img src='" + R.drawable.location_pin + "'/>";
                viewHolderReceiveLocation.msgText.setText(Html.fromHtml(body_r, imageGetter, null));
                // The address follows the pin icon. For received locations the copy entry in the
                // menu copies getBody, not this displayed text.
                viewHolderReceiveLocation.msgText.append(" [" + mContext.getString(R.string.location) + "] " + receiveGpsInfo.getAddress());
                setLocationOnClick(mContext, viewHolderReceiveLocation.msgText, receiveGpsInfo);
                setViewOnLongClick(viewHolderReceiveLocation.msgText, messageModel, true);
                setDate(viewHolderReceiveLocation.msgDate, messageModel);
                setIsError(messageModel, viewHolderReceiveLocation.msgError, null, null, null, null, null);
                break;
            case VIEW_TYPE_SEND_LOCATION:
                viewHolderSendLocation.msgError.setTag(null);
                setAvatar(viewHolderSendLocation.msgAvatar, messageModel);
                GpsInfo gpsInfo = new GpsInfo();
                gpsInfo.setAddress(messageModel.getLocation());
                gpsInfo.setLatitude(String.valueOf(messageModel.getLatitude()));
                gpsInfo.setLongitude(String.valueOf(messageModel.getLongitude()));
                String body_s = "<img src='" + R.drawable.location_pin + "'/>";
                viewHolderSendLocation.msgText.setText(Html.fromHtml(body_s, imageGetter, null));
                viewHolderSendLocation.msgText.append(" [" + mContext.getString(R.string.location) + "] " + gpsInfo.getAddress());
                setLocationOnClick(mContext, viewHolderSendLocation.msgText, gpsInfo);
                setViewOnLongClick(viewHolderSendLocation.msgText, messageModel, false);
                setDate(viewHolderSendLocation.msgDate, messageModel);
                setIsError(messageModel, viewHolderSendLocation.msgError, viewHolderSendLocation.msgIsRead, null, viewHolderSendLocation.rl_rowmessage_view, viewHolderSendLocation.progressbar_isSending, null);
                break;
            case VIEW_TYPE_SYSTEM:
                // System messages use only the date and text views; they have no avatar, error or
                // read state.
                viewHolderNews.msgText.setText(messageModel.getBody());
                setDate(viewHolderNews.msgDate, messageModel);
                setViewOnLongClick(viewHolderNews.msgText, messageModel, false);
                break;
        }
        // Runs on every bind. An incoming single-chat message keeps calling onReaded each time it
        // is bound until its isRead becomes "true".
        sendReadReceipt(messageModel);
        return convertView;
    }

    // 消息图片查看事件监听器
    private void setImageViewOnClick(ImageView msgImage, final MessageModel messageModel) {
        msgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(messageModel.getLocalThumbnailFilePath())) {
                    Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.string_file_not_exist), Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<String> temp_modelList = new ArrayList<>();
                    MessageModel tempMessageModel;
                    // The list is read when the tap happens, not when the row is bound, so images
                    // added after binding are included.
                    int len = messageModelList.size();
                    for (int i = 0; i < len; i++) {
                        tempMessageModel = messageModelList.get(i);
                        if ("MSG_MIME_IMAGE".equals(tempMessageModel.getMime()) && !TextUtils.isEmpty(tempMessageModel.getRemoteFileName())) {
                            // Add picture
                            temp_modelList.add(tempMessageModel.getMsgID());
                        }
                    }
                    if (!temp_modelList.isEmpty()) {
                        Intent intent = new Intent(mContext, ChatImageViewActivity.class);
                        intent.putExtra("MESSAGE_ID", messageModel.getMsgID());
                        intent.putStringArrayListExtra("MESSAGE_LIST", temp_modelList);
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.string_file_not_exist), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    // 检测是否需要在单聊中发送消息已读回执
    private void sendReadReceipt(MessageModel messageModel) {
        // 不是已经读,不是发出的消息,是单聊,程序已经运行在前台.
        if (!messageModel.getIsRead().equals("true") && messageModel.getSendOrRcv().equals("0") && isSingleChat && ZHGUtils.isRunningForeground()) {
            // The last element of the application's activity stack is taken as the screen the user
            // is looking at, and it is compared by simple class name with AC_ChatSingle.
            Activity activity = BeemApplication.getContext().getActivities().lastElement();
            String activityName = activity.getClass().getSimpleName();
            // 确认当前在界面
            if (activityName.equals(AC_ChatSingle.class.getSimpleName())) {
                L.i("sendReadReceipt:msgID==" + messageModel.getMsgID());
                chatListListener.onReaded(messageModel);
            }
        }
    }

    // 设置用户头像
    private void setAvatar(ImageView avatar_iv, MessageModel messageModel) {
        String jid, name;
        if (messageModel.getSendOrRcv().equals("1")) {
            jid = selfJID;
            name = AccountManager.getInstance().getSelfDisplayName();
        } else {
            if (messageModel.getMessageType().equals("1")) {
                jid = messageModel.getFromJID();
            } else {
                jid = messageModel.getGroupMemberJID();
            }
            name = messageModel.getFromNickName();
        }
        // 显示头像
        AvatarShowAdapter.getinstance().showAvatarThumb(avatar_iv, jid);
        // 头像跳转
        final String finalJID = jid;
        final String finalName = name;
        avatar_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chatListListener.onAvaterClick(finalName, finalJID);
            }
        });
    }

    // 设置用户昵称
    private void setNickName(TextView msgName, MessageModel messageModel) {
        // A null nickname shows as empty rather than as the text "null".
        msgName.setText((messageModel.getFromNickName() != null) ? messageModel.getFromNickName() : "");
    }

    /**
     * 设置是否发送错误
     *
     * @param messageModel 当前消息模型
     * @param ivIsError    发送消息出错标示
     * @param ivIsRead     消息已读标示, 群聊中不显示
     * @param flProgressBar 资源加载进度
     * @param rlRowItemView  用于设置RelativeLayout点击事件
     * @param pbsending    发送消息时的等待动画
     * @param iv_msgImg   重新下载缩略图时使用的图片控件
     */
    private void setIsError(final MessageModel messageModel, final ImageView ivIsError, final ImageView ivIsRead,
                            final FrameLayout flProgressBar, final RelativeLayout rlRowItemView, final ProgressBar pbsending, final ImageView iv_msgImg) {
        // Decides the error, read and progress indicators and what tapping the row does. Any of
        // the view arguments may be null, and each null one is skipped. Callers pass null row
        // views where no retry dialog should exist.
        final int viewType = getItemType(messageModel);
        try {
            boolean isError = "true".equals(messageModel.getIsError());
            boolean isNoCount = false;
            // Types in this list never count upload progress as an error. Only sent image and sent
            // video rows do: for example, a sent image whose getProgressLoader is negative counts
            // as failed even while getIsError is "false".
            if ((VIEW_TYPE_RECEIVE_TEXT == viewType) || (VIEW_TYPE_SEND_TEXT == viewType)
                    || (VIEW_TYPE_RECEIVE_FACE == viewType) || (VIEW_TYPE_SEND_FACE == viewType)
                    || (VIEW_TYPE_RECEIVE_VOICE == viewType) || (VIEW_TYPE_SEND_VOICE == viewType)
                    || (VIEW_TYPE_SYSTEM == viewType) || (VIEW_TYPE_SEND_LOCATION == viewType) || (VIEW_TYPE_RECEIVE_LOCATION == viewType)) {
                isNoCount = true;
            }
            boolean countError = false;
            if (!isNoCount && messageModel.getSendOrRcv().equals("1")) {
                if (messageModel.getProgressLoader() < 0) {
                    countError = true;
                }else{
                    countError = false;
                }
            }
            if (isError || countError) {
                if (ivIsError != null) {
                    // Received text never shows the error icon, even when it is flagged as an
                    // error.
                    if (!((messageModel.getSendOrRcv().equals("0")) && (messageModel.getMime().equals("MSG_MIME_TEXT")))) {
                        ivIsError.setVisibility(View.VISIBLE);
                    }
                }

                // For a failed received image or video, the local paths are cleared and
                // LOAD_FAILURE is saved through onUpdate. The non-empty thumbnail check makes this
                // happen once, not on every bind.
                if ((messageModel.getMime().equals("MSG_MIME_IMAGE") || messageModel.getMime().equals("MSG_MIME_VIDEO")) && messageModel.getSendOrRcv().equals("0")) {
                    // 接收的图片或视频出错时清除本地路径
                    if (!TextUtils.isEmpty(messageModel.getLocalThumbnailFilePath())) {
                        messageModel.setLocalFilePath("");
                        messageModel.setLocalThumbnailFilePath("");
                        messageModel.setProgressLoader(MessageModel.LOAD_FAILURE);
                        chatListListener.onUpdate(messageModel);
                    }
                }
                if (ivIsRead != null) {
                    ivIsRead.setVisibility(View.GONE);
                }
                if (flProgressBar != null) {
                    flProgressBar.setVisibility(View.GONE);
                }
                if (pbsending != null) {
                    pbsending.setVisibility(View.GONE);
                }
                // Received message
                if (messageModel.getSendOrRcv().equals("0")) {
                    if (rlRowItemView != null) {
                        onRelativeLayoutClick(rlRowItemView, R.array.chat_redownload_message, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    showThumbImage(rlRowItemView, iv_msgImg, messageModel, flProgressBar, ivIsError);
                                }
                            }
                        });
                    }
                } else {
                    if (rlRowItemView != null) {
                        onRelativeLayoutClick(rlRowItemView, R.array.chat_resend_message, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    if (chatListListener != null) {
                                        chatListListener.onReSend(messageModel);
                                    }
                                }
                            }
                        });
                    }
                }
            } else {
                // With no error, any earlier retry dialog is removed from the row, so a recycled
                // view does not offer retry for a healthy message.
                onRelativeLayoutClick(rlRowItemView, -1, null);

                if (ivIsError != null) {
                    ivIsError.setVisibility(View.GONE);
                }
                if (ivIsRead != null) {
                    ivIsRead.setVisibility(View.GONE);
                }
                if (flProgressBar != null) {
                    // For image and video rows the loader frame takes priority. When the load is
                    // not LOAD_OK, only the frame shows and the read and sending indicators stay
                    // hidden. When it is LOAD_OK, the spinner or the read icon is chosen from
                    // getIsSending.
                    if (messageModel.getProgressLoader() == MessageModel.LOAD_OK) {
                        flProgressBar.setVisibility(View.GONE);
                        if (pbsending != null) {
                            if ("true".equals(messageModel.getIsSending())) {
                                pbsending.setVisibility(View.VISIBLE);
                                if (ivIsRead != null) {
                                    ivIsRead.setVisibility(View.GONE);
                                }
                            } else {
                                pbsending.setVisibility(View.GONE);
                                setIsRead(ivIsRead, messageModel);
                            }
                        } else {
                            setIsRead(ivIsRead, messageModel);
                        }
                    } else {
                        flProgressBar.setVisibility(View.VISIBLE);
                        if (ivIsRead != null) {
                            ivIsRead.setVisibility(View.GONE);
                        }

                        if (pbsending != null) {
                            pbsending.setVisibility(View.GONE);
                        }
                    }
                } else if (pbsending != null) {
                    if ("true".equals(messageModel.getIsSending())) {
                        pbsending.setVisibility(View.VISIBLE);
                        if (ivIsRead != null) {
                            ivIsRead.setVisibility(View.GONE);
                        }
                    } else {
                        pbsending.setVisibility(View.GONE);
                        setIsRead(ivIsRead, messageModel);
                    }
                } else {
                    setIsRead(ivIsRead, messageModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置聊天气泡长按事件,复制+删除
    private void setViewOnLongClick(final View view, final MessageModel messageModel, final boolean needCopyChoose) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The two arrays differ only by the copy entry. chat_copy_1 maps 0 to copy, 1 to
                // delete one, 2 to delete all and 3 to forward. chat_copy_2 maps 0 to delete one, 1 to
                // delete all and 2 to forward. Reordering either array changes which case runs.
                int itemsRes = needCopyChoose ? R.array.chat_copy_1 : R.array.chat_copy_2;//文本消息长按时有复制事件
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(itemsRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (needCopyChoose) {
                            switch (which) {
                                case 0:// copy chat content
                                    // The legacy text ClipboardManager is used, and only getBody
                                    // is copied. For a location row that is the raw body, not the
                                    // displayed address.
                                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(messageModel.getBody());
                                    break;
                                case 1:// 删除单个消息
                                    if (chatMediaPlayer.checkIsPlaying(messageModel.getId())) {
                                        chatMediaPlayer.reset();
                                    }else {
                                        if (messageModel.getMime().equals("MSG_MIME_VIDEO") && messageModel.getSendOrRcv().equals("1")) {//取消正在发送的视频
                                            UploadManager.getInstance().cancel(messageModel.getRemoteFileName());
                                        }
                                    }
                                    chatListListener.onDeleteOneMessage(messageModel);
                                    break;
                                case 3:// 转发
                                    chatListListener.onForwardSend(messageModel.getMsgID());
                                    break;
                                case 2:// 删除所有消息
                                    // This local variable hides the captured messageModel inside
                                    // the case, so the loop looks at every row's mime and
                                    // direction, not at the pressed message.
                                    MessageModel messageModel;
                                    for (int i = 0; i < messageModelList.size(); i++) {
                                        messageModel = messageModelList.get(i);
                                        if (messageModel.getMime().equals("MSG_MIME_VIDEO") && messageModel.getSendOrRcv().equals("1")) {
                                            UploadManager.getInstance().cancel(messageModel.getRemoteFileName());
                                        }
                                    }
                                    chatMediaPlayer.reset();
                                    chatListListener.onDeleteAllMessages();
                                    break;
                                default:
                                    break;
                            }
                        }else {
                            switch (which) {
                                case 0:// 删除单个消息
                                    if (chatMediaPlayer.checkIsPlaying(messageModel.getId())) {
                                        chatMediaPlayer.reset();
                                    }else {
                                        if (messageModel.getMime().equals("MSG_MIME_VIDEO") && messageModel.getSendOrRcv().equals("1")) {//取消正在发送的视频
                                            UploadManager.getInstance().cancel(messageModel.getRemoteFileName());
                                        }
                                    }
                                    chatListListener.onDeleteOneMessage(messageModel);
                                    break;
                                case 2:// 转发
                                    chatListListener.onForwardSend(messageModel.getMsgID());
                                    break;
                                case 1:// 删除所有消息
                                    MessageModel messageModel;
                                    for (int i = 0; i < messageModelList.size(); i++) {
                                        messageModel = messageModelList.get(i);
                                        if (messageModel.getMime().equals("MSG_MIME_VIDEO") && messageModel.getSendOrRcv().equals("1")) {
                                            UploadManager.getInstance().cancel(messageModel.getRemoteFileName());
                                        }
                                    }
                                    chatMediaPlayer.reset();
                                    chatListListener.onDeleteAllMessages();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
                builder.create().show();
                // Returning false leaves the long press unconsumed, so Android can still deliver
                // the view's click when the finger lifts.
                return false;
            }
        });
    }

    // 设置时间格式
    @SuppressLint("SimpleDateFormat")
    private void setDate(TextView msgDate, MessageModel messageModel) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        SimpleDateFormat sdf1;
        Date mTimestamp = new Date();
        try {
            mTimestamp = sdf.parse(messageModel.getTimeStamp());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // isToday compares against the device's current day in the default time zone, which is
        // also the zone the output format uses.
        if (DateUtils.isToday(mTimestamp.getTime())) {
            sdf1 = new SimpleDateFormat("HH:mm");
        } else {
            sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        }
        sdf1.setTimeZone(TimeZone.getDefault());
        msgDate.setText(sdf1.format(mTimestamp));
    }

    // 显示是否已读
    private void setIsRead(ImageView msgIsRead, MessageModel messageModel) {
        if (msgIsRead != null) {
            if (!isSingleChat) {// 群聊中不显示已读未读标记
                msgIsRead.setVisibility(View.GONE);
            } else {// 单聊
                if ("true".equals(messageModel.getIsError())) {
                    msgIsRead.setVisibility(View.GONE);
                } else {
                    if (messageModel.getIsRead().equals("true")) {
                        msgIsRead.setBackgroundResource(R.drawable.read_icon);
                    } else {
                        msgIsRead.setBackgroundResource(R.drawable.no_read_icon);
                    }
                    msgIsRead.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // 视频播放
    private void setMsgVideoOnClick(ImageView msgImage, final MessageModel messageModel) {
        msgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (!FileUtils.isFileExists(messageModel.getLocalFilePath())) {
                    // 设置需要保存的视频资源本地路径
                    File saveDir = new File(AppFileDirManager.getInstance().getChatFileRootDir(), ".");
                    File saveFile = new File(AppFileDirManager.getInstance().getChatFileRootDir(), messageModel.getRemoteFileName());
                    if (isInsideDir(saveDir, saveFile)) {
                        messageModel.setLocalFilePath(saveFile.getAbsolutePath());
                        GreenDaoHelper.getInstance().msgModelDao.update(messageModel);
                    }
                    intent = ChatVitamioVideoView.createIntent(mContext, messageModel.getRemoteFileName(), null);
                } else {
                    intent = ChatVitamioVideoView.createIntent(mContext, messageModel.getLocalFilePath(), null);
                }
                mContext.startActivity(intent);
            }
        });
    }

    // 判断文件是否位于指定目录内
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // 语音播放
    private void setVoiceButton(final TextView msgVoice, final ImageView iv_isError, final MessageModel message) {
        if (!chatMediaPlayer.checkIsPlaying(message.getId())) {
            chatMediaPlayer.stopAnimation(msgVoice);
            // 语音播放状态处理
            setVoiceReadStatue(message, iv_isError);
        } else {
            chatMediaPlayer.startAnimation(msgVoice);
        }
        msgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message.setVoice_isread(String.valueOf(true));
                chatListListener.onVoiceReaded(message);
                // 语音播放状态处理
                setVoiceReadStatue(message, iv_isError);
                // Only one load may be pending. Cancelling the earlier task makes its
                // onPostExecute skip playback, but it still records the downloaded path.
                if (loadFileTask != null && !loadFileTask.isCancelled()) {
                    loadFileTask.cancel(false);
                }
                String loadUrl = message.getLocalFilePath();
                if (!FileUtils.isFileExists(loadUrl)) {
                    loadUrl = ZHGUtils.getDownloadURLFromFile(mContext, message.getRemoteFileName());
                }
                // When the result exists, the path is saved through onUpdate before playback, so a
                // later tap finds the file locally. A missing result shows a toast unless the task
                // was cancelled.
                loadFileTask = new LoadFileTask(loadUrl) {
                    @Override
                    public void onPostExecute(String filePath) {
                        if (FileUtils.isFileExists(filePath)) {
                            message.setLocalFilePath(filePath);
                            chatListListener.onUpdate(message);
                            if (!isCancelled()) {
                                chatMediaPlayer.play(filePath, message.getId(), new ChatMediaPlayer.Listener() {
                                    @Override
                                    public void onPlaying() {
                                        chatMediaPlayer.startAnimation(msgVoice);
                                        chatListListener.onVoicePlaying();
                                        // notifyDataSetChanged rebinds every visible row, so each
                                        // voice row's animation follows the id that is now
                                        // playing; the same happens in onStop.
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onStop() {
                                        chatMediaPlayer.stopAnimation(msgVoice);
                                        chatListListener.onVoiceStop();
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        } else {
                            if (!isCancelled()) {
                                Toast.makeText(mContext.getApplicationContext(), R.string.notice_redownload_vediofail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
                loadFileTask.execute();
            }
        });
    }

    // 位置图标跳转
    private void setLocationOnClick(Context context, TextView tv_location, GpsInfo gpsInfo) {
        // 功能过滤
        if (FurtherControl.hasFurther(this.mContext, "location_further")) {
            tv_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, LocationMapActivity.class);
                    intent.putExtra("GPSINFO", gpsInfo);// 序列化
                    mContext.startActivity(intent);
                }
            });
        }
    }

    // 设置消息发送进度
    private void setSendingProgress(final MessageModel messageModel, final CircleProgressBar circleProgressBar) {
        if (messageModel.getIsSending().equals("false")) {
            circleProgressBar.setVisibility(View.GONE);
        } else if (messageModel.getProgressLoader() != MessageModel.LOAD_FAILURE) {
            circleProgressBar.setVisibility(View.VISIBLE);
        }
        circleProgressBar.setProgress(messageModel.getProgressLoader());
        // The tag records which message owns this recycled bar. For example, a bar bound to id 7
        // and rebound to id 9 gets the tag "9", and a late progress for 7 is then ignored.
        circleProgressBar.setTag(String.valueOf(messageModel.getId()));
        UploadManager.getInstance().setProgressListener(String.valueOf(messageModel.getId()), new UploadManager.ProgressListener() {
            @Override
            public void onProgress(final int progress) {
                // Progress is handed to runOnUiThread because views may only be changed on the UI
                // thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // just update one progress bar
                        if (circleProgressBar.getTag().equals(String.valueOf(messageModel.getId()))) {
                            circleProgressBar.setProgress(progress);
                            if (!messageModel.getIsSending().equals("true")) {
                                circleProgressBar.setVisibility(View.GONE);
                            } else {
                                circleProgressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        });
    }

    // 设置消息图片缩略图
    private void showThumbImage(final RelativeLayout relativeLayout, final ImageView imageView, final MessageModel messageModel, final FrameLayout fl_progressbar, final ImageView iv_error) {
        LoadFileListener listener = new LoadFileListener() {
            @Override
            public void onBegin() {
                fl_progressbar.setVisibility(View.VISIBLE);
            }

            // On success the path and LOAD_OK are saved, the error flag is cleared, the tap action
            // for the mime is attached again, and the retry dialog is removed from the row.
            @Override
            public void onSuccess(String filePath) {
                fl_progressbar.setVisibility(View.GONE);
                iv_error.setVisibility(View.GONE);
                messageModel.setLocalThumbnailFilePath(filePath);
                messageModel.setProgressLoader(MessageModel.LOAD_OK);
                messageModel.setIsError("false");
                chatListListener.onUpdate(messageModel);
                // 不同文件类型添加点击事件
                if (messageModel.getMime().equals("MSG_MIME_IMAGE")) {
                    setImageViewOnClick(imageView, messageModel);
                } else if (messageModel.getMime().equals("MSG_MIME_VIDEO")) {
                    setMsgVideoOnClick(imageView, messageModel);
                }
                onRelativeLayoutClick(relativeLayout, -1, null);
            }

            // On failure the default picture, the error icon and the failure state are saved, and
            // a tap on the row offers a re-download that calls this method again with the same
            // views.
            @Override
            public void onFailure() {
                fl_progressbar.setVisibility(View.GONE);
                iv_error.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.defaultpic);
                messageModel.setProgressLoader(MessageModel.LOAD_FAILURE);
                messageModel.setIsError("true");
                chatListListener.onUpdate(messageModel);
                onRelativeLayoutClick(relativeLayout, R.array.chat_redownload_message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            showThumbImage(relativeLayout, imageView, messageModel, fl_progressbar, iv_error);
                        }
                    }
                });
            }
        };

        String url;
        if (FileUtils.isImage(messageModel.getLocalThumbnailFilePath()) && FileUtils.isFileExists(messageModel.getLocalThumbnailFilePath())) {
            url = messageModel.getLocalThumbnailFilePath();
            CustomImageLoader.getInstance().display(url, imageView, options, null);
        } else if (!TextUtils.isEmpty(messageModel.getRemoteFileName())) {
            url = ZHGUtils.getDownloadURLFromFile(mContext, messageModel.getRemoteFileName() + FileUtils.getPngScheme());
            CustomImageLoader.getInstance().displayFromHttp(url, imageView, options, listener);
        }
    }

    // 设置onClick事件，弹出item对话
    private void onRelativeLayoutClick(RelativeLayout itemLayout, final int resId, final DialogInterface.OnClickListener listener) {
        if (itemLayout != null) {
            if (listener == null) {
                itemLayout.setOnClickListener(null);
            } else {
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(mContext).setItems(resId, listener).create().show();
                    }
                });
            }
        }
    }

    /**
     * The unread marker shows only for received voice clips that are neither heard nor failed.
     * Every other case hides the passed view, including the error icon that sent voice rows pass
     * in.
     */
    private void setVoiceReadStatue(MessageModel message, ImageView iv_voice_read) {
        if (message.getSendOrRcv().equals("0") && message.getMime().equals("MSG_MIME_VOICE")) {
            if (message.getVoice_isread().equals("false") && message.getIsError().equals("false")){
                iv_voice_read.setVisibility(View.VISIBLE);
                iv_voice_read.setBackgroundResource(R.drawable.voice_unread);
            }else {
                iv_voice_read.setVisibility(View.GONE);
            }
        }else {
            iv_voice_read.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the WebView to the sticker's width and height, passed straight as layout pixels, and
     * shows the image at 100 percent inside a minimal HTML page. The image URL also serves as the
     * base URL.
     */
    private void setWebview(WebView webView, String url, int width, int height) {
        webView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        String s = "<HTML><IMG src=\"" + url + "\"width=100% height=100% />";
        webView.loadDataWithBaseURL(url, s, "text/html", "utf-8", null);
    }

    // 重组消息类型布局
    private int getItemType(MessageModel messageModel) {

        int viewType = VIEW_TYPE_SYSTEM;
        // Received Item view
        if (messageModel.getSendOrRcv().equals("0")) {
            if ("MSG_MIME_TEXT".equals(messageModel.getMime())) {
                viewType = VIEW_TYPE_RECEIVE_TEXT;
            } else if ("MSG_MIME_IMAGE".equals(messageModel.getMime())) {
                viewType = VIEW_TYPE_RECEIVE_IMG;
            } else if ("MSG_MIME_VIDEO".equals(messageModel.getMime())) {
                viewType = VIEW_TYPE_RECEIVE_VIDEO;
            } else if ("MSG_MIME_VOICE".equals(messageModel.getMime())) {
                viewType = VIEW_TYPE_RECEIVE_VOICE;
            } else if ("MSG_MIME_SYSTEM".equals(messageModel.getMime())) {
                viewType = VIEW_TYPE_SYSTEM;
            } else if ("MSG_MIME_FACE".equals(messageModel.getMime())) {
                viewType = VIEW_TYPE_RECEIVE_FACE;
            } else if ("MSG_MIME_LOCATION".equals(messageModel.getMime())) {
                viewType = VIEW_TYPE_RECEIVE_LOCATION;
            }
            // Sent Item View
        } else if (messageModel.getSendOrRcv().equals("1")) {
            if ("MSG_MIME_TEXT".equals(messageModel.getMime())) {
                viewType = VIEW_TYPE_SEND_TEXT;
            } else if ("MSG_MIME_IMAGE".equals(messageModel.getMime())) {
                viewType = VIEW_TYPE_SEND_IMG;
            } else if ("MSG_MIME_VIDEO".equals(messageModel.getMime())) {
                viewType = VIEW_TYPE_SEND_VIDEO;
            } else if ("MSG_MIME_VOICE".equals(messageModel.getMime())) {
                viewType = VIEW_TYPE_SEND_VOICE;
            } else if ("MSG_MIME_SYSTEM".equals(messageModel.getMime())) {
                viewType = VIEW_TYPE_SYSTEM;
            } else if ("MSG_MIME_FACE".equals(messageModel.getMime())) {
                viewType = VIEW_TYPE_SEND_FACE;
            } else if ("MSG_MIME_LOCATION".equals(messageModel.getMime())) {
                viewType = VIEW_TYPE_SEND_LOCATION;
            }
        }
        return viewType;
    }

    /**
     * Turns an img src into a drawable by reading it as a resource id; a src that is not a number
     * throws NumberFormatException. The bounds trim width and height by 5, so a 40 by 40 icon is
     * drawn at 35 by 35.
     */
    private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String s) {
            int id = Integer.parseInt(s);
            Drawable drawable = mContext.getResources().getDrawable(id);
            // 图标边界各缩小5像素
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() - 5, drawable.getIntrinsicHeight() - 5);
            return drawable;
        }
    };

    /**
     * Base holder for the fields the list rows share. The subclasses add their own date and text
     * fields, and getView keeps each holder as the tag of its row view.
     */
    private static class ViewHolder {
        ImageView msgAvatar;
        ImageView msgError;
        RelativeLayout rl_rowmessage_view;
    }

    private static class ViewHolderSendText extends ViewHolder {
        TextView msgDate;
        TextView msgText;
        ImageView msgIsRead;
        ProgressBar progressbar_isSending;
    }

    private static class ViewHolderReceiveText extends ViewHolder {
        TextView msgDate;
        TextView msgName;
        TextView msgText;
        ImageView iv_voice_read;
    }

    /**
     * Serves sent image, video and sticker rows: msgImage shows thumbnails, msgWeb shows stickers,
     * and circleProgressBar tracks uploads.
     */
    private static class ViewHolderSendAnnex extends ViewHolder {
        TextView msgDate;
        ImageView msgIsRead;
        ProgressBar progressbar_isSending;
        ImageView msgImage;
        ImageView iv_vedio_defaultPic;
        WebView msgWeb;
        CircleProgressBar circleProgressBar;
        FrameLayout fl_progress_bar;
        RelativeLayout rl_content;
    }

    private static class ViewHolderReceiveAnnex extends ViewHolder {
        TextView msgDate;
        TextView msgName;
        ImageView msgImage;
        ImageView iv_vedio_defaultPic;
        WebView msgWeb;
        FrameLayout fl_progress_bar;
        RelativeLayout rl_content;
    }

    private static class ViewHolderNews extends ViewHolder {
        TextView msgDate;
        TextView msgText;
    }

    /**
     * Location holders match the text holders field for field but are separate classes, and the
     * recycled location views are cast to them in getView.
     */
    private static class ViewHolderSendLocation extends ViewHolder {
        TextView msgDate;
        TextView msgText;
        ImageView msgIsRead;
        ProgressBar progressbar_isSending;
    }

    private static class ViewHolderReceiveLocation extends ViewHolder {
        TextView msgDate;
        TextView msgName;
        TextView msgText;
    }
}
