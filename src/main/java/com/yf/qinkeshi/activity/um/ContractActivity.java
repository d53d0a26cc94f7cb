/*
 * Shows the disclaimer screen. It puts the privacy clause text into the bound text view and builds
 * a title bar whose back icon closes the activity.
 */
package com.yf.qinkeshi.activity.um;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.TitleBuilderUtil;

public class ContractActivity extends BaseActivity {

    @FindView(R.id.tv_contract)
    TextView tv_contract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);
        tv_contract.setText(getString(R.string.privacy_clause_info));
        // The builder is chained on a fresh TitleBuilderUtil. The left click listener only calls
        // finish(), so back returns to whatever screen opened this one.
        new TitleBuilderUtil(this).setMidTitle(getString(R.string.qinkeshi_disclaimer))
                .setLeftImageView(R.drawable.ic_back)
                .setLeftOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }
}
