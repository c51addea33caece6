/*
 * Base for screens without a header or footer, which fixes those hooks to 0 or null so subclasses
 * only supply the content-specific ones.
 */
package com.valnolio.components;

import android.view.View;

import com.valnolio.common.LGOMSuperMaster;

public abstract  class LGOMSplashMaster extends LGOMSuperMaster {
	@Override
	public int setFooterLayoutId(){
		return 0;
	}
	@Override
	public int setHeaderLayoutId(){
		return 0;
	}
	@Override
	public View setLayoutView(){
		return null;
	}
	@Override
	public void initHeaderComponents() {
		
	}
}
