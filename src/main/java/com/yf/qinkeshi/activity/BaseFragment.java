/*
 * Base fragment that binds annotated view fields and shows a network hint bar inside the
 * fragment's own view. Binding runs in onViewCreated, and subclasses that need their views earlier
 * can call initView from onCreateView. initNetHint reads the current connectivity and shows or
 * hides the hint.
 */
package com.yf.qinkeshi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.NetBrokenHintUtils;

public class BaseFragment extends Fragment {
    protected NetBrokenHintUtils _netBrokenHintUtils;//网络异常提示对话框工具类
    public static int _netState;//当前网络状态

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Stores the state in a static field shared by fragments; subclasses that override
        // onCreateView without calling super skip this step.
        _netState = getNetState(getActivity()
                .getApplicationContext());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /***
     * 初始化界面
     *
     * @param view
     */
    public void initView(View view) {
        // Lets a subclass bind fields inside onCreateView, before onViewCreated runs the same
        // binding again.
        try {
            FindView.FragmentProcessor.process(this, view);
        } catch (Exception e) {
            throw new RuntimeException(getString(R.string.load_view_error), e);
        }
    }

    /**
     * 检查网络状态 并以状态条显示
     */
    public void initNetHint(View view) {
        if (_netBrokenHintUtils == null) {
            _netBrokenHintUtils = new NetBrokenHintUtils(view);
        }
        int checkNetState = InternetHelper.getNetState(getActivity().getApplicationContext());
        // State 0 shows the hint; any other state hides it.
        if (checkNetState == 0) {
            _netBrokenHintUtils.showNetHint();
        } else {
            _netBrokenHintUtils.hideNetHint();
        }
    }

    // 获取网络状态
    public int getNetState(Context context) {
        return InternetHelper.getNetState(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            FindView.FragmentProcessor.process(this, view);
        } catch (Exception e) {
            throw new RuntimeException(getString(R.string.load_view_error), e);
        }
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void save() {
    }
}
