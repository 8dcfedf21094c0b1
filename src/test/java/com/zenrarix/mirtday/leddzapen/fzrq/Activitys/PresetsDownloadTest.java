/*
 * Drives the presets page of LeftMenuActivity through a local PresetServer on port 8765 while
 * downloads and previews run on other threads. waitFor polls a condition by sleeping real time and
 * then draining the main looper. This lets background work make progress and lets its posted UI
 * updates apply. frames() advances 500 ms of looper time for layout and short delays. selectButton
 * and playButton fetch each card's view again on every call, because the cards are rebound as
 * their state changes. visibleDialog and assertAlert check, and then dismiss, whichever alert the
 * last step produced.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.AudioModel;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.Preset;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.SimplePlayer;
import com.zenrarix.mirtday.leddzapen.fzrq.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import presetserver.PresetServer;

/**
 * Presets page against the stand-in preset server: no network, server down, cancel, download,
 * open in one flow, because AudioModel's preset manager lives on for the whole class; and the
 * cards' previews.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetsDownloadTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own server, started
     * only where the test needs it.
     */
    private final PresetServer server = new PresetServer();
    private LeftMenuActivity activity;

    @After
    public void tearDown() {
        // Runs after each test, pass or fail, so the port is free for the next one.
        server.stop();
    }

    @Test
    public void downloadsCancelsAndOpensAPreset() throws Exception {
        activity = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Menu item 0 is the presets page.
        activity.onNavigationItemSelected(nav.getMenu().getItem(0));
        frames();
        assertTrue(page() instanceof PresetsManagerFragment);
        // Preset 1 is one that is not downloaded yet, as the next assertions show. Its folder is
        // worked out now so later checks can see whether files were left behind.
        Preset preset = AudioModel.getInstance().presetManager.getPresets().get(1);
        File folder = new File(preset.getPathToPresetFolder(activity));
        assertFalse(preset.isDownload(activity));
        assertEquals(activity.getString(R.string.download), selectButton(1).getText().toString());

        // No network: an alert, nothing starts.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Types 0 and 1 are ConnectivityManager's mobile and Wi-Fi types. Marking both
        // disconnected leaves the app with no network.
        for (int type = 0; type < 2; type++) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        selectButton(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertAlert(R.string.no_internet);
        assertEquals(View.GONE, view(R.id.progress_layout).getVisibility());
        // Wi-Fi is connected again for the rest of the flow, but nothing listens on the port yet.
        shadowOf(cm).setNetworkInfo(1, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                1, 0, true, NetworkInfo.State.CONNECTED));

        // Server not running: the error alert, not downloaded, no files left.
        selectButton(1).performClick();
        // The failed connection is reported from another thread, so the test polls until the alert
        // shows.
        waitFor(() -> visibleDialog() != null);
        assertAlert(R.string.oops);
        assertEquals(View.GONE, view(R.id.progress_layout).getVisibility());
        assertFalse(preset.isDownload(activity));
        assertFalse(folder.exists());

        server.start(8765);

        // Cancel midway: overlay goes, no alert, not downloaded, partial files removed.
        selectButton(1).performClick();
        // Waiting for a percent other than 0% makes the cancel land mid-download. The next line
        // makes sure the download has not already finished.
        waitFor(() -> view(R.id.progress_layout).getVisibility() == View.VISIBLE && !percent().equals("0%"));
        assertFalse(percent().equals("100%"));
        view(R.id.cancel_button).performClick();
        waitFor(() -> view(R.id.progress_layout).getVisibility() == View.GONE);
        // A cancel must not raise an error alert.
        assertEquals(null, visibleDialog());
        assertFalse(preset.isDownload(activity));
        assertFalse(folder.exists());

        // Full download: progress to 100%, success, the pads' files are there.
        selectButton(1).performClick();
        waitFor(() -> view(R.id.progress_layout).getVisibility() == View.VISIBLE);
        // Waiting for visible and then gone keeps the check from passing before the overlay has
        // even appeared.
        waitFor(() -> view(R.id.progress_layout).getVisibility() == View.GONE);
        assertEquals("100%", percent());
        assertEquals(null, visibleDialog());
        assertTrue(preset.isDownload(activity));
        // A complete download holds Pad_0.wav to Pad_29.wav plus Oneshot_11.mp3.
        for (int i = 0; i < 30; i++) {
            assertTrue(new File(folder, "Pad_" + i + ".wav").exists());
        }
        assertTrue(new File(folder, "Oneshot_11.mp3").exists());

        // Open: the pads page on that preset.
        assertEquals(activity.getString(R.string.open), selectButton(1).getText().toString());
        selectButton(1).performClick();
        frames();
        assertTrue(page() instanceof PadsFragment);
        // Opening makes preset 1 the chosen preset, so pad 0 now resolves to a file in that
        // preset's folder.
        assertEquals(1, AudioModel.getInstance().presetManager.getChosePresetNum());
        assertEquals(new File(folder, "Pad_0.wav").getPath(),
                AudioModel.getInstance().presetManager.getPathToAudioFileOfPad(0));
    }

    @Test
    public void playButtonsPlayAndStopPreviews() throws Exception {
        activity = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().getItem(0));
        frames();
        // One shared player serves every card's preview, so starting one card's preview must reset
        // the other card's icon.
        SimplePlayer player = AudioModel.getInstance().simplePlayer;

        // Server down: nothing plays, the card keeps its play icon.
        playButton(0).performClick();
        assertEquals(R.drawable.presets_icon_play, icon(0));
        assertFalse(player.isPlaying());

        server.start(8765);
        // The preloaded preset and one not downloaded each play their own preview.
        for (int card = 0; card < 2; card++) {
            playButton(card).performClick();
            assertEquals(R.drawable.presets_icon_pause, icon(card));
            assertEquals(R.drawable.presets_icon_play, icon(1 - card));
            assertTrue(player.isPlaying());
            assertEquals(AudioModel.getInstance().presetManager.getPresets().get(card).getPreviewAddress(activity),
                    player.player.getPath());
        }
        // Clicking the card that is playing stops it.
        playButton(1).performClick();
        assertEquals(R.drawable.presets_icon_play, icon(1));
        assertFalse(player.isPlaying());

        // Leaving the page stops the preview.
        playButton(0).performClick();
        // Card 0 is playing when menu item 1 leaves the presets page, and leaving must stop the
        // preview.
        activity.onNavigationItemSelected(nav.getMenu().getItem(1));
        frames();
        assertFalse(player.isPlaying());
    }

    private ImageButton playButton(int position) {
        frames();
        RecyclerView list = activity.findViewById(R.id.presets_recycler_view);
        // findViewHolderForAdapterPosition returns null for cards that are not laid out. The
        // frames() call above makes layout current first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.play_pause_button);
    }

    private int icon(int position) {
        // The resource id the button's drawable was created from shows which icon the card
        // displays.
        return shadowOf(playButton(position).getDrawable()).getCreatedFromResId();
    }

    private Object page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String percent() {
        return ((TextView) view(R.id.percent_text_view)).getText().toString();
    }

    private Button selectButton(int position) {
        frames();
        RecyclerView list = activity.findViewById(R.id.presets_recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.select_button);
    }

    // Runs pending work and layout frames.
    private void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Dialog visibleDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog keeps returning the last dialog even after it is dismissed, so a
        // dismissed one counts as none here.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void assertAlert(int message) {
        Dialog dialog = visibleDialog();
        TextView text = dialog.findViewById(android.R.id.message);
        assertEquals(dialog.getContext().getString(message), text.getText().toString());
        // Dismissing here keeps the alert from satisfying the next visibleDialog check.
        dialog.dismiss();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1500 times with 10 ms sleeps, about 15 s of real time. Each pass drains
        // the main looper so callbacks posted by background threads take effect.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the condition never held, this assertion is what fails the wait.
        assertTrue(done.getAsBoolean());
    }
}
