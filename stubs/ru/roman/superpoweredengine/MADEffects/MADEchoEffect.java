// Stand-in for the outside audio engine's echo. It renders no sound: it keeps its enabled state
// and parameter values.
package ru.roman.superpoweredengine.MADEffects;

public class MADEchoEffect extends MADEffect {

    // delay between repeats, ms
    private float delay;
    // share of each repeat fed back, 0..1
    private float feedback;

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public float getDelay() {
        return delay;
    }

    public void setFeedback(float feedback) {
        this.feedback = feedback;
    }

    public float getFeedback() {
        return feedback;
    }
}
