/*
 * Lists the WeChat accounts bound to the user and wires each row's actions to the settings
 * fragment's AdapterClickListener. Each row shows the nickname and a switch mirroring whether
 * messages are received. Tapping the switch area asks the listener to flip that flag. The unbind
 * text first opens a confirmation dialog. The test text sends a test message. The adapter never
 * changes the switch or the list by itself; the display changes only after a new list is supplied
 * and the view refreshes.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.setting.WeixinRemindSettingFragment;
import com.yf.qinkeshi.domain.UserWxBind;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.UISwitchButton;

import java.util.List;

public class AuthedWxAccountAdapter extends BaseAdapter {

    private Context _context;

    private List<UserWxBind> _userWxBindList;
    private WeixinRemindSettingFragment.AdapterClickListener _adapterClickListener;

    public AuthedWxAccountAdapter(Context context, List<UserWxBind> userWxBindList, WeixinRemindSettingFragment.AdapterClickListener adapterClickListener){
        _context = context;
        _userWxBindList = userWxBindList;
        _adapterClickListener = adapterClickListener;
    }

    /**
     * Only swaps the reference; the caller must then call notifyDataSetChanged for the ListView to
     * redraw.
     */
    public void setUserWxBindList(List<UserWxBind> userWxBindList){
        _userWxBindList = userWxBindList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can exist before any data is loaded.
        if(_userWxBindList != null){
            return _userWxBindList.size();
        }
        return 0;
    }

    @Override
    public UserWxBind getItem(int position) {
        // Unlike getCount this does not check for null; it is only reached for positions below
        // getCount.
        return _userWxBindList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    public class ViewHolder
    {
        private UISwitchButton chkbtn_recv_wx_msg;
        private LinearLayout ll_update_recv_status;
        private TextView tv_bound_wx_nickname;
        private TextView tv_cancel_weixin_bound;
        private TextView tv_test_wx_msg;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listeners below capture the item of this bind, not a later
        // one.
        final UserWxBind userWxBind = getItem(position);
        ViewHolder vh = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(_context).inflate(R.layout.authed_wx_account_item, null);
            vh = new ViewHolder();
            vh.ll_update_recv_status = (LinearLayout) convertView.findViewById(R.id.ll_update_recv_status);
            vh.chkbtn_recv_wx_msg = (UISwitchButton) convertView.findViewById(R.id.chkbtn_recv_wx_msg);
            vh.tv_bound_wx_nickname = (TextView) convertView.findViewById(R.id.tv_bound_wx_nickname);
            vh.tv_cancel_weixin_bound = (TextView) convertView.findViewById(R.id.tv_cancel_weixin_bound);
            vh.tv_test_wx_msg = (TextView) convertView.findViewById(R.id.tv_test_wx_msg);
            convertView.setTag(vh);
        }
        else
        {
            vh = (ViewHolder) convertView.getTag();
        }

        // Reflects the stored flag only; the switch is redrawn on the next bind after the list
        // changes.
        vh.chkbtn_recv_wx_msg.setChecked(userWxBind.isReceiptMsg());
        // A missing nickname shows just the label prefix instead of the text "null".
        String nickname = userWxBind.getNickname()== null? "" : userWxBind.getNickname();
        String nickName = _context.getString(R.string.bound_weixin_account) + nickname;
        vh.tv_bound_wx_nickname.setText(nickName);

        // The listeners are replaced on every bind, so a recycled row always acts on its current
        // item. The listener is asked for the opposite of the current flag, for example true
        // becomes false.
        vh.ll_update_recv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _adapterClickListener.updateReceiptStatus(userWxBind.getWxUnionid(), !userWxBind.isReceiptMsg());
            }
        });

        // Unbinding goes through a dialog. Only the OK button calls cancelWeixinAuth, and both
        // buttons dismiss it.
        vh.tv_cancel_weixin_bound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomDialog customDialog = new CustomDialog(_context);
                customDialog.setTitle(_context.getString(R.string.unbind_wechat_hint));
                customDialog.setMessage(_context.getString(R.string.cancel_unbind_wechat_hint));
                customDialog.setPositiveButton(_context.getString(R.string.OK), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _adapterClickListener.cancelWeixinAuth(userWxBind.getWxUnionid());
                        customDialog.dismiss();
                    }
                });
                customDialog.setNegativeButton(_context.getString(R.string.Cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
                customDialog.show();
            }
        });

        // Sends a test message to this account's union id through the fragment listener.
        vh.tv_test_wx_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _adapterClickListener.testWeixinMsg(userWxBind.getWxUnionid());
            }
        });
        return convertView;
    }
}
