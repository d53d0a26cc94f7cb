/*
 * A Gson type token for a RetTemplate wrapping a ManufactDevMap, which also keeps the
 * CarePersonFragment.SlideAdapter handed to its constructor.
 */
package com.yf.qinkeshi.activity.cpm;

import com.google.gson.reflect.TypeToken;
import com.yf.qinkeshi.domain.ManufactDevMap;
import com.yf.qinkeshi.iaparam.RetTemplate;

class ManufactDevMapTypeToken extends TypeToken<RetTemplate<ManufactDevMap>> {
	ManufactDevMapTypeToken(CarePersonFragment.SlideAdapter slideAdapter) {
		this.slideAdapter = slideAdapter;
	}

	final CarePersonFragment.SlideAdapter slideAdapter;
}
