// Stand-in for the outside audio engine's bitcrusher. It renders no sound: it keeps its enabled state
// and parameter values.
package ru.roman.superpoweredengine.MADEffects;

public class MADBitcrusherEffect extends MADEffect {

    // bit depth
    private float bits;
    // sample rate, Hz
    private float sampleRate;

    public void setBits(float bits) {
        this.bits = bits;
    }

    public float getBits() {
        return bits;
    }

    public void setSampleRate(float sampleRate) {
        this.sampleRate = sampleRate;
    }

    public float getSampleRate() {
        return sampleRate;
    }
}
