/*
 * Declares callbacks for four audio-focus cases and for a change of audio type that carries
 * whether audio is open.
 */
package com.fentavo.zjsxwremotevideo.navigator;

public interface OnAudioChangeListener {
    void onAudioFocusLossForever();

    void onAudioFocusLossTransient();

    void onAudioFocusGain();

    void onAudioFocusDuck();

    void onAudioTypeChange(int type, boolean openAudio);


}
