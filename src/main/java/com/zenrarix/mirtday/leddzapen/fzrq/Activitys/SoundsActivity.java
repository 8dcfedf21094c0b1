/*
 * Lists the device's audio files from the media store, filters them as the user types, and saves
 * the tapped file to the pad number the screen was opened with. Loading needs the read-storage
 * permission: it runs at once when the permission is held, otherwise after the permission result
 * arrives. Both loading and typing end in the adapter's filter, which works on the list instance
 * shared with the adapter. A successful save closes the screen, and a failed one keeps it open
 * with an alert.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.Audio;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.AudioModel;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.R;
import com.zenrarix.mirtday.leddzapen.fzrq.Views.SoundsAdapter;

import java.util.ArrayList;

/**
 * Picks a sound of the device for an SD Card pad (extra "padNum"). The chosen file is copied onto
 * the pad and the screen closes.
 */
public class SoundsActivity extends AppCompatActivity implements SoundsAdapter.RecyclerViewClickListener {
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final static int STORAGE_REQUEST = 1;

    private int padNum;
    private ArrayList<Audio> sounds;
    private SoundsAdapter soundsAdapter;
    private RecyclerView recyclerView;
    private EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sounds);

        // Falls back to pad 0 when the extra is missing.
        this.padNum = this.getIntent().getIntExtra("padNum", 0);

        // The adapter keeps this list instance, so loadSounds fills it in place.
        this.sounds = new ArrayList<>();
        this.soundsAdapter = new SoundsAdapter(this.sounds, this);
        this.recyclerView = this.findViewById(R.id.sounds_recycler_view);
        this.recyclerView.setAdapter(this.soundsAdapter);

        this.searchEditText = this.findViewById(R.id.search_edit_text);
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke filters the full list again with the whole current text.
                soundsAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        this.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The media store's files can be read only with the storage permission.
        if (ResourceData.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            this.loadSounds();
        } else {
            // loadSounds then waits for onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_REQUEST) {
            // A cancelled request gives an empty grantResults and counts as refused; the list then
            // stays empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.loadSounds();
            } else {
                ResourceData.showSimpleAlert(this, "", this.getString(R.string.pads_sounds_permission));
            }
        }
    }

    /**
     * Fills the list with the device's audio, then applies the search text typed so far.
     */
    private void loadSounds() {
        // DATA gives the file path that is saved on the pad; DURATION is read as a long of
        // milliseconds.
        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA
        };
        Cursor cursor = this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // Cleared first, so the list holds only this query's rows.
        this.sounds.clear();
        // query returns null when the media store can't be reached.
        if (cursor != null) {
            int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            while (cursor.moveToNext()) {
                this.sounds.add(new Audio(cursor.getString(titleColumn), cursor.getString(artistColumn),
                        cursor.getLong(durationColumn), cursor.getString(dataColumn)));
            }
            cursor.close();
        }
        // Filtering with the current search text is what makes the adapter show the new rows,
        // including anything typed before loading finished.
        this.soundsAdapter.getFilter().filter(this.searchEditText.getText());
    }

    @Override
    public void onClick(View view, int position) {
        Audio audio = this.soundsAdapter.getContentWithPosition(position);
        // position is -1 while the list is being laid out.
        if (audio == null) {
            return;
        }
        // A failed save keeps the screen open with an alert, so another file can be picked.
        if (AudioModel.getInstance().presetManager.saveSdSound(audio.getPath(), this.padNum)) {
            this.finish();
        } else {
            ResourceData.showSimpleAlert(this, "", this.getString(R.string.oops));
        }
    }

    /**
     * After a new search the list starts from its first entry.
     */
    @Override
    public void onUpdate() {
        // Scrolls the list back to its first entry.
        this.recyclerView.scrollToPosition(0);
    }
}
