/*
 * Builds the eight engine effects in a fixed order and turns a pad position into two parameters of
 * each one. The list index is the effect number used by enableEffectWithNum and
 * setEffectValueWithNum. Because of that, the add order in the constructor must match the switch
 * cases, or the casts there fail. addEffectsToEngine hands these same instances to an engine.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Model;

import java.util.ArrayList;

import ru.roman.superpoweredengine.MADEffects.MADBitcrusherEffect;
import ru.roman.superpoweredengine.MADEffects.MADEchoEffect;
import ru.roman.superpoweredengine.MADEffects.MADEffect;
import ru.roman.superpoweredengine.MADEffects.MADFilterEffect;
import ru.roman.superpoweredengine.MADEffects.MADFlangerEffect;
import ru.roman.superpoweredengine.MADEffects.MADGateEffect;
import ru.roman.superpoweredengine.MADEffects.MADReverbEffect;
import ru.roman.superpoweredengine.MADEffects.MADRollEffect;
import ru.roman.superpoweredengine.MADEffects.MADWhooshEffect;
import ru.roman.superpoweredengine.MADEngine;

/**
 * The FX pad's effects, numbered as the fx_btn_N buttons: 0 filter, 1 echo, 2 flanger, 3 reverb,
 * 4 roll, 5 gate, 6 whoosh, 7 bitcrusher. The panel's x and y (-1..1) drive two parameters of
 * each.
 */
public class EffectManager {

    /**
     * The index of each effect is its effect number.
     */
    ArrayList<MADEffect> effects;

    public EffectManager() {
        effects = new ArrayList<MADEffect>();
        effects.add(new MADFilterEffect());
        effects.add(new MADEchoEffect());
        effects.add(new MADFlangerEffect());
        effects.add(new MADReverbEffect());
        effects.add(new MADRollEffect());
        effects.add(new MADGateEffect());
        effects.add(new MADWhooshEffect());
        effects.add(new MADBitcrusherEffect());
        // every effect starts off, set as the centre of the panel
        for (int i = 0; i < effects.size(); i++) {
            // The centre (0, 0) maps to the middle of each range. For example, the filter
            // frequency becomes 20 + 0.5 × 19980 = 10010.
            setEffectValueWithNum(i, 0f, 0f);
        }
    }

    public void addEffectsToEngine(MADEngine engine) {
        for (MADEffect effect : effects) {
            engine.addEffect(effect);
        }
    }

    public void enableEffectWithNum(int num, boolean enable) {
        // A number outside 0..7 throws IndexOutOfBoundsException.
        effects.get(num).setEnabled(enable);
    }

    public void setEffectValueWithNum(int num, float x, float y) {
        MADEffect effect = effects.get(num);
        // get(num) above has already thrown for a number outside 0..7, so this switch needs no
        // default case.
        switch (num) {
            case 0:
                ((MADFilterEffect) effect).setFrequency(map(x, 20f, 20000f));
                ((MADFilterEffect) effect).setResonance(map(y, 0.1f, 10f));
                break;
            case 1:
                ((MADEchoEffect) effect).setDelay(map(x, 50f, 1000f));
                ((MADEchoEffect) effect).setFeedback(map(y, 0f, 0.95f));
                break;
            case 2:
                ((MADFlangerEffect) effect).setDepth(map(x, 0f, 1f));
                ((MADFlangerEffect) effect).setRate(map(y, 0.1f, 10f));
                break;
            case 3:
                ((MADReverbEffect) effect).setRoomSize(map(x, 0f, 1f));
                ((MADReverbEffect) effect).setMix(map(y, 0f, 1f));
                break;
            case 4:
                ((MADRollEffect) effect).setBeats(map(x, 0.125f, 1f));
                ((MADRollEffect) effect).setWet(map(y, 0f, 1f));
                break;
            case 5:
                ((MADGateEffect) effect).setBeats(map(x, 0.125f, 1f));
                ((MADGateEffect) effect).setWet(map(y, 0f, 1f));
                break;
            case 6:
                ((MADWhooshEffect) effect).setFrequency(map(x, 20f, 20000f));
                ((MADWhooshEffect) effect).setWet(map(y, 0f, 1f));
                break;
            case 7:
                ((MADBitcrusherEffect) effect).setBits(map(x, 1f, 16f));
                ((MADBitcrusherEffect) effect).setSampleRate(map(y, 1000f, 44100f));
                break;
        }
    }

    // -1 gives min, 1 gives max
    private static float map(float value, float min, float max) {
        // Example: the echo delay with x = 0.5 gives 50 + 1.5 × 0.5 × 950 = 762.5. Values beyond
        // -1..1 are not clamped and fall outside the range.
        return min + (value + 1f) * 0.5f * (max - min);
    }
}
