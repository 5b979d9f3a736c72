package com.obtelor.android.project.readKids.model.chatUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * ChatListAdapter shows a location bubble's pin as "<img src='" + R.drawable.location_pin + "'/>", which
 * public.xml keeps at 2130837730: that number must stay the pin drawable, big enough for the adapter's
 * bounds (intrinsic size less 5 pixels).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPinResourceTest {

	@Test
	public void hardCodedPinIdIsTheLocationPin() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("drawable", res.getResourceTypeName(2130837730));
		assertEquals("location_pin", res.getResourceEntryName(2130837730));
		Drawable pin = res.getDrawable(2130837730);
		assertTrue(pin.getIntrinsicWidth() > 5 && pin.getIntrinsicHeight() > 5);
	}
}
