package com.yf.qinkeshi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yf.qinkeshi.R;

/**
 * Maker of the app's small dialogs: loading dialogs (a spinner and a line of text), the list of
 * options shown by showSelectorDialog, and the "about" box. Each show method builds a new dialog
 * into the field dialog (null until the first show), closing the one before; dismiss and
 * isShowing act on it.
 * <p>
 * The loading text is the one given to the constructor, or "loading" when none was given. Option
 * rows are text views with id R.id.name; a tap goes to the OnItemClickListener, which closes the
 * dialog itself when it wants to.
 */
public class NormalDialog {

    public Dialog dialog;

    private final Context context;
    private final String loadingText;
    private final String title;
    private final String positiveText;
    private String[] listData = new String[0];
    private AdapterView.OnItemClickListener onItemClickListener;

    public NormalDialog(Context context) {
        this(context, null, null, null, null);
    }

    /**
     * loadingText: text of the loading dialogs; title, positiveText: title and button text of the
     * about box (null or "" = the defaults). The about box has no second button, so negativeText
     * is not shown.
     */
    public NormalDialog(Context context, String loadingText, String title, String positiveText,
            String negativeText) {
        this.context = context;
        this.loadingText = loadingText;
        this.title = title;
        this.positiveText = positiveText;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public void setListData(String[] data) {
        listData = data == null ? new String[0] : data;
    }

    public String[] getListData() {
        return listData;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog newDialog(View content) {
        dismiss();
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        content.setBackground(bg);
        d.setContentView(content);
        dialog = d;
        return d;
    }

    /** The loading dialog with the constructor's text (or "loading"); outside taps don't close it. */
    public void showLoadingDialog2() {
        showLoading(isEmpty(loadingText) ? context.getString(R.string.loading) : loadingText);
    }

    /** Loading dialog while a device is being bound. */
    public void showAttachLoadingDialog() {
        showLoading(isEmpty(loadingText) ? context.getString(R.string.binding_device) : loadingText);
    }

    /** Loading dialog while an alarm device is being paired. */
    public void showMatchAlarmLoadingDialog() {
        showLoading(context.getString(R.string.match_alarm_pairing));
    }

    private void showLoading(String text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(20);
        layout.setPadding(pad, pad, pad, pad);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, new LinearLayout.LayoutParams(dp(36), dp(36)));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setPadding(dp(16), 0, 0, 0);
        layout.addView(textView);
        Dialog d = newDialog(layout);
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    /** The list of setListData's options at the bottom of the screen. */
    public void showSelectorDialog() {
        ListView listView = new ListView(context);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return listData.length;
            }

            @Override
            public Object getItem(int position) {
                return listData[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView instanceof TextView ? (TextView) convertView
                        : new TextView(context);
                row.setId(R.id.name);
                row.setGravity(Gravity.CENTER);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setTextColor(Color.BLACK);
                row.setPadding(0, dp(14), 0, dp(14));
                row.setText(listData[position]);
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        Dialog d = newDialog(listView);
        d.setCanceledOnTouchOutside(true);
        Window window = d.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        d.show();
    }

    /** App name and version, with a button that closes the box. */
    public void showAboutDialog() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(20);
        layout.setPadding(pad, pad, pad, dp(8));
        TextView titleView = new TextView(context);
        titleView.setText(isEmpty(title) ? context.getString(R.string.setting_aboutus) : title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        layout.addView(titleView);
        TextView message = new TextView(context);
        message.setText(context.getString(R.string.app_name) + " " + versionName());
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message.setPadding(0, dp(12), 0, dp(12));
        layout.addView(message);
        Button ok = new Button(context);
        ok.setText(isEmpty(positiveText) ? context.getString(R.string.OK) : positiveText);
        ok.setBackgroundColor(Color.TRANSPARENT);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        okParams.gravity = Gravity.END;
        layout.addView(ok, okParams);
        Dialog d = newDialog(layout);
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    private String versionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
