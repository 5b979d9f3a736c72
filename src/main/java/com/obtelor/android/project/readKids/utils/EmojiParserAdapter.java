package com.obtelor.android.project.readKids.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.obtelor.android.project.readKids.commonUtils.ResoursecUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the emoji tokens that AC_Chat inserts ("[item]", an item of the emoji_array resource,
 * which names its drawable) as their pictures.
 */
public class EmojiParserAdapter {

	private static final Pattern TOKEN = Pattern.compile("\\[([^\\[\\]]+)\\]");

	private final Context context;
	private final Set<String> emojis = new HashSet<String>();

	public EmojiParserAdapter(Context context) {
		this.context = context;
		int arrayId = ResoursecUtils.getStrID(context, "array", "emoji_array");
		if (arrayId != 0) {
			emojis.addAll(Arrays.asList(context.getResources().getStringArray(arrayId)));
		}
	}

	/** The text with an image span over each emoji token; tokens already shown are left as they are. */
	@SuppressWarnings("deprecation")
	public CharSequence replace(CharSequence text) {
		if (text == null) {
			return null;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = TOKEN.matcher(text);
		int size = ImageUtil.dip2px(20);
		while (matcher.find()) {
			String name = matcher.group(1);
			if (emojis.contains(name)
					&& builder.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length == 0) {
				Drawable drawable = context.getResources().getDrawable(ResoursecUtils.getStrID(context, "drawable", name));
				drawable.setBounds(0, 0, size, size);
				builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}
