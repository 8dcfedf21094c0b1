// Stand-in for the outside audio engine's 3-band EQ. It renders no sound: it keeps each band's
// gain.
package ru.roman.superpoweredengine.MADEffects;

public class MAD3BandEQEffect extends MADEffect {

    public enum BandType {LOW, MID, HIGH}

    private float[] gains = {1.0f, 1.0f, 1.0f};

    public void setGain(BandType band, float gain) {
        gains[band.ordinal()] = gain;
    }

    public float getGain(BandType band) {
        return gains[band.ordinal()];
    }
}
