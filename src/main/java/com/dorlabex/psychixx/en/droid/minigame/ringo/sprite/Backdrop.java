/*
 * Background sprite placed at a fixed spot in the bottommost draw layer.
 */
package com.dorlabex.psychixx.en.droid.minigame.ringo.sprite;

import com.dorlabex.psychixx.en.droid.R;
import com.dorlabex.psychixx.en.droid.minigame.ringo.draw.DrawItem.Layer;

public class Backdrop extends Sprite {
	@Override
	public void clear() {
		super.clear() ;
		// Set after super.clear so whatever that resets cannot undo it on each activation.
		setPosition( 160.0f, 206.0f ) ;
	}

	@Override
	protected Layer getLayer() {
		return Layer.VERY_LOW ;
	}

	@Override
	protected int getImageRes() {
		return R.drawable.back ;
	}
}
