/*
 * Single-method callback that receives a long tag and an int channel.
 */
package com.wh2007.media.inter;

public interface IAudioShowListener {
    void onAudioShow(long tag, int channel);
}
