// Stand-in for the outside audio engine's whoosh (noise sweep). It renders no sound: it keeps its enabled state
// and parameter values.
package ru.roman.superpoweredengine.MADEffects;

public class MADWhooshEffect extends MADEffect {

    // sweep frequency, Hz
    private float frequency;
    // wet share, 0..1
    private float wet;

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public float getFrequency() {
        return frequency;
    }

    public void setWet(float wet) {
        this.wet = wet;
    }

    public float getWet() {
        return wet;
    }
}
