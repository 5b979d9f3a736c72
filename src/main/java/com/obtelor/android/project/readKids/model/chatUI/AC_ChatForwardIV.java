package com.obtelor.android.project.readKids.model.chatUI;

import com.obtelor.android.project.readKids.model.IBaseView;

/**
 * The forward screen as AC_ChatForwardIP sees it.
 */
public interface AC_ChatForwardIV extends IBaseView {
}
