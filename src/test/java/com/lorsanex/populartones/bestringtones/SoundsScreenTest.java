package com.lorsanex.populartones.bestringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.lorsanex.populartones.bestringtones.sounds.SoundsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sounds screen as the app starts it: MainActivity hosting the real SoundsFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundsScreenTest {

    @Test
    public void startShowsTheSoundsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SoundsFragment);
        assertTrue(activity.findViewById(R.id.sounds_list) instanceof RecyclerView);
    }
}
