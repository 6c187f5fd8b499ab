/*
 * Shows the loaded sounds in a list and previews them with one looping MediaPlayer. A row tap
 * either toggles pause and resume for the row already loaded, or loads and starts the tapped row's
 * asset. A step-button tap stops any preview and hands the sound to the host activity.
 * playingPosition, selectedSound, playIcon and each Sound's playing flag are the shared state that
 * keeps the player, the icons and audio focus in step. The sound list comes from SoundsPresenter
 * through onSoundsLoaded and is kept across view rebuilds.
 */
package com.lorsanex.populartones.bestringtones.sounds;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorsanex.populartones.bestringtones.R;

import java.io.IOException;
import java.util.List;

public class SoundsFragment extends Fragment implements SoundsPresenter.SoundsLoadedListener{

    RecyclerView recyclerView;
    SoundsPresenter presenter;
    AdapterSounds adapter;
    ProgressBar progressBar;
    List<Sound> sounds;
    Sound selectedSound;
    int playingPosition = -1;
    AppCompatImageView playIcon;
    private MediaPlayer mediaPlayer;
    private AssetFileDescriptor fileDescriptor;
    private SoundSelectedListener listener;
    private AudioManager audioManager;

    /**
     * Other apps can take audio focus from the preview. Both gain cases are ignored, and both loss
     * kinds pause the preview.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener(){

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN: break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK: break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if(mediaPlayer != null && mediaPlayer.isPlaying())
                    {
                        mediaPlayer.pause();
                        // Only a row tap starts the player, and it sets selectedSound first, so
                        // while the player is playing selectedSound is that row.
                        selectedSound.setPlaying(false);
                        if(playIcon != null) playIcon.setImageResource(R.drawable.ic_play_besore1);
                    }
                    // Focus is given up even for a transient loss. Nothing restarts the preview
                    // when focus returns, so the user must tap the row again.
                    audioManager.abandonAudioFocus(this);
                    break;
            }
        }
    };

    public SoundsFragment() { }

    public static SoundsFragment newInstance() {
        return new SoundsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SoundSelectedListener)
            listener = (SoundSelectedListener) context;
        else throw new RuntimeException(context.toString()
                + " must implement SoundSelectedListener");
        // The presenter is kept across re-attachment, so its cached list lets a later load answer
        // at once.
        if(presenter == null) presenter = new SoundsPresenter(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view holds no row marked as playing, so the next tap of any row loads that row's
        // sound afresh.
        playingPosition = -1;
        View root = inflater.inflate(R.layout.fragment_sounds, container, false);
        recyclerView = root.findViewById(R.id.sounds_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = root.findViewById(R.id.progressbar);
        adapter = new AdapterSounds();
        recyclerView.setAdapter(adapter);
        // A list kept from an earlier view is shown at once. Otherwise the presenter answers via
        // onSoundsLoaded, either straight from its cache or after a background scan.
        if(sounds != null && sounds.size() > 0) {
            adapter.setNewData(sounds);
            progressBar.setVisibility(View.GONE);
        }
        else presenter.loadSounds(this);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        // false makes the slide-in animation run every time a row comes into view, not only the
        // first time.
        adapter.isFirstOnly(false);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // sounds is the same list the adapter shows, so a position indexes both.
                selectedSound = sounds.get(position);
                // Tapping the loaded row again only pauses or resumes, and the player keeps its
                // position. Resuming asks for focus before it starts.
                if(playingPosition == position)
                {
                    if(mediaPlayer.isPlaying())
                    {
                        mediaPlayer.pause();
                        selectedSound.setPlaying(false);
                        audioManager.abandonAudioFocus(focusListener);
                    }
                    else
                    {
                        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        selectedSound.setPlaying(true);
                        mediaPlayer.start();
                    }
                    playIcon = (AppCompatImageView) SoundsFragment.this.adapter.getViewByPosition(recyclerView, position, R.id.sounds_item_icon);
                    if (selectedSound.playing)  playIcon.setImageResource(R.drawable.ic_play_besore2);
                    else playIcon.setImageResource(R.drawable.ic_play_besore1);
                }
                else
                {
                    // The earlier row's icon is reset directly if its view exists. If the row is
                    // scrolled off, it is rebound so convert draws it from the cleared flag.
                    if(playingPosition != -1)
                    {
                        sounds.get(playingPosition).setPlaying(false);
                        playIcon = (AppCompatImageView) SoundsFragment.this.adapter.getViewByPosition(recyclerView, playingPosition, R.id.sounds_item_icon);
                        if(playIcon != null) playIcon.setImageResource(R.drawable.ic_play_besore1);
                        else  SoundsFragment.this.adapter.notifyItemChanged(playingPosition);
                    }
                    try {
                        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        // reset returns the player to its idle state, which is required before a
                        // new data source can be set on a player that already has one.
                        mediaPlayer.reset();
                        fileDescriptor = presenter.assets.openFd(selectedSound.getPath());
                        mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
                        // The player keeps its own copy of the descriptor.
                        fileDescriptor.close();
                        // The preview repeats until it is paused, stopped or the fragment goes
                        // away.
                        mediaPlayer.setLooping(true);
                        // Preparing is synchronous, so it runs on the UI thread before start.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        selectedSound.setPlaying(true);
                    } catch (IOException e) {
                        // A failure is logged, and no row counts as playing.
                        e.printStackTrace();
                        playingPosition = -1;
                        return;
                    }
                    playIcon = (AppCompatImageView) SoundsFragment.this.adapter.getViewByPosition(recyclerView, position, R.id.sounds_item_icon);
                    playIcon.setImageResource(R.drawable.ic_play_besore2);
                }
                // This is reached only after a successful start or toggle, because a failed load
                // returns early.
                playingPosition = position;
            }
        });
        // The step button ends the preview, so the next tap on any row loads that row's sound.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                selectedSound = sounds.get(position);
                // Any loaded row is paused and redrawn as not playing, and focus is given up.
                if(playingPosition != -1)
                {
                    sounds.get(playingPosition).setPlaying(false);
                    if(mediaPlayer.isPlaying()) mediaPlayer.pause();
                    audioManager.abandonAudioFocus(focusListener);
                    SoundsFragment.this.adapter.notifyItemChanged(playingPosition);
                }
                playingPosition = -1;
                // The host activity was checked to implement this listener in onAttach.
                listener.onSoundSelected(selectedSound);
            }
        });
        return root;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The row is redrawn as not playing. playingPosition is kept, so a later tap on the same
        // row resumes from the paused spot.
        if(mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            selectedSound.setPlaying(false);
            adapter.notifyItemChanged(playingPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mediaPlayer != null)
        {
            // The player is nulled so the focus listener's null check skips it after release.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Focus may still be held if the fragment is destroyed while a preview is playing.
        audioManager.abandonAudioFocus(focusListener);
    }

    @Override
    public void onSoundsLoaded(List<Sound> sounds) {
        this.sounds = sounds;
        // This is the presenter's cached list itself, so playing flags set here persist when the
        // view is rebuilt.
        adapter.setNewData(sounds);
        progressBar.setVisibility(View.GONE);
    }

    public interface SoundSelectedListener{
        void onSoundSelected(Sound sound);
    }
}
