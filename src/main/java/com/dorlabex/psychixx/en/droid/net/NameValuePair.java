/*
 * A name and a string value, the form field that HttpUtil posts.
 */
package com.dorlabex.psychixx.en.droid.net;

public interface NameValuePair {
    String getName();

    String getValue();
}
