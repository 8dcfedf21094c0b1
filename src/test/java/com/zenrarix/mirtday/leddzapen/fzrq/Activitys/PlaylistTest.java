/*
 * Checks recording on the pads page, the playlist that lists the resulting WAV file, and the
 * playlist's play, share and delete actions, then how an unreadable file and refused storage
 * permission are shown. Each test builds LeftMenuActivity itself. page() is called again after any
 * action that may swap or redraw the fragment in flContent, because it drains the paused main
 * looper and lays that fragment out. recordings() reads the recordings folder on disk so
 * assertions can compare files with what the list shows. Virtual time passes only through idleFor
 * on the main looper, and that time drives the record and playback clocks.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.ResourceData;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Set by each test before page() runs, because page() looks up the current fragment through
     * it.
     */
    private LeftMenuActivity activity;

    /**
     * Idling first lets pending fragment transactions commit, so the lookup returns the page just
     * selected and not the one before it. The fixed 480x800 measure and layout make RecyclerView
     * create its rows, which getChildAt(0) needs.
     */
    private View page() {
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    private File[] recordings() {
        // Only names ending in ".wav" count, so the length-1 check below ignores any other file in
        // that folder. listFiles returns null if the folder does not exist.
        return ResourceData.getMainRecordersPath().listFiles((dir, name) -> name.endsWith(".wav"));
    }

    @Test
    public void recordingTheMixListsItAndDeleteAsksFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before the activity is built, so recording and
        // listing are not held at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
        View pads = page();

        pads.findViewById(R.id.record_btn).performClick();
        // Three seconds of virtual time move the recording clock, so the label should read 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:03", ((TextView) pads.findViewById(R.id.record_time_text_view)).getText().toString());
        // The second click stops recording, so the WAV file is on disk from here and the content
        // area switches to the playlist.
        pads.findViewById(R.id.record_btn).performClick();

        File[] files = recordings();
        assertEquals(1, files.length);
        // 44-byte header, then 3 s of 16-bit mono samples at 44100 Hz.
        assertEquals(44 + 3 * 44100 * 2, files[0].length(), 2 * 44100 / 10);

        // page() is called again because the fragment in flContent is now a different page.
        View playlist = page();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof PlaylistFragment);
        assertEquals(View.GONE, playlist.findViewById(R.id.error_view).getVisibility());
        RecyclerView list = playlist.findViewById(R.id.records_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        // A search builds its list off the UI thread; the shown one changes only when published.
        ReflectionHelpers.callInstanceMethod(Filter.class, ((Filterable) list.getAdapter()).getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "zzz"));
        // Only performFiltering ran, without publishResults, so the adapter still shows 1 item
        // even though "zzz" matches nothing.
        assertEquals(1, list.getAdapter().getItemCount());

        View row = list.getChildAt(0);
        row.findViewById(R.id.play_btn).performClick();
        // Two seconds of playback should turn the button into the pause icon and show 00:02 on the
        // row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The row is fetched again after layout, because during playback the list may rebind or
        // replace it and the old reference could show stale state.
        row = page().<RecyclerView>findViewById(R.id.records_recycler_view).getChildAt(0);
        assertEquals(R.drawable.playlist_pause_btn, shadowOf(((ImageButton) row.findViewById(R.id.play_btn)).getDrawable()).getCreatedFromResId());
        assertEquals("00:02", ((TextView) row.findViewById(R.id.time_text_view)).getText().toString());
        // A click on the now-pause button stops playback before the share and delete checks.
        row.findViewById(R.id.play_btn).performClick();

        // On Android the public Music folder lies inside external storage.
        ShadowEnvironment.setExternalStorageDirectory(files[0].getParentFile().getParentFile().getParentFile().toPath());
        // Sharing starts a chooser whose EXTRA_INTENT carries the actual share intent and its
        // stream URI.
        row.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Uri.encode is applied because the file name appears escaped inside the URI, for example
        // with spaces.
        assertTrue(stream.toString().endsWith(Uri.encode(files[0].getName())));

        row.findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(files[0].exists());

        row.findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        playlist = page();
        assertFalse(files[0].exists());
        // The list reference taken earlier still points at the same RecyclerView, so its adapter
        // should now be empty in place.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, playlist.findViewById(R.id.error_view).getVisibility());
        // With no recordings, the error view shows the empty-tracks text.
        assertEquals(app.getString(R.string.tracks_empty), ((TextView) playlist.findViewById(R.id.error_text_view)).getText().toString());
    }

    @Test
    public void unreadableRecordingListsWithoutTimeAndLeavingStopsTheClock() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
        View pads = page();
        pads.findViewById(R.id.record_btn).performClick();
        // A one-second take gives a file to list. Stopping it then brings up the playlist, whose
        // first row is taken before the file is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pads.findViewById(R.id.record_btn).performClick();
        View row = page().<RecyclerView>findViewById(R.id.records_recycler_view).getChildAt(0);
        // Gone from storage while listed: the retriever refuses it, as Android's does, and the
        // player can't load it.
        File file = recordings()[0];
        assertTrue(file.delete());
        // The file is removed and the shadow retriever is set to throw for that path, so neither a
        // duration nor playback can come from it.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(file.getPath()), new IllegalArgumentException());
        row.findViewById(R.id.play_btn).performClick();
        row = page().<RecyclerView>findViewById(R.id.records_recycler_view).getChildAt(0);
        // When the duration can't be read, the row's time stays at 00:00.
        assertEquals("00:00", ((TextView) row.findViewById(R.id.time_text_view)).getText().toString());

        // Menu item 1 leads to the pads page, as the assertion below shows.
        activity.onNavigationItemSelected(activity.<android.support.design.widget.NavigationView>findViewById(R.id.nav_view).getMenu().getItem(1));
        page();
        // One more second passes after leaving, so any timer left from the playlist would fire
        // now. The pads page must still be the one in flContent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof PadsFragment);
    }

    @Test
    public void refusedStoragePermissionShowsItsText() {
        // No permissions are granted in this test, so the playlist has to ask.
        activity = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
        // Menu item 2 opens the playlist page.
        activity.onNavigationItemSelected(activity.<android.support.design.widget.NavigationView>findViewById(R.id.nav_view).getMenu().getItem(2));
        View playlist = page();
        PlaylistFragment fragment = (PlaylistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        // The denial is delivered straight to the fragment with request code 1, as the system
        // would report it after the user refuses both permissions.
        fragment.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        String text = activity.getString(R.string.permission);
        assertEquals(View.VISIBLE, playlist.findViewById(R.id.error_view).getVisibility());
        assertEquals(text, ((TextView) playlist.findViewById(R.id.error_text_view)).getText().toString());
        // Besides the error text, a dialog about the refusal is showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
