/*
 * Shows the text passed in the "result" intent extra and closes when the title bar's left icon is
 * tapped.
 */
package com.yf.qinkeshi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.TitleBuilderUtil;

public class OtherScannerResultActivity extends
        com.yf.qinkeshi.activity.BaseActivity implements
        View.OnClickListener {

    @FindView(R.id.tv_result)
    TextView tv_tesult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_scanner_result);
        // The launching intent must carry extras, because getExtras() is used directly.
        String result = getIntent().getExtras().getString("result");
        tv_tesult.setText(result);
        new TitleBuilderUtil(this).setLeftImageView(R.drawable.b_left).setLeftOnclickListener(
                this);
    }

    /**
     * The only view with this listener is the left title icon.
     */
    @Override
    public void onClick(View view) {
        finish();
    }

}
