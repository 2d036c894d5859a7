/*
 * Manages the audio route for a voice-communication session: speakerphone, normal call output, or
 * wired headset. It reports every route change and focus change to an OnAudioChangeListener. Audio
 * focus is requested on the voice-call stream, and mGain blocks every route change until focus is
 * held. Without focus, each route method reports -1 and does nothing. mCurrentType records the
 * route last applied, and the early returns that compare against it keep repeated calls from
 * firing duplicate callbacks.
 */
package com.fentavo.zjsxwremotevideo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.fentavo.zjsxwremotevideo.navigator.OnAudioChangeListener;

public class VoiceUtils implements AudioManager.OnAudioFocusChangeListener {
    public static final int MODE_SPEAKER = 0;
    public static final int MODE_CALL = 1;
    public static final int MODE_HEADSET = 2;

    private AudioManager mAudioManager;
    private OnAudioChangeListener mListener;

    private boolean mGain = false;
    private int mCurrentType = MODE_SPEAKER;

    private boolean isGain() {
        return mGain;
    }

    private void setGain(boolean gain) {
        mGain = gain;
    }

    public VoiceUtils(Context context,OnAudioChangeListener listener) {
        resume(context);
        // The listener must be set before the next line, because the gain branch calls mListener.
        mListener = listener;
        // Runs the gain branch directly, without waiting for a system callback. Because
        // mCurrentType starts as MODE_SPEAKER, the session opens on the speakerphone.
        onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    }

    public void resume(Context context) {
        // Once focus is held, later calls do not ask for it again.
        if (isGain()) {
            return;
        }

        mAudioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE);
        if (mAudioManager == null) {
            Log.e("VoiceUtil","VoiceUtils resume failed!");
        }
        mAudioManager.requestAudioFocus(this,AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * When focus is not held, -1 is reported instead of a mode.
     */
    public void openSpeakerMode() {
        if (!isGain()) {
            if (mListener != null) {
                mListener.onAudioTypeChange(-1, true);
            }
            return;
        }
        if (mCurrentType == MODE_SPEAKER) {
            return;
        }
        openSpeaker();
        mCurrentType = MODE_SPEAKER;
        if (mListener != null) {
            mAudioManager.isSpeakerphoneOn();
            mListener.onAudioTypeChange(MODE_SPEAKER, true);
        }
    }

    public void closeSpeakerMode() {
        if (!isGain()) {
            if (mListener != null) {
                mListener.onAudioTypeChange(-1, true);
            }
            return;
        }
        if (mCurrentType != MODE_SPEAKER) {
            return;
        }
        closeSpeaker();
        // Turning the speaker off leads to the headset route if a wired headset is plugged in, and
        // to call mode otherwise.
        if (isHeadSetOn()) {
            mCurrentType = MODE_HEADSET;
            openHeadset();
            if (mListener != null) {
                mListener.onAudioTypeChange(MODE_HEADSET, true);
            }
        } else {
            mCurrentType = MODE_CALL;
            openNormal();
            if (mListener != null) {
                mListener.onAudioTypeChange(MODE_CALL, true);
            }
        }
    }

    public void onHeadSetOn() {
        if (!isGain()) {
            if (mListener != null) {
                mListener.onAudioTypeChange(-1, true);
            }
            return;
        }
        if (mCurrentType == MODE_HEADSET) {
            return;
        }
        // closeSpeakerMode may already switch to MODE_HEADSET and notify the listener, so in that
        // case the listener hears MODE_HEADSET twice.
        if (mCurrentType == MODE_SPEAKER) {
            closeSpeakerMode();
        }

        openHeadset();
        mCurrentType = MODE_HEADSET;
        if (mListener != null) {
            mListener.onAudioTypeChange(MODE_HEADSET, true);
        }
    }

    public void onHeadSetOff() {
        if (!isGain()) {
            if (mListener != null) {
                mListener.onAudioTypeChange(-1, true);
            }
            return;
        }
        if (mCurrentType != MODE_HEADSET) {
            return;
        }
        // Unplugging the headset goes back to the speakerphone, not to call mode.
        openSpeaker();
        mCurrentType = MODE_SPEAKER;
        if (mListener != null) {
            mListener.onAudioTypeChange(MODE_SPEAKER, true);
        }
    }


    public void openHeadset() {
    }

    public void openNormal() {
    }

    public void openSpeaker() {
        mAudioManager.setSpeakerphoneOn(true);
    }

    public void closeSpeaker() {
        mAudioManager.setSpeakerphoneOn(false);
    }

    public void quit() {
        // The listener is cleared first, so none of the steps below send callbacks.
        mListener = null;
        if (mCurrentType == MODE_SPEAKER) {
            closeSpeaker();
        }
        mAudioManager.abandonAudioFocus(this);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager = null;
    }

    public boolean isHeadSetOn() {
        return mAudioManager.isWiredHeadsetOn();
    }

    public int getCurrentType() {
        return mCurrentType;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){
            //Pause playback
            mListener.onAudioFocusLossTransient();
        }else if(focusChange == AudioManager.AUDIOFOCUS_GAIN){
            //Resume playback or Volume up
            setGain(true);
            // The communication mode is set before the route is applied again.
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // mCurrentType is set to a value that gets past the early-return check in the method
            // called next, so the route is applied again. From speaker, -1 lets openSpeakerMode
            // run. From any other mode, MODE_SPEAKER lets closeSpeakerMode run, and it then picks
            // headset or call mode.
            if (mCurrentType == MODE_SPEAKER) {
                mCurrentType = -1;
                openSpeakerMode();
            } else {
                mCurrentType = MODE_SPEAKER;
                closeSpeakerMode();
            }
            mListener.onAudioFocusGain();
        }else if(focusChange == AudioManager.AUDIOFOCUS_LOSS){
            //Stop playback
            setGain(false);
            // Once focus is lost for good, mGain is false, so later route calls report -1 until
            // focus is gained again.
            mAudioManager.abandonAudioFocus(this);
            mListener.onAudioFocusLossForever();
        }else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK){
            mListener.onAudioFocusDuck();
        }
    }
}
