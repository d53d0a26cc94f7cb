/*
 * Shows the current user's push message records in a pull-to-refresh list, with search, a
 * long-press popup (copy, delete, forward, more) and a multi-select mode for deleting several
 * records at once. onCreate starts one of two worker threads: with network it loads from the
 * server and saves the records to the local database, and without network it reads them from the
 * database. Both post a PushMsgListEvent that onEventMainThread turns into the list.
 * Pull-to-refresh runs GetDataTask, which either loads a further page or continues the last
 * search. The static _curMsgCount (database offset) and _canloadMsg (refresh gate) carry paging
 * state between these paths. A broadcast receiver adds records that arrive while the screen is
 * open.
 */
package com.yf.qinkeshi.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.PushMsgRecord;
import com.yf.qinkeshi.event.JPushEvent;
import com.yf.qinkeshi.event.PushMsgListEvent;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.DrawableUtils;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.SortUtils;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.qinkeshi.view.pulldownrefreshlistview.PullDownRefreshListView;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.xutils.ex.DbException;

/**
 * The activity is the click listener for the title bar and bottom bar, the item-click listener for
 * the list and the refresh listener for the pull-down list.
 */
public class PushMsgActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, PullDownRefreshListView.PullRefreshListViewListener {
    private Context _context;
    /**
     * Read from the "is_view_alarm_msg" extra in onCreate. When true, server requests pass
     * priority "0", database queries filter on priority = 0, and the receiver drops pushed records
     * of any other priority.
     */
    private boolean _justViewAlarmMsg; // 判断是否只看报警信息
    /**
     * Offset into this user's database rows already shown, used by the paging queries. It is
     * static, so onCreate resets it to 0. The initial server thread, the offline query thread and
     * GetDataTask each add to it.
     */
    private static int _curMsgCount;//记录当前拉取的消息条数
    /**
     * Refresh gate: onCreate clears it, and the first load thread sets it when it ends. onRefresh
     * starts a GetDataTask only while it is true and clears it; onLoad sets it again when the task
     * finishes.
     */
    private static boolean _canloadMsg;//上一次刷新动作(拉取消息)是否已经完成，可以进行下次刷新
    private PopupWindow _pWindow;
    private View popupView;
    /**
     * Both actions are registered in registerMessageReceiver; the receiver does work only for
     * MESSAGE_RECEIVED_ACTION.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.yf.qinkeshi.MESSAGE_RECEIVED_ACTION";
    public static final String MESSAGE_SAVE_COMLETE_ACTION = "com.yf.qinkeshi.MESSAGE_SAVE_COMLETE_ACTION";

    private TitleBuilderUtil _titleBuilderUtil;
    @FindView(R.id.lv_msg)
    private PullDownRefreshListView lv_msg;
    @FindView(R.id.edt_search)
    private EditText edt_search;
    /**
     * Set to the task's search text after each GetDataTask finishes, and passed again by
     * onRefresh. A pull-down therefore repeats the current search, or pages on when it is null or
     * blank.
     */
    private String lastSearchCriteria;//上次搜索的条件
    @FindView(R.id.ll_bottom)
    private LinearLayout ll_bottom;
    @FindView(R.id.iv_select_all)
    private ImageView iv_select_all;
    @FindView(R.id.tv_delete_all)
    private TextView tv_delete_all;
    @FindView(R.id.layout_select_all)
    private LinearLayout layout_select_all;
    /**
     * The four operator strings are carried in JpushMsgRecordEvent by the popup buttons and
     * matched by the switch in the event handler, so each value must stay distinct.
     */
    private static final String STR_MSG_COPY = "复制";
    private static final String STR_MSG_DELETE = "删除";
    private static final String STR_MSG_TRANSMIT = "转发";
    private static final String STR_MSG_MORE_OPT = "更多";

    private MsgAdapter _msg_adapter;
    /**
     * Formats record times in list rows and the "last refreshed" time in onLoad.
     */
    private SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private static SortUtils.PushMsgRecordTimeComparator _pushMsgRecordTimeComparable = new SortUtils.PushMsgRecordTimeComparator();
    /**
     * Master list. MsgAdapter is built on this same object, so it is only ever cleared and
     * refilled in place, never reassigned.
     */
    private ArrayList<PushMsgRecord> _msgList = new ArrayList<>();
    /**
     * Results of the current search. The adapter is switched to this list by updateSearchMsg and
     * back to _msgList after a page load or a delete.
     */
    private ArrayList<PushMsgRecord> _searchMsgList = new ArrayList<>();
    /**
     * Records chosen in multi-select mode. Membership is tested with contains, and select-all
     * fills it from _msgList.
     */
    private ArrayList<PushMsgRecord> _selectMsgList = new ArrayList<>();//待删除的消息数据
    private boolean _isMultipleSelect = false;//用于判断是否启动了多选操作
    /**
     * Passed to setLeftImageView in place of a drawable id when multi-select mode puts a Cancel
     * text on the left of the title bar.
     */
    private int HIDE_TITLE_BAR_IMAGEVIEW = -1;
    private boolean _isSelectedAll = false;

    private MessageReceiver _msgReceiver;

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is handled. Returning false for any other action
            // leaves it to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {//在搜索框输入内容
                // Clearing the last criteria makes getMsgFromServer send no since-time and makes
                // updateSearchMsg empty the old results. Pressing search therefore starts a fresh
                // search even when the text is the same as before.
                lastSearchCriteria = null;
                String curSearchText = v.getText().toString().trim();
                new GetDataTask(curSearchText).execute();

                // peekDecorView returns null if the window has no decor view yet, so the keyboard
                // is hidden only when there is one.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            } else
                return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message);

        _context = this.getApplicationContext();
        // Both fields are static and outlive earlier instances, so they must be reset before any
        // load thread starts.
        _curMsgCount = 0;
        _canloadMsg = false;

        // Registered before loading starts, so records pushed during the first load still reach
        // the list.
        this.registerMessageReceiver();

        Intent intent = getIntent();
        _justViewAlarmMsg = intent.getBooleanExtra("is_view_alarm_msg", false);

        // A non-zero result from getNetState is taken to mean a network is available.
        if (getNetState(MyApp.app) != 0) {// 判断是否有网络
            GetJPushMsgListFromServer thg = new GetJPushMsgListFromServer(this);
            thg.start();
        } else {//没有网络
            // The offline path reads the 50 newest rows from offset 0. Its thread adds the number
            // actually found to _curMsgCount.
            QueryPushMsgThread qpmt = new QueryPushMsgThread(this, _curMsgCount, 50);
            qpmt.start();
        }

        // Must be created before initWidget, which hands it to the list view.
        _msg_adapter = new MsgAdapter(_msgList);

        initWidget();
    }

    private void initWidget() {
        _titleBuilderUtil = new TitleBuilderUtil(this, R.id.jpush_msg_title_bar);
        _titleBuilderUtil.setLeftImageView(R.drawable.b_left).setLeftOnclickListener(this);
        if (_justViewAlarmMsg) {
            _titleBuilderUtil.setMidTitle(getString(R.string.alarm_jpush_message));
        } else {
            _titleBuilderUtil.setMidTitle(getString(R.string.message_alert));

        }

        final NormalDialog normalDialog = new NormalDialog(this);
        String[] items = new String[]{STR_MSG_COPY, STR_MSG_DELETE, STR_MSG_TRANSMIT};
        normalDialog.setListData(items);


        lv_msg.setAdapter(_msg_adapter);
        lv_msg.setOnItemClickListener(this);
        // Scrolls to the end of the list, where the highest positions are.
        lv_msg.setSelection(_msg_adapter.getCount());
        // Load-more is switched off, so further pages are fetched through onRefresh.
        lv_msg.setPullLoadEnable(false);
        lv_msg.setRefreshListViewListener(this);

        edt_search.addTextChangedListener(watcher);
        edt_search.setOnEditorActionListener(editorActionListener);

        tv_delete_all.setOnClickListener(this);
        layout_select_all.setOnClickListener(this);

        // The bottom delete bar is shown only in multi-select mode.
        ll_bottom.setVisibility(View.GONE);//默认隐藏掉底部删除栏
    }

    @Override
    public void onResume() {
        super.onResume();
        //清除主界面小圆点
        if (_justViewAlarmMsg) {
            EventBus.getDefault().postSticky(new JPushEvent.ClearMainSmbJpushMsgEvent("alarm_msg"));
        } else {
            EventBus.getDefault().postSticky(new JPushEvent.ClearMainSmbJpushMsgEvent("all_msg"));
        }

        JPushInterface.clearAllNotifications(_context.getApplicationContext());
    }

    /**
     * Keeps the records whose device id, device type or content contains the text. An empty string
     * matches every record, and a null field would throw.
     */
    private void updateSearchMsgList(String curSearchText) {
        _searchMsgList.clear();//清空上次的查询结果

        for (PushMsgRecord pmr : _msgList) {
            if (pmr.getDevId().contains(curSearchText) || pmr.getDevType().contains(curSearchText) || pmr.getContent().contains(curSearchText)) {
                _searchMsgList.add(pmr);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // tv_left and tv_right are the Cancel and Delete texts that the title bar shows only
            // in multi-select mode.
            case R.id.tv_left://取消
                cancelSelect();
                break;
            case R.id.tv_right://删除
                deleteMsg();
                break;
            case R.id.tv_delete_all:
                deleteMsg();
                break;
            case R.id.iv_left://返回
                PushMsgActivity.this.finish();
                break;
            // Toggles select-all. Selecting copies every record of _msgList, even while the
            // adapter shows search results; deselecting empties the selection.
            case R.id.layout_select_all://全选
                if (_isSelectedAll) {//若已经全选则跳转至未全选
                    _isSelectedAll = false;
                    iv_select_all.setSelected(false);
                    _selectMsgList.clear();//清空该集合
                } else {
                    _isSelectedAll = true;
                    iv_select_all.setSelected(true);
                    _selectMsgList.clear();
                    for (PushMsgRecord pmdb : _msgList) {
                        _selectMsgList.add(pmdb);
                    }
                }
                // Only the rows on screen are repainted here. Rows scrolled in later take their
                // state from _selectMsgList in getView.
                updateLvPartly();
                break;
            default:
                break;
        }

    }

    /**
     * Leaves multi-select mode: it restores the back icon, removes the title texts, hides the
     * bottom bar and empties the selection, then rebinds every row so the checkboxes hide again.
     */
    private void cancelSelect() {
        _isMultipleSelect = false;
        ll_bottom.setVisibility(View.GONE);
        _isSelectedAll = false;
        iv_select_all.setSelected(false);
        _titleBuilderUtil.setLeftImageView(R.drawable.b_left).setLeftText(null).setRightText(null);
        _selectMsgList.clear();
        _msg_adapter.notifyDataSetChanged();
        lv_msg.setSelection(_msg_adapter.getCount());
    }

    /**
     * An empty selection only shows a toast. Otherwise each selected record is deleted from the
     * database and from _msgList, and the screen leaves multi-select mode.
     */
    private void deleteMsg() {
        if (_selectMsgList.size() == 0) {
            T.showShort(getApplicationContext(), R.string.delete_msg);
            return;
        }

        for (final PushMsgRecord pushMsg : _selectMsgList) {
            try {
                DBManagerUtil.getDBInstance().delete(pushMsg);
                // Only records with a non-empty push id are deleted on the server. Each one gets
                // its own thread, so the network call stays off the main thread.
                if (pushMsg.getJpushMsgId() != null && !pushMsg.getJpushMsgId().equals("")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ECSService2.deleteByJPushMsgId(LoginActivity.getSessionId(), pushMsg.getJpushMsgId());
                        }
                    }).start();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

            // Removes the first entry that is the same object or has the same non-null push id,
            // then stops. At most one entry goes per selected record.
            for (Iterator iterator = _msgList.iterator(); iterator.hasNext(); ) {
                PushMsgRecord x = (PushMsgRecord) iterator.next();
                if (x == pushMsg || (x.getJpushMsgId() != null && x.getJpushMsgId().equals(pushMsg.getJpushMsgId()))) {
                    iterator.remove();
                    break;
                }
            }

        }

        T.showShort(getApplicationContext(), R.string.delete_success);
        // Points the adapter back to _msgList, so a screen that showed search results shows the
        // full list after a delete.
        _msg_adapter.setData(_msgList);

        _isMultipleSelect = false;
        ll_bottom.setVisibility(View.GONE);
        _isSelectedAll = false;
        iv_select_all.setSelected(false);
        _titleBuilderUtil.setLeftImageView(R.drawable.b_left).setLeftText(null).setRightText(null);
        _selectMsgList.clear();
        _msg_adapter.notifyDataSetChanged();
        lv_msg.setSelection(_msg_adapter.getCount());

    }

    //更新listview中可见的item项
    private void updateLvPartly() {
        //第一个可见项在数据源中的位置
        int firstVisiblePos = lv_msg.getFirstVisiblePosition();
        //最后一个可见项在数据源中的位置
        int updatePos = lv_msg.getLastVisiblePosition();

        // Child views are indexed from the first visible row. For example, with rows 5 to 9 on
        // screen, position 7 is child 2.
        for (int i = firstVisiblePos; i <= updatePos; i++) {
            //根据position获取更新view
            View ConvertView = lv_msg.getChildAt(i - firstVisiblePos);
            Object obj = ConvertView.getTag();
            // Views without a ViewHolder tag (including a null tag) fail the instanceof check and
            // are skipped.
            if (obj instanceof ViewHolder) {
                ViewHolder vh = (ViewHolder) obj;
                if (_isSelectedAll) {
                    vh.iv_select.setSelected(true);
                } else {
                    vh.iv_select.setSelected(false);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In multi-select mode, Back leaves the mode instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && _isMultipleSelect) { //拦截返回键
            cancelSelect();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggles the tapped row's record in the selection. This happens whether or not multi-select
     * mode is on; outside that mode the checkbox stays GONE.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PushMsgRecord pushMsg = (PushMsgRecord) parent.getAdapter().getItem(position);
        ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
        if (_selectMsgList.contains(pushMsg)) {
            iv_select.setSelected(false);
            _selectMsgList.remove(pushMsg);
        } else {
            iv_select.setSelected(true);
            _selectMsgList.add(pushMsg);
        }

    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView iv_select;
        ImageView iv_mascot;
        TextView tv_msg_device;
        TextView tv_mag_time;
        TextView tv_msg_content;
        ImageView iv_is_new_msg;
    }

    /**
     * Holds a reference to whichever list it is given, not a copy. Callers that change the list or
     * call setData must then call notifyDataSetChanged.
     */
    class MsgAdapter extends BaseAdapter {
        /**
         * Position of the previous row bound, used to pick the slide direction. For example,
         * binding 8 after 7 counts as scrolling down and uses up_from_bottom; binding 6 after 7
         * uses down_from_top.
         */
        private int lastPosition = -1;
        private ArrayList<PushMsgRecord> data;

        public MsgAdapter(ArrayList<PushMsgRecord> data) {
            this.data = data;
        }

        public void setData(ArrayList<PushMsgRecord> newData) {
            data = newData;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are positions, so they are not stable across data changes.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(_context).inflate(R.layout.list_push_msg, null);
                holder = new ViewHolder();
                holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
                holder.iv_mascot = (ImageView) convertView.findViewById(R.id.iv_mascot);
                holder.tv_msg_device = (TextView) convertView.findViewById(R.id.tv_msg_device);
                holder.tv_mag_time = (TextView) convertView.findViewById(R.id.tv_mag_time);
                holder.tv_msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
                holder.iv_is_new_msg = (ImageView) convertView.findViewById(R.id.iv_is_new_msg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PushMsgRecord pmr = data.get(position);
            holder.tv_msg_device.setText(getString(R.string.from) + " " + pmr.getDevType());
            String tv_mag_time = _dateFormat.format(pmr.getTime());
            holder.tv_mag_time.setText(tv_mag_time);
            holder.tv_msg_content.setText(pmr.getContent());

            // Priority 0, 1 and 2 get red, green and yellow bubbles with white text; any other
            // value gets a white bubble with green text. Every branch sets both background and
            // text colour, because a recycled row keeps the last record's styling.
            if (pmr.getPriority() == 0) {
                holder.tv_msg_content.setBackground(getResources().getDrawable(R.drawable.jpush_msg_bg_red));
                holder.tv_msg_content.setTextColor(getResources().getColor(R.color.white));
            } else if (pmr.getPriority() == 1) {
                holder.tv_msg_content.setBackground(getResources().getDrawable(R.drawable.jpush_msg_bg_green));
                holder.tv_msg_content.setTextColor(getResources().getColor(R.color.white));
            } else if (pmr.getPriority() == 2) {
                holder.tv_msg_content.setBackground(getResources().getDrawable(R.drawable.jpush_msg_bg_yellow));
                holder.tv_msg_content.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.tv_msg_content.setBackground(getResources().getDrawable(R.drawable.msg_dialog_white));
                holder.tv_msg_content.setTextColor(getResources().getColor(R.color.green_qinkeshi));
            }

            //wayView最低位为1表示已读
            if ((pmr.getWayView() & 0x01) == 1) {
                holder.iv_is_new_msg.setVisibility(View.GONE);
            } else {
                holder.iv_is_new_msg.setVisibility(View.VISIBLE);
            }

            // Set in both branches because recycled rows keep the visibility from their last bind.
            if (_isMultipleSelect) {
                holder.iv_select.setVisibility(View.VISIBLE);
            } else {
                holder.iv_select.setVisibility(View.GONE);
            }

            // 设置动画
            if (position != 0) {//第一项不显示动画
                Animation animation = AnimationUtils.loadAnimation(_context,
                        (position > lastPosition) ? R.anim.up_from_bottom
                                : R.anim.down_from_top);
                convertView.startAnimation(animation);// 开始动画
            }
            lastPosition = position;

            // Listeners are set again on every bind, because a recycled row still carries the
            // listeners of its previous record and mode.
            if (!_isMultipleSelect) {
                //JPush消息操作窗口
                holder.tv_msg_content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        holder.tv_msg_content.setSelected(true);
                        showMsgOptPop(holder.tv_msg_content, pmr);
                        return true;
                    }
                });

                holder.tv_msg_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets bit 0 on the record object and hides the dot. Nothing in this
                        // handler writes the change to the database or the server.
                        pmr.setWayView(pmr.getWayView() | 1);
                        holder.iv_is_new_msg.setVisibility(View.GONE);
                    }
                });

            } else {
                //多选点击事件
                holder.tv_msg_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_selectMsgList.contains(pmr)) {
                            holder.iv_select.setSelected(false);
                            _selectMsgList.remove(pmr);
                        } else {
                            holder.iv_select.setSelected(true);
                            _selectMsgList.add(pmr);
                        }
                    }
                });
                // Removes the popup trigger, so a long press does nothing in multi-select mode.
                holder.tv_msg_content.setOnLongClickListener(null);

                // Restores the checkbox state of the recycled row from _selectMsgList, so
                // selections survive scrolling.
                if (_isMultipleSelect) {
                    if (_selectMsgList.contains(pmr)) {
                        holder.iv_select.setSelected(true);
                    } else {
                        holder.iv_select.setSelected(false);
                    }
                }
            }


            return convertView;
        }
    }

    /**
     * Shows the option popup above the long-pressed bubble, or below it when there is no room
     * above. Returns at once if the popup is already up.
     */
    private void showMsgOptPop(final View view, final PushMsgRecord pushMsgRecord) {
        if (isPopWinShowing()) {
            return;
        }

        // The window and its view are created once and reused, so later calls only reposition it
        // and replace the click listeners.
        if (_pWindow == null) {
            // 获取自定义的PopView布局文件
            popupView = LayoutInflater.from(_context).inflate(R.layout.jpush_msg_opt_pop, null);
            // 创建一个PopuWidow对象
            _pWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        LinearLayout ll_jpush_msg_pop = (LinearLayout) popupView.findViewById(R.id.ll_jpush_msg_pop);
        LinearLayout ll_msg_copy = (LinearLayout) popupView.findViewById(R.id.ll_msg_copy);
        LinearLayout ll_msg_transmit = (LinearLayout) popupView.findViewById(R.id.ll_msg_transmit);
        LinearLayout ll_msg_delete = (LinearLayout) popupView.findViewById(R.id.ll_msg_delete);
        LinearLayout ll_msg_more_opt = (LinearLayout) popupView.findViewById(R.id.ll_msg_more_opt);

        // 使其聚焦
        _pWindow.setFocusable(true);
        // 设置允许在外点击消失
        _pWindow.setBackgroundDrawable(new BitmapDrawable());

        // A fade from half to full opacity and a scale from half to full size about the centre,
        // both over 200 ms. They run together, each with its own interpolator, because
        // shareInterpolator is false.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(200);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        //设置startAnimation
        popupView.setAnimation(animationSet);

        int locations[] = new int[2];
        view.getLocationInWindow(locations);// 获得在窗口中的XY坐标值

        // The popup is measured with unspecified specs before it is shown, to get its natural
        // width and height for the offsets below.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // 计算contentView的宽高
        _pWindow.getContentView().measure(w, h);
        // 得到contentView的高
        int contentHeight = _pWindow.getContentView().getMeasuredHeight();
        // 得到contentView的宽
        int contentWidth = _pWindow.getContentView().getMeasuredWidth();

        // Centres the popup over the view. For example, a 600 px view and a 200 px popup give x =
        // 300 - 100 = 200.
        int x = view.getWidth() / 2 - contentWidth / 2;

        // showAsDropDown places the popup below the view, so a negative y moves it up by the
        // view's height, the popup's height and a 10 dp gap. For example, 120 + 80 + 30 px gives y
        // = -230.
        int y = -(view.getHeight() + contentHeight + DrawableUtils.dpToPx(10, getResources()));

        ll_jpush_msg_pop.setBackgroundResource(R.drawable.pop_arrow_bottom);

        // If the view's top in the window, less the popup height and 98 dp, is below zero, the
        // popup goes under the view with a 10 dp gap and an up arrow. For example, a top of 250, a
        // popup of 80 and 98 dp = 294 give -124.
        if ((locations[1] - contentHeight - DrawableUtils.dpToPx(98, getResources())) < 0) {
            y = DrawableUtils.dpToPx(10, getResources());
            ll_jpush_msg_pop.setBackgroundResource(R.drawable.pop_arrow_up);
        }

        // 显示PopupWindow
        _pWindow.showAsDropDown(view, x, y);

        // Clears the highlight that the long press set on the bubble, however the popup closes.
        _pWindow.setOnDismissListener(
                new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        view.setSelected(false);
                    }
                });

        // Each option closes the popup and posts an event with its operator and record.
        // onEventMainThread(JpushMsgRecordEvent) does the work.
        ll_msg_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _pWindow.dismiss();
                JPushEvent.JpushMsgRecordEvent jme = new JPushEvent.JpushMsgRecordEvent(STR_MSG_COPY, pushMsgRecord);
                EventBus.getDefault().post(jme);
            }
        });

        ll_msg_transmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _pWindow.dismiss();
                JPushEvent.JpushMsgRecordEvent jme = new JPushEvent.JpushMsgRecordEvent(STR_MSG_TRANSMIT, pushMsgRecord);
                EventBus.getDefault().post(jme);
            }
        });

        ll_msg_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _pWindow.dismiss();
                JPushEvent.JpushMsgRecordEvent jme = new JPushEvent.JpushMsgRecordEvent(STR_MSG_DELETE, pushMsgRecord);
                EventBus.getDefault().post(jme);
            }
        });

        ll_msg_more_opt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _pWindow.dismiss();
                JPushEvent.JpushMsgRecordEvent jme = new JPushEvent.JpushMsgRecordEvent(STR_MSG_MORE_OPT, pushMsgRecord);
                EventBus.getDefault().post(jme);
            }
        });
    }

    private boolean isPopWinShowing() {
        if (_pWindow != null && _pWindow.isShowing()) {
            return true;
        } else
            return false;
    }


    /**
     * Adds both actions to one receiver. On API 33 and above it is registered as not exported, so
     * only broadcasts from this app reach it. The priority only affects ordered broadcasts.
     */
    public void registerMessageReceiver() {
        _msgReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        filter.addAction(MESSAGE_SAVE_COMLETE_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(_msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(_msgReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册广播
        unregisterReceiver(_msgReceiver);
        JPushInterface.clearAllNotifications(_context.getApplicationContext());
    }
    /**
     * When a load is still running, the spinner is stopped at once instead of starting a second
     * task. Passing lastSearchCriteria repeats the current search, or pages on when no search is
     * set.
     */
    @Override
    public void onRefresh() {
        if (_canloadMsg) {
            _canloadMsg = false;
            new GetDataTask(lastSearchCriteria).execute();
        } else {
            lv_msg.stopRefresh();
            lv_msg.stopLoadMore();
        }
    }

    /**
     * Replaces the contents of _msgList in place with the event's list, sorts it and scrolls to
     * the end. The adapter keeps whichever list it currently points at.
     */
    public void onEventMainThread(PushMsgListEvent pme) {
        ArrayList<PushMsgRecord> list = pme.getMsgList();

        _msgList.clear();
        for (PushMsgRecord pmr : list) {
            _msgList.add(pmr);
        }

        Collections.sort(_msgList, _pushMsgRecordTimeComparable);
        _msg_adapter.notifyDataSetChanged();
        lv_msg.setSelection(_msg_adapter.getCount());
    }

    public void onEventMainThread(JPushEvent.JpushMsgRecordEvent jme) {
        String operator = jme.getOperator();
        final PushMsgRecord pushMsgRecord = jme.getPushMsgRecord();
        switch (operator) {
            case STR_MSG_COPY://复制消息内容
                // Copies only the message text to the clipboard, under the label "msg_content".
                ClipboardManager cmb = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText("msg_content", pushMsgRecord.getContent());
                cmb.setPrimaryClip(cd);
                T.showShort(getApplicationContext(), R.string.copy_success);
                break;
            // Same steps as deleteMsg for one record: the local row goes, the server copy goes on
            // a new thread if the record has a push id, and the first matching entry leaves
            // _msgList.
            case STR_MSG_DELETE://删除当前推送消息记录
                try {
                    DBManagerUtil.getDBInstance().delete(pushMsgRecord);
                    if (pushMsgRecord.getJpushMsgId() != null && !pushMsgRecord.getJpushMsgId().equals("")) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ECSService2.deleteByJPushMsgId(LoginActivity.getSessionId(), pushMsgRecord.getJpushMsgId());
                            }
                        }).start();
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }

                for (Iterator iterator = _msgList.iterator(); iterator.hasNext(); ) {
                    PushMsgRecord x = (PushMsgRecord) iterator.next();
                    if (x == pushMsgRecord || (x.getJpushMsgId() != null && x.getJpushMsgId().equals(pushMsgRecord.getJpushMsgId()))) {
                        iterator.remove();
                        break;
                    }
                }

                _msg_adapter.setData(_msgList);
                _msg_adapter.notifyDataSetChanged();
                lv_msg.setSelection(_msg_adapter.getCount());

                T.showShort(getApplicationContext(), R.string.delete_success);
                break;
            // Forwarding only shows a toast here.
            case STR_MSG_TRANSMIT://转发当前推送消息记录
                T.showShort(getApplicationContext(), R.string.on_this_function);
                break;
            // Enters multi-select mode: it puts Cancel and Delete texts in the title bar, shows
            // the bottom bar and preselects the pressed record. Rebinding every row then shows the
            // checkboxes and swaps the click handlers.
            case STR_MSG_MORE_OPT:
                _isMultipleSelect = true;
                ll_bottom.setVisibility(View.VISIBLE);
                _titleBuilderUtil.setLeftImageView(HIDE_TITLE_BAR_IMAGEVIEW).setLeftText(getResources().getString(R.string.Cancel))
                        .setLeftOnclickListener(this).setRightText(getResources().getString(R.string.delete)).setRightOnclickListener(this);
                _selectMsgList.add(pushMsgRecord);
                _msg_adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }

    //刷新和搜索的异步任务，按服务器返回的条数从数据库中查找记录
    private class GetDataTask extends AsyncTask<Void, Void, ArrayList<PushMsgRecord>> {
        private String curSearchText;

        public GetDataTask(String curSearchText) {
            this.curSearchText = curSearchText;
        }

        @Override
        protected ArrayList<PushMsgRecord> doInBackground(Void... arrayLists) {
            ArrayList<PushMsgRecord> tmpList = null;

            if (getNetState(MyApp.app) != 0) {// 判断是否有网络
                tmpList = getMsgFromServer();
            }

            if (EcsStringUtils.isNullorWhiteSpace(curSearchText)) {//从数据库中查找，在getMsgFromServer 方法中已经更新了数据库
                if (tmpList != null && tmpList.size() != 0) {//刷新，加载更多
                    return queryPushMsgFromDB(tmpList.size());
                } else
                    return null;
            } else {
                return tmpList;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PushMsgRecord> pushMsgRecordArrayList) {
            if (EcsStringUtils.isNullorWhiteSpace(curSearchText)) {
                updateLvMsg(pushMsgRecordArrayList);
            } else {//模糊查找
                updateSearchMsg(pushMsgRecordArrayList);
            }
            // Updated only after updateSearchMsg, which compares the new text with the old value
            // to decide whether to clear the old results.
            lastSearchCriteria = curSearchText; //更新上次的搜索条件

            // Stops the spinners and reopens the refresh gate, whether the load found anything or
            // not.
            onLoad();
            super.onPostExecute(pushMsgRecordArrayList);
        }

        /**
         * Asks the server for records newer than a since-time and saves each one with
         * saveOrUpdate. It returns null on any error or a non-success code.
         */
        private ArrayList<PushMsgRecord> getMsgFromServer() {
            try {
                String strSinceTime = null;
                // A plain refresh sends the time of the first record in _msgList; an empty list
                // sends no since-time.
                if (EcsStringUtils.isNullorWhiteSpace(curSearchText)) {
                    if (_msgList != null && _msgList.size() != 0) {
                        PushMsgRecord pmr = _msgList.get(0);
                        strSinceTime = String.valueOf(pmr.getTime());
                    }
                }

                String searchText = null;
                if (!EcsStringUtils.isNullorWhiteSpace(curSearchText)) {
                    searchText = curSearchText; //用于模糊查找
                    // Repeating the same search continues from the first search result's time. A
                    // new search sends no since-time.
                    if (searchText.equals(lastSearchCriteria)) {//查找条件没有发生变化,在当前结果的基础上继续查找
                        if (_searchMsgList != null && _searchMsgList.size() != 0) {//array[0]是时间最新的消息记录
                            strSinceTime = String.valueOf(_searchMsgList.get(0).getTime());
                        }
                    }
                }

                String strPriority = null;
                if (_justViewAlarmMsg) { //只看报警信息
                    strPriority = String.valueOf(0);
                }

                // A null since-time, search text or priority is passed as it is; priority is "0"
                // only in alarm-only mode.
                String jsonResult = ECSService2.searchJPushMsgList(LoginActivity.getSessionId(), strSinceTime, searchText, strPriority);
                RetTemplate<ArrayList<PushMsgRecord>> ret = null;
                // The first parse only reads the return code. On success the JSON is read again
                // with a full generic type, so the return value's items come back as PushMsgRecord
                // objects.
                ret = RetTemplate.jacksonToRetTemplate(jsonResult);
                if (ret == null)
                    return null;

                if ("success".equals(ret.getRetCode())) {
                    try {
                        ObjectMapper mapper = JacksonUtil.getObjMapperInst();
                        ret = mapper.readValue(jsonResult,
                                new TypeReference<RetTemplate<ArrayList<PushMsgRecord>>>() {
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = null;
                    }

                    if (ret == null || ret.getRetValue() == null)
                        return null;

                    for (PushMsgRecord pushMsg : ret.getRetValue()) {
                        DBManagerUtil.getDBInstance().saveOrUpdate(pushMsg);
                    }

                    return ret.getRetValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Reads up to addCount rows for the hashed user name, starting at offset _curMsgCount,
         * with the descending flag set on time. Alarm-only mode adds priority = 0.
         */
        private ArrayList<PushMsgRecord> queryPushMsgFromDB(int addCount) {
            //从数据库中获取数据
            String userName = SharedPreUtil.getInstance(getApplicationContext()).getUser().getUserName();
            // Rows carry the user name in the hashed form the server and JPushReceiver use.
            userName = EcsEncryptor.md5_16bytes(userName);

            ArrayList<PushMsgRecord> listDBMsg = null;
            try {
                if (_justViewAlarmMsg) { //只看报警消息
                    listDBMsg = (ArrayList<PushMsgRecord>) DBManagerUtil.getDBInstance().selector(PushMsgRecord.class)
                            .where("userName", "=", userName).and("priority", "=", 0)
                            .orderBy("time", true)
                            .limit(addCount).offset(_curMsgCount).findAll();
                } else {
                    listDBMsg = (ArrayList<PushMsgRecord>) DBManagerUtil.getDBInstance().selector(PushMsgRecord.class).
                            where("userName", "=", userName).orderBy("time", true)
                            .limit(addCount).offset(_curMsgCount).findAll();//查找一定数量进行分页显示
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The offset grows by the requested count even when fewer rows, or none, came back.
            // For example, 50 becomes 55 for a page of 5.
            _curMsgCount += addCount;//获取了一定数量的数据进行分页显示

            // An empty page returns the shared empty list. updateLvMsg returns before adding to an
            // empty list, so the shared one is never filled.
            if (listDBMsg == null || listDBMsg.size() == 0) {
                return ObjPools._emptyArrList;
            }

            // The new page is merged with the current list in updateLvMsg, on the main thread
            // that also adds pushed records to _msgList.
            return listDBMsg;
        }


        //更新消息列表
        private void updateLvMsg(ArrayList<PushMsgRecord> msgList) {
            // Null or empty means nothing new: it shows a toast and points the adapter back to
            // _msgList.
            if (msgList == null || msgList.size() == 0) {
                T.showShort(getApplicationContext(), R.string.no_more_msg);
                _msg_adapter.setData(_msgList);
                _msg_adapter.notifyDataSetChanged();
                return;
            }

            //将原有的_msgList合并过来
            for (PushMsgRecord pushMsgRecord : _msgList) {
                // The new page and the current list are merged, then _msgList is replaced with
                // the result.
                msgList.add(pushMsgRecord);
            }

            // After the merge, the difference in size is the number of new records. For example,
            // 50 shown plus 5 fetched gives 55, and startPos is 5.
            Collections.sort(msgList, _pushMsgRecordTimeComparable);//均不涉及本地数据库的读写操作

            int startPos = msgList.size() - _msgList.size();

            //用合并后的列表替换原有消息
            _msgList.clear();

            for (PushMsgRecord ppmm : msgList) {
                _msgList.add(ppmm);
            }

            // Clearing the search box together with setData returns the screen from search results
            // to the full list.
            edt_search.setText("");//清除搜索框中的内容
            _msg_adapter.setData(_msgList);
            _msg_adapter.notifyDataSetChanged();

            lv_msg.setSelection(startPos);
            T.showShort(getApplicationContext(), getResources().getString(R.string.loaded) + startPos + getResources().getString(R.string.count_of_msg));
        }

        //更新查找列表
        private void updateSearchMsg(ArrayList<PushMsgRecord> msgList) {
            int startPos = 0;
            if (!curSearchText.equals(lastSearchCriteria)) {//查找条件有变化
                _searchMsgList.clear(); //清空上次的查询结果
            }

            if (msgList != null && msgList.size() > 0) {//查询到信息
                // The list is scrolled to the number of new results. For example, 3 new results
                // select position 3, and no results select 0.
                startPos = msgList.size();
                for (PushMsgRecord pmm : msgList) {
                    _searchMsgList.add(pmm);
                }

                T.showShort(getApplicationContext(), getResources().getString(R.string.loaded) + msgList.size()
                        + getResources().getString(R.string.count_of_msg));
            } else {//没有查找到信息
                T.showShort(getApplicationContext(), R.string.no_more_msg);
            }

            Collections.sort(_searchMsgList, _pushMsgRecordTimeComparable);
            _msg_adapter.setData(_searchMsgList);
            _msg_adapter.notifyDataSetChanged();

            lv_msg.setSelection(startPos);
        }

        private void onLoad() {
            lv_msg.stopRefresh();
            lv_msg.stopLoadMore();
            _canloadMsg = true;
            long curTimeMillis = System.currentTimeMillis();
            String curTimeStr = _dateFormat.format(curTimeMillis);
            lv_msg.setRefreshTime(curTimeStr);
        }
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Initial online load: it fetches all records for the user, with only the alarm priority
     * filter. It posts them for display and then saves them to the database.
     */
    public static class GetJPushMsgListFromServer extends Thread {
        private PushMsgActivity _act;

        public GetJPushMsgListFromServer(PushMsgActivity act) {
            _act = new SoftReference<PushMsgActivity>(act).get();
        }

        @Override
        public void run() {
            super.run();

            String strPriority = null;
            if (_act._justViewAlarmMsg) { //只看报警信息
                strPriority = String.valueOf(0);
            }

            String jsonResult = ECSService2.searchJPushMsgList(LoginActivity.getSessionId(), null, null, strPriority);
            RetTemplate<ArrayList<PushMsgRecord>> ret = null;
            try {
                ret = RetTemplate.jacksonToRetTemplate(jsonResult);
                if (ret == null)
                    return;

                if ("success".equals(ret.getRetCode())) {
                    try {
                        ObjectMapper mapper = JacksonUtil.getObjMapperInst();
                        ret = mapper.readValue(jsonResult,
                                new TypeReference<RetTemplate<ArrayList<PushMsgRecord>>>() {
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = null;
                    }

                    if (ret == null || ret.getRetValue() == null)
                        return;

                    // Moves the database offset past the records shown, so later database pages
                    // start after them.
                    _curMsgCount += ret.getRetValue().size();
                    // Posted before the database saves, so the list shows without waiting for
                    // them.
                    PushMsgListEvent pme = new PushMsgListEvent(ret.getRetValue());
                    EventBus.getDefault().post(pme);

                    for (PushMsgRecord pushMsg : ret.getRetValue()) {
                        DBManagerUtil.getDBInstance().saveOrUpdate(pushMsg);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Refreshing is enabled again however the load ended.
                _act._canloadMsg = true;
            }
        }
    }

    //查询数据库中的数据，转入Event
    static class QueryPushMsgThread extends Thread {
        private PushMsgActivity _act;
        /**
         * This field shadows the activity's static _curMsgCount. Unqualified uses in this class
         * read the starting offset passed in, not the shared counter.
         */
        private int _curMsgCount;
        private int _addMsgCount;

        public QueryPushMsgThread(PushMsgActivity act, int CurMsgCount, int addMsgCount) {
            _act = new SoftReference<PushMsgActivity>(act).get();
            _curMsgCount = CurMsgCount;
            _addMsgCount = addMsgCount;
        }

        @Override
        public void run() {
            super.run();

            queryPushMsgFromDB();
            // Reopens the refresh gate even when the query found nothing or failed.
            _act._canloadMsg = true;
        }

        private void queryPushMsgFromDB() {
            //从数据库中获取数据
            String userName = SharedPreUtil.getInstance(_act.getApplicationContext()).getUser().getUserName();
            userName = EcsEncryptor.md5_16bytes(userName);

            ArrayList<PushMsgRecord> listDBMsg = null;
            try {
                if (_act._justViewAlarmMsg) { //只看报警消息
                    listDBMsg = (ArrayList<PushMsgRecord>) DBManagerUtil.getDBInstance().selector(PushMsgRecord.class)
                            .where("userName", "=", userName).and("priority", "=", 0)
                            .orderBy("time", true)
                            .limit(_addMsgCount).offset(_curMsgCount).findAll();
                } else {
                    listDBMsg = (ArrayList<PushMsgRecord>) DBManagerUtil.getDBInstance().selector(PushMsgRecord.class).
                            where("userName", "=", userName).orderBy("time", true)
                            .limit(_addMsgCount).offset(_curMsgCount).findAll();//查找一定数量进行分页显示
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // With no rows, no event is posted and the list stays empty.
            if (listDBMsg == null || listDBMsg.size() == 0) {//数据库中,没有查询到数据
                return;
            }
            // Later pages (a pull to refresh) start after the rows shown, as after a server load.
            PushMsgActivity._curMsgCount += listDBMsg.size();

            // Tests the starting offset, not the shared counter. A first query posts the page
            // alone; a later one appends the current records, and the event handler sorts the
            // merged list.
            if (_curMsgCount == 0) {//第一次查询消息，从最新的开始，不需要合并
                PushMsgListEvent pme = new PushMsgListEvent(listDBMsg);
                EventBus.getDefault().post(pme);//转入Event
            } else {
                //将原有的_act._msgList合并过来
                for (PushMsgRecord pushMsgRecord : _act._msgList) {
                    listDBMsg.add(pushMsgRecord);
                }
                //刷新整个_act._msgList列表
                PushMsgListEvent pme = new PushMsgListEvent(listDBMsg);
                EventBus.getDefault().post(pme);//转入Event
            }
        }

    }


    /**
     * Reports one pushed message as read to the server when a network is available. The push id is
     * the first parameter.
     */
    private class MarkJPushMsgTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            if (getNetState(MyApp.app) != 0) {// 判断是否有网络
                String jpushMsgId = params[0];
                // The request is serialised to JSON with Gson and sent with the current session
                // id.
                ECSParam.MarkJPushMsgReadTagReq mja = new ECSParam.MarkJPushMsgReadTagReq("pro", jpushMsgId, true);
                ECSService.markJPushMsgHaveRead(LoginActivity.getSessionId(), GsonUtil.obj2Json(mja));
            }

            return null;
        }
    }

    /**
     * 极光推送消息广播监听
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the activity is finishing are ignored.
            if (isFinishing()) {
                return;
            }
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                try {
                    String jpushMsgId = intent.getStringExtra("jpushMsgId");
                    // The read report runs only for a non-blank id; the database lookup below runs
                    // in either case.
                    if (!EcsStringUtils.isNullorWhiteSpace(jpushMsgId)) {
                        MarkJPushMsgTask mja = new MarkJPushMsgTask();
                        mja.execute(jpushMsgId);//发送和执行任务
                    }

                    PushMsgRecord pushMsgRecord = DBManagerUtil.getDBInstance().selector(PushMsgRecord.class)
                            .where("jpushMsgId", "=", jpushMsgId).findFirst();
                    // Only records already in the local database are shown; an id with no row is
                    // ignored.
                    if (pushMsgRecord == null)
                        return;

                    if (_justViewAlarmMsg) { //只看报警消息
                        if (pushMsgRecord.getPriority() != 0) {
                            return;
                        }
                    }

                    // The record is appended at the end without sorting. It joins the search
                    // results only when a search is set and its content contains that text; device
                    // id and type are not checked.
                    _msgList.add(pushMsgRecord);
                    if (!EcsStringUtils.isNullorWhiteSpace(lastSearchCriteria)) {
                        if (pushMsgRecord.getContent().contains(lastSearchCriteria))
                            _searchMsgList.add(pushMsgRecord);
                    }

                    // Repaints whichever list the adapter currently shows. Any exception in this
                    // branch is only logged.
                    _msg_adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (MESSAGE_SAVE_COMLETE_ACTION.equals(intent.getAction())) {
            }
        }
    }
}
