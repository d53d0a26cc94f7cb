/*
 * Runs ShareSDK's normal authorization page setup first, then adjusts that page through an
 * inherited hook.
 */
package com.yf.qinkeshi.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

// 自定义授权页，隐藏ShareSDK的logo
public class OtherLoginAdapter extends AuthorizeAdapter {

	@Override
	public void onCreate() {
		super.onCreate();
		hideShareSDKLogo();
	}

}
