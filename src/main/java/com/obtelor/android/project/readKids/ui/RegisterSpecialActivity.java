/*
 * Declares an activity with no members beyond what BaitaiBaseActivity provides.
 */
package com.obtelor.android.project.readKids.ui;

public class RegisterSpecialActivity extends BaitaiBaseActivity
{
}
