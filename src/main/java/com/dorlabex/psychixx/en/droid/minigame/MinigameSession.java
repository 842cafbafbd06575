/*
 * Holds one minigame round: the server's id and challenge plus the player's result. It is built
 * from the start reply with fromResponse, stored under a preferences file named after the class
 * with save/write, and reloaded with load/read. getEndUrl turns the round into the server's end
 * URL, encrypting the challenge and result into a hash where possible.
 */
package com.dorlabex.psychixx.en.droid.minigame;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dorlabex.psychixx.en.droid.misc.BlowfishEncryptor;
import com.dorlabex.psychixx.en.droid.misc.Logger;
import com.dorlabex.psychixx.en.droid.misc.AppUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class MinigameSession {
    private final String tag = toString();
    private long id;
    private int result;
    private String challenge;

    /**
     * Every listed crypto or encoding exception is logged and turned into null, which makes
     * getEndUrl use its plain form.
     */
    private String encryptHash(String id, String result) {
        try {
            return BlowfishEncryptor.encrypt(id, result);
        } catch (InvalidKeyException e) {
            Logger.warn(tag, "failed to encrypt", e);
        } catch (IllegalBlockSizeException e) {
            Logger.warn(tag, "failed to encrypt", e);
        } catch (BadPaddingException e) {
            Logger.warn(tag, "failed to encrypt", e);
        } catch (NoSuchAlgorithmException e) {
            Logger.warn(tag, "failed to encrypt", e);
        } catch (NoSuchPaddingException e) {
            Logger.warn(tag, "failed to encrypt", e);
        } catch (InvalidAlgorithmParameterException e) {
            Logger.warn(tag, "failed to encrypt", e);
        } catch (UnsupportedEncodingException e) {
            Logger.warn(tag, "failed to encrypt", e);
        }
        return null;
    }

    public static MinigameSession load(Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences(MinigameSession.class.getSimpleName(), Activity.MODE_PRIVATE);
        MinigameSession model = new MinigameSession();
        model.read(pref);
        // Id 0 is the field's own default and what read falls back to, so it means no round has
        // been stored and yields null.
        if (model.id == 0) return null;
        return model;
    }

    public void write(SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("id", id);
        editor.putString("challenge", challenge);
        editor.putInt("result", result);
        // commit writes synchronously, so the values are stored before this returns.
        editor.commit();
    }

    public static void clear(Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences(MinigameSession.class.getSimpleName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    public String getEndUrl() {
        String r = Integer.toString(result);
        // The challenge and the decimal result, for example "42", are passed to BlowfishEncryptor;
        // id goes into the URL as is.
        String hash = encryptHash(challenge, r);
        if (hash != null) {
            return AppUtils.getAppServerUrl() + "r?_r=minigame_end_android&id=" + id + "&hash=" + hash;
        } else {
            // Used only when encryption failed: the result and challenge are sent as plain query
            // parameters instead of a hash.
            return AppUtils.getAppServerUrl() + "r?_r=minigame_end_android&id=" + id + "&r=" + result + "&c=" + challenge;
        }
    }

    public static MinigameSession fromResponse(String json) {
        MinigameSession session = new MinigameSession();

        // The reply body is parsed as a URI, and its query string supplies "id" and "c".
        Uri uri = Uri.parse(json);

        // The "id" parameter, with 0L as the default passed when it is missing or unreadable.
        session.id = AppUtils.parseLongOrDefault(uri.getQueryParameter("id"), 0L);
        session.challenge = uri.getQueryParameter("c");

        if (session.id == 0) return null;

        return session;
    }

    public void read(SharedPreferences pref) {
        // The current field values act as defaults, so keys not yet stored leave the fields
        // unchanged.
        id = pref.getLong("id", id);
        challenge = pref.getString("challenge", challenge);
        result = pref.getInt("result", result);
    }

    public void save(Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences(MinigameSession.class.getSimpleName(), Activity.MODE_PRIVATE);
        write(pref);
    }

    public void setResult(int result) {
        this.result = result;
    }
}
