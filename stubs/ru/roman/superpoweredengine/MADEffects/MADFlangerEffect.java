// Stand-in for the outside audio engine's flanger. It renders no sound: it keeps its enabled state
// and parameter values.
package ru.roman.superpoweredengine.MADEffects;

public class MADFlangerEffect extends MADEffect {

    // sweep depth, 0..1
    private float depth;
    // sweep rate, Hz
    private float rate;

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public float getDepth() {
        return depth;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public float getRate() {
        return rate;
    }
}
