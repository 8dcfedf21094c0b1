/*
 * Drives a pad-based mixer: one process-wide instance owns an audio engine with ten pad players,
 * twelve one-shot players, a three-band EQ and a MediaRecorder for microphone takes. Each of
 * thirty pads has a type name from the chosen preset. playingPadMap maps every type to the pad
 * number now sounding in it, or -1, and a type's position in that map's key set picks its player,
 * so only one pad per type plays at a time. Presses are routed by type to preset playback,
 * user-file playback or mic recording, and the first synced pad started becomes the master the
 * engine syncs with. createPresetManager must run before any pad call, since those calls read
 * presetManager and context. Two self-rescheduling handler loops push playhead, metering and
 * recording time to optional listener interfaces.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.roman.superpoweredengine.MADEffects.MAD3BandEQEffect;
import ru.roman.superpoweredengine.MADEngine;
import ru.roman.superpoweredengine.MADPlayer;

public class AudioModel {

    /**
     * Created eagerly when the class initializes, so the engine and player setup in the
     * constructor runs once per process.
     */
    private static final AudioModel ourInstance = new AudioModel();

    public static AudioModel getInstance() {
        return ourInstance;
    }

    private MADEngine engine;
    /**
     * Ten pad players; index i serves the i-th key of playingPadMap's key set, both in
     * getPlayerForPad and in numOfFirstPlayingPlayer.
     */
    private ArrayList<MADPlayer> players;
    /**
     * Twelve one-shot players, picked directly by one-shot number.
     */
    private ArrayList<MADPlayer> oneshots;
    /**
     * Reverse flag per pad number 0 to 29; read whenever a pad is loaded and toggled by
     * changeReverse.
     */
    private ArrayList<Boolean> isReverse;
    /**
     * Pad type name to the pad number currently playing in that type, or -1; the key set is
     * rebuilt from the preset in updatePlayingPadsMap.
     */
    public Map<String,Integer> playingPadMap;
    /**
     * Index into players of the player the engine is synced to, or -1 when unsynced.
     */
    private int masterPlayer;
    public PresetManager presetManager;
    Handler padsHandler;
    private MAD3BandEQEffect eq;
    public EffectManager effectManager;
    private int trans;
    private int bpm;
    private boolean isPadsPaused;
    /**
     * Volume per line; pad n sits on line n % 5.
     */
    float[] volumes;
    private EffectsDelegate effectsDelegate;
    private PadsDelegate padsDelegate;
    private RecordingDelegate recordingDelegate;
    private Handler recordingHandler;
    private RecordingStopDelegate recordingStopDelegate;
    /**
     * Output file of the engine mix recording; non-null only between a start and a stop in
     * record().
     */
    public String recordingPath;
    /**
     * Pad number whose microphone take is running, or -1 when the recorder is idle.
     */
    public int numOfMicRecording;
    public SimplePlayer simplePlayer;

    private AssetManager assetManager;
    private Context context;

    public boolean isPresetManager() {
        return !(presetManager == null);
    }

    /**
     * Stores the asset manager and context on every call, but builds the preset manager and fills
     * the pad map only on the first call.
     */
    public void createPresetManager(AssetManager am, Context mainActivity) {
        assetManager = am;
        context = mainActivity;

        if (presetManager == null) {
            presetManager = new PresetManager("presets", am, context);
            // The map is still empty at this point, so the re-press step inside
            // updatePlayingPadsMap has nothing to replay.
            updatePlayingPadsMap();
        }
    }

    private static int padsTimerTime = 40;

    /**
     * Runs every padsTimerTime ms on padsHandler; the constructor starts it and nothing removes
     * it.
     */
    private Runnable padsTimer = new Runnable() {
        @Override
        public void run() {
            // Rescheduling comes first so the early return below, taken while no pad listener is
            // set, does not end the loop.
            padsHandler.postDelayed(padsTimer, padsTimerTime);
            //if a oneshot player enters a loop, let it play to the end
            for (MADPlayer player:oneshots) {
                if (player.isLooping()) {
                    player.exitLoop(false);
                }
            }

            if (padsDelegate == null) {
                return;
            }
            // Engine metering of channels 0 and 1 is passed on as the left and right levels.
            float playerVol1 = engine.getMeteringFromChannel(0);
            float playerVol2 = engine.getMeteringFromChannel(1);
            padsDelegate.updateMetering(playerVol1, playerVol2);
            //update padkeys
            for (String key:playingPadMap.keySet()) {
                int padId = playingPadMap.get(key);
                // Only types with a playing pad report progress; the player's position percent
                // becomes that pad's fill scale.
                if (padId >= 0) {
                    MADPlayer player = getPlayerForPad(key);
                    double percents = player.getPositionPercent();
                    padsDelegate.updatePadWithScale(padId, (float)percents);
                }
            }
        }
    };

    private static int recordingTimerTime = 100;
    /**
     * Reports the engine's recording time every recordingTimerTime ms while a mix recording runs;
     * startRecordingTimer starts it and stopRecordingTimer removes it.
     */
    private Runnable recordingRunnable = new Runnable() {
        @Override
        public void run() {
            if (recordingHandler == null) {
                // The handler is made lazily on the first run, which binds it to the looper of the
                // thread that first calls record().
                recordingHandler = new Handler();
            }

            recordingHandler.postDelayed(recordingRunnable, recordingTimerTime);
            if (recordingDelegate != null) {
             recordingDelegate.recordingTime(engine.getRecordingTime());
            }
        }
    };

    private AudioModel() {
        //create players
        engine = new MADEngine();
        players = new ArrayList<MADPlayer>();
        for (int i = 0; i < 10; i++) {
            MADPlayer player = new MADPlayer();
            engine.addPlayer(player);
            players.add(player);
        }
        oneshots = new ArrayList<MADPlayer>();
        for (int i = 0; i < 12; i++) {
            MADPlayer player = new MADPlayer();
            // One-shots are built with time sync off; pad players get their sync setting per type
            // in updatePlayingPadsMap.
            player.setIsTimeSync(false);
            engine.addPlayer(player);
            oneshots.add(player);
        }
        isReverse = new ArrayList<Boolean>();
        for (int i = 0; i < 30; i++) {
            isReverse.add(false);
        }

        playingPadMap = new HashMap<String, Integer>();
        masterPlayer = -1;
        padsHandler = new Handler();
        // Starts the pad timer loop at once; with no pad listener yet it only reschedules itself
        // and checks the one-shots.
        padsTimer.run();
        // BPM 100 and transpose 100 are the neutral values: tempo 1.0 and 0 cents.
        setBpm(100);
        setTrans(100);
        //create effects
        eq = new MAD3BandEQEffect();
        eq.setEnabled(true);
        engine.addEffect(eq);

        effectManager = new EffectManager();
        effectManager.addEffectsToEngine(engine);
        isPadsPaused = false;
        volumes = new float[5];

        for (int i = 0; i < volumes.length; i++) {
            volumes[i] = 1.0f;
        }
        // presetManager is still null here, so resetEffects sets the EQ gains and the volume array
        // without touching any player.
        resetEffects();

        numOfMicRecording = -1;
        // A single recorder is reused for every mic take and reset after each one.
        mRecorder = new MediaRecorder();
    }



    /**
     * Rebuilds the pad map for the chosen preset and reconfigures the pad players;
     * changePresetWithNum stops every playing pad player before calling it.
     */
    private void updatePlayingPadsMap() {
        // The old map is copied before clearing so the pads that were playing can be pressed again
        // at the end.
        Map<String,Integer> oldPlayingPadMap = new HashMap<String, Integer>(playingPadMap);
        playingPadMap.clear();
        playingPadMap.putAll(presetManager.getAllPadsType());
        Preset cp = presetManager.getChosePreset();
        for (int i = 0; i < players.size(); i++) {
           // Every pad player gets the preset's start and end time, whichever type it serves.
           players.get(i).setTime(cp.startTime, cp.endTime);
        }
        //change isTimeSync settting
        for (String key: playingPadMap.keySet()) {
            MADPlayer player = getPlayerForPad(key);
            // Fx and user types (mic, SD Card) play unsynced; every other type follows the master
            // player.
            if (key.contentEquals("Fx") || key.contentEquals("fx") || key.contentEquals("mic") || key.contentEquals("SD Card")) {
                player.setIsTimeSync(false);
            }
            else {
                player.setIsTimeSync(true);
            }
        }
        //change isReverse
        for (int i = 0; i < isReverse.size(); i++) {
            // Fx pads lose their reverse flag across a preset change; other pads keep theirs.
            if (isReverse.get(i) == true) {
                String key = presetManager.getNameOfPad(i);
                if (key.equals("Fx") || key.contentEquals("fx")) {
                    isReverse.set(i, false);
                }
            }
        }
        //press on oldPlayingPadMap's pads
        for (String key: oldPlayingPadMap.keySet()) {
            int num = oldPlayingPadMap.get(key);
            if (num >= 0) {
                String type = presetManager.getNameOfPad(num);
                if (type.contentEquals("Fx") || type.contentEquals("fx")) {
                    continue;
                }
                if (num >= 0 ){
                    // User pads are re-pressed only if they have a sound file, so an empty mic pad
                    // does not start recording and an empty SD Card pad does not open the file
                    // picker.
                    if (type.contentEquals("SD Card") || type.contentEquals("mic")) {
                        if (presetManager.isSDSoundWithNum(num)) {
                            pressOnPad(num);
                        }
                    } else {
                        pressOnPad(num);
                    }
                }
            }
        }
    }

    /**
     * Routes a press by pad type: mic pads play or record, SD Card pads play or ask the listener
     * for a file, every other type toggles preset playback.
     */
    public void pressOnPad(int num) {
        String type = presetManager.getNameOfPad(num);
        if (type.contentEquals("mic")) {
            // With no take running, a mic pad plays its file if it has one, else starts recording
            // into it.
            if (numOfMicRecording < 0) {
                if (presetManager.isSDSoundWithNum(num)) {
                    playStopUserPadWithNum(num);
                }
                else {
                    startStopUserRecordWithNum(num);
                }
            }
            else {
                // Pressing the pad that is recording stops the take, and the stop step then plays
                // it.
                if (numOfMicRecording == num) {
                    startStopUserRecordWithNum(num);
                }
                else {
                    if (presetManager.isSDSoundWithNum(num)) {
                        playStopUserPadWithNum(num);
                    } else {
                        // Pressing another empty mic pad while recording finishes the running take
                        // first: recording on pad 4, press pad 9, and take 4 stops and plays while
                        // recording starts on 9.
                        startStopUserRecordWithNum(numOfMicRecording);
                        startStopUserRecordWithNum(num);
                    }
                }
            }
        }
        else {
            if (type.contentEquals("SD Card")) {
                if (presetManager.isSDSoundWithNum(num)) {
                    playStopUserPadWithNum(num);
                }
                else {
                    // An empty SD Card pad leaves the choice of file to the pad listener.
                    padsDelegate.openSDWithNum(num);
                }
            }
            else {
                playStopPadWithNum(num);
            }
        }
    }

    private MediaRecorder mRecorder;

    /**
     * Toggles a microphone take: starts one into the preset's user-file path for num when none
     * runs, otherwise stops the running take.
     */
    private void startStopUserRecordWithNum(int num) {
        if (numOfMicRecording < 0) {
            //start recording
            String outputFile = presetManager.getChosePreset().getPathToSdAudioFile(context, ".wav", num);
            // MediaRecorder needs source, output format, output file and encoder set in this order
            // before prepare(), and a reset clears them all, so every start configures it again.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setOutputFile(outputFile); mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncodingBitRate(192000);

            try {
                mRecorder.prepare();
            } catch (IOException e) {
                Log.e("LOG_TAG", "prepare() failed");
                // A failed prepare resets the recorder and leaves numOfMicRecording at -1, so no
                // take counts as running.
                mRecorder.reset();
                return;
            }

            mRecorder.start();
            numOfMicRecording = num;
            if (padsDelegate != null) {
                padsDelegate.startMicRecording(num);
            }
        } else {
            //stop recording
            try {
                // Callers pass the pad that is recording here. stop() throws when no audio was
                // captured; the recorder is then reset and the partial file deleted.
                mRecorder.stop();
                mRecorder.reset();
                numOfMicRecording = -1;
                if (padsDelegate != null) {
                    padsDelegate.stopMicRecording(num);
                }
                // The finished take starts playing at once through the user-pad path.
                playStopUserPadWithNum(num);
            } catch (Exception e) {
                mRecorder.reset();
                numOfMicRecording = -1;
                if (padsDelegate != null) {
                    padsDelegate.stopMicRecording(num);
                }
                String path = presetManager.getChosePreset().getPathToSdAudioFile(context, ".wav", num);
                File f = new File(path);
                f.delete();
            }
        }
    }

    /**
     * Only Fx pads react to release: they sound while held, and releasing stops their type's
     * player and clears its map entry.
     */
    public void unpressOnPad(int num) {
        String type = presetManager.getNameOfPad(num);
        if (type.contentEquals("Fx") || type.contentEquals("fx")) {
            MADPlayer player = getPlayerForPad(type);
            player.stopAndClear();
            changePlayingMap(type, -1);
        }
    }

    /**
     * Toggles a preset pad: pressing the playing pad of a type stops it, pressing another pad of
     * that type replaces it on the same player.
     */
    private void playStopPadWithNum(int num) {
        String type = presetManager.getNameOfPad(num);
        Integer playingNum = playingPadMap.get(type);
        MADPlayer player = getPlayerForPad(type);
        int playerNum = players.indexOf(player);
        // The type must already be a key of playingPadMap, because playingNum is unboxed in this
        // comparison.
        if (playingNum == num) {
            //stop the player
            player.stopAndClear();
            // Stopping the master hands mastership to the first other playing synced player, or
            // unsyncs the engine.
            if (playerNum == masterPlayer) {
                changeMasterPlayer(-1);
            }
            changePlayingMap(type, -1);
        }
        else {
            if (playingNum != -1) {
                player.stopAndClear();
                //deleted master player
                if (playerNum == masterPlayer) {
                    changeMasterPlayer(-1);
                }
            }
            String path = presetManager.getPathToAudioFileOfPad(num);
            try {
                // Preloaded presets live in raw resources packed inside the app: the player opens
                // the package file and reads the resource's byte range from the descriptor's
                // offset and length. Otherwise path is a file path and 0 is passed for both.
                if (presetManager.getChosePreset().isPreload) {
                    String pkg = context.getPackageResourcePath();
                    int resId = context.getResources().getIdentifier(path, "raw", context.getPackageName());
                    AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(resId);
                    player.load(pkg, (int)descriptor.getStartOffset(), (int)descriptor.getLength());
                    descriptor.close();
                }
                else {
                    player.load(path, 0, 0);
                }
                int line = num % 5;
                player.setReverse(isReverse.get(num));
                if (!type.contentEquals("Fx") && !type.contentEquals("fx")) {
                    // Non-Fx pads offer their player as master; changeMasterPlayer keeps an
                    // existing master, so only a pad started while none exists takes it.
                    changeMasterPlayer(playerNum);
                }
                // The map is updated before the line volume is applied, because setVolumeForLine
                // only touches players whose type now lists this exact pad.
                changePlayingMap(type, num);
                //set volume for player
                setVolumeForLine(volumes[line], line);

            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Same toggle as playStopPadWithNum for mic and SD Card pads, but always loads from a file
     * path and never touches the master, as these types are unsynced.
     */
    private void playStopUserPadWithNum(int num) {
        String type = presetManager.getNameOfPad(num);
        Integer playingNum = playingPadMap.get(type);
        MADPlayer player = getPlayerForPad(type);
        if (playingNum == num) {
            player.stopAndClear();
            changePlayingMap(type, -1);
        }
        else {
            if (playingNum != -1) {
                player.stopAndClear();
            }
            String path = presetManager.getPathToAudioFileOfPad(num);
            player.load(path, 0, 0);
            int line = num % 5;
            player.setReverse(isReverse.get(num));
            changePlayingMap(type, num);
            //set volume for player
            setVolumeForLine(volumes[line], line);
        }
    }

    /**
     * Clears the pad's reverse flag and stops it if it is playing before deleting its user file,
     * so neither state outlives the sound.
     */
    public void deleteUserPadWithNum(int num) {
        if (getIsReverse(num)) {
            changeReverse(num);
        }
        String type = presetManager.getNameOfPad(num);
        Integer playingNum = playingPadMap.get(type);
        //stop playing if play this
        if (playingNum == num) {
            playStopUserPadWithNum(num);
        }
        //delete file
        String path = presetManager.getPathToAudioFileOfPad(num);
        File file = new File(path);
        file.delete();
    }

    /**
     * Resets the listener's progress display for the pad being replaced, then stores the new pad
     * number, or -1, for key.
     */
    private void changePlayingMap(String key, int num) {
        int n = playingPadMap.get(key);
        if (n != -1) {
            if (padsDelegate != null) {
                padsDelegate.updatePadWithScale(n, 0.0f);
            }
        }
        playingPadMap.put(key, num);
    }

    /**
     * Passing an index claims mastership only while there is none; passing -1 while a master is
     * set elects the first playing synced player instead. With master 2, passing 5 changes
     * nothing; passing -1 makes player 5 master if it is the first one playing, else -1. Engine
     * sync is refreshed on every path except that early return.
     */
    private void changeMasterPlayer(int newPlayerNum) {
        if (masterPlayer >= 0) {
            if (newPlayerNum != -1) {
                return;
            }
            masterPlayer = numOfFirstPlayingPlayer();
        }
        else {
            masterPlayer = newPlayerNum;
        }

        if (masterPlayer >= 0) {
            engine.syncWithMasterPlayer(players.get(masterPlayer));
        }
        else {
            engine.syncWithMasterPlayer(null); //unsync
        }
    }

    /**
     * True when a synced player is playing or a mic or SD Card pad is marked active in the map.
     */
    public boolean isPlayerPlays() {
        if (numOfFirstPlayingPlayer() >= 0 || playingPadMap.get("mic") != -1 || playingPadMap.get("SD Card") != -1 ) {
            return true;
        }
        return false;
    }

    /**
     * Walks players in index order, pairing index i with the i-th map key just as getPlayerForPad
     * does, and skips user and Fx types; returns -1 if none of the rest is playing.
     */
    private int numOfFirstPlayingPlayer() {
        for (int i = 0; i < players.size(); i++) {
            ArrayList<String> keys = new ArrayList<String>(playingPadMap.keySet());
            if (i < keys.size()) {
                String key = keys.get(i);
                if (!key.contentEquals("SD Card") && !key.contentEquals("mic") && !key.contentEquals("Fx") && !key.contentEquals("fx")) {
                    if (players.get(i).isPlaying()) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * A type's player is chosen by the type's position in the map's key set, so the pairing stays
     * fixed until updatePlayingPadsMap rebuilds the keys.
     */
    private MADPlayer getPlayerForPad(String key) {
        ArrayList<String> keys = new ArrayList<String>(playingPadMap.keySet());
        int n = keys.indexOf(key);
        return players.get(n);
    }

    /**
     * Loads one of the twelve one-shot players with the chosen one-shot's sound, from a raw
     * resource for preloaded presets or from a file otherwise; a failed open is ignored.
     */
    public void playOneshotWithNum(int num) {
        MADPlayer oneshot = oneshots.get(num);
        String path = presetManager.getPathToOneshot(num);
        try {
            if (presetManager.getChosePreset().isPreload) {
                String pkg = context.getPackageResourcePath();
                int resId = context.getResources().getIdentifier(path, "raw", context.getPackageName());
                AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(resId);

                oneshot.load(pkg, (int)descriptor.getStartOffset(), (int)descriptor.getLength());
                descriptor.close();
            }
            else {
                oneshot.load(path, 0, 0);
            }
        } catch (IOException e) {
            return;
        }
    }

    public void stopOneshotWithNum(int num) {
    }

    /**
     * Draws random pads 0 to 29 until every type in the map has been drawn, and only the first
     * draw per type counts. Fx draws, draws equal to the type's playing pad and empty user pads
     * are noted but not pressed, so those types keep their current state.
     */
    public void autoplay() {
        Map<String, Integer> keysMap = new HashMap<String, Integer>();
        while (keysMap.size() != playingPadMap.size()) {
            int num = (int)(Math.random()*30);
            String key = presetManager.getNameOfPad(num);
            if (keysMap.get(key) == null) {
                keysMap.put(key, num);
                if (key.contentEquals("Fx") || key.contentEquals("fx")) {
                    continue;
                }
                if (num == playingPadMap.get(key)) {
                    continue;
                }
                if (key.contentEquals("SD Card") || key.contentEquals("mic")) {
                    if (presetManager.isSDSoundWithNum(num)) {
                        pressOnPad(num);
                    }
                } else {
                    pressOnPad(num);
                }
            }
        }
    }

    /**
     * Pressing each pad listed as playing again toggles it off through the normal press path; then
     * every reverse flag is cleared and the listener redraws the icons.
     */
    public void resetPads() {
        for (String key : playingPadMap.keySet()) {
            int n = playingPadMap.get(key);
            if (n != -1) {
                pressOnPad(n);
            }
        }
        for (int i = 0; i < isReverse.size(); i++) {
            if (isReverse.get(i) == true) {
                isReverse.set(i, false);
            }
        }
        if (padsDelegate != null) {
            padsDelegate.updatePadsIcons();
        }
    }

    /**
     * Pad numbers past the list report false.
     */
    public boolean getIsReverse(int padNum) {
        if (padNum < isReverse.size()) {
            return isReverse.get(padNum);
        }
        return false;
    }

    /**
     * Toggles a pad's reverse flag; an empty mic or SD Card pad is left unchanged. If the pad is
     * the one playing in its type, the new direction goes straight to its player; otherwise it
     * takes effect at the next load.
     */
    public void changeReverse(int padNum) {
        if (padNum < isReverse.size()) {
            Boolean reverse = !isReverse.get(padNum);
            String key = presetManager.getNameOfPad(padNum);
            if (key.contentEquals("SD Card") || key.contentEquals("mic")) {
                if (!presetManager.isSDSoundWithNum(padNum)) {
                    return;
                }
            }
            isReverse.set(padNum, reverse);
            int n = playingPadMap.get(key);
            if (n != -1) {
                MADPlayer player;
                player = getPlayerForPad(key);
                if (n == padNum) {
                    player.setReverse(reverse);
                }
            }
            if (padsDelegate != null) {
                padsDelegate.padReverseChanged(padNum);
            }
        }
    }

    /**
     * Acts only when the preset manager accepts num. The master is dropped before the map is
     * rebuilt, so pads re-pressed during the rebuild can claim it. Effects are reset afterwards so
     * the new players also get volume 1.0.
     */
    public void changePresetWithNum(int num) {
        if (presetManager.setChosePresetNum(num) == true) {
            for (MADPlayer player:players) {
                if (player.isPlaying()){
                    player.stopAndClear();
                }
            }
            changeMasterPlayer(-1);
            updatePlayingPadsMap();
            if (padsDelegate != null) {
                padsDelegate.updatePadsIcons();
            }
            resetEffects();
            setBpm(100);
            setTrans(100);
        }
    }

    public boolean isPadsPaused() {
        return isPadsPaused;
    }

    /**
     * Pauses the player of every type with an active pad; the paused flag is set only when a
     * player was paused, so playPadsAfterPause does nothing otherwise.
     */
    public void pausePads() {
        if (isPadsPaused == false) {
            if (isPlayerPlays()) {
                for (String key:playingPadMap.keySet()) {

                    if (playingPadMap.get(key) != -1) {
                        isPadsPaused = true;
                        MADPlayer player = getPlayerForPad(key);
                        player.pause();
                    }
                }
            }
        }
    }

    /**
     * Resumes the player of every type still marked active and clears the paused flag.
     */
    public void playPadsAfterPause() {
        if (isPadsPaused) {
            isPadsPaused = false;
            for (String key:playingPadMap.keySet()) {
                if (playingPadMap.get(key) != -1) {
                    MADPlayer player = getPlayerForPad(key);
                    player.play(false);
                }
            }
        }
    }

    /**
     * Tempo is bpm relative to 100: bpm 120 sets 1.2 on each pad player; one-shot players are not
     * changed.
     */
    public void setBpm(int bpm) {
        this.bpm = bpm;
        double tempo = this.bpm / 100.0;
        for (MADPlayer player:players) {
            player.setTempo(tempo, true);
        }
    }

    public int getBpm() {
        return bpm;
    }

    /**
     * Each step above or below 100 shifts pitch by 10 cents: trans 112 gives +120 cents and 90
     * gives -100. Only pad players are shifted.
     */
    public void setTrans(int trans) {
        this.trans = trans;
        int cents = (this.trans - 100) * 10;
        for (MADPlayer player:players) {
           player.setPitchShiftCents(cents);
        }
    }

    public int getTrans() {
        return trans;
    }

    public void setPadsDelegate(PadsDelegate padsDelegate) {
        this.padsDelegate = padsDelegate;
    }

    public void setVolumeForLine(float volume, int line) {
        if (line < volumes.length) {
            volumes[line] = volume;
            for (int i = line; i < 30; i = i+5) {
                if (presetManager != null) {
                    String key = presetManager.getNameOfPad(i);
                    int padNum = playingPadMap.get(key);
                    if (padNum == i) {
                        MADPlayer player = getPlayerForPad(key);
                        player.setVolume(volume);
                    }
                }
            }
        }
    }

    /**
     * Lines past the five report 0.
     */
    public float getVolumeForLine(int volNum) {
        if (volNum < volumes.length) {
            return volumes[volNum];
        }
        return 0.0f;
    }

    /**
     * band indexes BandType.values(), so 0 to 2 select the three EQ bands.
     */
    public void setGainForBand(float gain, int band) {
         eq.setGain(MAD3BandEQEffect.BandType.values()[band], gain);
    }

    public float getGainForBand(int band) {
        return eq.getGain(MAD3BandEQEffect.BandType.values()[band]);
    }

    /**
     * A new effects listener is sent the current EQ and volume values at once.
     */
    public void setEffectsDelegate(EffectsDelegate effectsDelegate) {
        this.effectsDelegate = effectsDelegate;
        if (this.effectsDelegate != null) {
            this.effectsDelegate.updateEqValues();
            this.effectsDelegate.updateVolumesValues();
        }
    }

    /**
     * Sets all three EQ gains and all five line volumes to 1.0, then tells the effects listener to
     * refresh.
     */
    public void resetEffects() {
        float gain = 1.0f;
        for (int i = 0; i < 3; i++) {
            setGainForBand(gain, i);
        }
        float volume = 1.0f;
        for (int i = 0; i < 5; i++) {
            setVolumeForLine(volume, i);
        }
        if (effectsDelegate != null) {
            effectsDelegate.updateEqValues();
            effectsDelegate.updateVolumesValues();
        }
    }

   /**
    * Tells the effects screen to reread volumes or EQ gains after they change here.
    */
   public interface EffectsDelegate {
        void updateVolumesValues();
        void updateEqValues();
    }

    /**
     * Receives mix-recording start and stop changes and the running recording time.
     */
    public interface RecordingDelegate {
        void recordingStateChange();
        void recordingTime(float time);
    }

    public interface RecordingStopDelegate {
        void recordingStop();
    }

    /**
     * Callbacks from this model to the pad screen: progress, icons, reverse state, metering, mic
     * take state and file choice.
     */
    public interface PadsDelegate {
        void updatePadWithScale(int pad, float scale);
        void updatePadsIcons();
        void padReverseChanged(int padNum);
        void updateMetering(float left, float right);
        void startMicRecording(int num);
        void stopMicRecording(int num);
        void openSDWithNum(int num);
    }

    public boolean isRecording() {
        return engine.isRecording();
    }

    /**
     * Toggles the engine's mix recording. Stopping ends the timer, closes the file and notifies
     * the stop listener; starting writes to a new file under the main recorders folder and starts
     * the timer. The state listener is told in both cases.
     */
    public void record() {
        if (isRecording()) {
            stopRecordingTimer();
            engine.stopRecord();
            recordingPath = null;
            if (recordingStopDelegate != null) {
                recordingStopDelegate.recordingStop();
            }
        } else {
            String path = ResourceData.getMainRecordersPath().getPath();
            long dateTime = System.currentTimeMillis();
            // The file name carries the time only to the second, so two starts within one second
            // produce the same path.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");
            recordingPath = path + "/Mixpads - " + dateFormat.format(dateTime) + ".wav";

            engine.startRecord(recordingPath);

            startRecordingTimer();
        }
        if (recordingDelegate != null) {
            recordingDelegate.recordingStateChange();
        }
    }

    private void startRecordingTimer() {
        // Pending callbacks are removed first so a second start cannot run two timer chains at
        // once.
        stopRecordingTimer();
        recordingRunnable.run();
    }

    private void stopRecordingTimer() {
        if (recordingHandler != null) {
            recordingHandler.removeCallbacks(recordingRunnable);
        }
    }

    /**
     * A new listener is told the current recording state at once.
     */
    public void setRecordingDelegate(RecordingDelegate recordingDelegate) {
        this.recordingDelegate = recordingDelegate;
        if (this.recordingDelegate != null) {
            this.recordingDelegate.recordingStateChange();
        }
    }

    public void setRecordingStopDelegate(RecordingStopDelegate recordingStopDelegate) {
        this.recordingStopDelegate = recordingStopDelegate;
    }
}
