/*
 * Shows and hides a network-broken hint that is inflated from the ViewStub with id
 * net_broken_hint, found in an activity or under a given view. The hint is inflated on first show
 * only. Tapping it opens the system settings screen.
 */
package com.yf.qinkeshi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;

import com.yf.qinkeshi.R;

public class NetBrokenHintUtils implements View.OnClickListener {
	private ViewStub _Stub;
	private View _StubContent;
	private Context _context;
	private Activity activity;
	private View _prentView;
	public NetBrokenHintUtils(Activity activity) {
		this._Stub = (ViewStub)activity.findViewById(R.id.net_broken_hint);
		this._context = activity;
		this.activity = activity;
	}
	
	public NetBrokenHintUtils(View view){
		this._Stub = (ViewStub)view.findViewById(R.id.net_broken_hint);
		this._context = view.getContext();
		this._prentView = view;
	}
	public void showNetHint(){
		
		if(this._Stub == null&&this._StubContent==null)
			return;
		
		// Inflating removes a ViewStub from its parent, so a parentless stub is looked up again:
		// from the activity, or from the stored view when built from a view.
		if(this._Stub!=null&&this._Stub.getParent() == null){
			if(activity == null)
				this._Stub = (ViewStub)this._prentView.findViewById(R.id.net_broken_hint);
			else
				this._Stub = (ViewStub)activity.findViewById(R.id.net_broken_hint);
		}	
		// Inflation happens once; later calls only switch the visibility of the kept content view.
		if(this._StubContent == null){
			this._StubContent = this._Stub.inflate();
			this._StubContent.setOnClickListener(this);
		}
		this._StubContent.setVisibility(View.VISIBLE);
	}
	
	public void hideNetHint(){
		if(this._StubContent!= null)
			this._StubContent.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent("android.settings.SETTINGS");
		_context.startActivity(intent);
	}
	public ViewStub get_Stub() {
		return _Stub;
	}

	public void set_Stub(ViewStub _Stub) {
		this._Stub = _Stub;
	}
	
	
	
}
