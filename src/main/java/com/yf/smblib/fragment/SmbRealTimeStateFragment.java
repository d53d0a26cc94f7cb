/*
 * Polls a caller-supplied fetch function on an RxJava 1 interval, passes each raw reply to the
 * listener on the main thread, and shows the returned record as a coloured dot, a state label and
 * the heart and breath counts. startRequest returns at once unless setFunc1 has supplied both a
 * function and a device id; the listener is read again at each reply. lastRecord and polled hold
 * the latest result, which showState draws whenever a reply or a new view arrives.
 */
package com.yf.smblib.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.smblib.domain.SMBPerMinuteRecord;
import com.yf.smblib.listener.SmbRealTimeStateRequestListener;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Polls the latest per-minute record of one mattress and shows its state (in bed, off bed, body move,
 * offline) with the heart and breath rates. Each poll runs the fetch function off the main thread; its raw
 * reply goes to the {@link SmbRealTimeStateRequestListener} on the main thread, and the record the
 * listener returns is shown.
 */
public class SmbRealTimeStateFragment extends Fragment {

    private static final String TAG = "SmbRealTimeState";
    /** Seconds between two polls (the first poll runs at once). */
    public static final long POLL_INTERVAL_SECONDS = 10;

    /**
     * The fetch function; startRequest copies it when polling begins, so replacing it later takes
     * effect only after stopRequest and a new startRequest.
     */
    private Func1<Long, String> func1;
    private String devId;
    private SmbRealTimeStateRequestListener smbRealTimeStateRequestListener;
    private Subscription subscription;

    /** The record of the last finished poll (null when it gave none). */
    private SMBPerMinuteRecord lastRecord;
    /**
     * False until the first reply arrives, so showState can tell a poll that has not happened yet
     * (Waiting for data) from a poll whose record was null (No data).
     */
    private boolean polled;

    private View stateDot;
    private TextView tvState;
    private TextView tvRates;

    public static SmbRealTimeStateFragment newInstance() {
        return new SmbRealTimeStateFragment();
    }

    /**
     * @param func1 called with the poll number on a worker thread; returns the raw reply of the server
     * @param devId the mattress polled; nothing is polled without one
     */
    public void setFunc1(Func1<Long, String> func1, String devId) {
        this.func1 = func1;
        this.devId = devId;
    }

    public void setSmbRealTimeStateRequestListener(SmbRealTimeStateRequestListener listener) {
        this.smbRealTimeStateRequestListener = listener;
    }

    /** Starts polling now and every {@link #POLL_INTERVAL_SECONDS}; does nothing if already polling. */
    public void startRequest() {
        // Returns when there is no fetch function or device id, and while a live subscription
        // exists, so two calls never run two timers.
        if (func1 == null || TextUtils.isEmpty(devId) || (subscription != null && !subscription.isUnsubscribed())) {
            return;
        }
        final Func1<Long, String> fetch = func1;
        // The interval emits tick 0 at once, then 1, 2, ... every 10 s on the io scheduler; ticks
        // the main thread has not yet asked for are dropped rather than queued.
        subscription = Observable.interval(0, POLL_INTERVAL_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .onBackpressureDrop()
                .map(tick -> {
                    // A RuntimeException from one poll is logged and becomes a null reply, so the
                    // stream keeps running instead of ending with an error.
                    try {
                        return fetch.call(tick);
                    } catch (RuntimeException e) {
                        Log.w(TAG, "poll failed", e);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReply, e -> {
                    // Any other error ends the stream; clearing the field lets a later
                    // startRequest begin again.
                    Log.e(TAG, "polling stopped", e);
                    subscription = null;
                });
    }

    /** Stops polling. */
    public void stopRequest() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Runs on the main thread; without a listener the record is null and "No data" shows. The
     * result is kept even when there is no view, so onCreateView can show it later.
     */
    private void onReply(String json) {
        SMBPerMinuteRecord record = null;
        if (smbRealTimeStateRequestListener != null) {
            record = smbRealTimeStateRequestListener.convert(json);
        }
        lastRecord = record;
        polled = true;
        showState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sizes are in dp: at density 2.0 the padding is 16 px and the dot 24 px.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * density);
        root.setPadding(pad, pad, pad, pad);

        stateDot = new View(inflater.getContext());
        int dot = (int) (12 * density);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dot, dot);
        dotParams.rightMargin = pad;
        root.addView(stateDot, dotParams);

        tvState = new TextView(inflater.getContext());
        tvState.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Width 0 with weight 1 gives the label all the leftover width, which keeps the rates at
        // the right edge.
        root.addView(tvState, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        tvRates = new TextView(inflater.getContext());
        tvRates.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        root.addView(tvRates, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A recreated view shows the last poll's result at once instead of staying blank.
        showState();
        return root;
    }

    private void showState() {
        if (tvState == null) {
            return;
        }
        if (!polled) {
            tvState.setText("Waiting for data");
            tvRates.setText("");
            stateDot.setBackgroundColor(Color.LTGRAY);
            return;
        }
        SMBPerMinuteRecord record = lastRecord;
        if (record == null) {
            tvState.setText("No data");
            tvRates.setText("");
            stateDot.setBackgroundColor(Color.LTGRAY);
            return;
        }
        // STATE_OFF_LINE and any value outside the known states fall to the default, Offline.
        switch (record.getState()) {
            case SMBPerMinuteRecord.STATE_IN_BED:
                tvState.setText("In bed");
                stateDot.setBackgroundColor(Color.parseColor("#2DC54C"));
                break;
            case SMBPerMinuteRecord.STATE_BODY_MOVE:
                tvState.setText("Body move");
                stateDot.setBackgroundColor(Color.parseColor("#FF9800"));
                break;
            case SMBPerMinuteRecord.STATE_NO_BODY:
                tvState.setText("Off bed");
                stateDot.setBackgroundColor(Color.parseColor("#C0C0C0"));
                break;
            default:
                tvState.setText("Offline");
                stateDot.setBackgroundColor(Color.parseColor("#616161"));
                break;
        }
        // Counts are shown as received; for example, 62 and 15 give "HR 62  BR 15", and 0 means
        // none was measured.
        tvRates.setText("HR " + record.getHeartRateCount() + "  BR " + record.getBreathRateCount());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stateDot = null;
        tvState = null;
        tvRates = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Polling is stopped here rather than in onDestroyView, so it outlives view recreation but
        // not the fragment.
        stopRequest();
    }
}
