package com.obtelor.android.project.readKids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat's input: tells its listener when text comes in by a shortcut of the text menu (cut,
 * copy, paste) rather than by typing.
 */
public class ObtelorEditText extends EditText {

	public enum ShortCutType {
		NONE, CUT, COPY, PASTE
	}

	public interface ObtelorEditTextListener {
		void getType(ShortCutType type);
	}

	private ObtelorEditTextListener listener;

	public ObtelorEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void registListener(ObtelorEditTextListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		ShortCutType type = id == android.R.id.cut ? ShortCutType.CUT
				: id == android.R.id.copy ? ShortCutType.COPY
				: id == android.R.id.paste ? ShortCutType.PASTE : ShortCutType.NONE;
		if (listener != null) {
			listener.getType(type);
		}
		return super.onTextContextMenuItem(id);
	}
}
