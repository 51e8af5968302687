/*
 * Callback contract that hands a JSONArray of results to a listener.
 */
package com.fentavio.near;

import org.json.JSONArray;

interface MyCallback {
    void callbackCall(JSONArray results);
}
