/*
 * Runs one minigame round in a single shared instance. start() keeps the AdvertiseActivity, shows
 * loading and fetches a start URL on a background task; when the task ends, the loading indicator
 * is hidden and the reply is parsed into a MinigameSession. A session means the activity starts
 * the game; none means an error dialog. finish() later records the score, saves it, loads the end
 * URL in MainActivity's WebView and clears the state.
 */
package com.dorlabex.psychixx.en.droid.minigame;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

import com.dorlabex.psychixx.en.droid.MainActivity;
import com.dorlabex.psychixx.en.droid.R;
import com.dorlabex.psychixx.en.droid.minigame.ringo.AdvertiseActivity;
import com.dorlabex.psychixx.en.droid.misc.AppUtils;
import com.dorlabex.psychixx.en.droid.net.HttpUtil;

public class MinigameManager {
    private static final MinigameManager INSTANCE = new MinigameManager();
    private final String tag = toString();
    private MinigameSession session;
    private AdvertiseActivity activity;

    private MinigameManager() {
    }

    public static MinigameManager getInstance() {
        return INSTANCE;
    }

    /**
     * Clears both the session and the stored activity; every start, every task completion and
     * every finish goes through here.
     */
    private void reset() {
        session = null;
        activity = null;
    }

    public void start(AdvertiseActivity activity) {
        // A new start drops any earlier session and activity before the request goes out.
        reset();
        this.activity = activity;

        activity.showLoading(true);

        String url = AppUtils.getAppServerUrl() + "r?_r=minigame_start_android&uuid=" + MainActivity.getUuid();
        new StartGameTask().execute(url);
    }

    public void finish(MainActivity activity, int result) {
        // Without a session from a successful start, finish does nothing.
        if (session == null) return;
        session.setResult(result);
        session.save(activity);
        String endUrl = session.getEndUrl();
        activity.clearWebView();
        // The end URL carries the session id and the result, either encrypted into a hash or in
        // plain form, to the server.
        activity.getWebView().loadUrl(endUrl);
        reset();
    }

    private void showErrorDialog(Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(AppUtils.getString(R.string.network_error));
        builder.setMessage(AppUtils.getString(R.string.minigame_error_message));
        builder.setPositiveButton(AppUtils.getString(R.string.ok), null);
        builder.create().show();
    }

    public class StartGameTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Null stands for failure: an exception, or a non-success response from HttpUtil.get,
            // both give null.
            String result = null;
            try {
                result = HttpUtil.get(strings[0]);
            } catch (Exception e) {
                // any failure leaves the result null
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            final AdvertiseActivity activity = MinigameManager.this.activity;
            // Resets before the session is assigned below, so the new session survives for
            // finish() while the activity reference is dropped.
            MinigameManager.this.reset();
            if (activity == null) return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading();
                }
            });

            // A reply without a nonzero "id" query parameter also yields no session and so shows
            // the error dialog.
            session = result == null ? null : MinigameSession.fromResponse(result);
            if (session == null) {
                showErrorDialog(activity);
                return;
            }

            activity.startGame();
        }
    }
}
