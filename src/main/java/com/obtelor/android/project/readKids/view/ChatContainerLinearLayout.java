/*
 * A panel below the chat input that shows one of three lazily inflated views: an attachment grid,
 * an emoji and sticker pager, or a voice recording button. attach clears whatever is showing
 * before adding the requested view, so the toggle methods compare the cached view with child 0 to
 * decide between showing and hiding, and detach empties and hides the panel. Events from the three
 * views leave through three listener interfaces: grid positions, emoji, sticker and backspace taps
 * read from view tags, and recording start, send and finish. Inflated views and adapters are kept
 * in fields and reused on every later showing.
 */
package com.obtelor.android.project.readKids.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.adapters.ObtelorPagerAdapter;
import com.obtelor.android.project.readKids.adapters.BeemPagerAdapter;
import com.obtelor.android.project.readKids.adapters.ImageAdapter;
import com.obtelor.android.project.readKids.constant.Constant;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.model.gif.StickerModel;
import com.obtelor.android.project.readKids.model.gif.StickerModelManager;
import com.obtelor.android.project.readKids.model.gif.StickersAllManager;
import com.obtelor.android.project.readKids.model.gif.StickersManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.io.InputStream;

public class ChatContainerLinearLayout extends LinearLayout implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	/**
	 * Set by casting the constructor's context, so this layout must be inflated with an Activity
	 * context or the constructor throws.
	 */
	private Activity mContext;
	private View mAttachView, mRecordView, mEmojiView;
	private ViewSwitcher viewSwitcher;
	private ViewPager viewPager;
	private RecodeVoiceButton ibtn_recode;
	private CirclePageIndicator circlePageIndicator;
	private OnRecodeClickInterface recodeClickInterface;
	private OnEmojiClickInterface onEmojiClickInterface;
	private OnAttachViewClickInterface onAttachViewClickInterface;
	
	public void setAttachViewListener(OnAttachViewClickInterface onAttachViewClickInterface){
		this.onAttachViewClickInterface = onAttachViewClickInterface;
	}

	public interface OnAttachViewClickInterface{
		public void onClick(int postion);
	}
	
	
	public interface OnEmojiClickInterface {
		public void onEmojiClick(String emoji);

		public void onStickerClick(StickerModel sticker);

		public void onWipe();
	}
	
	public void setEmojiClickInterface(OnEmojiClickInterface onEmojiClickInterface) {
		this.onEmojiClickInterface = onEmojiClickInterface;
	}
	
	public interface OnRecodeClickInterface {
		public void onFinish();

		public void onSend(String curFilePath, int recordTime);

		public void onStart();
	}
	
	public void setRecodeClickInterface(OnRecodeClickInterface recodeClickInterface) {
		this.recodeClickInterface = recodeClickInterface;
	}
	
	public ChatContainerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The Activity is needed for getLayoutInflater and for asset access when building sticker
		// buttons.
		this.mContext = (Activity) context;
	}

	/**
	 * 显示加号View
	 */
	public void showAttachView() {
		if (mAttachView == null) {
			mAttachView = mContext.getLayoutInflater().inflate(
					R.layout.chat_container_attach, null);
			GridView mAttachGridView = (GridView) mAttachView
					.findViewById(R.id.attach_gridview);
			mAttachGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			mAttachGridView.setAdapter(new ImageAdapter(mContext));
			mAttachGridView.setOnItemClickListener(this);
		}
		attach(mAttachView);
	}

	/** 隐藏加号View */
	public void hideAttachView() {
		if (mAttachView != null) {
			detach();
		}
	}

	/** 显示／隐藏加号View */
	public boolean toggleAttachView() {
		// Shows when nothing has been inflated yet or when another view is child 0; hides only
		// when the grid is the view currently showing.
		if (mAttachView == null || mAttachView != getChildAt(0)) {
			showAttachView();
			return true;
		} else {
			hideAttachView();
			return false;
		}
	}

	private BeemPagerAdapter mEmojiAdapter;
	private ObtelorPagerAdapter mStickerAdapter;

	/** 显示EmojiTabView */
	@SuppressWarnings("deprecation")
	public void showEmojiTab() {
		if (mEmojiView == null) {
			mEmojiView = mContext.getLayoutInflater().inflate(
					R.layout.chat_container_mix, null);
			viewPager = (ViewPager) mEmojiView.findViewById(R.id.awesomepager);
			circlePageIndicator = (CirclePageIndicator) mEmojiView
					.findViewById(R.id.circlepageindicator);
			viewSwitcher = (ViewSwitcher) mEmojiView
					.findViewById(R.id.chat_view_switcher);

			RadioGroup rg_emoji = (RadioGroup) mEmojiView
					.findViewById(R.id.emoji_radio_group);
			rg_emoji.setOnCheckedChangeListener(this);

			RadioGroup rg_sticker = (RadioGroup) mEmojiView
					.findViewById(R.id.stickers_radio_group);
			// Clears any buttons declared in the layout XML so the group holds only the back
			// button and the sticker group buttons built here.
			rg_sticker.removeAllViews();

			RadioButton rb_back = new RadioButton(mContext);
			RadioGroup.LayoutParams params_back = new RadioGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			rb_back.setLayoutParams(params_back);
			// The back button uses id 1. Sticker group i uses id i+2 and follows the groups added
			// before it, so ids never clash with the back button.
			rb_back.setId(1);
			rg_sticker.addView(rb_back, 0);

			rb_back.setButtonDrawable(R.color.transparent);
			rb_back.setBackgroundResource(R.drawable.btn_sticker_back_selector);

			StickersAllManager stickersAllManager = StickersManager.getInstance(
					mContext).getStickersAllManager();
			if (stickersAllManager != null) {
				String[] stickerGroups = stickersAllManager.getStickers();
				// A group with no model manager gets no button, so child positions stay contiguous
				// even though the ids then skip a number.
				for (int i = 0; i < stickerGroups.length; i++) {
					StickerModelManager stickerModelManager = StickersManager
							.getInstance(mContext).getStickerModelManager(
									stickerGroups[i]);
					if (stickerModelManager != null) {
						RadioButton rb = new RadioButton(mContext);
						// Zero width with weight 1 spreads the group buttons evenly over the space
						// left after the wrap-content back button.
						RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
								0,
								LayoutParams.MATCH_PARENT, 1.0f);
						rb.setLayoutParams(params);
						rb.setId(i + 2);
						// The tag carries the group's manager; both check listeners read it back
						// to load that group into the sticker adapter.
						rb.setTag(stickerModelManager);
						rg_sticker.addView(rb);

						rb.setButtonDrawable(R.color.transparent);
						// If an image asset cannot be read, the button is still added, just
						// without its background.
						try {
							rb.setBackgroundDrawable(createStateDrawable(
									StickersManager.ASSERT_STICKERS_ROOT + stickerGroups[i] + "/"
											+ stickerModelManager
													.getPressedImgName(),
									StickersManager.ASSERT_STICKERS_ROOT + stickerGroups[i] + "/"
											+ stickerModelManager
													.getNormalImgName()));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			rg_sticker.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					L.i("checkedId = %d,getCheckedRadioButtonId = %d",
							checkedId, group.getCheckedRadioButtonId());
					RadioButton rbutton = (RadioButton) group
							.findViewById(checkedId);
					// Id 1 is the back button: it returns to the emoji page and checks the emoji
					// button, which, if not already checked, runs onCheckedChanged and puts the
					// emoji adapter back in the pager.
					if (checkedId == 1) {
						viewSwitcher.setDisplayedChild(0);
						RadioButton emoji_radio_button = (RadioButton) mEmojiView
								.findViewById(R.id.emoji_radio_button);
						emoji_radio_button.setChecked(true);
					} else {
						StickerModelManager gifs = (StickerModelManager) rbutton
								.getTag();
						mStickerAdapter.setGifs(gifs);
						// The indicator is hidden when the chosen group fills zero or one page,
						// since there is nothing to page between.
						if (mStickerAdapter.getCount() <= 1) {
							circlePageIndicator.setVisibility(View.INVISIBLE);
						} else {
							circlePageIndicator.setVisibility(View.VISIBLE);
						}
						ChatContainerLinearLayout.this
								.resetViewpager(mStickerAdapter);
					}
				}
			});

			// Both adapters must exist before the emoji button is checked below, because that
			// check can run onCheckedChanged, which hands an adapter to the pager.
			mStickerAdapter = new ObtelorPagerAdapter(mContext, this);
			mEmojiAdapter = new BeemPagerAdapter(mContext, this,
					R.array.emoji_array);
		}

		attach(mEmojiView);
		// Each showing returns to the emoji page of the switcher with the emoji tab checked.
		viewSwitcher.setDisplayedChild(0);
		RadioButton emoji_radio_button = (RadioButton) mEmojiView
				.findViewById(R.id.emoji_radio_button);
		emoji_radio_button.setChecked(true);
	}

	private StateListDrawable createStateDrawable(String pressedImgPath,
			String normalImgPath) throws IOException {

		// Each stream is closed right after decoding; if opening the second asset fails, the
		// exception reaches the caller and that button gets no background.
		InputStream is_pressed = mContext.getAssets().open(pressedImgPath);
		Bitmap bm_press = BitmapFactory.decodeStream(is_pressed);
		is_pressed.close();

		InputStream is_normal = mContext.getAssets().open(normalImgPath);
		Bitmap bm_normal = BitmapFactory.decodeStream(is_normal);
		is_normal.close();
		Drawable dw_normal = new BitmapDrawable(mContext.getResources(),
				bm_normal);
		Drawable dw_press = new BitmapDrawable(mContext.getResources(),
				bm_press);

		StateListDrawable sd = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so the empty set goes last as
		// the fallback; focused, pressed and checked all show the pressed image.
		sd.addState(new int[] { android.R.attr.state_focused }, dw_press);
		sd.addState(new int[] { android.R.attr.state_pressed }, dw_press);
		sd.addState(new int[] { android.R.attr.state_checked }, dw_press);
		sd.addState(new int[] {}, dw_normal);
		return sd;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioGroup stickers_radio_group;
		switch (checkedId) {
		case R.id.emoji_radio_button:
			resetViewpager(mEmojiAdapter);
			break;
		case R.id.goto_sticker_tab:
			// Moves the switcher to the sticker page.
			viewSwitcher.showNext();
			stickers_radio_group = (RadioGroup) mEmojiView
					.findViewById(R.id.stickers_radio_group);
			// Child 1 is the first sticker group button that was actually added, since child 0 is
			// the back button; selecting it loads that group straight away.
			RadioButton rb = (RadioButton) stickers_radio_group.getChildAt(1);
			rb.setChecked(true);
			StickerModelManager gifs = (StickerModelManager) rb.getTag();
			mStickerAdapter.setGifs(gifs);
			resetViewpager(mStickerAdapter);
			break;
		default:
			break;
		}
	}

	/** 隐藏EmojiTabView */
	public void hideEmojiTab() {
		if (mEmojiView != null) {
			detach();
		}
	}

	/** 显示／隐藏EmojiTabView */
	public boolean toggleEmojiTab() {
		if (mEmojiView == null || mEmojiView != getChildAt(0)) {
			showEmojiTab();
			return true;
		} else {
			hideEmojiTab();
			return false;
		}
	}

	/** 显示录音控件View */
	@SuppressWarnings("deprecation")
	public void showRecodeView() {
		if (mRecordView == null) {
			mRecordView = mContext.getLayoutInflater().inflate(
					R.layout.chat_container_recordvoice, null);
			mRecordView.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			final TextView tv_tip = (TextView) mRecordView
					.findViewById(R.id.recording_text);
			tv_tip.setText(R.string.recording_text);

			ImageButton mBackBtn = (ImageButton) mRecordView
					.findViewById(R.id.back_btn);
			mBackBtn.setOnClickListener(this);

			ibtn_recode = (RecodeVoiceButton) mRecordView
					.findViewById(R.id.voice_button);
			ibtn_recode.setListener(new RecodeVoiceButton.RecodeVoiceListener() {
				@Override
				public void onStart() {
					if (recodeClickInterface != null) {
						recodeClickInterface.onStart();
					}
					ibtn_recode.setBackgroundResource(R.drawable.record_btn_1);
					tv_tip.setText(R.string.recording_text_press);
				}

				@Override
				public void onError() {
					tv_tip.setText(R.string.recording_text);
				}

				@Override
				public void onSend(String filePath, int recTime) {
					if (recodeClickInterface != null) {
						recodeClickInterface.onSend(filePath, recTime);
					}
				}

				@Override
				public void onFinish() {
					if (recodeClickInterface != null) {
						recodeClickInterface.onFinish();
					}
					tv_tip.setText(R.string.recording_text);
					ibtn_recode.setBackgroundResource(R.drawable.record_btn_2);
				}
			});
		}

		attach(mRecordView);
	}

	/** 隐藏录音控件View */
	public void hideRecodeView() {
		if (mRecordView != null) {
			detach();
		}
	}

	private void attach(View view) {
		// If the view is already child 0, only the visibility is set; otherwise hidden() resets
		// any recording and clears the panel before the new view is added.
		if (!view.equals(getChildAt(0))) {
			hidden();
			addView(view);
		}
		setVisibility(View.VISIBLE);
	}

	private void detach() {
		removeAllViews();
		// Visibility becomes GONE, and isShowing relies on the child count being zero after this.
		setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return getChildCount() > 0;
	}

	public void hidden() {
		// Any recording in progress is reset whenever the panel is swapped or closed.
		if (ibtn_recode != null) {
			ibtn_recode.reset();
		}
		detach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (onAttachViewClickInterface != null) {
			onAttachViewClickInterface.onClick(position);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button of the recording view resets the recorder and returns to the attachment
		// grid.
		case R.id.back_btn:
			if (ibtn_recode != null) {
				ibtn_recode.reset();
			}
			showAttachView();
			break;
		default:
			// A StickerModel tag sends a sticker; a String tag equal to Constant.BACKSPACE
			// deletes, one starting with Constant.EMOJI inserts that emoji, and any other string
			// does nothing.
			Object tag = v.getTag();
			if (tag != null && onEmojiClickInterface != null) {
				if (tag instanceof StickerModel) {
					StickerModel stickerModel = (StickerModel) tag;
					onEmojiClickInterface.onStickerClick(stickerModel);
				} else {
					String tagStr = (String) tag;
					if (tagStr.equals(Constant.BACKSPACE)) {
						onEmojiClickInterface.onWipe();
					} else if (tagStr.startsWith(Constant.EMOJI)) {
						onEmojiClickInterface.onEmojiClick(tagStr);
					}
				}
			}
			break;
		}
	}

	private void resetViewpager(PagerAdapter adapter) {
		// The adapter is set before the indicator is bound to the pager, and both are then moved
		// to the first page so a newly loaded group always starts at page 0.
		viewPager.setAdapter(adapter);
		circlePageIndicator.setViewPager(viewPager);
		circlePageIndicator.setCurrentItem(0);
		viewPager.setCurrentItem(0);
	}

}
