// Stand-in for the outside audio engine's effect base. It renders no sound: it only keeps
// whether the effect is enabled.
package ru.roman.superpoweredengine.MADEffects;

public class MADEffect {

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
