/*
 * Loads preset descriptions from a bundled JSON array asset into Preset objects, keeps one of them
 * as the chosen preset, and answers pad-name and audio-path questions against that preset. The
 * chosen index is restored from and written back to the app preferences under "chosePresetNum",
 * and a preset becomes chosen only if it reports itself downloaded. Audio paths resolve either to
 * a name-based identifier for preloaded presets or to the first existing file, tried by extension,
 * in the preset's storage folder. Every pad and path method indexes the list with the chosen index
 * directly, so each relies on the constructor having picked a preset.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.zenrarix.mirtday.leddzapen.fzrq.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresetManager {

    public ArrayList<Preset> getPresets() {
        return presets;
    }

    /**
     * Presets in JSON array order, minus any element that failed to parse, so an index here can
     * differ from the element's position in the file.
     */
    private ArrayList<Preset> presets;
    private AssetManager assetManager;
    private String jsonName;
    private Context context;
    /**
     * Index into presets; -1 until the constructor manages to choose one.
     */
    private int chosePresetNum;

     // Creating

    PresetManager(String jsonName, AssetManager am, Context context) {
        this.assetManager = am;
        this.jsonName = jsonName;
        this.context = context;
        this.presets = new ArrayList<>();
        // A missing asset or malformed JSON is swallowed here, leaving the list empty or holding
        // only the presets read before the failure.
        try {
            this.createWithLocalJson();
        } catch (Exception ignored) { }

        // No preset is chosen yet, so the stored choice, 0 included, is applied and saved.
        this.chosePresetNum = -1;
        // When the stored preset is not downloaded, the first preset is tried instead; if that
        // also fails, the index stays -1.
        if (!this.setChosePresetNum(App
                .getAppPreferences()
                .getInt("chosePresetNum", 0))) {
            this.setChosePresetNum(0);
        }
    }

    /**
     * Reads the asset "json/<jsonName>.json" line by line; readLine drops line terminators, so
     * lines are joined with nothing between them. A top-level value that is not an array throws
     * JSONException up to the constructor.
     */
    private void createWithLocalJson() throws Exception {
        InputStream inputStream = this.assetManager.open("json/" + this.jsonName + ".json");
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        String buffer = null;
        while ((buffer = bufferedReader.readLine()) != null) {
            stringBuffer.append(buffer);
        }
        String jsonString = stringBuffer.toString();
        inputStream.close();
        this.createWithJsonArray(new JSONArray(jsonString));
    }

    /**
     * An element that is not an object, or that Preset rejects with JSONException, is skipped and
     * the loop goes on with the next one.
     */
    private void createWithJsonArray(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                Preset preset = new Preset(object);
                this.presets.add(preset);
            } catch (JSONException ignored) { }
        }
    }

     // Chose preset

    public boolean setChosePresetNum(int value) {
        // Out-of-range values are clamped: with 5 presets, -3 becomes 0 and 9 becomes 4. The
        // result is false when the target is not downloaded or is already chosen.
        if (value < 0) {
            value = 0;
        }
        if (value >= this.presets.size()) {
            value = this.presets.size() - 1;
        }
        if (!this.presets.get(value).isDownload(this.context)) {
            return false;
        }
        if (this.chosePresetNum == value) {
            return false;
        }
        this.chosePresetNum = value;
        // Choosing a preset clears its new mark, which lowers countOfNewPreset; apply saves the
        // index asynchronously.
        this.presets.get(value).setNew(false);
        SharedPreferences.Editor editor = App.getAppPreferences().edit();
        editor.putInt("chosePresetNum", value);
        editor.apply();
        return true;
    }

    public int getChosePresetNum() {
        return this.chosePresetNum;
    }

    public Preset getChosePreset() {
        return this.presets.get(this.chosePresetNum);
    }

    /**
     * Each pad name maps to -1; pads that share a name collapse into one key.
     */
    public Map<String, Integer> getAllPadsType() {
        Preset preset = this.presets.get(this.chosePresetNum);
        Map<String, Integer> padsType = new HashMap<>();
        for (Pad padItem : preset.pads) {
            padsType.put(padItem.name, -1);
        }
        return padsType;
    }

    public String getNameOfPad(int pad) {
        Pad padItem = this.presets.get(this.chosePresetNum).pads.get(pad);
        if (padItem == null) {
            return "";
        } else {
            return padItem.name;
        }
    }

     // Custom audio file

    public boolean saveSdSound(String fromPath, int padNum) {
        // The copy keeps the source extension: "/x/beat.take.wav" gives "wav", passed to the
        // preset as ".wav".
        File from = new File(fromPath);
        String extension = ResourceData.getPathExtension(fromPath);
        String toPath = this.presets
                .get(this.chosePresetNum)
                .getPathToSdAudioFile(this.context,"." + extension, padNum);
        // A null target means the preset offers no file slot for this pad.
        if (toPath == null) {
            return false;
        }
        File to = new File(toPath);
        try {
            // On failure copy deletes a partly written target, so only a complete file is left.
            ResourceData.copy(from,to);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public boolean isSDSoundWithNum(int padNum) {
        String path = this.findSdAudioFileWithNum(padNum);
        return path != null;
    }

     // Get sound

    public String getPathToAudioFileOfPad(int pad) {
        // Pads named "SD Card" or "mic", and every pad of a non-preloaded preset, use a stored
        // file or null; otherwise a pad named "kick" with num 3 yields the identifier "kick_3",
        // which is not a file path.
        Preset preset = this.presets.get(this.chosePresetNum);
        Pad padItem = preset.pads.get(pad);
        if (padItem.name.contentEquals("SD Card") || padItem.name.contentEquals("mic") || !preset.isPreload) {
            return this.findSdAudioFileWithNum(pad);
        } else {
            return padItem.name + "_" + padItem.num;
        }
    }

    private String findSdAudioFileWithNum(int padNum) {
        // Extensions are tried in getSupportedFormats order, so a .wav file hides an .mp3 for the
        // same pad; null when none exists.
        String[] exts = ResourceData.getSupportedFormats();
        Preset preset = this.presets.get(this.chosePresetNum);
        for (String ext : exts) {
            String path = preset.getPathToSdAudioFile(this.context, ext, padNum);
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    return path;
                }
            }
        }
        return null;
    }

    public String getPathToOneshot(int num) {
        Preset preset = this.presets.get(this.chosePresetNum);
        // Preloaded presets use the identifier "oneshot_<num>"; others append "Oneshot_<num>.mp3"
        // directly to the folder string with no separator added.
        if (preset.isPreload) {
            return "oneshot_" + num;
        }
        String folder = preset.getPathToPresetFolder(this.context);
        return folder + "Oneshot_" + num + ".mp3";
    }

     // Other

    public boolean isRewardPreset() {
        boolean result = false;
        // Stops at the first reward preset.
        for (Preset presetItem : this.presets) {
            if (presetItem.isReward()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public int countOfNewPreset() {
        int count = 0;
        for (Preset presetItem : this.presets) {
            if (presetItem.isNew()) {
                count++;
            }
        }
        return count;
    }

}
