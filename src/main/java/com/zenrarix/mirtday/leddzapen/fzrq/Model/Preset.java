package com.zenrarix.mirtday.leddzapen.fzrq.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrarix.mirtday.leddzapen.fzrq.App;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * One entry of assets json/presets.json. A preset that is not preloaded lives in its own folder,
 * filled from the archive of the same name on the preset server.
 */
public class Preset {

    public String name;
    public String imageName;
    public String descriptionKey;
    public boolean isPreload;
    public double startTime;
    public double endTime;
    public ArrayList<Pad> pads;

    // Folder name of the preset and name of its archive on the server (without ".zip").
    private String archive;
    // Values from the json, used until a setter stores the preset's own value.
    private boolean reward;
    private boolean isNew;
    private DownloadFile downloadFile;
    private DownloadFile.DownloadFileDelegate downloadFileDelegate;

    public Preset(JSONObject object) throws JSONException {
        this.name = object.getString("name");
        this.imageName = object.getString("imageName");
        this.descriptionKey = object.getString("descriptionKey");
        this.archive = object.getString("archive");
        this.isPreload = object.getBoolean("isPreload");
        this.startTime = object.getDouble("startTime");
        this.endTime = object.getDouble("endTime");
        this.reward = object.getBoolean("reward");
        this.isNew = object.getBoolean("new");

        this.pads = new ArrayList<>();
        JSONArray array = object.getJSONArray("pads");
        for (int i = 0; i < array.length(); i++) {
            this.pads.add(new Pad(array.getJSONObject(i)));
        }
    }

     // Reward and new flags

    public boolean isReward() {
        return App.getAppPreferences().getBoolean("presetReward_" + this.archive, this.reward);
    }

    public void setReward(boolean value) {
        SharedPreferences.Editor editor = App.getAppPreferences().edit();
        editor.putBoolean("presetReward_" + this.archive, value);
        editor.apply();
    }

    public boolean isNew() {
        return App.getAppPreferences().getBoolean("presetNew_" + this.archive, this.isNew);
    }

    public void setNew(boolean value) {
        SharedPreferences.Editor editor = App.getAppPreferences().edit();
        editor.putBoolean("presetNew_" + this.archive, value);
        editor.apply();
    }

     // Download

    public boolean isDownload(Context context) {
        if (this.isPreload) {
            return true;
        }
        return new File(this.getPathToPresetFolder(context), DownloadFile.completeFileName).exists();
    }

    public void setDownloadFileDelegate(DownloadFile.DownloadFileDelegate delegate) {
        this.downloadFileDelegate = delegate;
    }

    public void download(Context context) {
        String url = context.getString(R.string.preset_server_url) + "presets/" + this.archive + ".zip";
        File zipFile = new File(context.getCacheDir(), this.archive + ".zip");
        File folder = new File(this.getPathToPresetFolder(context));
        this.downloadFile = new DownloadFile(url, zipFile, folder, this.downloadFileDelegate);
        this.downloadFile.start();
    }

    /**
     * Address of the preset's demo sound on the preset server, which can be heard before the
     * preset is downloaded or unlocked.
     */
    public String getPreviewAddress(Context context) {
        return context.getString(R.string.preset_server_url) + "previews/" + this.archive + ".wav";
    }

    public void cancelDownload() {
        if (this.downloadFile != null) {
            this.downloadFile.cancel();
        }
    }

    /**
     * Drops the finished download task; the preset's files stay.
     */
    public void removeDownload() {
        this.downloadFile = null;
    }

     // Paths

    public String getPathToPresetFolder(Context context) {
        return context.getFilesDir().getPath() + File.separator + "presets" + File.separator
                + this.archive + File.separator;
    }

    public String getPathToSdAudioFile(Context context, String ext, int padNum) {
        File folder = new File(this.getPathToPresetFolder(context));
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        return this.getPathToPresetFolder(context) + "Pad_" + padNum + ext;
    }
}
