package com.dorlabex.psychixx.en.droid;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The header's menu. Its entries call MainActivity's onClick handlers named in R.layout.menu.
 * Hidden at first.
 */
public class MenuView extends FrameLayout {

	public MenuView(Context context) {
		super(context);
		inflate(context, R.layout.menu, this);
		hide();
	}

	public void toggle() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
