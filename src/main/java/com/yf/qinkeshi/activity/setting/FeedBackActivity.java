/*
 * Collects a feedback message and a category code, caps the message by a weighted length and
 * submits it on a background task. onCreate binds the views, then wires the text watcher, the
 * submit click and touch listeners and the radio group. The watcher trims text past MAX_COUNT and
 * refreshes the remaining-count label. The category starts as OTHER and follows the radio
 * selection. Submit checks that the text is not blank, then hands category, text and a millisecond
 * timestamp to SubmitFeedbackTask, which shows success only when the parsed return code is
 * "success".
 */
package com.yf.qinkeshi.activity.setting;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.FeedbackPicAdapter;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class FeedBackActivity extends BaseActivity {
	/** UI */
	private static final String UI = "1";
	/** 错误 */
	private static final String ERROR = "2";
	/** 数据 */
	private static final String DATA = "3";
	/** 其他 */
	private static final String OTHER = "4";

	/** 最大输入字数 */
	private static final int MAX_COUNT = 200;

	private EditText edit_feedback;

	/** 剩余字数 */
	private TextView tv_count;

	private GridView grid_pic;
	private FeedbackPicAdapter _feedbackPicAdapter;

	private Button btn_submit;

	private RadioGroup radioGroup;
	private RadioButton radioBtn_ui, radioBtn_error, radioBtn_data,
			radioBtn_other;
	
	/**
	 * Category code sent as the first task parameter; it stays OTHER if no radio button is ever
	 * checked.
	 */
	private String _contentType=OTHER;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initWidget();
		widgetListener();
	}

	private void initWidget() {

		new TitleBuilderUtil(this).setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.feedback))
				.setTitleColor(Color.BLACK)
				.setTitleRes(R.color.actionbar_res_color)
				.setLeftOnclickListener(clickListener);
		edit_feedback = (EditText) findViewById(R.id.edit_feedback);
		tv_count = (TextView) findViewById(R.id.tv_count);
		grid_pic = (GridView) findViewById(R.id.grid_pic);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		radioBtn_ui = (RadioButton) findViewById(R.id.radioBtn_ui);
		radioBtn_error = (RadioButton) findViewById(R.id.radioBtn_error);
		radioBtn_data = (RadioButton) findViewById(R.id.radioBtn_data);
		radioBtn_other = (RadioButton) findViewById(R.id.radioBtn_other);

		// The picture grid starts with an empty file list.
		ArrayList<File> list = new ArrayList<File>();
		_feedbackPicAdapter = new FeedbackPicAdapter(list, this);

		grid_pic.setAdapter(_feedbackPicAdapter);
	}

	private void widgetListener() {
		edit_feedback.addTextChangedListener(textWatcher);
		// Puts the caret after any text already in the field.
		edit_feedback.setSelection(edit_feedback.length());

		btn_submit.setOnClickListener(clickListener);
		btn_submit.setOnTouchListener(touchListener);
		radioGroup.setOnCheckedChangeListener(checkedChangerListener);
	}

	/** 输入框字符串 */
	private TextWatcher textWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The caret positions are read before trimming, because deletion works backwards from
			// the caret, so excess text is removed where it was typed or pasted.
			editStart = edit_feedback.getSelectionStart();
			editEnd = edit_feedback.getSelectionEnd();

			// The watcher is detached while s is edited and written back, otherwise setText would
			// call afterTextChanged again from inside itself.
			edit_feedback.removeTextChangedListener(textWatcher);

			// Each pass deletes the character before the caret until the weighted length is at
			// most 200. Example: 401 ASCII characters weigh 200.5, which rounds to 201, so one
			// deletion leaves 400 characters weighing exactly 200.
			while (calculateLength(s.toString()) > MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			edit_feedback.setText(s);
			edit_feedback.setSelection(editStart);
			edit_feedback.addTextChangedListener(textWatcher);

			// Runs after every change, so the label always matches the trimmed text.
			setLeftCount();
		}
	};

	/** 单选改变监听 */
	private RadioGroup.OnCheckedChangeListener checkedChangerListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// An unknown id leaves the current category unchanged.
			switch (checkedId) {
			case R.id.radioBtn_ui:
				_contentType = UI;
				break;

			case R.id.radioBtn_error:
				_contentType = ERROR;
				break;
			case R.id.radioBtn_data:
				_contentType = DATA;
				break;
			case R.id.radioBtn_other:
				_contentType = OTHER;
				break;

			default:
				break;
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves both the title's back image and the submit button, told apart by
			// view id.
			switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.btn_submit:
				String conStr= edit_feedback.getText().toString().trim();
				if (EcsStringUtils.isNullorWhiteSpace(conStr)) {
					T.showShort(getApplicationContext(), getResources().getString(R.string.err_input_null));
					return;
				}
				// Epoch milliseconds as text, sent as the third task parameter.
				String submitTime = String.valueOf(new Date().getTime());
				new SubmitFeedbackTask().execute(_contentType,conStr,submitTime);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 按钮触摸监听
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setScaleX(0.98f);// 缩小
				v.setScaleY(0.98f);// 缩小
				break;

			case MotionEvent.ACTION_UP:
				v.setScaleX(1.0f);// 复原
				v.setScaleY(1.0f);// 复原
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the button's click listener still
			// fires after the scale effect.
			return false;
		}

	};
	
	/**
	 * 输入长度统计，英文和数字按照半角计算
	 */
	private long calculateLength(CharSequence c) {
		// Characters with codes 1 to 126 weigh half and all others, such as CJK, weigh one; the
		// total is rounded half up. Example: "ab中" gives 0.5 + 0.5 + 1 = 2.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * 设置剩余字数
	 */
	private void setLeftCount() {
		// Shows 200 minus the weighted count; the watcher's trimming keeps this at zero or more.
		tv_count.setText(String.valueOf(MAX_COUNT- getInputCount()));
	}

	/**
	 * 获取 输入字数
	 */
	private long getInputCount() {
		return calculateLength(edit_feedback.getText().toString());
	}
	
	
	/** 提交意见 */
	private class SubmitFeedbackTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// Parameters arrive in the order category, content, timestamp; the session id is read
			// from LoginActivity.
			return ECSService2.submitFeedback(LoginActivity.getSessionId(), params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A blank response, an unparseable response and any return code other than "success"
			// all end in the failure toast.
			if (EcsStringUtils.isNullorWhiteSpace(result)) {
				T.showShort(getApplicationContext(), getResources().getString(R.string.submit_fail));
				return;
			}
			RetTemplate retTemplate =RetTemplate.jacksonToRetTemplate(result);
			if (retTemplate==null) {
				T.showShort(getApplicationContext(), getResources().getString(R.string.submit_fail));
				return;
			}
			if (retTemplate.getRetCode().equals("fail")) {
				T.showShort(getApplicationContext(), getResources().getString(R.string.submit_fail));
			}else if (retTemplate.getRetCode().equals("success")) {
				T.showShort(getApplicationContext(), getResources().getString(R.string.submit_success));
			}else {
				T.showShort(getApplicationContext(), getResources().getString(R.string.submit_fail));
			}
			
		}
		
	}

}
