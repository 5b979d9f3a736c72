/*
 * Presenter behind the chat screen: it reads and writes the local message table, builds outgoing
 * messages and passes each one to the view, then the database, then a broadcast or upload. Text,
 * sticker, location and forwarded messages go straight to the message service as an
 * AC_MESSAGE_SEND broadcast carrying only the MsgID. Image, video and voice messages are first
 * uploaded by UploadAsyncTask and are broadcast only when MyHttpProgressCallBack sees an "OK"
 * reply. Read state is kept in step by sending read receipts for received rows and by marking sent
 * rows read. Camera helpers start activities for results and leave the capture path in
 * tempFilePath, and several methods cast the inherited context cxt to an Activity, so the
 * presenter expects to be built with one.
 */
package com.obtelor.android.project.readKids.model.chatUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.bll.GpsInfo;
import com.obtelor.android.project.readKids.bll.UploadFileResult;
import com.obtelor.android.project.readKids.constant.Constant;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.httpUtils.HttpControl;
import com.obtelor.android.project.readKids.httpUtils.HttpProgressCallBack;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.IBasePresenter;
import com.obtelor.android.project.readKids.model.IBaseView;
import com.obtelor.android.project.readKids.model.chatLogic.MessageModelBuilder;
import com.obtelor.android.project.readKids.model.chatLogic.MsgServiceBCReceiver;
import com.obtelor.android.project.readKids.model.chatLogic.MsgUIBCReceiver;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.ImageCompressionActivity;
import com.obtelor.android.project.readKids.utils.FileUtils;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.obtelor.android.project.readKids.utils.UploadAsyncTask;
import com.obtelor.android.project.readKids.utils.UploadManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.utils.StorageUtils;

import de.greenrobot.dao.Property;

import org.jivesoftware.smack.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AC_ChatIP extends IBasePresenter {

    /**
     * Camera output path, written by takePhoto and by getTakeVideoIntent when
     * ZHGUtils.hasJellyBean2() is true; it is public so the code handling the capture result can
     * find the file the capture intent was told to write. A video capture that skips the
     * EXTRA_OUTPUT branch leaves the previous value in place.
     */
    public String tempFilePath;

    public AC_ChatIP(IBaseView iBV,Context context){
        super(iBV,context);
    }

    /** 查询聊天记录 */
    public List<MessageModel> getMessageListFromDB(String othersJID, int mInt_ChatPageNo) {
        // Copies one page (mInt_ChatPageNo) of the conversation between the signed-in user and
        // othersJID into a fresh list that callers can add to or reorder freely; 21 is only the
        // starting capacity, since addAll grows the list as needed.
        List<MessageModel> messageModelList=new ArrayList<MessageModel>(21);
        List<MessageModel> list = MessageModelDaoImpl.query(
                AccountManager.getInstance().getSelfJID(), othersJID, mInt_ChatPageNo);
        messageModelList.addAll(list);
        return messageModelList;
    }

    /**
     * Every send path calls this after the view has the message and before the broadcast or upload
     * starts, so anything that later looks the message up by MsgID or updates it finds a stored
     * row.
     */
    public void insertMessageToDB(MessageModel messageModel) {
        GreenDaoHelper.getInstance().msgModelDao.insert(messageModel);
    }

    public void deleteMessageFromDB(MessageModel messageModel) {
        GreenDaoHelper.getInstance().msgModelDao.delete(messageModel);
    }

    public void updateMessageFromDB(MessageModel messageModel) {
        GreenDaoHelper.getInstance().msgModelDao.update(messageModel);
    }

    /**
     * Only rows sent from fromJID to the signed-in user match both columns, so messages the user
     * sent to fromJID stay in the table.
     */
    public void deleteAllMessageFromDB(String fromJID) {
        MessageModelDaoImpl.delete(new Property[] { MessageModelDao.Properties.FromJID,
                MessageModelDao.Properties.ToJID }, new String[] { fromJID, AccountManager.getInstance().getSelfJID() });
    }

    /**
     * replaceMessage uses this to refresh an on-screen entry from the stored copy.
     */
    public MessageModel getMessageByIdFromDB(String msgID) {
        return MessageModelDaoImpl.query(msgID);
    }
    /**
     * Filters the same way as deleteAllMessageFromDB: rows from othersJID to the signed-in user
     * get the read-statistics flag.
     */
    public void setHasReadStatisticsFlag(String othersJID) {
        MessageModelDaoImpl.updateReadStatistics(new Property[] { MessageModelDao.Properties.FromJID,
                MessageModelDao.Properties.ToJID }, new String[] { othersJID,
                AccountManager.getInstance().getSelfJID() });
    }

    /**
     * Does nothing in a group chat. For a one-to-one chat it queries, on a background thread, rows
     * from othersJID to the signed-in user whose SendOrRcv is "0" and IsRead is "false", and sends
     * one read-receipt broadcast per row through sendReadReceipt. The flags are stored and
     * compared as text, so they must match these strings exactly.
     */
    public void sendUnSendReadReceipt(final String othersJID) {
        if (checkIsSingleChat()) {
            HttpUtils.getInstance().exeBackgroundTask(new Runnable() {
                @Override
                public void run() {
                    List<MessageModel> messageList_unread_ok = MessageModelDaoImpl.query(
                            new Property[] { MessageModelDao.Properties.FromJID,
                                    MessageModelDao.Properties.ToJID, MessageModelDao.Properties.SendOrRcv,
                                    MessageModelDao.Properties.IsRead }, new String[] { othersJID,
                                    AccountManager.getInstance().getSelfJID(), "0", "false" });
                    for (int i = 0; i < messageList_unread_ok.size(); i++) {
                        L.i("sendReadReceipt:msgID==" + messageList_unread_ok.get(i).getMsgID());
                        sendReadReceipt(messageList_unread_ok.get(i).getMsgID());
                    }
                }
            });
        }
    }
    /**
     * Has two separate effects. In memory, each listed message with SendOrRcv "1" that is not
     * marked as an error becomes read. In the database, every row from othersJID to the signed-in
     * user with SendOrRcv "1" is marked read, whatever the list held. A null list skips only the
     * in-memory part.
     */
    public void setSendMessagesIsRead(List<MessageModel> messageList, String othersJID) {
        if (messageList != null) {
            for (int i = 0; i < messageList.size(); i++) {
                MessageModel messageModel = messageList.get(i);
                // Both values are read with equals, so SendOrRcv and IsError must not be null for
                // any listed message.
                if (messageModel.getSendOrRcv().equals("1") && !messageModel.getIsError().equals("true")) {
                    messageModel.setIsRead("true");
                }
            }
        }
        MessageModelDaoImpl.updateIsRead(new Property[] { MessageModelDao.Properties.FromJID,
                MessageModelDao.Properties.ToJID, MessageModelDao.Properties.SendOrRcv }, new String[] { othersJID,
                AccountManager.getInstance().getSelfJID(), "1" });
    }

    /** 检查已读并设置已读 */
    public void checkMessageIsRead(List<MessageModel> messageList, String othersJID) {
        // hasReadIndex holds the lowest index found read so far among messages whose SendOrRcv is
        // not "0". It starts at 0, which the i + 1 check below can never equal, because i stays at
        // 0 or above. An empty list does nothing.
        int hasReadIndex = 0;
        // Walks from the end of the list back to index 0, skipping rows whose SendOrRcv is "0".
        for (int i = messageList.size() - 1; i >= 0; i--) {
            MessageModel messageModel = messageList.get(i);
            if (!messageModel.getSendOrRcv().equals("0")) {
                if (messageModel.getIsRead().equals("true")) {
                    hasReadIndex = i;
                } else if (hasReadIndex == (i + 1)) {
                    // Matches only an unread message at the index directly below the last read
                    // one, so a "0" message between them breaks the match. Example with four "1"
                    // messages [unread, unread, read, unread]: i=3 fails (0 != 4), i=2 sets
                    // hasReadIndex to 2, i=1 matches because 2 == 1 + 1, so indices 0 and 1 are
                    // marked read.
                    ArrayList<MessageModel> tempList = new ArrayList<MessageModel>(20);
                    // subList(0, hasReadIndex) covers index i and everything before it. The copy
                    // holds the same objects, so the entries in messageList itself are the ones
                    // marked read.
                    tempList.addAll(messageList.subList(0, hasReadIndex));
                    setSendMessagesIsRead(tempList, othersJID);
                    // Stops at the first match; the database update inside setSendMessagesIsRead
                    // already covers every matching row for this contact.
                    break;
                }
            }
        }
    }
    /**
     * othersJID must already be a bare address, because the comparison is an exact, case-sensitive
     * equals. Returns false for a null message, an empty othersJID or a message with no FromJID.
     */
    public boolean checkMessageIsChating(MessageModel messageModel,String othersJID){
        if (messageModel == null || TextUtils.isEmpty(othersJID) || TextUtils.isEmpty(messageModel.getFromJID()))
            return false;
        // Compares the bare address, so a FromJID with a resource part still matches.
        return StringUtils.parseBareAddress(messageModel.getFromJID()).equals(othersJID);
    }


    /**
     * Follows the same order as the other direct sends: the view shows the message, the row is
     * stored, then the broadcast hands its MsgID to the message service. Whether the message is
     * built for a single or a group chat depends on checkIsSingleChat.
     */
    public void sendTextMessage(String content, Contact mContact, AC_ChatIV parent) {
        MessageModelBuilder builder = new MessageModelBuilder();
        MessageModel messageModel = builder.createTextMessageForSend(
                checkIsSingleChat(), content, mContact.getJID(), mContact.getName());
        parent.onSendMessage(messageModel);
        insertMessageToDB(messageModel);
        sendMessage(messageModel.getMsgID());
    }

    /**
     * Same flow as sendTextMessage; only the builder method differs.
     */
    public void sendStickerMessage(String content, Contact mContact, AC_ChatIV parent) {
        MessageModelBuilder builder = new MessageModelBuilder();
        MessageModel messageModel = builder.createStickerMessageForSend(
                checkIsSingleChat(), content, mContact.getJID(), mContact.getName());
        parent.onSendMessage(messageModel);
        insertMessageToDB(messageModel);
        sendMessage(messageModel.getMsgID());
    }

    /**
     * Same flow again; the builder takes the whole GpsInfo instead of a string.
     */
    public void sendLocation(GpsInfo gpsInfo, Contact mContact, AC_ChatIV parent) {
        MessageModelBuilder builder = new MessageModelBuilder();
        MessageModel messageModel = builder.createLocationMessageForSend(
                checkIsSingleChat(), gpsInfo, mContact.getJID(), mContact.getName());
        parent.onSendMessage(messageModel);
        insertMessageToDB(messageModel);
        sendMessage(messageModel.getMsgID());
    }

    /**
     * The remote file name is the thumbnail's file name without its extension, so "img_42.png"
     * gives "img_42". The name must contain a dot, or substring(0, -1) throws.
     */
    public void sendImageMessage(String filePath, String thumbnailFilePath, Contact mContact, AC_ChatIV parent) {
        String remote_filename = new File(thumbnailFilePath).getName();
        remote_filename = remote_filename.substring(0, remote_filename.lastIndexOf("."));
        MessageModelBuilder messageModelBuilder = new MessageModelBuilder();
        MessageModel messageModel = messageModelBuilder.createImageMessageForSend(
                checkIsSingleChat(), filePath, thumbnailFilePath, remote_filename,
                60, 85, mContact.getJID(), mContact.getName());
        parent.onSendMessage(messageModel);
        insertMessageToDB(messageModel);
        // No broadcast is sent here. The upload runs first, and MyHttpProgressCallBack sends the
        // message only if the server answers "OK".
        new UploadAsyncTask(
                messageModel.getMime(),
                messageModel.getLocalThumbnailFilePath(), messageModel.getLocalFilePath(),
                messageModel.getRemoteFileName(), new HttpControl(false),
                new MyHttpProgressCallBack(messageModel)).execute();
    }
    /**
     * One instance per upload, holding the same MessageModel object that was given to the view, so
     * the progress and error fields set here land on the object the view holds. Being an inner
     * class, it uses the presenter's cxt for the final broadcast.
     */
    class MyHttpProgressCallBack implements HttpProgressCallBack {
        private final MessageModel messageModel;
        protected MyHttpProgressCallBack(MessageModel messageModel) {
            this.messageModel = messageModel;
        }

        @Override
        public void onLoading(int progress) {
            // Voice uploads skip progress tracking entirely; only their completion is handled.
            if (!messageModel.getMime().equals("MSG_MIME_VOICE")) {
                messageModel.setProgressLoader(progress);
                // Each progress tick rewrites the whole row, so the stored progress matches the
                // latest tick.
                GreenDaoHelper.getInstance().msgModelDao.update(messageModel);

                // Progress is keyed by the database row id as text, the same key that
                // removeProgress uses in onComplete.
                UploadManager.getInstance().notifyProgress(String.valueOf(messageModel.getId()), progress);
            }
        }

        @Override
        public void onComplete(Exception e, String strResponse) {
            // Success needs both no exception and a non-empty body; anything else falls through to
            // the failure branch below.
            if (e == null && (!TextUtils.isEmpty(strResponse))) {
                L.i("strResponse:" + strResponse);
                UploadFileResult response = new UploadFileResult();
                Gson gson = new Gson();
                try {
                    response = gson.fromJson(strResponse,
                            UploadFileResult.class);
                } catch (JsonSyntaxException ex) {
                    // a page that is no reply leaves the result empty: the upload failed
                    ex.printStackTrace();
                }
                String result = response.getResult();
                // Only an "OK" result counts as success, in any letter case; any other value marks
                // the message as failed.
                if ("OK".equalsIgnoreCase(result)) {
                    messageModel.setProgressLoader(MessageModel.LOAD_OK);
                    // On success the message service gets the usual AC_MESSAGE_SEND broadcast with
                    // the MsgID, sent through the application context.
                    Intent intent = new Intent(MsgServiceBCReceiver.AC_MESSAGE_SEND);
                    intent.putExtra(MessageModelDao.Properties.MsgID.columnName, messageModel.getMsgID());
                    BeemApplication.getContext().sendBroadcast(intent);
                } else {
                    // Marks the message as errored and no longer sending; resendMessage builds a
                    // fresh copy from a message in this state.
                    messageModel.setProgressLoader(MessageModel.LOAD_FAILURE);
                    messageModel.setIsError("true");
                    messageModel.setIsSending("false");
                }
            } else {
                if (e != null) {
                    e.printStackTrace();
                }
                messageModel.setProgressLoader(MessageModel.LOAD_FAILURE);
                messageModel.setIsError("true");
                messageModel.setIsSending("false");
            }
            // Runs on both paths: the final state is stored, the progress entry is dropped, and
            // AC_SEND_RESULT tells the chat UI receiver which MsgID finished.
            GreenDaoHelper.getInstance().msgModelDao.update(messageModel);
            UploadManager.getInstance().removeProgress(String.valueOf(messageModel.getId()));
            Intent intent = new Intent(MsgUIBCReceiver.AC_SEND_RESULT);
            intent.putExtra(MessageModelDao.Properties.MsgID.columnName, messageModel.getMsgID());
            cxt.sendBroadcast(intent);
        }
    }

    /**
     * Same flow as sendImageMessage: the thumbnail name without its extension becomes the remote
     * name, so it must contain a dot.
     */
    public void sendVideoMessage(String videoPath, String videoThumbnailPath, Contact mContact, AC_ChatIV parent) {
        String remote_filename = new File(videoThumbnailPath).getName();
        remote_filename = remote_filename.substring(0, remote_filename.lastIndexOf("."));
        MessageModelBuilder messageModelBuilder = new MessageModelBuilder();
        MessageModel messageModel = messageModelBuilder.createVideoMessageForSend(
                checkIsSingleChat(), videoPath, videoThumbnailPath, remote_filename,
                60, 85, mContact.getJID(), mContact.getName());
        parent.onSendMessage(messageModel);
        insertMessageToDB(messageModel);
        new UploadAsyncTask(
                messageModel.getMime(),
                messageModel.getLocalThumbnailFilePath(), messageModel.getLocalFilePath(),
                messageModel.getRemoteFileName(), new HttpControl(false),
                new MyHttpProgressCallBack(messageModel)).execute();
    }
    /**
     * No thumbnail path is passed in, so the remote name is generated from the contact's JID and
     * TYPE_VOICE instead.
     */
    public void sendVoiceMessage(String voicePath, int resLength, Contact mContact, AC_ChatIV parent) {
        String remote_filename = FileUtils.createFileNameForChat(mContact.getJID(), Constant.TYPE_VOICE);
        MessageModelBuilder messageModelBuilder = new MessageModelBuilder();
        MessageModel messageModel = messageModelBuilder.createVoiceMessageForSend(
                checkIsSingleChat(), voicePath, remote_filename, resLength, mContact.getJID(), mContact.getName());
        parent.onSendMessage(messageModel);
        insertMessageToDB(messageModel);
        new UploadAsyncTask(
                messageModel.getMime(),
                messageModel.getLocalThumbnailFilePath(), messageModel.getLocalFilePath(),
                messageModel.getRemoteFileName(), new HttpControl(false),
                new MyHttpProgressCallBack(messageModel)).execute();
    }

    /**
     * A null or empty msgId sends nothing; otherwise the service receiver gets AC_READED_SEND with
     * the MsgID.
     */
    public void sendReadReceipt(String msgId) {
        if (!TextUtils.isEmpty(msgId)) {
            Intent it_sendReadReceipt = new Intent(MsgServiceBCReceiver.AC_READED_SEND);
            it_sendReadReceipt.putExtra(MessageModelDao.Properties.MsgID.columnName, msgId);
            cxt.sendBroadcast(it_sendReadReceipt);
        }
    }

    /**
     * The copy built from msgModel is addressed to mContact and sent by broadcast alone, with no
     * upload, whatever its MIME.
     */
    public void forwardMessage(MessageModel msgModel, Contact mContact, AC_ChatIV parent) {
        MessageModelBuilder builder = new MessageModelBuilder();
        MessageModel messageModel = builder.createForwardMessageModel(
                checkIsSingleChat(), msgModel, mContact.getJID(), mContact.getName());
        parent.onSendMessage(messageModel);
        insertMessageToDB(messageModel);
        sendMessage(messageModel.getMsgID());
    }

    /**
     * The old row is deleted, and a new model built from it is stored and shown, so the
     * conversation keeps one copy. Image, video and voice messages are uploaded again from their
     * local paths, and other types go straight to the broadcast. The MIME strings must match
     * exactly.
     */
    public void resendMessage(MessageModel messageModel,AC_ChatIV parent) {
        deleteMessageFromDB(messageModel);
        MessageModelBuilder builder = new MessageModelBuilder();
        MessageModel model = builder.createResendMessageModel(messageModel);
        parent.onSendMessage(model);
        insertMessageToDB(model);
        if(model.getMime().equals("MSG_MIME_VIDEO") || model.getMime().equals("MSG_MIME_IMAGE") || model.getMime().equals("MSG_MIME_VOICE")) {
            new UploadAsyncTask(model.getMime(), model.getLocalThumbnailFilePath(),
                            model.getLocalFilePath(), model.getRemoteFileName(),
                            new HttpControl(false), new MyHttpProgressCallBack(model)).execute();
        }else{
            sendMessage(model.getMsgID());
        }
    }

    /**
     * Returns true when cxt is an Activity other than AC_Chat, and also when cxt is not an
     * Activity at all, since the failed cast is caught. Only an AC_Chat can report a group chat.
     */
    public boolean checkIsSingleChat() {//是不是一对一聊天
        try {
            Activity activity = (Activity) cxt;
            if (activity instanceof AC_Chat) {
                AC_Chat chatActivity = (AC_Chat) activity;
                return chatActivity.isSingleChat();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The broadcast carries only the MsgID, under the MsgID column name; callers store the row
     * before calling this.
     */
    public void sendMessage(String msgId) {
        Intent intent = new Intent(MsgServiceBCReceiver.AC_MESSAGE_SEND);
        intent.putExtra(MessageModelDao.Properties.MsgID.columnName, msgId);
        cxt.sendBroadcast(intent);
    }

    /** 处理视频文件：创建缩略图，然后发送 */
    public void handleVideo(final String videoPath, final AC_ChatIV parent, final Contact contact) {
        // An empty path, or a path to a missing file, returns without any dialog or message.
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            // Gives the size in decimal megabytes, so 2,500,000 bytes gives 2.5, shown as "2.50".
            // The format follows the default locale, so the separator can be a comma.
            double videoFileSize = videoFile.length() / 1000000.00d;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(cxt);
            alertDialog.setMessage(cxt.getString(R.string.message_send_vedionotice,
                    String.format("%.2f", videoFileSize)));
            alertDialog.setTitle(R.string.voice_label_dialog_title);
            alertDialog.setPositiveButton(R.string.OkButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // After the user confirms, the thumbnail is built off the UI thread, and the
                    // send happens in onPostExecute on the UI thread.
                    new AsyncTask<Void, Void, String>() {
                        private String thumbnailPath = null;

                        @Override
                        protected String doInBackground(Void... params) {
                            // Returns null when no frame can be decoded; the task then ends with
                            // no thumbnail and shows the failure toast.
                            Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                            if (videoThumbnail == null) {
                                return null;
                            }
                            // Scales the thumbnail to 60 wide by 85 high; OPTIONS_RECYCLE_INPUT
                            // frees the source bitmap.
                            videoThumbnail = ThumbnailUtils.extractThumbnail(videoThumbnail, 60, 85, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                            // The cache file is named from the video path's hash plus the video's
                            // extension, so "/v/clip.mp4" gives its hashCode followed by ".mp4";
                            // videoPath must contain a dot. This name is temporary, because the
                            // file is renamed just below.
                            String path = new File(StorageUtils.getCacheDirectory(cxt), videoPath.hashCode() + videoPath.substring(videoPath.lastIndexOf("."), videoPath.length())).getAbsolutePath();
                            if (videoThumbnail != null) {
                                // saved to the cache, which is on the phone when there is no SD card
                                thumbnailPath = ImageUtil.bitmapSaveLocal(videoThumbnail, path);
                                if (videoThumbnail != null) {
                                    videoThumbnail.recycle();
                                }
                                String fileName = FileUtils.createFileNameForChat(contact.getJID(), Constant.TYPE_VIDIO);
                                // Renames the file to a chat file name for the contact with the
                                // png extension, and thumbnailPath follows the new location.
                                File newFile = FileUtils.rename(new File(thumbnailPath), fileName + FileUtils.getPngScheme());
                                thumbnailPath = newFile.getAbsolutePath();
                            }
                            return thumbnailPath;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            // Reads the field instead of result; both hold the same value. Uses
                            // the activity's own showToast when cxt is a BaitaiBaseActivity, and a
                            // plain toast otherwise.
                            if (TextUtils.isEmpty(thumbnailPath)) {
                                if (cxt instanceof BaitaiBaseActivity) {
                                    ((BaitaiBaseActivity) cxt).showToast(R.string.get_thumbnail_fail);
                                } else {
                                    Toast.makeText(cxt.getApplicationContext(),
                                            R.string.get_thumbnail_fail,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Either file may have been removed while the task ran, so both
                                // are checked again before sending.
                                if (new File(videoPath).exists() && new File(thumbnailPath).exists()) {
                                    sendVideoMessage(videoPath, thumbnailPath, contact, parent);
                                } else {
                                    Toast.makeText(cxt,
                                            R.string.string_file_not_exist,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }.execute();
                }
            });
            alertDialog.setNegativeButton(R.string.CancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = alertDialog.create();
            dialog.show();
        }
    }

    /** 打开图片压缩页面 */
    public void turnToImageZoom(String imagePath, int activityRequestCode) {
        // Returns silently if the path is empty, the file is missing or the file is not an image.
        // The result comes back to cxt under activityRequestCode, so cxt must be an Activity;
        // unlike takePhoto, a failed cast is not caught here.
        if (TextUtils.isEmpty(imagePath) || !FileUtils.isFileExists(imagePath) || !FileUtils.isImage(imagePath)) return;
        Intent intent = new Intent(cxt, ImageCompressionActivity.class);
        intent.putExtra("PATH", imagePath);
        ((Activity) cxt).startActivityForResult(intent, activityRequestCode);
    }

    /**
     * An empty path shows nothing.
     */
    public void showBeginSendDialog( final String imagePath, final AC_ChatIV parent,final Contact contact) {
        if (!TextUtils.isEmpty(imagePath)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(cxt);
            alertDialog.setMessage(cxt.getString(R.string.message_send_picnotice));
            alertDialog.setTitle(R.string.voice_label_dialog_title);
            alertDialog.setPositiveButton(R.string.OkButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    // Unlike handleVideo, the confirm dialog stays open while the thumbnail is
                    // built and is closed in onPostExecute.
                    new AsyncTask<Void, Void, String>() {
                        private String thumbnailPath = null;

                        @Override
                        protected String doInBackground(Void... params) {
                            Bitmap thumbnail = ImageUtil.getImageThumbnail(imagePath,
                                    60, 85);
                            // saved to the cache, which is on the phone when there is no SD card
                            thumbnailPath = ImageUtil.bitmapSaveLocal(thumbnail, imagePath);
                            if (thumbnail != null) {
                                thumbnail.recycle();
                            }
                            // The saved thumbnail is renamed to a chat file name for the contact
                            // with the png extension before it is sent.
                            String fileName = FileUtils.createFileNameForChat(contact.getJID(), Constant.TYPE_IMAGE);
                            File newFile = FileUtils.rename(new File(thumbnailPath), fileName + FileUtils.getPngScheme());
                            thumbnailPath = newFile.getAbsolutePath();
                            return thumbnailPath;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            dialog.dismiss();
                            // An empty thumbnail path ends quietly, with no toast.
                            if (!TextUtils.isEmpty(thumbnailPath)) {
                                if (new File(imagePath).exists() && new File(thumbnailPath).exists()) {
                                    sendImageMessage(imagePath, thumbnailPath, contact, parent);
                                } else {
                                    Toast.makeText(cxt,
                                            R.string.string_file_not_exist,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }.execute();
                }
            });
            alertDialog.setNegativeButton(R.string.CancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = alertDialog.create();
            dialog.show();
        }
    }

    /** 拍照片：获得拍照之后存储的最终路径 */
    public void takePhoto(int photoCode) {
        // tempFilePath is set before the camera starts, so the result handler can open the file. A
        // missing camera app, or a context that is not an Activity, is only logged, and
        // tempFilePath keeps the new value even then.
        try {
            tempFilePath = FileUtils.getOutputMediaFileUri(cxt.getApplicationContext(),
                    Constant.TYPE_IMAGE);
            ((Activity) cxt).startActivityForResult(getTakePickIntent(new File(tempFilePath)), photoCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /** 拍视频 */
    public void takeVideo(int videoCode) {
        // Here only a missing camera app is caught; a context that is not an Activity throws
        // ClassCastException to the caller.
        try {
            ((Activity) cxt).startActivityForResult(getTakeVideoIntent(), videoCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** 拍照片：获得拍照之后存储的最终路径 */
    public Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Tells the camera app to write the full-size picture to f.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }
    /** 拍视频：获得拍照之后存储的最终路径 */
    public Intent getTakeVideoIntent() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // In MediaStore, quality 0 asks for low quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60 * 1000);
        // An output file is set, and tempFilePath updated, only when hasJellyBean2() is true.
        // Otherwise the recording app chooses where to save, and tempFilePath keeps its previous
        // value.
        if (ZHGUtils.hasJellyBean2()) {
            tempFilePath = FileUtils
                    .getOutputMediaFileUri(cxt.getApplicationContext(),
                            Constant.TYPE_VIDIO);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFilePath)));
        }
        return intent;
    }

    /**
     * Reloads the message with msgId from the database and puts it in the list in place of the
     * entry with the same row id, searching from the end. Returns the stored copy, or null when
     * msgId is empty or no entry matches.
     */
    public MessageModel replaceMessage(List<MessageModel> messageModelList, String msgId) {
        if (!TextUtils.isEmpty(msgId)) {
            MessageModel messageModel = getMessageByIdFromDB(msgId);
            for (int i = messageModelList.size() - 1; i >= 0; i--) {
                if (messageModel.getId() == messageModelList.get(i).getId()) {
                    messageModelList.set(i, messageModel);
                    return messageModel;
                }
            }
        }
        return null;
    }

    /**
     * Broadcasts AC_GO_DESKTOP with the sender's nickname under the FromNickName column name.
     */
    protected void showNotify(final String fromNickName, String text) {
        Intent intent = new Intent(MsgServiceBCReceiver.AC_GO_DESKTOP);
        intent.putExtra(MessageModelDao.Properties.FromNickName.columnName, fromNickName);
        cxt.sendBroadcast(intent);
    }
}
