/*
 * Lets the user choose a concern person's gender with two radio buttons, preselecting the value
 * passed in, and hands the choice back by posting ReturnCpGenderEvent on EventBus instead of
 * returning an activity result. Genders are coded 0 for male and 1 for female.
 */
package com.yf.qinkeshi.activity.cpm;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.event.CpOptionsEvent;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.wheelview.WheelView;

import de.greenrobot.event.EventBus;

/**
 * 编辑关注人性别
 */
public class EditCpGenderActivity extends BaseActivity implements View.OnClickListener {
    @FindView(R.id.pickerview_gender)
    private WheelView pickerview_gender;
    @FindView(R.id.rbtn_group_gender)
    private RadioGroup rbtn_group_gender;
    @FindView(R.id.rbtn_male)
    private RadioButton rbtn_male;
    @FindView(R.id.rbtn_female)
    private RadioButton rbtn_female;

    private int _cpGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cp_gender);

        // A missing extra reads as 0, so male is preselected.
        _cpGender = getIntent().getIntExtra("cpGender", 0);
        initWidget();
    }

    private void initWidget() {
        new TitleBuilderUtil(this, R.id.edit_cp_gender_title_bar).setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.choose_gender))
                .setLeftOnclickListener(this).setRightText(getResources().getString(R.string.OK))
                .setRightOnclickListener(this);

        // Any value other than 0 or 1 leaves both buttons unchecked.
        if (_cpGender == 0) {
            rbtn_group_gender.check(R.id.rbtn_male);
        } else if (_cpGender == 1) {
            rbtn_group_gender.check(R.id.rbtn_female);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;

            case R.id.tv_right:
                // getCheckedRadioButtonId gives -1 when nothing is checked, which falls to the
                // default branch and sends 0 (male).
                int checkId = rbtn_group_gender.getCheckedRadioButtonId();
                switch (checkId) {
                    case R.id.rbtn_female:
                        _cpGender = 1;//女
                        break;
                    case R.id.rbtn_male:
                        _cpGender = 0;//男
                        break;
                    default:
                        _cpGender = 0;
                        break;
                }
                // Posted before finish so subscribers receive the value while this screen closes.
                EventBus.getDefault().post(new CpOptionsEvent.ReturnCpGenderEvent(_cpGender));
                finish();
                break;
        }
    }
}
