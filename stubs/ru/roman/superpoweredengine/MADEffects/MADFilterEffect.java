// Stand-in for the outside audio engine's filter. It renders no sound: it keeps its enabled state
// and parameter values.
package ru.roman.superpoweredengine.MADEffects;

public class MADFilterEffect extends MADEffect {

    // cutoff frequency, Hz
    private float frequency;
    // resonance (Q)
    private float resonance;

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public float getFrequency() {
        return frequency;
    }

    public void setResonance(float resonance) {
        this.resonance = resonance;
    }

    public float getResonance() {
        return resonance;
    }
}
