/*
 * Drives the app's header strip: it shows or hides the strip, picks a title image or a rotating
 * banner for the header image view, and sets the left button's icon. The public setters are
 * exposed to the page's JavaScript, so view changes are posted through runOnUiThread. The image
 * view's tag is the shared state: banners store their drawable id there, and both the 3-second
 * rotation and click handling read it back to find the next banner or the page to load. onResume
 * starts rotation and onPause stops it.
 */
package com.dorlabex.psychixx.en.droid;

import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;

public class HeaderController {

	/**
	 * Each constant pairs an icon drawable with the activity handler its click calls;
	 * setHeaderLeftButton stores the constant itself as the left button's tag.
	 */
	public enum HeaderButton {
		BACK(R.drawable.hdr_btn_modoru_selector) {			@Override public void onClick(View v, MainActivity activity) { activity.onClickModoru(v); }
		},
		MAIL(R.drawable.hdr_btn_mail_selector) {			@Override public void onClick(View v, MainActivity activity) { activity.onClickMail(v); }
		},
		;

		private final int resId;

		private HeaderButton(int iconId) {
			this.resId = iconId;
		}

		public int getResourceId() {
			return resId;
		}

		public abstract void onClick(View v, MainActivity activity);
	}

	private static final String TAG = "HeaderController";

	/**
	 * Array order is the rotation order; rotateBanner steps to the next index and wraps from the
	 * last back to the first.
	 */
	private static final int[] BANNER_ROTATE_LIST = new int[] { R.drawable.bnr_sns, R.drawable.bnr_fbofficial, R.drawable.bnr_route, R.drawable.bnr_tapjoy, };
	private static int DEFAULT_BANNER = BANNER_ROTATE_LIST[0];

	private final MainActivity activity;
	private Handler bannerRotateHandler;

	public HeaderController(MainActivity activity) {
		this.activity = activity;
		// Set at construction so the left button shows the back icon before any page asks for a
		// header.
		setHeaderLeftButton(HeaderButton.BACK);
	}

	/**
	 * Maps a page-supplied title key to its drawable by exact string match; unknown keys fall
	 * through to the blank header image.
	 */
	private int getBGResourceIDForTitleImage(String data) {
		if ("hdr_address_henkou".equals(data)) {
			return R.drawable.hdr_address_henkou;
		}
		if ("hdr_aisaredo".equals(data)) {
			return R.drawable.hdr_aisaredo;
		}
		if ("hdr_allbum".equals(data)) {
			return R.drawable.hdr_allbum;
		}
		if ("hdr_avatar_shop".equals(data)) {
			return R.drawable.hdr_avatar_shop;
		}
		if ("hdr_battle".equals(data)) {
			return R.drawable.hdr_battle;
		}
		if ("hdr_charsel".equals(data)) {
			return R.drawable.hdr_charsel;
		}
		if ("hdr_closet".equals(data)) {
			return R.drawable.hdr_closet;
		}
		if ("hdr_coin_rireki".equals(data)) {
			return R.drawable.hdr_coin_rireki;
		}
		if ("hdr_coin_shop".equals(data)) {
			return R.drawable.hdr_coin_shop;
		}
		if ("hdr_freegold".equals(data)) {
			return R.drawable.hdr_freegold;
		}
		if ("hdr_help".equals(data)) {
			return R.drawable.hdr_help;
		}
		if ("hdr_hikitugi".equals(data)) {
			return R.drawable.hdr_hikitugi;
		}
		if ("hdr_hikitugi_touroku".equals(data)) {
			return R.drawable.hdr_hikitugi_touroku;
		}
		if ("hdr_info".equals(data)) {
			return R.drawable.hdr_info;
		}
		if ("hdr_item_shop".equals(data)) {
			return R.drawable.hdr_item_shop;
		}
		if ("hdr_kyara_shoukai".equals(data)) {
			return R.drawable.hdr_kyara_shoukai;
		}
		if ("hdr_login_bonus".equals(data)) {
			return R.drawable.hdr_login_bonus;
		}
		if ("hdr_mochimono".equals(data)) {
			return R.drawable.hdr_mochimono;
		}
		if ("hdr_namae_henkou".equals(data)) {
			return R.drawable.hdr_namae_henkou;
		}
		if ("hdr_otomodachi".equals(data)) {
			return R.drawable.hdr_otomodachi;
		}
		if ("hdr_password_henkou".equals(data)) {
			return R.drawable.hdr_password_henkou;
		}
		if ("hdr_reset".equals(data)) {
			return R.drawable.hdr_reset;
		}
		if ("hdr_route".equals(data)) {
			return R.drawable.hdr_route;
		}
		if ("hdr_toiawase".equals(data)) {
			return R.drawable.hdr_toiawase;
		}
		return R.drawable.hdr_none;
	}

	/**
	 * Returns -1 when the id is not a banner, e.g. a title image id, which makes rotateBanner stop
	 * there.
	 */
	private int getCurrentBannerIndex(int resId) {
		for (int i = 0; i < BANNER_ROTATE_LIST.length; i++) {
			if (BANNER_ROTATE_LIST[i] == resId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only tags holding one of the four banner ids map to a page; anything else gives null, so
	 * clicks on title images do nothing.
	 */
	private String getPHPFromTagForBanner(Object tag) {
		int resId = getResourceIDFromTagForBanner(tag);
		switch (resId) {
		case R.drawable.bnr_sns:
			return "hitokoto_twitter";
		case R.drawable.bnr_fbofficial:
			return "open_fbofficial";
		case R.drawable.bnr_route:
			return "route_top.php";
		case R.drawable.bnr_tapjoy:
			return "tapjoy_enter";
		}
		return null;
	}

	/**
	 * Rejects null and non-Integer tags, such as a HeaderButton, with -1.
	 */
	private int getResourceIDFromTagForBanner(Object tag) {
		if (tag == null) {
			return -1;
		}
		if (!(tag instanceof Integer)) {
			return -1;
		}
		return (int) tag;
	}

	/**
	 * Reads the current banner back from the view's tag, e.g. bnr_route at index 2 gives index 3,
	 * bnr_tapjoy, and from index 3, (3+1)%4 = 0 wraps to bnr_sns. Returns without change if the
	 * view is missing or shows a title image.
	 */
	private void rotateBanner() {
		View v = activity.findViewById(R.id.contentHeaderImage);
		if (v == null) {
			return;
		}

		int resId = getResourceIDFromTagForBanner(v.getTag());
		if (resId == -1) {
			return;
		}

		int index = getCurrentBannerIndex(resId);
		if (index == -1) {
			return;
		}

		index = (index + 1) % BANNER_ROTATE_LIST.length;
		setBGResourceForBanner(R.id.contentHeaderImage, BANNER_ROTATE_LIST[index]);
	}

	/**
	 * The view is looked up on the calling thread, but background and tag are set together in one
	 * UI-thread runnable, so the tag matches the drawable shown.
	 */
	private void setBGResource(final int viewId, final int resId, final Object tag) {
		final View v = activity.findViewById(viewId);
		if (v == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override public void run() {
				v.setBackgroundResource(resId);
				v.setTag(tag);
			}
		});
	}

	/**
	 * Uses the drawable id itself as the tag so rotation and clicks can recover which banner is
	 * shown.
	 */
	private void setBGResourceForBanner(int viewId, int resId) {
		setBGResource(viewId, resId, resId);
	}

	private void setHeaderLeftButton(HeaderButton headerButton) {
		setBGResource(R.id.btnHeaderLeft, headerButton.getResourceId(), headerButton);
	}

	private void setVisibility(int viewId, final int visibility) {
		final View v = activity.findViewById(viewId);
		if (v == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override public void run() {
				v.setVisibility(visibility);
			}
		});
	}

	/**
	 * Clears any earlier schedule first so repeated calls keep a single chain; each run re-posts
	 * itself, giving one rotation every 3000 ms. new Handler() binds to the calling thread's
	 * looper, so callers invoke this on the UI thread.
	 */
	private void startRotatingBanner() {
		stopRotatingBanner();
		int bannerRotateSpan = 3 * 1000;
		bannerRotateHandler = new Handler();
		bannerRotateHandler.postDelayed(new Runnable() {
			@Override public void run() {
				rotateBanner();
				bannerRotateHandler.postDelayed(this, bannerRotateSpan);
			}
		}, bannerRotateSpan);
	}

	private void stopRotatingBanner() {
		if (bannerRotateHandler == null) {
			return;
		}
		// Passing null drops every pending post on this handler, which ends the self-reposting
		// chain.
		bannerRotateHandler.removeCallbacksAndMessages(null);
	}

	@JavascriptInterface
	public void hideHeader() {
		setVisibility(R.id.contentHeader, View.GONE);
	}

	/**
	 * Called with the clicked header image view; a page loads only when its tag holds a banner id.
	 */
	public void onClickHeaderImage(View v) {
		String php = getPHPFromTagForBanner(v.getTag());
		if (php == null) {
			return;
		}
		activity.loadPage(php);
	}

	public void onPause() {
		stopRotatingBanner();
	}

	public void onResume() {
		startRotatingBanner();
	}

	@JavascriptInterface
	public void setHeaderBanner() {
		setVisibility(R.id.contentHeader, View.VISIBLE);
		setBGResourceForBanner(R.id.contentHeaderImage, DEFAULT_BANNER);
		setHeaderLeftButton(HeaderButton.BACK);
		// Posted after the default banner is queued, so the first rotation finds a banner tag;
		// running it on the UI thread ties the new Handler to the main looper.
		activity.runOnUiThread(this::startRotatingBanner);
	}

	@JavascriptInterface
	public void setHeaderMypage() {
		setVisibility(R.id.contentHeader, View.VISIBLE);
		setBGResourceForBanner(R.id.contentHeaderImage, DEFAULT_BANNER);
		// Same as setHeaderBanner except the left button shows mail.
		setHeaderLeftButton(HeaderButton.MAIL);
		activity.runOnUiThread(this::startRotatingBanner);
	}

	@JavascriptInterface
	public void setHeaderNormal(String data) {
		setVisibility(R.id.contentHeader, View.VISIBLE);
		// A null tag marks a title image, so rotateBanner and onClickHeaderImage ignore it; a
		// rotation already running keeps firing but finds nothing to advance.
		setBGResource(R.id.contentHeaderImage, getBGResourceIDForTitleImage(data), null);
		setHeaderLeftButton(HeaderButton.BACK);
	}

}
