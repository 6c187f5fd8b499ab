/*
 * Binds each Sound to a list row, filling in its title, its duration as mm:ss, a tinted icon
 * background and one of two icon drawables picked from the sound's playing flag. Taps on the row's
 * step button go to the adapter's child-click listener rather than the row click listener.
 */
package com.lorsanex.populartones.bestringtones.sounds;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorsanex.populartones.bestringtones.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AdapterSounds extends BaseQuickAdapter<Sound, BaseViewHolder> {

    /**
     * Durations are millisecond counts formatted as a date in UTC, so only minutes and seconds show:
     * 95000 ms becomes 01:35.
     */
    SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss");

    int selectedIndex = 0;

    public AdapterSounds() {
        super(R.layout.fragment_sounds_item);
        // Without UTC the local offset would be added to the time. In a zone thirty minutes ahead,
        // 95000 ms would read 31:35.
        durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected void convert(BaseViewHolder helper, Sound item) {
        helper
                .setText(R.id.sounds_item_title, item.getName())
                .setText(R.id.sounds_item_duration, durationFormat.format(item.getDuration()))
                .addOnClickListener(R.id.sounds_item_step);
        ImageView icon = helper.getView(R.id.sounds_item_iconbg);
        // mutate() gives this row's drawable its own state, so the colour filter does not spread
        // to other rows that load the same drawable resource.
        icon.getDrawable().mutate().setColorFilter(item.getColor(), PorterDuff.Mode.MULTIPLY);
        // The flag is read on every bind, so a notifyItemChanged after changing playing redraws
        // the icon from it.
        if (item.playing)
            helper.setImageResource(R.id.sounds_item_icon, R.drawable.ic_play_besore2);
        else
            helper.setImageResource(R.id.sounds_item_icon, R.drawable.ic_play_besore1);
    }

}
