/*
 * Each list lives under its own key as JSON text: a getter parses it with the list's TypeToken
 * type, and a setter serialises a whole list and saves it with apply(). To change a list, a caller
 * reads it, edits the returned ArrayList and passes it to the setter, which replaces the stored
 * JSON. Of two overlapping read-modify-write sequences, the later setter wins. Booleans default to
 * false and the language to an empty string.
 */
package com.cloud.whoscall;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.whoscall.models.CountIdentification;
import com.cloud.whoscall.models.Identification;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The store shared by the React Native module and the screening service: one SharedPreferences
 * file, lists kept as Gson JSON. Each list getter returns a new mutable list that callers may
 * change and write back.
 */
public class ScreeningPreferences {
    /**
     * The file name and the keys below are what is on disk; renaming one leaves earlier data
     * unread.
     */
    private static final String PREFS_NAME = "call_filter_preferences";
    private static final String KEY_BLACK_LIST = "caller_black_list";
    private static final String KEY_IDENTIFICATION_LIST = "caller_identification_list";
    private static final String KEY_WHITE_LIST = "caller_white_list";
    private static final String KEY_IDENTIFIED_COUNT_LIST = "identified_count_list";
    private static final String KEY_BLOCK_COUNT_LIST = "block_count_list";
    private static final String KEY_SERVICE_ENABLED = "service_enabled";
    private static final String KEY_DECLINE_SCAM_CALL = "decline_scam_call";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_SKIP_CALL_LOG = "skip_call_log";

    /**
     * TypeToken keeps the element type, so Gson builds Identification and CountIdentification
     * objects rather than maps.
     */
    private static final Type IDENTIFICATION_LIST = new TypeToken<ArrayList<Identification>>() {}.getType();
    private static final Type COUNT_LIST = new TypeToken<ArrayList<CountIdentification>>() {}.getType();

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public ScreeningPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app, whose module and service both open it by this
        // name.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private <T> ArrayList<T> getList(String key, Type type) {
        // A missing key reads as "[]", an empty list, so no list needs writing first.
        return gson.fromJson(prefs.getString(key, "[]"), type);
    }

    private void setList(String key, List<?> list) {
        // apply() writes to disk in the background, but the new value is visible at once to the
        // next read through these SharedPreferences.
        prefs.edit().putString(key, gson.toJson(list)).apply();
    }

    public ArrayList<Identification> getCallerBlackLst() {
        return getList(KEY_BLACK_LIST, IDENTIFICATION_LIST);
    }

    public void setCallerBlackLst(List<Identification> list) {
        setList(KEY_BLACK_LIST, list);
    }

    public ArrayList<Identification> getCallerIdentificationLst() {
        return getList(KEY_IDENTIFICATION_LIST, IDENTIFICATION_LIST);
    }

    public void setCallerIdentificationLst(List<Identification> list) {
        setList(KEY_IDENTIFICATION_LIST, list);
    }

    public ArrayList<Identification> getCallerWhiteList() {
        return getList(KEY_WHITE_LIST, IDENTIFICATION_LIST);
    }

    public void setCallerWhiteList(List<Identification> list) {
        setList(KEY_WHITE_LIST, list);
    }

    public ArrayList<CountIdentification> getIdentifiedCountList() {
        return getList(KEY_IDENTIFIED_COUNT_LIST, COUNT_LIST);
    }

    public void setIdentifiedCountList(List<CountIdentification> list) {
        setList(KEY_IDENTIFIED_COUNT_LIST, list);
    }

    public ArrayList<CountIdentification> getBlockCountList() {
        return getList(KEY_BLOCK_COUNT_LIST, COUNT_LIST);
    }

    public void setBlockCountList(List<CountIdentification> list) {
        setList(KEY_BLOCK_COUNT_LIST, list);
    }

    public boolean isServiceEnabled() {
        // Until setServiceEnabled(true) is called, the service counts as off.
        return prefs.getBoolean(KEY_SERVICE_ENABLED, false);
    }

    public void setServiceEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SERVICE_ENABLED, enabled).apply();
    }

    public boolean getDeclineScamCall() {
        return prefs.getBoolean(KEY_DECLINE_SCAM_CALL, false);
    }

    public void setDeclineScamCall(boolean declineScamCall) {
        prefs.edit().putBoolean(KEY_DECLINE_SCAM_CALL, declineScamCall).apply();
    }

    public String getLanguageConfig() {
        return prefs.getString(KEY_LANGUAGE, "");
    }

    public void setLanguageConfig(String language) {
        prefs.edit().putString(KEY_LANGUAGE, language).apply();
    }

    /** Whether a rejected call is left out of the call log; nothing in the app sets it. */
    public boolean getSkipCallLog() {
        return prefs.getBoolean(KEY_SKIP_CALL_LOG, false);
    }
}
