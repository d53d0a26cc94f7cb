/*
 * Shows a suggestion tab whose tv_suggest text opens a dialog listing four title rows, each with
 * "--" as its content. onCreateView inflates the layout, refills the two lists and registers the
 * fragment as the click handler, and showHintDialog hands those lists to a HeartSuggestAdapter
 * inside an AlertDialog.
 */
package com.yf.qinkeshi.activity.sleep;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.adapter.HeartSuggestAdapter;
import com.yf.qinkeshi.util.FindView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: SmbSuggestFragment.java
 *
 */

public class SmbSuggestFragment extends BaseFragment implements View.OnClickListener{

    View _view;

    @FindView(R.id.tv_suggest)
    TextView tv_suggest;

    @FindView(R.id.lv_suggest)
    ListView lv_suggest;

    /**
     * The title and content lists are parallel: the entry at each index of one pairs with the
     * entry at the same index of the other, so both must stay the same length.
     */
    private List<String> _titleList=new ArrayList<>();
    private List<String> _contentList=new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _view=inflater.inflate(R.layout.smb_suggest_frg,container,false);
        initView(_view);
        // The lists are fields of the fragment and outlive its view, so clearing them before
        // initData keeps each at four entries when the view is created again.
        _titleList.clear();
        _contentList.clear();
        initData();
        tv_suggest.setOnClickListener(this);
        return _view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_suggest:
                showHintDialog();
                break;
            default:
                break;
        }

    }

    public void initData(){
        _titleList.add(getResources().getString(R.string.factor));
        _titleList.add(getResources().getString(R.string.explain));
        _titleList.add(getResources().getString(R.string.harm));
        _titleList.add(getResources().getString(R.string.proposal));
        _contentList.add("--");
        _contentList.add("--");
        _contentList.add("--");
        _contentList.add("--");
    }

    public void showHintDialog(){
        View view=View.inflate(getActivity(), R.layout.suggest_dialog,null);
        Button btn_close=(Button) view.findViewById(R.id.btn_close);
        ListView lv_heart_baby_hint=(ListView) view.findViewById(R.id.lv_heart_baby_hint);

        //listView内容填充
        HeartSuggestAdapter adapter=new HeartSuggestAdapter(getActivity().getApplicationContext(),_titleList,_contentList);
        lv_heart_baby_hint.setAdapter(adapter);

        // show() comes before setContentView because AlertDialog installs its own layout when it
        // is first shown, which would replace a view set earlier. The close button dismisses this
        // dialog through the captured final reference.
        final AlertDialog dialog=new AlertDialog.Builder(getActivity()).create();
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setContentView(view);
    }
}
