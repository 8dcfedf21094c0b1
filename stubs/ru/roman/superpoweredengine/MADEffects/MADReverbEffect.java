// Stand-in for the outside audio engine's reverb. It renders no sound: it keeps its enabled state
// and parameter values.
package ru.roman.superpoweredengine.MADEffects;

public class MADReverbEffect extends MADEffect {

    // room size, 0..1
    private float roomSize;
    // wet share, 0..1
    private float mix;

    public void setRoomSize(float roomSize) {
        this.roomSize = roomSize;
    }

    public float getRoomSize() {
        return roomSize;
    }

    public void setMix(float mix) {
        this.mix = mix;
    }

    public float getMix() {
        return mix;
    }
}
