/*
 * Lists identities for selection, showing each one's name, account and a state label. An identity
 * with a non-blank account is greyed and marked used, or marked owner in the action bar colour
 * when its uid matches the identity given to the constructor. An identity with no account is
 * marked unused. The layout's original text colours are captured from the first inflated row and
 * shared by all later rows, so a recycled row that was recoloured can be reset.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.adapter.viewHolder.IdentityViewHolder;
import com.yf.qinkeshi.domain.callSystemIntranet.Identity;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.view.CustomTextView;

import java.util.ArrayList;

public class IdentityAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Identity> identityList;
    /**
     * The identity whose uid marks a row as owner; when null, no row is marked owner.
     */
    private Identity identity;
    /**
     * Text colours read from the first inflated row; they stay null until getView first inflates a
     * layout.
     */
    private ColorStateList defaultNameColors;
    private ColorStateList defaultAccountColors;
    private ColorStateList defaultStateColors;

    public IdentityAdapter(Context context, ArrayList<Identity> identityList, Identity identity) {
        this.context = context;
        this.identityList = identityList;
        this.identity = identity;
    }

    @Override
    public int getCount() {
        // identityList must be non-null, since size is called on it directly.
        return identityList.size();
    }

    @Override
    public Object getItem(int position) {
        return identityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IdentityViewHolder identityViewHolder = null;
        if (convertView != null) {
            identityViewHolder = (IdentityViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_identity_choose, null);
            identityViewHolder = new IdentityViewHolder();

            identityViewHolder.tv_identity_name = (CustomTextView) convertView.findViewById(R.id.tv_identity_name);
            identityViewHolder.tv_identity_account = (CustomTextView) convertView.findViewById(R.id.tv_identity_account);
            identityViewHolder.tv_identity_state = (TextView) convertView.findViewById(R.id.tv_identity_state);
            // Read only once, from a freshly inflated row that no setTextColor call has touched
            // yet, so these hold the layout's defaults rather than a colour applied to a recycled
            // row.
            if (defaultNameColors == null) {
                defaultNameColors = identityViewHolder.tv_identity_name.getTextColors();
                defaultAccountColors = identityViewHolder.tv_identity_account.getTextColors();
                defaultStateColors = identityViewHolder.tv_identity_state.getTextColors();
            }

            convertView.setTag(identityViewHolder);
        }

        identityViewHolder.tv_identity_name.setText(identityList.get(position).getName());
        String account = identityList.get(position).getAccount();
        // Colours are set on every bind in both branches, because a recycled view keeps whatever
        // colours its previous position left on it.
        if (!EcsStringUtils.isNullorWhiteSpace(account)) {
            identityViewHolder.tv_identity_name.setTextColor(Color.parseColor("#A0A0A0"));
            identityViewHolder.tv_identity_account.setTextColor(Color.parseColor("#A0A0A0"));
            identityViewHolder.tv_identity_state.setTextColor(Color.parseColor("#A0A0A0"));
            identityViewHolder.tv_identity_account.setText(account);

            // getUid is called on the list item and equals is invoked on the result, so that uid
            // must be non-null whenever the account is non-blank and an identity was supplied.
            if (identity != null && identityList.get(position).getUid().equals(identity.getUid())) {
                identityViewHolder.tv_identity_state.setText(context.getResources().getString(R.string.owner));
                // Overrides the grey applied just above, so the order of the two colour steps
                // decides which one the owner row ends up with.
                identityViewHolder.tv_identity_name.setTextColor(context.getResources().getColor(R.color.actionbar_res_color));
                identityViewHolder.tv_identity_account.setTextColor(context.getResources().getColor(R.color.actionbar_res_color));
                identityViewHolder.tv_identity_state.setTextColor(context.getResources().getColor(R.color.actionbar_res_color));
            } else {
                identityViewHolder.tv_identity_state.setText(context.getResources().getString(R.string.used));
            }
        } else {
            // This branch clears the account text and restores the layout's original colours.
            identityViewHolder.tv_identity_account.setText("");
            identityViewHolder.tv_identity_name.setTextColor(defaultNameColors);
            identityViewHolder.tv_identity_account.setTextColor(defaultAccountColors);
            identityViewHolder.tv_identity_state.setTextColor(defaultStateColors);
            identityViewHolder.tv_identity_state.setText(context.getResources().getString(R.string.unused));
        }


        return convertView;
    }
}
