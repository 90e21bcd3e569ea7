package com.torbelio.voice.mobile.ui;

import com.torbelio.voice.mobile.common.AppConstants;
import com.solvifen.solo.R;

/**
 * The user help: the help page of the app's server, shown like any other web page.
 */
public class ActHelpePage extends ActCommentWeb {

    @Override
    public void initData() {
        showPage(AppConstants.HELP_URL, getString(R.string.str_use_help));
    }
}
