/*
 * Shows a settings row holding a SeekBar bound to the "audio_speed" integer in the default shared
 * preferences. The constructors attach the seek bar widget layout. Each bind reads the stored
 * value, 100 when unset, into the bar and installs a listener that writes every change straight
 * back.
 */
package com.talravio.android.dictionary.activities.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.talravio.android.dictionary.R;

public class PreferenceAudioSpeed extends Preference
{
    public SharedPreferences prefs;
    SeekBar bar;
    Context context;
    /**
     * Passes defStyle 0 on; context is assigned again here even though the delegated constructor
     * already sets it.
     */
    public PreferenceAudioSpeed(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public PreferenceAudioSpeed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.preference_audio_speed);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The row itself stops taking clicks, so touches are left to the seek bar.
        holder.itemView.setClickable(false);
        bar = (SeekBar)holder.findViewById(R.id.preferences_audio_seekbar);

        prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        // The value is set before the listener is attached, so loading it does not trigger a
        // write.
        int value = prefs.getInt("audio_speed", 100);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                editor.putInt("audio_speed", progress);
                // fromUser is not checked, so any progress change reported to the listener is
                // saved, and commit writes synchronously on each step of a drag.
                editor.commit();
            }
        });
    }

}
