// Stand-in for the outside audio engine's roll (beat repeat). It renders no sound: it keeps its enabled state
// and parameter values.
package ru.roman.superpoweredengine.MADEffects;

public class MADRollEffect extends MADEffect {

    // length of the repeated slice, beats
    private float beats;
    // wet share, 0..1
    private float wet;

    public void setBeats(float beats) {
        this.beats = beats;
    }

    public float getBeats() {
        return beats;
    }

    public void setWet(float wet) {
        this.wet = wet;
    }

    public float getWet() {
        return wet;
    }
}
