/*
 * Starts the app by placing a SoundsFragment over the whole content area, and answers the
 * fragment's choice callback by showing the chosen sound's name in a short toast.
 */
package com.lorsanex.populartones.bestringtones;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.lorsanex.populartones.bestringtones.sounds.Sound;
import com.lorsanex.populartones.bestringtones.sounds.SoundsFragment;

/**
 * The launcher: hosts the sounds screen and shows which sound was chosen.
 */
public class MainActivity extends FragmentActivity implements SoundsFragment.SoundSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the earlier one, and adding again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, SoundsFragment.newInstance()).commit();
    }

    @Override
    public void onSoundSelected(Sound sound) {
        Toast.makeText(this, sound.getName(), Toast.LENGTH_SHORT).show();
    }
}
