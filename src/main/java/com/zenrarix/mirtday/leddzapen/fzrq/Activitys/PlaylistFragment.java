/*
 * Lists recorded .wav files from two storage folders, newest first within each, and lets the user
 * play, delete or share them by list position. The soundFiles list is handed to PlaylistAdapter
 * and is cleared and refilled in place, so positions from the adapter index straight into it. A
 * fresh SimplePlayer is stored on the shared AudioModel while the view lives and reports back
 * through changePlayerState, which starts or stops the timeTimer refresh. Files are read only once
 * both storage permissions are held, either at view creation or after the permission result.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.AudioModel;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.DataSource;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.SimplePlayer;
import com.zenrarix.mirtday.leddzapen.fzrq.R;
import com.zenrarix.mirtday.leddzapen.fzrq.Views.ErrorView;
import com.zenrarix.mirtday.leddzapen.fzrq.Views.PlaylistAdapter;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

public class PlaylistFragment extends CustomFragment implements PlaylistAdapter.PlaylistAdapterDelegate, SimplePlayer.SimplePlayerDelegate {

    AudioModel audioModel;
    private AdView mAdView;
    private PlaylistAdapter playlistAdapter;
    private ProgressDialog mDialog;
    private RecyclerView recyclerView;
    /**
     * Created empty before any permission check, so the adapter always gets a non-null list even
     * when the files are loaded later.
     */
    private ArrayList<File> soundFiles;
    private final static int CARD_REQUEST = 1;
    private ErrorView errorView;
    private Handler mHandler;

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_playlist, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdView = view.findViewById(R.id.adView);

        audioModel = AudioModel.getInstance();

        if (audioModel.isRecording()) audioModel.record();

        errorView = view.findViewById(R.id.error_view);

        soundFiles = new ArrayList<>();

        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };

        // With permission already held, the list is filled before the adapter is built. Otherwise
        // it stays empty until onRequestPermissionsResult refills it and notifies the adapter.
        if (!ResourceData.hasPermissions(getContext(), PERMISSIONS)) {
            requestPermissions(PERMISSIONS, CARD_REQUEST);
        } else {
            updateFilesArray();
        }

        recyclerView = view.findViewById(R.id.records_recycler_view);
        playlistAdapter = new PlaylistAdapter(getContext(), soundFiles);
        playlistAdapter.delegate = this;
        recyclerView.setAdapter(playlistAdapter);
        playlistAdapter.setRecyclerView(recyclerView);
        playlistAdapter.getFilter().filter("");

        // Each view gets its own player. Setting the delegate routes playback changes to
        // changePlayerState here.
        audioModel.simplePlayer = new SimplePlayer();
        audioModel.simplePlayer.delegate = this;

        mHandler = new Handler();

        view.findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A banner is requested on every resume, not just the first.
        DataSource.getInstance().adsClass.bannerRequest(mAdView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Playback and the time refresh are stopped before the player is dropped. Any later
        // read of audioModel.simplePlayer finds null.
        if (audioModel.simplePlayer.isPlaying()) {
            audioModel.simplePlayer.stop();
        }
        // timeTimer reposts itself and reads audioModel.simplePlayer on each run, so its pending
        // posts are removed before the player is set to null.
        mHandler.removeCallbacks(timeTimer);
        audioModel.simplePlayer = null;

        // Pairs with pausePads in playWithIndex, so the pads resume once the page closes.
        AudioModel.getInstance().playPadsAfterPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any single denied entry makes this false.
        boolean wasGranted = true;
        for (int requestResult : grantResults) {
            if (requestResult == PackageManager.PERMISSION_DENIED) {
                wasGranted = false;
            }
        }

        switch (requestCode) {
            case CARD_REQUEST:
                // Both results must be present and granted. For example, {GRANTED, DENIED} or an
                // empty array from a cancelled request both fall to the error branch.
                if (grantResults.length == 2 && wasGranted) {
                    updateFilesArray();
                    playlistAdapter.notifyDataSetChanged();
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    ResourceData.showSimpleAlert(getContext(), "", getString(R.string.permission));
                }
                // Runs in either branch, so the error view ends up hidden when files exist, or
                // otherwise shows the permission or empty text.
                checkSounds();
                break;
        }
    }

    /**
     * Old-folder files come first, then main-folder files. Each group is newest first, so the list
     * is not one overall time order.
     */
    private void updateFilesArray() {
        if (soundFiles == null) {
            soundFiles = new ArrayList<>();
        } else {
            soundFiles.clear();
        }

        File mainPath = ResourceData.getMainRecordersPath();
        File oldPath = Objects.requireNonNull(getContext()).getExternalFilesDir(null);

        File[] mainFiles = mainPath.listFiles();
        File[] oldFiles = oldPath.listFiles();

        // listFiles gives null when the path is not a readable folder. An empty array lets sorting
        // and adding go on without files.
        if (mainFiles == null) mainFiles = new File[]{};
        if (oldFiles == null) oldFiles = new File[]{};

        sortAndAddFiles(oldFiles);
        sortAndAddFiles(mainFiles);
    }

    // Adds the .wav files, newest first
    private void sortAndAddFiles(File[] files) {
        // Sorts the caller's array in place. The comparator puts the larger lastModified first:
        // times 300 and 100 give 300, then 100. Equal times keep no set order between them.
        Arrays.sort(files, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                    return -1;
                } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }
        });

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Matches ".wav" anywhere in the name, so "a.wav.bak" is kept as well as "a.wav".
            if (file.getName().contains(".wav")) {
                soundFiles.add(file);
            }
        }
    }

    private void checkSounds() {
        if (soundFiles.size() > 0) {
            errorView.setVisibility(View.GONE);
        } else {
            // Permissions are checked again so the message says why the list is empty: missing
            // access or no recordings.
            String[] PERMISSIONS = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };

            if (!ResourceData.hasPermissions(getContext(), PERMISSIONS)) {
                errorView.setErrorText(getString(R.string.permission));
            } else {
                errorView.setErrorText(getString(R.string.tracks_empty));
            }
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLongItemClick(View view, int position) {

    }

    @Override
    public void changePlayerState(int numOfPlaying) {
        // The adapter is told the index first, so it can mark the playing row before the timer
        // writes to it.
        playlistAdapter.setmPlayingIndex(numOfPlaying);

        if (numOfPlaying >= 0) {
            // One immediate run shows the time at once. That run then schedules the next one every
            // 250 ms.
            timeTimer.run();
        } else {
            // A negative index means nothing is playing. removeCallbacks drops every pending post
            // of timeTimer.
            mHandler.removeCallbacks(timeTimer);
        }
    }

    @Override
    public void playWithIndex(int index) {
        // Tapping the row that is already playing stops it. For example, with row 2 playing,
        // tapping 2 stops it, while tapping 4 pauses the pads and loads file 4 under index 4.
        if (index != audioModel.simplePlayer.numOfPlaying) {
            AudioModel.getInstance().pausePads();
            // The index is stored with the file so numOfPlaying later matches this row.
            audioModel.simplePlayer.setFileWithPath(soundFiles.get(index).getAbsolutePath(), index);
        } else {
            audioModel.simplePlayer.stop();
            DataSource.getInstance().adsClass.showAds(getContext());
        }
    }

    @Override
    public void deleteWithIndex(int index) {
        deleteFileWithPosition(index);
    }

    @Override
    public void shareWithIndex(int index) {
        shareFileWithPosition(index);
    }

    @Override
    public void onUpdate() {
        checkSounds();
    }

    private void showAlert(final int position) {
        String[] deleteAlert = new String[]{getString(R.string.delete)};

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setItems(deleteAlert, new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int item) {
                deleteFileWithPosition(position);
                dialog.cancel();
            }
        });
        builder.setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks for confirmation; the dialog can't be dismissed without choosing a button.
     */
    private void deleteFileWithPosition(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setTitle("")
                .setMessage(getString(R.string.sure_delete))
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                if (!audioModel.simplePlayer.isPlaying()) {
                                    DataSource.getInstance().adsClass.showAds(getContext());
                                }
                            }
                        })
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                DataSource.getInstance().adsClass.showAds(getContext());

                                // Deleting the playing row stops playback before its file goes
                                // away.
                                if (audioModel.simplePlayer.numOfPlaying == position) {
                                    audioModel.simplePlayer.stop();
                                }

                                // Rows after the deleted one shift up by one, so the playing index
                                // follows its file. For example, with 5 playing and 3 deleted, it
                                // becomes 4.
                                if (audioModel.simplePlayer.numOfPlaying > position) {
                                    audioModel.simplePlayer.numOfPlaying -= 1;
                                }

                                // The file is deleted on disk before its entry leaves the list,
                                // since both use the same position.
                                soundFiles.get(position).delete();

                                soundFiles.remove(position);

                                // Passes the adjusted playing index to the adapter so the right
                                // row stays marked.
                                playlistAdapter.setmPlayingIndex(audioModel.simplePlayer.numOfPlaying);

                                if (!audioModel.simplePlayer.isPlaying()) {
                                    DataSource.getInstance().adsClass.showAds(getContext());
                                }

                                checkSounds();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void shareFileWithPosition(int position) {
        // Android 7 and later refuse file:// addresses in intents, so the file goes out through
        // the app's FileProvider.
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", soundFiles.get(position));
        shareFileWithUri(uri, "*");
    }

    private void shareFileWithUri(Uri uri, String audioType) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("audio/" + audioType);
            sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the content URI from the FileProvider.
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sharingIntent, this.getString(R.string.share)));
        } catch (Exception e) {
            // If the chooser fails to start, the user is told so.
            e.printStackTrace();
            ResourceData.showSimpleAlert(getContext(), "", this.getString(R.string.oops));
        }
    }

    // Refreshes the time label of the playing item every 250 ms
    Runnable timeTimer = new Runnable() {
        @Override
        public void run() {
            // The next run is posted before anything else, so the refresh goes on even while the
            // playing row is off screen.
            mHandler.postDelayed(timeTimer, 250);

            if (audioModel.simplePlayer.numOfPlaying >= 0) {
                PlaylistAdapter.ViewHolder holder = (PlaylistAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(audioModel.simplePlayer.numOfPlaying);
                // findViewHolderForAdapterPosition gives null for a row that is not laid out. The
                // label is then skipped for this tick.
                if (holder != null) {
                    holder.timeTextView.setText(ResourceData.timeString(audioModel.simplePlayer.getCurrentTime()));
                }
            }
        }
    };
}
