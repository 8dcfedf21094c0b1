/*
 * Shows the presets held by the shared AudioModel's presetManager and handles taps on them.
 * Position numbers from PresetsManagerAdapter are looked up in presetManager.getPresets(). While
 * the view exists, it owns two shared hooks: a SimplePlayer on AudioModel for previews, and the
 * reward delegate on the shared AdsClass. Both are installed in onViewCreated and cleared in
 * onDestroyView. downloadingPreset holds the preset whose download is running, so the overlay's
 * cancel button can reach it. Download callbacks drive the overlay from first show to reset.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.AdsClass;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.AudioModel;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.DataSource;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.DownloadFile;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.Preset;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.SimplePlayer;
import com.zenrarix.mirtday.leddzapen.fzrq.R;
import com.zenrarix.mirtday.leddzapen.fzrq.Views.CircularProgressBar;
import com.zenrarix.mirtday.leddzapen.fzrq.Views.PresetsManagerAdapter;
import com.google.android.gms.ads.AdView;

import java.util.Objects;

/**
 * Shows the shared preset list. Tapping a preset offers a rewarded video if it is locked, selects
 * it if downloaded, or downloads it with a progress overlay. A card's play button plays the
 * preset's preview through a SimplePlayer kept on the shared AudioModel while the view lives.
 */
public class PresetsManagerFragment extends CustomFragment implements PresetsManagerAdapter.PresetManagerAdapterDelegate, SimplePlayer.SimplePlayerDelegate {

    private AdView mAdView;
    private RecyclerView presetsRecycleView;
    private PresetsManagerAdapter presetsAdapter;
    private ConstraintLayout progressLayout;
    private CircularProgressBar circularProgressBar;
    private TextView percentTextView;
    private TextView presetNameTextView;
    /**
     * Set in downloadStart and cleared on error or success. While it is null, the cancel button
     * does nothing.
     */
    private Preset downloadingPreset;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_presets_manager, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdView = view.findViewById(R.id.adView);

        AudioModel.getInstance().simplePlayer = new SimplePlayer();
        AudioModel.getInstance().simplePlayer.delegate = this;

        presetsRecycleView = view.findViewById(R.id.presets_recycler_view);
        presetsAdapter = new PresetsManagerAdapter(getContext(), AudioModel.getInstance().presetManager.getPresets());
        presetsAdapter.setDelegate(this);
        presetsRecycleView.setAdapter(presetsAdapter);

        view.findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });

        progressLayout = view.findViewById(R.id.progress_layout);
        circularProgressBar = view.findViewById(R.id.circular_progress_bar);
        presetNameTextView = view.findViewById(R.id.preset_name_text_view);
        percentTextView = view.findViewById(R.id.percent_text_view);
        // Hides the overlay and clears the bar and name until a download starts.
        resetProgress();

        DataSource.getInstance().adsClass.rewardInterstitialDelegate  = new AdsClass.RewardInterstitialDelegate() {
            @Override
            public void didStartRewardInterstitial() {
                // The pads pause while the rewarded video runs and resume when it finishes.
                AudioModel.getInstance().pausePads();
            }

            @Override
            public void didFinishRewardInterstitial() {
                AudioModel.getInstance().playPadsAfterPause();
            }

            @Override
            public void didReward() {
                // One reward unlocks every preset still flagged as a reward preset, not only the
                // one that was tapped.
                for (Preset preset : AudioModel.getInstance().presetManager.getPresets()) {
                    if (preset.isReward()) {
                        preset.setReward(false);
                    }
                }
                presetsAdapter.notifyDataSetChanged();
            }
        };

        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadingPreset != null) {
                    downloadingPreset.cancelDownload();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        DataSource.getInstance().adsClass.bannerRequest(mAdView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The preview stops before the player is dropped, and the ads drop this page's delegate.
        if (AudioModel.getInstance().simplePlayer.isPlaying()) {
            AudioModel.getInstance().simplePlayer.stop();
        }
        AudioModel.getInstance().simplePlayer = null;
        DataSource.getInstance().adsClass.rewardInterstitialDelegate = null;
    }

    @Override
    public void selectButton(int num) {
        // num is a position in presetManager.getPresets().
        Preset preset = AudioModel.getInstance().presetManager.getPresets().get(num);

        if (preset != null) {
            // Locked presets take priority. A preset that is both locked and downloaded still gets
            // the reward offer first.
            if (preset.isReward()) {
                showRewardedVideoAction();
            } else if (preset.isDownload(getContext())) {
                AudioModel.getInstance().changePresetWithNum(num);
                presetsAdapter.notifyDataSetChanged();

                // After the preset changes, the fragment's delegate, if any, is asked to switch to
                // menu entry 1.
                if (delegate != null) {
                    delegate.setMenuWithNum(1);
                }
            } else {
                tryStartDownloadPreset(preset);
            }
        }
    }

    private void showRewardedVideoAction() {
        final AdsClass adsClass = DataSource.getInstance().adsClass;
        // The offer appears only when a rewarded video is loaded. Otherwise the user gets a
        // not-loaded alert.
        if (adsClass.isRewardedVideoReady()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
            builder.setTitle("")
                    .setMessage(R.string.show_reward_message)
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Declining the reward shows a regular ad.
                                    adsClass.showAds(getContext());
                                }
                            })
                    .setPositiveButton(R.string.show,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    adsClass.showRewardedVideo();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            ResourceData.showSimpleAlert(getContext(), "", getString(R.string.reward_not_loaded));
        }
    }

    @Override
    public boolean getIsPlaying(int position) {
        SimplePlayer simplePlayer = AudioModel.getInstance().simplePlayer;
        // Both checks are needed. A card whose index still matches after playback has stopped
        // shows as not playing.
        return simplePlayer.numOfPlaying == position && simplePlayer.isPlaying();
    }

    @Override
    public void playPauseButton(int num) {
        // The playing card stops; any other card plays its preset's preview instead.
        if (getIsPlaying(num)) {
            AudioModel.getInstance().simplePlayer.stop();
        } else {
            Preset preset = AudioModel.getInstance().presetManager.getPresets().get(num);
            // Passing num tags the player, so getIsPlaying(num) is true once playback starts.
            AudioModel.getInstance().simplePlayer.setFileWithPath(preset.getPreviewAddress(getContext()), num);
        }
    }

    @Override
    public void changePlayerState(int numOfPlaying) {
        // Each card reads getIsPlaying again for its play or pause icon.
        presetsAdapter.notifyDataSetChanged();
    }

    private void tryStartDownloadPreset(final Preset preset) {
        ConnectivityManager conMgr = (ConnectivityManager) Objects.requireNonNull(getContext()).getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either network type may be unsupported on the device
        NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Counts as online only when mobile or Wi-Fi is CONNECTED. A connecting or disconnected
        // state counts as offline.
        boolean isInternet = false;
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            isInternet = true;
        }

        if (isInternet) {
            // The delegate is set before download starts, so every callback of this download
            // reaches these handlers.
            preset.setDownloadFileDelegate(new DownloadFile.DownloadFileDelegate() {
                @Override
                public void downloadStart() {
                    Log.d("Download", "downloadStart");
                    downloadingPreset = preset;
                    presetNameTextView.setText(preset.name);
                    progressLayout.setVisibility(View.VISIBLE);
                    // The percent text is reset here, because resetProgress clears only the bar
                    // and name.
                    percentTextView.setText("0%");
                }

                @SuppressLint("DefaultLocale")
                @Override
                public void downloadProgress(Float progress) {
                    Log.d("Download", "progress " + progress);
                    // progress is treated as a fraction of the whole. With getMax() at 100, 0.456
                    // puts the bar at 45.6, and the "%.0f%%" format shows "46%".
                    circularProgressBar.setProgress(progress * circularProgressBar.getMax());
                    percentTextView.setText(String.format("%.0f%%", progress * 100));
                }

                @Override
                public void downloadError(String error) {
                    Log.d("Download", "downloadError " + error);

                    resetProgress();
                    // The download link on the preset is released whether the download failed or
                    // was cancelled.
                    preset.removeDownload();
                    // An error text of exactly "Cancel" closes the overlay without an alert. Any
                    // other text also shows the oops alert.
                    if (!error.contentEquals("Cancel")) {
                        ResourceData.showSimpleAlert(getContext(), "", getString(R.string.oops));
                    }
                    downloadingPreset = null;
                }

                @Override
                public void downloadSuccess() {
                    Log.d("Download", "downloadSuccess");
                    // Redrawing the cards lets a newly downloaded preset show as ready to select.
                    presetsAdapter.notifyDataSetChanged();

                    resetProgress();
                    preset.removeDownload();
                    downloadingPreset = null;
                }
            });
            preset.download(getContext());
        } else {
            ResourceData.showSimpleAlert(getContext(), "", getString(R.string.no_internet));
        }
    }

    private void resetProgress() {
        progressLayout.setVisibility(View.GONE);
        circularProgressBar.setProgressWithAnimation(0);
        presetNameTextView.setText("");
    }
}
