/*
 * Wraps one MADPlayer attached to its own MADEngine and tracks what is playing by a caller-chosen
 * number, -1 meaning nothing. Every play and stop reports that number to delegate, which is called
 * without a null check and so must be set first.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Model;

import ru.roman.superpoweredengine.MADEngine;
import ru.roman.superpoweredengine.MADPlayer;

public class SimplePlayer {

    public interface SimplePlayerDelegate {
        void changePlayerState(int numOfPlaying);
    }

    public MADEngine engine;
    public MADPlayer player;
    public int numOfPlaying;

    public SimplePlayerDelegate delegate;

    public SimplePlayer() {
        engine = new MADEngine();
        player = new MADPlayer();
        engine.addPlayer(player);
        numOfPlaying = -1;
    }

    /**
     * Loading a file starts playback at once.
     */
    public void setFileWithPath(String path, int numOfPlaying) {
        player.load(path,0,0);
        this.numOfPlaying = numOfPlaying;
        this.play();
    }

    public void play() {
        player.play(false);
        delegate.changePlayerState(numOfPlaying);
    }

    public void stop() {
        player.pause();
        numOfPlaying = -1;
        delegate.changePlayerState(numOfPlaying);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public float getCurrentTime() {
        // Milliseconds become seconds, so 1500 ms reads as 1.5.
        return (float)player.getPositionMs()/1000;
    }
}
