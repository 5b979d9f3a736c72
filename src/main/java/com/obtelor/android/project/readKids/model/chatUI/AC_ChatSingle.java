/*
 * Chat screen for one contact: it reports itself as one-to-one, which AC_ChatIP.checkIsSingleChat
 * reads, shows the contact's name as the title and opens the contact's info page.
 */
package com.obtelor.android.project.readKids.model.chatUI;

import android.content.Intent;

import com.obtelor.android.project.readKids.ui.ContactInfo;

public class AC_ChatSingle extends AC_Chat {

    @Override
    protected boolean isSingleChat() {
        return true;
    }

    @Override
    void showInfo() {
        Intent it = ContactInfo.createIntent(context, mContact.getJID(), mContact.getName());
        startActivity(it);
    }

    @Override
    protected void setTitle() {
        tv_headTitle.setText(mContact.getName());
    }
}
