/*
 * Builds the list of bundled sounds once by scanning the "auds" asset folder on a background
 * thread, and caches it for later requests. Each file is briefly prepared in a MediaPlayer to read
 * its duration. It is named from the soundsname string array at the same index and tinted from the
 * colour table. Results reach the caller through SoundsLoadedListener on the main thread, and
 * SoundsFragment also uses assets to open the files for playback.
 */
package com.lorsanex.populartones.bestringtones.sounds;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.lorsanex.populartones.bestringtones.R;

import java.util.ArrayList;
import java.util.List;

public class SoundsPresenter {

    Context context;
    AssetManager assets;
    String[] fileNames, names;
    AssetFileDescriptor fileDescriptor;
    MediaPlayer player;
    List<Sound> sounds = new ArrayList<>();
    Sound currentSound;
    String extension;

    /**
     * The scan picks from these twenty entries by file index, so colours repeat every twenty
     * files.
     */
    String[] colors = new String[]{
            "#FF50B9D7",
            "#FF82B8CB",
            "#FF9FCB72",
            "#FF20AD76",
            "#FF124D73",
            "#FF415D87",
            "#FF88D6CF",
            "#FFA5A207",
            "#FF667F63",
            "#FF52CC6C",
            "#FFD47F94",
            "#FFB965D6",
            "#FF96e6a1",
            "#FF6C89D7",
            "#FF8EC9A9",
            "#FFC81364",
            "#FF9336D5",
            "#FF3F9D17",
            "#FFCF71ED",
            "#FF52CC6C",
    };

    public SoundsPresenter(Context context)
    {
        this.context = context;
        this.assets = context.getAssets();
        this.names = context.getResources().getStringArray(R.array.soundsname);
    }

    public void loadSounds(final SoundsLoadedListener listener)
    {
        // With a cached list the listener is called synchronously, before loadSounds returns.
        if(sounds.size() > 0) listener.onSoundsLoaded(sounds);
        else new AsyncTask<String, Void, List<Sound>>()
        {
            // dirToScan is the empty array passed to execute, and is not read.
            @Override
            protected List<Sound> doInBackground(String... dirToScan)
            {
                // The scan fills its own list, which is kept only once delivered, so a view rebuilt
                // mid-scan neither gets a list still being filled nor appends to it.
                List<Sound> sounds = new ArrayList<>();
                try
                {
                    fileNames = assets.list("auds");
                    for (int i = 0; i < fileNames.length; i++) {
                        int order = i;
                        // For i below 20 the colour index equals i. From 20 on it wraps, so 20
                        // gives 0 and 25 gives 5.
                        if(i > 9) order = i % 20;
                        // The file is prepared only to read its duration, and the player is
                        // released right after.
                        fileDescriptor = assets.openFd("auds/" + fileNames[i]);
                        player = new MediaPlayer();
                        player.reset();
                        player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
                        fileDescriptor.close();
                        player.prepare();
                        extension = fileNames[i];
                        // The last four characters are kept, so "x.mp3" yields ".mp3". This is
                        // appended to the display name so that Sound.getName can strip it again.
                        extension = extension.substring((extension.length() - 4),extension.length());
                        // names must have an entry for each listed file. A shorter array throws
                        // here, and the scan stops.
                        currentSound = new Sound(true, false, i, Color.parseColor(colors[order]), names[i] + extension,
                                "auds/" + fileNames[i], player.getDuration(), fileDescriptor.getLength());
                        sounds.add(currentSound);
                        player.release();
                        player = null;
                    }
                }
                catch (Exception ex)
                {
                    // Any failure ends the scan, and the sounds added before it are still
                    // returned.
                    ex.printStackTrace();
                    // This releases the player of the file that failed, since the loop nulls it
                    // only after a successful release.
                    if(player != null) player.release();
                }
                return sounds;
            }

            @Override
            protected void onPostExecute(List<Sound> sounds)
            {
                super.onPostExecute(sounds);
                // Set on the main thread, so later calls see a complete list.
                SoundsPresenter.this.sounds = sounds;
                listener.onSoundsLoaded(sounds);
            }
        }.execute(new String[0]);
    }

    public interface SoundsLoadedListener
    {
        void onSoundsLoaded(List<Sound> sounds);
    }
}
