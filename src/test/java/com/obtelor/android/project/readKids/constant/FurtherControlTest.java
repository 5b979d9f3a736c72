/*
 * Checks that FurtherControl reads the switches the app ships: one switch is on, one is off, and
 * an unknown key reads as off. Which_TAB returns its raw value "1" rather than a boolean.
 */
package com.obtelor.android.project.readKids.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

/** The feature switches come from the app's own assets/config.properties. */
@RunWith(RobolectricTestRunner.class)
public class FurtherControlTest {

	@Test
	public void switchesAreReadFromTheAppsConfig() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(FurtherControl.hasFurther(context, FurtherControl.ForcedUpdate_Further_Key));
		assertFalse(FurtherControl.hasFurther(context, FurtherControl.GuidePage_Further_Key));
		// A key absent from the file gives false rather than an exception.
		assertFalse(FurtherControl.hasFurther(context, "no_such_switch"));
		assertEquals("1", FurtherControl.getValue(context, FurtherControl.Which_TAB));
	}
}
