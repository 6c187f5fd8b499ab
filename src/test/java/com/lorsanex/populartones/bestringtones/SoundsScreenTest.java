/*
 * Runs MainActivity under Robolectric and checks the sounds screen from end to end: the list built
 * from the bundled auds assets, row previews through the fragment's player, pauses on audio-focus
 * loss and on leaving, and handing a chosen sound to the activity. Before each test, a hook lets
 * Robolectric's MediaPlayer know each asset's duration by reading the .wav header at the asset's
 * offset in the apk. The same hook records every player created, in order. launch builds and
 * resumes the activity, and loadedList then waits for the background scan, so rows exist before
 * any test inspects or clicks them.
 */
package com.lorsanex.populartones.bestringtones;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.populartones.bestringtones.sounds.SoundsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The sounds screen as the app starts it: MainActivity hosting the real SoundsFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundsScreenTest {

    AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
    /**
     * Every MediaPlayer created during a test, in creation order, filled by the create listener
     * set before each test.
     */
    List<MediaPlayer> players = new ArrayList<>();

    /** A .wav's duration in ms from its header: data length x 1000 / byte rate. */
    static int durationMs(ByteBuffer header) {
        // WAV header fields are little-endian; ByteBuffer defaults to big-endian and would misread
        // both numbers.
        header.order(ByteOrder.LITTLE_ENDIAN);
        // Byte rate sits at offset 28 and data length at offset 40 of a plain 44-byte header.
        // Multiplying by 1000L in long keeps large files from overflowing int. For example, 441000
        // data bytes at 88200 bytes/s give 5000 ms.
        return (int) (header.getInt(40) * 1000L / header.getInt(28));
    }

    @Before
    public void describeBundledSounds() {
        // Robolectric's MediaPlayer must be told each source's media info. A source is keyed by
        // its offset in the apk, and its duration read from the asset's own header.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            ByteBuffer header = ByteBuffer.allocate(44);
            try {
                // A positional channel read fetches the header at the asset's start offset without
                // moving the descriptor's own position.
                new FileInputStream(fd).getChannel().read(header, offset);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // The key "asset@" plus offset is unique per asset, since each asset starts at its own
            // offset. It must match the key that asset(row) builds, or the data-source comparisons
            // fail.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + offset),
                    new ShadowMediaPlayer.MediaInfo(durationMs(header), 0));
            return "asset@" + offset;
        });
        // Records each new player, so tests can reach the fragment's player without touching its
        // fields.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    ActivityController<MainActivity> launch() {
        // setup() drives the activity through create, start and resume, so the fragment is added
        // and its view exists on return.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Idles the main looper until the background scan has filled the list. */
    RecyclerView loadedList(MainActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.sounds_list);
        // Up to 500 rounds of 10 ms, about 5 s. The sleep lets the background scan progress, and
        // idle runs whatever it posted to the main thread. If the count never turns nonzero, an
        // empty list is returned and later asserts fail.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // One more idle runs the layout and any posts queued after the count became nonzero.
        shadowOf(getMainLooper()).idle();
        return list;
    }

    @Test
    public void startShowsTheSoundsScreen() {
        MainActivity activity = launch().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SoundsFragment);
        assertTrue(activity.findViewById(R.id.sounds_list) instanceof RecyclerView);
    }

    @Test
    public void listsEveryBundledSoundWithItsNameAndDuration() throws Exception {
        // A zone whose offset is not whole hours shows whether durations are formatted in UTC.
        TimeZone zone = TimeZone.getDefault();
        // India's +5:30 offset exposes zone-based formatting: a 5-second sound formatted as a
        // local time would read 30:05 instead of 00:05.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            MainActivity activity = launch().get();
            RecyclerView list = loadedList(activity);
            // Assumes the asset listing, the names array and the rows share one order, since they
            // are compared index by index.
            String[] files = assets.list("auds");
            String[] names = activity.getResources().getStringArray(R.array.soundsname);

            // getChildCount counts only laid-out rows, so this assumes every bundled sound fits on
            // screen.
            assertEquals(files.length, list.getChildCount());
            for (int i = 0; i < files.length; i++) {
                View row = list.getChildAt(i);
                ByteBuffer header = ByteBuffer.allocate(44);
                try (InputStream in = assets.open("auds/" + files[i])) {
                    in.read(header.array());
                }
                // Truncates to whole seconds: 65432 ms becomes 65 s and is expected as "01:05".
                int seconds = durationMs(header) / 1000;
                assertEquals(names[i], ((TextView) row.findViewById(R.id.sounds_item_title)).getText().toString());
                assertEquals(String.format("%02d:%02d", seconds / 60, seconds % 60),
                        ((TextView) row.findViewById(R.id.sounds_item_duration)).getText().toString());
                assertNotNull(((ImageView) row.findViewById(R.id.sounds_item_iconbg)).getDrawable().getColorFilter());
            }
            assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());

            // A rebuilt view shows the kept list at once, with no second scan.
            int created = players.size();
            FragmentManager fragments = activity.getSupportFragmentManager();
            SoundsFragment fragment = (SoundsFragment) fragments.findFragmentById(android.R.id.content);
            // Detaching and reattaching destroys and rebuilds the fragment's view while keeping
            // the same fragment instance and its loaded data.
            fragments.beginTransaction().detach(fragment).commitNow();
            fragments.beginTransaction().attach(fragment).commitNow();
            list = activity.findViewById(R.id.sounds_list);
            assertEquals(files.length, list.getAdapter().getItemCount());
            assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
            assertEquals(created, players.size());
        } finally {
            // Restores the zone so later tests in the same JVM see the original default.
            TimeZone.setDefault(zone);
        }
    }

    /** The drawable resource that a row's play icon shows. */
    static int icon(RecyclerView list, int row) {
        // Robolectric's shadow tells which drawable resource the image was loaded from, so icons
        // can be compared by id.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.sounds_item_icon)).getDrawable()).getCreatedFromResId();
    }

    DataSource asset(int row) throws IOException {
        // Builds the same "asset@" plus offset key as the descriptor transform; try-with-resources
        // closes the descriptor.
        try (AssetFileDescriptor fd = assets.openFd("auds/" + assets.list("auds")[row])) {
            return DataSource.toDataSource("asset@" + fd.getStartOffset());
        }
    }

    @Test
    public void tappingRowsPlaysPausesAndMovesThePreview() throws Exception {
        ActivityController<MainActivity> controller = launch();
        RecyclerView list = loadedList(controller.get());
        // The fragment's one player is made in onCreate, before the scan's.
        MediaPlayer player = players.get(0);

        list.getChildAt(0).performClick();
        assertTrue(player.isPlaying() && player.isLooping());
        assertEquals(asset(0), shadowOf(player).getDataSource());
        // As these asserts show, ic_play_besore2 marks the playing row and ic_play_besore1 an idle
        // one.
        assertEquals(R.drawable.ic_play_besore2, icon(list, 0));
        list.getChildAt(0).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_besore1, icon(list, 0));
        list.getChildAt(0).performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_play_besore2, icon(list, 0));

        // Tapping another row reuses the same player with row 1's source and resets row 0's icon.
        list.getChildAt(1).performClick();
        assertTrue(player.isPlaying());
        assertEquals(asset(1), shadowOf(player).getDataSource());
        assertEquals(R.drawable.ic_play_besore2, icon(list, 1));
        assertEquals(R.drawable.ic_play_besore1, icon(list, 0));

        // Losing audio focus pauses.
        AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        // Calls the focus listener the fragment registered when playback began, as the system
        // would on a permanent loss.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_besore1, icon(list, 1));

        // So does leaving the screen, and the player is released with the fragment.
        list.getChildAt(1).performClick();
        assertTrue(player.isPlaying());
        controller.pause();
        // Idles so any work the pause posted runs before checking the player.
        shadowOf(getMainLooper()).idle();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_besore1, icon(list, 1));
        // Destroying the fragment releases the player, which Robolectric reports as the END state.
        controller.stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void stepControlHandsTheRowsSoundToTheActivity() throws Exception {
        MainActivity activity = launch().get();
        RecyclerView list = loadedList(activity);

        list.getChildAt(0).performClick();
        // Taps row 1's step control while row 0 is still playing.
        list.getChildAt(1).findViewById(R.id.sounds_item_step).performClick();
        assertEquals(activity.getResources().getStringArray(R.array.soundsname)[1], ShadowToast.getTextOfLatestToast());

        // Choosing ends row 0's preview, so tapping row 1 then plays row 1's sound.
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.ic_play_besore1, icon(list, 0));
        list.getChildAt(1).performClick();
        assertTrue(players.get(0).isPlaying());
        assertEquals(asset(1), shadowOf(players.get(0)).getDataSource());
    }

    @Test
    public void refusesAHostWithoutSoundSelectedListener() {
        // A plain FragmentActivity lacks the listener, so attaching the fragment to it must fail
        // during commitNow.
        FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        RuntimeException refused = assertThrows(RuntimeException.class,
                () -> fragments.beginTransaction().add(SoundsFragment.newInstance(), null).commitNow());
        assertTrue(refused.getMessage().endsWith("must implement SoundSelectedListener"));
    }
}
