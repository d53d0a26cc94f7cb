/*
 * Holds the name, account and state views of one identity list row.
 */
package com.yf.qinkeshi.adapter.viewHolder;

import android.widget.TextView;

import com.yf.qinkeshi.view.CustomTextView;

public class IdentityViewHolder {
    public CustomTextView tv_identity_name;
    public CustomTextView tv_identity_account;
    public TextView tv_identity_state;
}
