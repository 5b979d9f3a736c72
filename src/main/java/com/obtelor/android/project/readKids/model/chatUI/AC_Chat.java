/*
 * Runs a chat screen shared by single and group chats. It loads a contact's message history into a
 * list and lets the user send text, emoji, stickers, voice, photos, videos and locations. Work is
 * queued with addThread and runs in threadTaskHandler, which changes messageList and then posts a
 * HANDLER_* code on myHandler; handlerMessage then pushes the list to the adapter. The presenter
 * AC_ChatIP does the database and sending work and reports back through onSendMessage and
 * onRefresh. The broadcast receiver for new, replaced and read messages and avatar changes is
 * registered only at the end of TASK_INIT, after the history has loaded.
 */
package com.obtelor.android.project.readKids.model.chatUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.bll.GpsInfo;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.httpUtils.HttpUtils;
import com.obtelor.android.project.readKids.model.chatLogic.ChatListListener;
import com.obtelor.android.project.readKids.model.chatLogic.MsgServiceBCReceiver;
import com.obtelor.android.project.readKids.model.chatLogic.MsgUIBCReceiver;
import com.obtelor.android.project.readKids.model.chatLogic.UIRefreshListener;
import com.obtelor.android.project.readKids.model.gif.StickerModel;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.PreferencesManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.ContactInfo;
import com.obtelor.android.project.readKids.ui.LocationMapActivity;
import com.obtelor.android.project.readKids.ui.fragment.RecentContactsFragment;
import com.obtelor.android.project.readKids.utils.EmojiParserAdapter;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.obtelor.android.project.readKids.view.AudioModeView;
import com.obtelor.android.project.readKids.view.ObtelorEditText;
import com.obtelor.android.project.readKids.view.ChatContainerLinearLayout;
import com.obtelor.android.project.readKids.view.UpRefreshListview;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subclasses supply setTitle, isSingleChat and showInfo. isSingleChat is already called while
 * onCreate builds the adapter, so it must answer before the subclass's own setup has run.
 */
public abstract class AC_Chat extends BaitaiBaseActivity implements
        AC_ChatIV, View.OnClickListener {
    /**
     * Request codes given to startActivityForResult, or to the presenter's camera calls, and
     * matched again in onActivityResult, so each value must stay distinct.
     */
    private static final int REQUESTCODE_CAMERA_PHOTO = 0;
    private static final int REQUESTCODE_CAMERA_VIDEO = 1;
    private static final int REQUESTCODE_MEDIA_PHOTO = 2;
    private static final int REQUESTCODE_MEDIA_VIDEO = 3;
    private static final int REQUESTCODE_CROP_PHOTO = 4;
    private static final int REQUESTCODE_LOCATION = 5;

    /**
     * Task IDs are the first argument to addThread and pick a branch in threadTaskHandler.
     * READRECEIPT, NEW_MSG and READED expect a message ID as the second argument. REPLACE_MSG
     * expects a message ID and then a Boolean refresh flag.
     */
    private static final int TASK_LOADMORE = 0x0001;
    private static final int TASK_READRECEIPT = 0x0002;
    private static final int TASK_NEW_MSG = 0x0003;
    private static final int TASK_REPLACE_MSG = 0x0004;
    private static final int TASK_INIT = 0x0005;
    private static final int TASK_AVATER = 0x0006;
    private static final int TASK_READED = 0x0007;

    /**
     * All three codes reload the adapter from messageList. SELECTION also jumps to the index
     * passed in msg.obj, TOBOTTOM jumps to the end, and ONLY keeps the current scroll position.
     */
    private static final int HANDLER_REFRESH_SELECTION = 0x10001;
    private static final int HANDLER_REFRESH_TOBOTTOM = 0x10002;
    private static final int HANDLER_REFRESH_ONLY = 0x10003;

    private UpRefreshListview lv_message;
    private ChatListAdapter listviewAdapter;
    private ObtelorEditText et_input;
    private Button ibtn_sendMessage;
    private Button ibtn_attachment;
    private ImageButton ibtn_expression;
    private ImageButton ibtn_keyboard;
    private ChatContainerLinearLayout ll_chatconLinearLayout;
    /**
     * defaultType holds the last mode applied by doHideButton and starts as mKeyboardBtn, so a
     * first call with mKeyboardBtn changes no visibility.
     */
    private enum ButtonType { mAttachmentBtn, mExpressionBtn, mKeyboardBtn };
    private ButtonType defaultType = ButtonType.mKeyboardBtn;
    /**
     * Sending rejects text longer than 500 characters. Emoji insertion already refuses once the
     * input is longer than 490 characters, which leaves room for the bracketed emoji code.
     */
    private static final int edit_input_max_length = 500; // 最大500个字符

    private AC_ChatIP chatPresenter;
    private MsgUIBCReceiver msgUIBCReceiver;

    /**
     * Written by threadTaskHandler and read by the adapter through handlerMessage. A copy-on-write
     * list lets an iteration in progress go on over its own snapshot while tasks add or remove
     * entries.
     */
    private CopyOnWriteArrayList<MessageModel> messageList = new CopyOnWriteArrayList<MessageModel>();
    private EmojiParserAdapter parserAdapter;
    // 音频播放的view
    private AudioModeView audioModeView;

    protected TextView tv_headTitle;
    protected Contact mContact;


    // Listview 相关操作的接口
    private ChatListListener chatListListener = new ChatListListener() {

        @Override
        public void onReaded(MessageModel model) {
            // The read receipt is sent through a queued task rather than inside the list callback.
            addThread(TASK_READRECEIPT, model.getMsgID());
        }

        @Override
        public void onReSend(MessageModel messageModel) {
            // The failed entry is dropped from the list before the presenter resends it. The list
            // is not refreshed here.
            messageList.remove(messageModel);
            chatPresenter.resendMessage(messageModel,AC_Chat.this);
        }

        @Override
        public void onUpdate(MessageModel messageModel) {
            chatPresenter.updateMessageFromDB(messageModel);
        }

        @Override
        public void onDeleteOneMessage(MessageModel messageModel) {
            // The message is deleted from the database first and then from the in-memory list. The
            // refresh keeps the current scroll position.
            chatPresenter.deleteMessageFromDB(messageModel);
            messageList.remove(messageModel);
            myHandler.obtainMessage(HANDLER_REFRESH_ONLY).sendToTarget();
        }

        @Override
        public void onDeleteAllMessages() {
            // Clears every stored message for this contact's JID, then empties the list to match.
            chatPresenter.deleteAllMessageFromDB(mContact.getJID());
            messageList.clear();
            myHandler.obtainMessage(HANDLER_REFRESH_ONLY).sendToTarget();
        }

        @Override
        public void onAvaterClick(String nickName,String userID) {
            Intent it = ContactInfo.createIntent(context,userID,nickName);
            startActivity(it);
        }

        @Override
        public void onVoicePlaying() {
            audioModeView.show();
        }

        @Override
        public void onVoiceStop() {
            audioModeView.hidden();
        }

        @Override
        public void onForwardSend(String msgId) {
            // Forwarding needs a non-empty message ID. This chat is finished so that the forward
            // screen takes its place.
            if (!TextUtils.isEmpty(msgId)){
                Intent intent = AC_ChatForward.createIntent(AC_Chat.this, msgId);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onVoiceReaded(MessageModel messageModel) {
            chatPresenter.updateMessageFromDB(messageModel);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The contact is read under the key "CONTACT", the same key that onSaveInstanceState and
        // createIntent write. A saved state takes priority over the launching intent.
        if (savedInstanceState != null) {
            mContact = (Contact) savedInstanceState.getParcelable("CONTACT");
        } else {
            mContact = (Contact) getIntent().getParcelableExtra("CONTACT");
        }
        // The order matters. mContact must be set before initData, which reads its JID and queues
        // TASK_INIT. initView must create the views and adapter before initListener attaches
        // listeners to them.
        chatPresenter = new AC_ChatIP(this, this);
        setContentView(R.layout.chat_activity);
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Called from TASK_INIT once the history is in messageList. The receiver is built with the
     * contact's JID, and its callbacks only queue tasks.
     */
    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MsgUIBCReceiver.AC_MESSAGE_READED);
        // 注册更新数据的广播事件
        filter.addAction(MsgUIBCReceiver.AC_MSG_RCV_NOTIFICATION);
        // 注册更新发送后数据的广播事件
        filter.addAction(MsgUIBCReceiver.AC_SEND_RESULT);
        // 注册发送已读回执的广播
        filter.addAction(MsgUIBCReceiver.AC_SEND_READED_RESULT);
        // 注册更新头像的广播
        filter.addAction(RecentContactsFragment.AC_NEW_AVATAR);

        // The HIGH priority lets this receiver run before lower-priority receivers of ordered
        // broadcasts.
        filter.setPriority(MsgServiceBCReceiver.ReceiverProperty.HIGH);
        msgUIBCReceiver = new MessageUIBCReceiver(mContact.getJID());
        registerReceiver(msgUIBCReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle();

        // 设置界面的未读信息
        HttpUtils.getInstance().exeBackgroundTask(new Runnable() {
            @Override
            public void run() {
                chatPresenter.setHasReadStatisticsFlag(mContact.getJID());
            }
        });
        chatPresenter.sendUnSendReadReceipt(mContact.getJID());
        listviewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停时保存输入的内容
        if (!TextUtils.isEmpty(et_input.getText().toString().trim())) {
            PreferencesManager.getInstance().setLastChatContent(mContact.getJID(),et_input.getText().toString().trim());
        } else {
            if (PreferencesManager.getInstance().getLastChatPeople().equals(mContact.getJID())) {
                PreferencesManager.getInstance().setLastChatContent("","");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops voice playback once the screen is no longer visible.
        if (listviewAdapter!=null){
            listviewAdapter.stopMediaPlayer();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (listviewAdapter!=null){
            listviewAdapter.Destory();
        }

        // msgUIBCReceiver is only set once TASK_INIT has run, and unregisterReceiver throws for a
        // receiver that is not registered. Failures are caught and printed so that teardown
        // continues.
        try {
            if(msgUIBCReceiver != null)
                unregisterReceiver(msgUIBCReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ll_chatconLinearLayout!=null) {
            ll_chatconLinearLayout.hidden();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the contact and the button mode change here. The list contents and the receiver's
        // JID filter stay as set up in onCreate.
        mContact = (Contact) intent.getParcelableExtra("CONTACT");
        doHideButton(ButtonType.mKeyboardBtn);
    }

    private void initView() {
        Button btn_headRight = (Button) findViewById(R.id.head_right_btn);
        btn_headRight.setText(R.string.string_info);
        btn_headRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });
        tv_headTitle = (TextView) findViewById(R.id.head_center_tv);
        lv_message = (UpRefreshListview) findViewById(R.id.chat_messages);
        // The adapter gets the list callbacks and the single-or-group flag. Its data is filled
        // later through setAdapterData.
        listviewAdapter = new ChatListAdapter(this, chatListListener, isSingleChat());
        lv_message.setAdapter(listviewAdapter);

        et_input = (ObtelorEditText) findViewById(R.id.chat_input);

        ibtn_attachment = (Button) findViewById(R.id.chat_attachment_btn);
        ibtn_expression = (ImageButton) findViewById(R.id.chat_expression_btn);
        ibtn_keyboard = (ImageButton) findViewById(R.id.chat_keyboard_btn);

        ibtn_sendMessage = (Button) findViewById(R.id.chat_send_message);
        ll_chatconLinearLayout = (ChatContainerLinearLayout) findViewById(R.id.chat_container);
        parserAdapter = new EmojiParserAdapter(getApplicationContext());
        audioModeView = (AudioModeView) findViewById(R.id.view_audioModel);
    }

    private void initListener() {
        // Touching the list closes the attachment or emoji panel and resets the buttons. The soft
        // keyboard is hidden 300 ms later. Returning false lets the list still handle the touch
        // for scrolling.
        lv_message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doHideButton(ButtonType.mKeyboardBtn);
                ll_chatconLinearLayout.hidden();
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hiddenSoftInputDialog(et_input);
                    }
                }, 300);
                return false;
            }
        });

        // Pull-to-refresh at the top loads older history through TASK_LOADMORE.
        lv_message.setonRefreshListener(new UpRefreshListview.OnRefreshListener() {

            @Override
            public void onRefresh() {
                addThread(TASK_LOADMORE);
            }
        });

        // Listview回收机制
        lv_message.setRecyclerListener(new AbsListView.RecyclerListener() {

            // Rows moved to the scrap heap have their web views recycled by ZHGUtils before the
            // row is reused.
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof ViewGroup) {
                    ZHGUtils.recycleWebview((ViewGroup) view);
                }
            }
        });
        ibtn_attachment.setOnClickListener(this);
        ibtn_expression.setOnClickListener(this);
        ibtn_keyboard.setOnClickListener(this);
        ibtn_sendMessage.setOnClickListener(this);
        // One watcher instance is shared, so the shortcut type reported by ObtelorEditText reaches
        // the same object that reparses the text.
        final InputStatusTextWatcher inputStatusTextWatcher = new InputStatusTextWatcher();
        et_input.setOnClickListener(this);
        et_input.registListener(new ObtelorEditText.ObtelorEditTextListener() {
            @Override
            public void getType(ObtelorEditText.ShortCutType type) {
                inputStatusTextWatcher.setShortCutType(type);
            }
        });
        et_input.addTextChangedListener(inputStatusTextWatcher);
        et_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus switches to keyboard mode and closes the panel. Losing focus does
                // nothing.
                if (hasFocus) {
                    doHideButton(ButtonType.mKeyboardBtn);
                    ll_chatconLinearLayout.hidden();
                }
            }
        });

        ll_chatconLinearLayout.setAttachViewListener(new ChatContainerLinearLayout.OnAttachViewClickInterface() {

            @Override
            public void onClick(int position) {
                // Rapid repeat taps are ignored. Positions 0 to 5 map to camera photo, camera
                // video, gallery image, gallery video, the voice recorder view and the location
                // picker. Any other position does nothing.
                if (ZHGUtils.isFastDoubleClick())
                    return;
                switch (position) {
                    case 0:
                        chatPresenter.takePhoto(AC_Chat.REQUESTCODE_CAMERA_PHOTO);
                        break;
                    case 1:
                        chatPresenter.takeVideo(AC_Chat.REQUESTCODE_CAMERA_VIDEO);
                        break;
                    case 2:
                        // The gallery results come back under REQUESTCODE_MEDIA_PHOTO and
                        // REQUESTCODE_MEDIA_VIDEO, where the returned URI is turned into a file
                        // path.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                        intent.setType("image/*");
                        startActivityForResult(intent, AC_Chat.REQUESTCODE_MEDIA_PHOTO);
                        break;
                    case 3:
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
                        i.setType("video/*");
                        startActivityForResult(i, REQUESTCODE_MEDIA_VIDEO);
                        break;
                    case 4:
                        // 显示录音按钮
                        ll_chatconLinearLayout.showRecodeView();
                        break;
                    case 5:
                        // The "GET_LOCATION" extra is set for the picker, and the chosen point
                        // comes back as a "GPSINFO" extra in onActivityResult.
                        Intent locationIntent = new Intent(context, LocationMapActivity.class);
                        locationIntent.putExtra("GET_LOCATION", true);
                        startActivityForResult(locationIntent,AC_Chat.REQUESTCODE_LOCATION);
                        break;
                }
            }
        });
        ll_chatconLinearLayout.setEmojiClickInterface(new ChatContainerLinearLayout.OnEmojiClickInterface() {

            @Override
            public void onWipe() {
                // 删除表情
                et_input.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL));
            }

            @Override
            public void onStickerClick(StickerModel sticker) {
                // 点击gif
                String path = sticker.getParentDir() + "/" + sticker.getFileName();
                // The sticker file path is its parent directory and file name joined with "/", and
                // it is sent at once without touching the input box.
                chatPresenter.sendStickerMessage(path,mContact,AC_Chat.this);
            }

            @Override
            public void onEmojiClick(String emoji) {
                // 点击表情
                String inputContent = et_input.getText().toString();
                // The guard is length > 490. With 491 characters typed the emoji is refused with a
                // toast, and with 490 it is inserted.
                if (inputContent.length() > edit_input_max_length - 10) {
                    // 输入的表情太多
                    showToast(R.string.chat_content_too_long);
                } else {
                    // 普通表情
                    String temp = "[" + emoji.split("_")[1] + "]";

                    // The emoji key must contain "_", because the part after the first underscore
                    // becomes the code, so "emoji_smile" gives "[smile]". That code is converted
                    // to its emoji form by parserAdapter and inserted at the cursor.
                    Editable text = et_input.getEditableText();
                    int i = et_input.getSelectionStart();
                    text.insert(i, parserAdapter.replace(temp));
                    et_input.setText(text);
                    // The cursor moves by the length of the bracketed code. Inserting "[smile]" (7
                    // characters) at position 4 leaves the cursor at 11.
                    Selection.setSelection(et_input.getText(), i + temp.length());
                }
            }
        });

        ll_chatconLinearLayout.setRecodeClickInterface(new ChatContainerLinearLayout.OnRecodeClickInterface() {
            // When recording starts, any playing voice is stopped and the list is disabled,
            // unfocusable and unclickable. onFinish turns all three back on.
            @Override
            public void onStart() {
                // 开始录音时停止正在播放的语音
                if (listviewAdapter != null) {
                    listviewAdapter.stopMediaPlayer();
                }
                // 禁止ListView滑动
                lv_message.setEnabled(false);
                lv_message.setFocusable(false);
                lv_message.setClickable(false);
            }

            @Override
            public void onSend(String path, int recodeTime) {
                // 录音时长最多按60秒发送
                recodeTime = recodeTime > 60 ? 60 : recodeTime;
                // recodeTime was clamped just above, so a 75-second recording is sent as 60
                // seconds and shorter recordings pass unchanged.
                chatPresenter.sendVoiceMessage(path, recodeTime, mContact,AC_Chat.this);
            }

            @Override
            public void onFinish() {
                // 允许ListView滑动
                lv_message.setEnabled(true);
                lv_message.setFocusable(true);
                lv_message.setClickable(true);
            }
        });

    }

    private void initData() {
        // The first page loads through a queued task. The saved draft is restored only when the
        // stored last-chat JID equals this contact's JID.
        addThread(TASK_INIT);
        if(mContact.getJID().equals(PreferencesManager.getInstance().getLastChatPeople())) {
            et_input.setText(PreferencesManager.
                    getInstance().getLastChatContent());
        }
    }

    @Override
    protected synchronized void threadTaskHandler(final Object... params){
        int taskID = (Integer) params[0];
        switch (taskID) {
            case TASK_LOADMORE:
                /** 向上加载更多消息记录 **/
                List<MessageModel> loadMoreList = chatPresenter.
                        getMessageListFromDB(mContact.getJID(), messageList.size());
                // The current list size is passed as the database offset, so the query continues
                // from the oldest message already shown. Read flags are checked before the list is
                // changed.
                chatPresenter.checkMessageIsRead(loadMoreList, mContact.getJID());
                // Older messages go in at index 0, ahead of those already shown.
                messageList.addAll(0, loadMoreList);
                // UI主线程完成刷新
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The pull-to-refresh header is reset on the UI thread.
                        lv_message.onRefreshComplete();
                    }
                });
                // The selection index equals the number of rows loaded. After loading 20 messages,
                // the row that was at the top is now at index 20 and stays in view.
                myHandler.obtainMessage(HANDLER_REFRESH_SELECTION, loadMoreList.size())
                        .sendToTarget();
                break;
            case TASK_READRECEIPT:
                String msgID = (String) params[1];
                chatPresenter.sendReadReceipt(msgID);
                break;
            case TASK_NEW_MSG:
                String msgId = (String) params[1];
                // An empty ID is ignored. The stored model is fetched by ID, and its getSendOrRcv
                // value decides the branch.
                if (!TextUtils.isEmpty(msgId)){
                    final MessageModel messageModel = chatPresenter.getMessageByIdFromDB(msgId);
                    if (messageModel.getSendOrRcv().equals("0")){
                        // A "0" model is shown only when checkMessageIsChating matches this
                        // contact. Before it is added, setSendMessagesIsRead runs over the current
                        // list.
                        if (chatPresenter.checkMessageIsChating(messageModel, mContact.getJID())){
                            chatPresenter.setSendMessagesIsRead(messageList,mContact.getJID());
                            messageList.add(messageModel);
                            // 要在主线程里面先进行处理
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // In the foreground, a toast is shown only in a single chat
                                    // when the list is not at the bottom and the top activity is
                                    // AC_ChatSingle. In the background, the presenter shows a
                                    // notification with the sender's nickname and body.
                                    if (ZHGUtils.isRunningForeground()) {
                                        if (isSingleChat()){
                                            if (!lv_message.ifAtTheBottom()
                                                    && BeemApplication.getContext().getActivities().lastElement().getClass().
                                                    getSimpleName().equals(AC_ChatSingle.class.getSimpleName())) {
                                                showToast(messageModel.getFromNickName()+ getString(R.string.receive_new_message));
                                            }
                                        }

                                    } else {
                                        chatPresenter.showNotify(messageModel.getFromNickName(),messageModel.getBody());
                                    }
                                }
                            });

                            myHandler.obtainMessage(HANDLER_REFRESH_ONLY).sendToTarget();
                            // The unread-statistics flag is set to 1 and saved after the message
                            // is already in the list and the refresh has been posted.
                            messageModel.setUnReadStatisticsFlag(1);
                            chatPresenter.updateMessageFromDB(messageModel);
                        }
                    }else {
                        // Any other getSendOrRcv value is appended without the chat check, and the
                        // list scrolls to the end.
                        messageList.add(messageModel);
                        myHandler.obtainMessage(HANDLER_REFRESH_TOBOTTOM).sendToTarget();
                    }
                }
                break;
            case TASK_REPLACE_MSG:
                String replaceMsgId = (String) params[1];
                boolean ifRefresh = (Boolean) params[2];
                // The presenter swaps the matching entry inside messageList. A refresh is posted
                // only when an entry was found and the caller asked for it.
                MessageModel replaceMsg = chatPresenter.replaceMessage(messageList, replaceMsgId);
                if (replaceMsg!=null){
                    if (ifRefresh) {
                        myHandler.obtainMessage(HANDLER_REFRESH_ONLY).sendToTarget();
                    }

                }
                break;
            case TASK_INIT:
                // Offset 0 loads the newest page. The list is cleared before filling, so running
                // the task again does not duplicate entries. The broadcast receiver is registered
                // last.
                List<MessageModel> list = chatPresenter.getMessageListFromDB(mContact.getJID(), 0);
                chatPresenter.checkMessageIsRead(list,mContact.getJID());
                messageList.clear();
                messageList.addAll(list);
                myHandler.obtainMessage(HANDLER_REFRESH_TOBOTTOM).sendToTarget();
                registerBroadcast();
                break;
            case TASK_AVATER:
                myHandler.obtainMessage(HANDLER_REFRESH_ONLY).sendToTarget();
                break;
            case TASK_READED:
                String readedMsgId = (String) params[1];
                MessageModel readedMsg = chatPresenter.getMessageByIdFromDB(readedMsgId);
                // Only "1" models that belong to this chat are updated. The search runs from the
                // end because recent messages sit last, and it stops at the first match, which it
                // marks with the string "true".
                if (readedMsg.getSendOrRcv().equals("1")) {
                    if(chatPresenter.checkMessageIsChating(readedMsg, mContact.getJID())) {
                        for (int i = messageList.size()-1; i >= 0; i--){
                            MessageModel messageModel = messageList.get(i);
                            if (messageModel.getMsgID().equals(readedMsgId)){
                                messageModel.setIsRead("true");
                                break;
                            }
                        }
                        // Read flags are rechecked across the whole list after the single match is
                        // marked.
                        chatPresenter.checkMessageIsRead(messageList, mContact.getJID());
                        myHandler.obtainMessage(HANDLER_REFRESH_ONLY).sendToTarget();
                    }
                }
                break;
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_REFRESH_SELECTION:
                // msg.obj is the Integer count from TASK_LOADMORE. When it is absent, the list
                // refreshes without moving.
                listviewAdapter.setAdapterData(messageList);
                if(msg.obj != null){
                    int index = (Integer) msg.obj;
                    lv_message.setSelection(index);
                }
                break;
            case HANDLER_REFRESH_TOBOTTOM:
                listviewAdapter.setAdapterData(messageList);
                // messageList.size() is one past the last index, and setSelection there lands on
                // the final row.
                lv_message.setSelection(messageList.size()); //定位到最后一个
                break;
            case HANDLER_REFRESH_ONLY:
                listviewAdapter.setAdapterData(messageList);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code. A camera photo is read
        // from the presenter's tempFilePath and sent on to the crop screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_CAMERA_PHOTO:
                    // 跳转到图片裁减界面
                    chatPresenter.turnToImageZoom(chatPresenter.tempFilePath,
                            REQUESTCODE_CROP_PHOTO);
                    break;
                case REQUESTCODE_CAMERA_VIDEO:
                    // A camera video uses the returned URI when there is one. Otherwise it falls
                    // back to the presenter's tempFilePath.
                    if (data != null && data.getData() != null) {
                        String cameraVideoPath = ZHGUtils.getRealPathFromURI(data.getData(),
                                getApplicationContext());
                        chatPresenter.handleVideo(cameraVideoPath,this,mContact);
                    }else {
                        String cameraVideoPath = chatPresenter.tempFilePath;
                        chatPresenter.handleVideo(cameraVideoPath,this,mContact);
                    }
                    break;
                case REQUESTCODE_MEDIA_PHOTO:
                    if(data != null && data.getData() != null){
                        String path = ZHGUtils.getRealPathFromURI(data.getData(),getApplicationContext());
                        chatPresenter.turnToImageZoom(path, REQUESTCODE_CROP_PHOTO);
                    }
                    break;
                case REQUESTCODE_MEDIA_VIDEO:
                    if (data != null && data.getData() != null) {
                        String videoPath = ZHGUtils.getRealPathFromURI(data.getData(),
                                getApplicationContext());
                        chatPresenter.handleVideo(videoPath,this,mContact);
                    }
                    break;
                // Requires data carrying a "PATH" string extra. The cropped file goes through the
                // presenter's confirm-before-send dialog.
                case REQUESTCODE_CROP_PHOTO:
                    String filePath = data.getExtras().getString("PATH");
                    chatPresenter.showBeginSendDialog(filePath,this,mContact);
                    break;
                case REQUESTCODE_LOCATION:
                    // Requires data carrying the "GPSINFO" parcelable set by LocationMapActivity.
                    GpsInfo gpsInfo = (GpsInfo) data.getParcelableExtra("GPSINFO");
                    chatPresenter.sendLocation(gpsInfo,mContact,this);
                    break;
            }
        }
    }

    @Override
    public void onSendMessage(MessageModel messageModel) {
        if (messageList!=null){
            messageList.add(messageModel);
            myHandler.obtainMessage(HANDLER_REFRESH_TOBOTTOM).sendToTarget();
        }
    }

    @Override
    public void onRefresh(String msgId,boolean ifRefresh) {
        addThread(TASK_REPLACE_MSG,msgId,ifRefresh);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_attachment_btn:
                // Attachment and emoji modes hide the soft keyboard first and then open their
                // panel.
                hiddenSoftInputDialog(et_input);
                doHideButton(ButtonType.mAttachmentBtn);
                ll_chatconLinearLayout.showAttachView();
                break;
            case R.id.chat_keyboard_btn:
                ll_chatconLinearLayout.hidden();
                doHideButton(ButtonType.mKeyboardBtn);
                et_input.requestFocus();
                // Focus is requested at once, but the soft keyboard is shown 350 ms later, after
                // the panel has been hidden.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSoftKeyboard(et_input);
                    }
                }, 350);
                break;
            case R.id.chat_expression_btn:
                hiddenSoftInputDialog(et_input);
                doHideButton(ButtonType.mExpressionBtn);
                ll_chatconLinearLayout.showEmojiTab();
                break;
            case R.id.chat_input:
                doHideButton(ButtonType.mKeyboardBtn);
                ll_chatconLinearLayout.hidden();
                break;
            case R.id.chat_send_message:
                if (ZHGUtils.isFastDoubleClick())
                    return;
                String inputMsg = et_input.getText().toString();
                // Whitespace-only input is rejected. The 500-character limit counts the untrimmed
                // text, so 501 characters including trailing spaces is refused. On success the
                // input is cleared.
                if (TextUtils.isEmpty(inputMsg) || TextUtils.isEmpty(inputMsg.trim())){
                    showToast(R.string.chat_content_is_null);
                }else {
                    if (inputMsg.length() > edit_input_max_length) {
                        showToast(R.string.chat_content_too_long);
                    }else {
                        chatPresenter.sendTextMessage(inputMsg, mContact, this);
                        TextKeyListener.clear(et_input.getText());
                    }
                }

                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "CONTACT" so that onCreate can rebuild the chat after recreation.
        outState.putParcelable("CONTACT", mContact);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("CONTACT", mContact);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (ll_chatconLinearLayout.isShowing()) {
                doHideButton(ButtonType.mKeyboardBtn);
                ll_chatconLinearLayout.hidden();
            } else {
                finish();
            }

        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Does nothing when the mode is unchanged. Each mode hides its own button and shows the other
     * two, so exactly one of the three is hidden.
     */
    private void doHideButton(ButtonType type) {
        if (!defaultType.equals(type)) {
            defaultType = type;
            switch (type) {
                case mAttachmentBtn: // 附件按钮点击后，隐藏附件按钮，显示表情和键盘按钮
                    ibtn_expression.setVisibility(View.VISIBLE);
                    ibtn_attachment.setVisibility(View.GONE);
                    ibtn_keyboard.setVisibility(View.VISIBLE);
                    break;
                case mExpressionBtn: // 表情按钮点击后，隐藏表情按钮，显示附件和键盘按钮
                    ibtn_expression.setVisibility(View.GONE);
                    ibtn_attachment.setVisibility(View.VISIBLE);
                    ibtn_keyboard.setVisibility(View.VISIBLE);
                    break;
                case mKeyboardBtn: // 键盘按钮点击后，隐藏键盘,显示其他两个按钮
                    ibtn_expression.setVisibility(View.VISIBLE);
                    ibtn_attachment.setVisibility(View.VISIBLE);
                    ibtn_keyboard.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 检查输入状态的时候
     */
    private class InputStatusTextWatcher implements TextWatcher {
        /**
         * Holds the text length from before each change. afterTextChanged compares against it.
         */
        private int length = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            length = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text that grew by at least one character, such as "ab" becoming "abc", is run
            // through the emoji parser again and the cursor index is restored. Deletions skip the
            // reparse.
            if (s.length() - length >= 1) {
                shortCutType = ObtelorEditText.ShortCutType.NONE;
                int i = et_input.getSelectionStart();
                et_input.setText(parserAdapter.replace(s));
                Selection.setSelection(et_input.getText(), i);
            }
        }

        /**
         * Set from ObtelorEditText's shortcut callback and reset to NONE on each reparse.
         */
        private ObtelorEditText.ShortCutType shortCutType;

        protected ObtelorEditText.ShortCutType getShortCutType() {
            return shortCutType;
        }

        protected void setShortCutType(ObtelorEditText.ShortCutType shortCutType) {
            this.shortCutType = shortCutType;
        }
    }

    /**
     * The screen title is set on every resume.
     */
    protected abstract void setTitle();

    protected abstract boolean isSingleChat();

    abstract void showInfo();

    private class MessageUIBCReceiver extends MsgUIBCReceiver {
        /**
         * The JID key is handed to MsgUIBCReceiver. Each callback only queues a task, so all list
         * changes go through threadTaskHandler.
         */
        public MessageUIBCReceiver(String fromkey) {
            super(fromkey, new UIRefreshListener() {
                @Override
                public void onNewMsgComing(String msgId) {
                    addThread(TASK_NEW_MSG,msgId);
                }

                @Override
                public void onReplaceMsg(String msgId,boolean ifRefresh) {
                    addThread(TASK_REPLACE_MSG,msgId,ifRefresh);
                }

                @Override
                public void onAvaterChanged(String fromJID) {
                    addThread(TASK_AVATER);
                }

                @Override
                public void onReaded(String msgId) {
                    addThread(TASK_READED,msgId);
                }
            });
        }
    }

    /**
     * 创建intent
     * @param context
     * @param contact
     * @param type 如果是群就传入2
     */
    public static Intent createIntent(Context context,Contact contact,String type) {
        // type must be non-null because equals is called on it. "2" opens AC_ChatGroup and any
        // other value opens AC_ChatSingle. The contact goes under the "CONTACT" key that onCreate
        // reads.
        Intent chatIntent = new Intent();
        if (type.equals("2")) {
            chatIntent.setClass(context, AC_ChatGroup.class);
        }else {
            chatIntent.setClass(context,AC_ChatSingle.class);
        }
        chatIntent.putExtra("CONTACT",contact);
        return chatIntent;
    }
}
