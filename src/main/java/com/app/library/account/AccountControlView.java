/*
 * A tab label view that loads the account control layout and puts the given name into its text
 * field.
 */
package com.app.library.account;

import android.content.Context;
import android.support.ui.RelativeLayout;

import com.app.library.R;

public class AccountControlView extends RelativeLayout {

    public AccountControlView(Context context, String name) {

        super(context);
        setContentView(R.layout.view_account_control);
        findText(R.id.view_account_text_name).txt(name);
    }

}
