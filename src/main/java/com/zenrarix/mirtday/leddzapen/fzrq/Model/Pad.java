package com.zenrarix.mirtday.leddzapen.fzrq.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One pad of a preset: its type (a sound group, "SD Card" or "mic") and the number of its
 * preloaded sound, so the raw resource is name + "_" + num.
 */
public class Pad {

    public String name;
    public int num;

    public Pad(JSONObject object) throws JSONException {
        this.name = object.getString("name");
        this.num = object.getInt("num");
    }
}
