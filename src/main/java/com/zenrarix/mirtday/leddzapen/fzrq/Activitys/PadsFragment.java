/*
 * Connects the pads screen to the shared AudioModel: 30 pads, 12 oneshot buttons, tempo and pitch
 * bars, reverse toggle, level meters and the record button. User input goes one way, through
 * listeners that call AudioModel setters and actions. AudioModel answers through the pads, effects
 * and recording delegate methods, which redraw scales, icons, levels, EQ values and the record
 * state. Both directions name a pad by its index in padButtons. onViewCreated builds every view
 * before the delegates are set, and onDestroyView clears them again.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.AudioModel;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.Keys;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.PresetManager;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.R;
import com.zenrarix.mirtday.leddzapen.fzrq.Views.EQView;
import com.zenrarix.mirtday.leddzapen.fzrq.Views.FXView;
import com.zenrarix.mirtday.leddzapen.fzrq.Views.PadButton;

import java.util.ArrayList;

/**
 * The pads page: 30 pads of the chosen preset, oneshots, volume lines, effects, tempo, pitch,
 * autoplay, reset, reverse and recording of the mix. It is AudioModel's delegate while its view
 * exists.
 */
public class PadsFragment extends CustomFragment implements AudioModel.PadsDelegate, AudioModel.EffectsDelegate, AudioModel.RecordingDelegate, PadButton.PadButtonDelegate, EQView.EQViewDelegate, FXView.FXViewDelegate {

    // Tempo runs 50..150 and pitch 88..112; the seek bars start at 0, so these are added.
    private final static int TEMPO_MIN = 50;
    /**
     * A pitch progress of 12 gives trans 100, the centre, which updatePitchText shows as 0.
     */
    private final static int PITCH_MIN = 88;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the microphone request
     * made in onPadDown.
     */
    private final static int MIC_REQUEST = 1;

    /**
     * Taken in onViewCreated; this field and all the view fields below are null until then.
     */
    private AudioModel audioModel;
    /**
     * Pad views in pad-number order; indexOf maps a view back to its number for the delegate and
     * long-press callbacks.
     */
    private ArrayList<PadButton> padButtons;
    private EQView eqView;
    private FXView fxView;
    private SeekBar tempoSeekBar;
    private SeekBar pitchSeekBar;
    private TextView tempoTextView;
    private TextView pitchTextView;
    /**
     * Level meters set by updateMetering.
     */
    private ProgressBar meterLeft;
    private ProgressBar meterRight;
    private Button recordBtn;
    /**
     * The record button's colours as inflated, kept so recordingStateChange can put them back once
     * recording stops.
     */
    private ColorStateList recordBtnTextColors;
    private TextView recordTimeTextView;
    // While on, a pad press flips that pad's reverse instead of playing it.
    private boolean isReverseMode;

    /**
     * Inflated with no parent, so the fragment manager attaches the returned view itself.
     */
    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pads, null);
    }

    /**
     * Reads the model's current tempo, pitch and pad state into the views before becoming its
     * delegate.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        audioModel = AudioModel.getInstance();
        String packageName = view.getContext().getPackageName();

        view.findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });

        // Pads pad_0..pad_29: the index in padButtons is the pad number.
        padButtons = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            // getIdentifier resolves the id from its name at run time, e.g. "pad_7" in this
            // package.
            PadButton padButton = view.findViewById(getResources().getIdentifier("pad_" + i, "id", packageName));
            padButton.setPadButtonDelegate(this);
            padButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The returned value tells Android whether the long press was consumed; on a
                    // pad with nothing to delete it is false.
                    return askDeleteUserPad(padButtons.indexOf(v));
                }
            });
            padButtons.add(padButton);
        }

        // Buttons oneshot_btn_0..11 play oneshots 0..11; num is copied to a final local so each
        // listener keeps its own number.
        for (int i = 0; i < 12; i++) {
            final int num = i;
            view.findViewById(getResources().getIdentifier("oneshot_btn_" + i, "id", packageName)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioModel.playOneshotWithNum(num);
                }
            });
        }

        eqView = view.findViewById(R.id.eq_view);
        fxView = view.findViewById(R.id.fx_view);
        // FXView reads and changes effects through the model's manager directly; only its buy
        // button comes back here, through fxBuyBtnPress.
        fxView.effectManager = audioModel.effectManager;
        fxView.setDelegate(this);

        tempoTextView = view.findViewById(R.id.tempo_text_view);
        tempoSeekBar = view.findViewById(R.id.tempo_seek_bar);
        // Set before the listener is attached, so this does not call setBpm; e.g. 120 bpm gives
        // progress 70.
        tempoSeekBar.setProgress(audioModel.getBpm() - TEMPO_MIN);
        updateTempoText();
        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and code changes alike; e.g. progress 30 sets 80 bpm.
                audioModel.setBpm(progress + TEMPO_MIN);
                updateTempoText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        pitchTextView = view.findViewById(R.id.pitch_text_view);
        pitchSeekBar = view.findViewById(R.id.pitch_seek_bar);
        // Set before the listener, so setTrans is not called; e.g. trans 100 gives progress 12.
        pitchSeekBar.setProgress(audioModel.getTrans() - PITCH_MIN);
        updatePitchText();
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioModel.setTrans(progress + PITCH_MIN);
                updatePitchText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        view.findViewById(R.id.autoplay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioModel.autoplay();
            }
        });

        view.findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioModel.resetPads();
            }
        });

        ToggleButton reverseBtn = view.findViewById(R.id.reverse_btn);
        // Starts from the toggle's current state; the listener keeps it in step afterwards.
        isReverseMode = reverseBtn.isChecked();
        reverseBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isReverseMode = isChecked;
            }
        });

        meterLeft = view.findViewById(R.id.meter_left);
        meterRight = view.findViewById(R.id.meter_right);

        recordTimeTextView = view.findViewById(R.id.record_time_text_view);
        recordBtn = view.findViewById(R.id.record_btn);
        recordBtnTextColors = recordBtn.getTextColors();
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's text and colour change in recordingStateChange when the model
                // reports back, not here.
                audioModel.record();
            }
        });

        // Draws the pads from the model before the delegate is set, so they are correct even
        // before any callback.
        updatePadsIcons();

        // Registered last: the effects and recording delegates are called back at once and need
        // the views above.
        audioModel.setPadsDelegate(this);
        audioModel.setEffectsDelegate(this);
        audioModel.setRecordingDelegate(this);
        eqView.setDelegate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A purchase made in the shop unlocks the effects, and a sound picked in SoundsActivity
        // shows on its pad.
        fxView.updateAll();
        updatePadsIcons();
    }

    /**
     * Clears the three model delegates, which would otherwise keep calling into views that no
     * longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        audioModel.setPadsDelegate(null);
        audioModel.setEffectsDelegate(null);
        audioModel.setRecordingDelegate(null);
    }

    /**
     * An empty result means the request was cancelled and is treated as a refusal; a grant starts
     * nothing, so the user presses the mic pad again to record.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MIC_REQUEST) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ResourceData.showSimpleAlert(getContext(), "", getString(R.string.pads_mic_permission));
            }
        }
    }

    /**
     * The bpm is formatted into the pads_tempo string resource.
     */
    private void updateTempoText() {
        tempoTextView.setText(getString(R.string.pads_tempo, audioModel.getBpm()));
    }

    /**
     * Shown relative to 100: trans 88 shows as -12 and 112 as 12.
     */
    private void updatePitchText() {
        pitchTextView.setText(getString(R.string.pads_pitch, audioModel.getTrans() - 100));
    }

    /**
     * Pads of type "SD Card" or "mic" hold sounds the user supplies; every other type is treated
     * as a preset pad.
     */
    private boolean isUserPad(String type) {
        return type.contentEquals("SD Card") || type.contentEquals("mic");
    }

    /**
     * Shows on a user pad's indicator whether it holds a sound, or hides it on other pads.
     */
    private void updateIndicator(int num) {
        PresetManager presetManager = audioModel.presetManager;
        PadButton padButton = padButtons.get(num);
        if (isUserPad(presetManager.getNameOfPad(num))) {
            padButton.setIndicatorHidden(false);
            // The same check decides on or off for both SD Card and mic pads.
            if (presetManager.isSDSoundWithNum(num)) {
                padButton.setIndicatorImage(R.drawable.user_pad_indicator_on);
            } else {
                padButton.setIndicatorImage(R.drawable.user_pad_indicator_off);
            }
        } else {
            padButton.setIndicatorHidden(true);
        }
    }

    /**
     * A long press on a user pad that holds a sound asks before deleting it. Returns false when
     * there is nothing to delete.
     */
    private boolean askDeleteUserPad(final int num) {
        PresetManager presetManager = audioModel.presetManager;
        // Both checks are needed: a preset pad has nothing to delete, and neither does an empty
        // user pad.
        if (!isUserPad(presetManager.getNameOfPad(num)) || !presetManager.isSDSoundWithNum(num)) {
            return false;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.pads_delete_sound)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the indicator is redrawn after deleting; the pad's name and icon
                        // stay those of its type.
                        audioModel.deleteUserPadWithNum(num);
                        updateIndicator(num);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Marks the long press as consumed while the dialog is open.
        return true;
    }

    // Mark: PadButton.PadButtonDelegate

    @Override
    public void onPadDown(PadButton padBtn) {
        // The view's index is its pad number.
        int num = padButtons.indexOf(padBtn);
        // Reverse mode takes the whole press, but onPadUp still sends unpressOnPad for this pad.
        if (isReverseMode) {
            audioModel.changeReverse(num);
            return;
        }
        PresetManager presetManager = audioModel.presetManager;
        // An empty mic pad starts recording, which needs the microphone permission.
        if (presetManager.getNameOfPad(num).contentEquals("mic") && !presetManager.isSDSoundWithNum(num)
                && !ResourceData.hasPermissions(getContext(), Manifest.permission.RECORD_AUDIO)) {
            // The press is dropped after asking; recording does not start even when the permission
            // is granted.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MIC_REQUEST);
            return;
        }
        audioModel.pressOnPad(num);
    }

    @Override
    public void onPadUp(PadButton padBtn) {
        // Sent whatever onPadDown did, including presses it dropped for reverse mode or the
        // permission request.
        audioModel.unpressOnPad(padButtons.indexOf(padBtn));
    }

    // Mark: AudioModel.PadsDelegate

    @Override
    public void updatePadWithScale(int pad, float scale) {
        // The model sends a pad number and a scale for that pad's view.
        padButtons.get(pad).setScale(scale);
    }

    /**
     * Shows the chosen preset's pad types (string and drawable named after the type), reverse
     * marks, user pad indicators and which pads play.
     */
    @Override
    public void updatePadsIcons() {
        PresetManager presetManager = audioModel.presetManager;
        String packageName = getContext().getPackageName();
        for (int i = 0; i < padButtons.size(); i++) {
            PadButton padButton = padButtons.get(i);
            String type = presetManager.getNameOfPad(i);
            // E.g. type "SD Card" becomes "sd_card", the name of both its string and its drawable
            // resource.
            String resName = type.toLowerCase().replace(' ', '_');
            padButton.setName(getString(getResources().getIdentifier(resName, "string", packageName)));
            padButton.setIconImage(getResources().getIdentifier(resName, "drawable", packageName));
            padButton.setIsReverse(audioModel.getIsReverse(i));
            // Pads that are not loaded show no progress.
            if (audioModel.playingPadMap.get(type) != i) {
                padButton.setScale(0.0f);
            }
            updateIndicator(i);
            // Restores the recording mark on the pad the model is recording into, e.g. when the
            // view is rebuilt during a recording.
            if (audioModel.numOfMicRecording == i) {
                padButton.setIsRecording(true);
            }
        }
    }

    @Override
    public void padReverseChanged(int padNum) {
        // Reads the flag back from the model rather than flipping the view's own state.
        padButtons.get(padNum).setIsReverse(audioModel.getIsReverse(padNum));
    }

    /**
     * Levels 0..1 shown as 0..100.
     */
    @Override
    public void updateMetering(float left, float right) {
        // Scaled by each bar's own max and truncated by the cast; e.g. 0.37 on a max of 200 would
        // show 74.
        meterLeft.setProgress((int) (left * meterLeft.getMax()));
        meterRight.setProgress((int) (right * meterRight.getMax()));
    }

    @Override
    public void startMicRecording(int num) {
        // Marks the pad while the model records the microphone into it.
        padButtons.get(num).setIsRecording(true);
    }

    @Override
    public void stopMicRecording(int num) {
        padButtons.get(num).setIsRecording(false);
        // The indicator is redrawn because the finished recording may have given the pad its
        // sound.
        updateIndicator(num);
    }

    @Override
    public void openSDWithNum(int num) {
        // SoundsActivity saves the chosen file for this pad and closes; onResume then redraws the
        // icons and indicators.
        Intent intent = new Intent(getActivity(), SoundsActivity.class);
        intent.putExtra("padNum", num);
        startActivity(intent);
    }

    // Mark: AudioModel.EffectsDelegate

    @Override
    public void updateVolumesValues() {
        // Five volume lines, indexed 0..4 in both AudioModel and EQView.
        for (int i = 0; i < 5; i++) {
            eqView.setVolumeValueForLine(audioModel.getVolumeForLine(i), i);
        }
    }

    @Override
    public void updateEqValues() {
        // Three EQ bands, indexed 0..2 in both AudioModel and EQView.
        for (int i = 0; i < 3; i++) {
            eqView.setEqValueForBand(audioModel.getGainForBand(i), i);
        }
    }

    // Mark: AudioModel.RecordingDelegate

    @Override
    public void recordingStateChange() {
        // Reads the state from the model, so repeated calls always redraw the current state.
        if (audioModel.isRecording()) {
            recordBtn.setText(R.string.pads_record_stop);
            recordBtn.setTextColor(ResourceData.getColor(getContext(), R.color.record_btn_border));
        } else {
            recordBtn.setText(R.string.pads_record);
            recordBtn.setTextColor(recordBtnTextColors);
            // On stop the shown time goes back to zero; while recording, recordingTime overwrites
            // it.
            recordTimeTextView.setText(R.string.pads_record_time_zero);
        }
    }

    @Override
    public void recordingTime(float time) {
        // The time is formatted by ResourceData.timeString.
        recordTimeTextView.setText(ResourceData.timeString(time));
    }

    // Mark: EQView.EQViewDelegate

    @Override
    public void volumeValueChanged(float value, int line) {
        // Line numbers match those read back in updateVolumesValues.
        audioModel.setVolumeForLine(value, line);
    }

    @Override
    public void eqValueChanged(float value, int line) {
        // Here line is a band index 0..2, as in updateEqValues.
        audioModel.setGainForBand(value, line);
    }

    // Mark: FXView.FXViewDelegate

    @Override
    public void fxBuyBtnPress() {
        // ShopActivity moves the card of the product named in "productId" to the top.
        Intent intent = new Intent(getActivity(), ShopActivity.class);
        intent.putExtra("productId", Keys.allFxInApp);
        startActivity(intent);
    }
}
