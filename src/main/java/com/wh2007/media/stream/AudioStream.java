package com.wh2007.media.stream;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Audio engine behind AudioCapture. Each handle from Create owns one microphone capture (AudioRecord, voice
 * communication source, with the platform echo canceller when the device has one) and one playback track
 * (AudioTrack, voice call stream) on which every remote node's audio is played. PCM is 16 kHz mono 16-bit,
 * so one 1600-byte buffer is 50 ms. Levels are the peak sample (0..32767) of the last buffer.
 */
public class AudioStream {
    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_BYTES = 1600;

    private static class Engine {
        AudioRecord record;
        AudioTrack track;
        AcousticEchoCanceler aec;
        int aecDelayMs;
        boolean inMute;
        int localMax;
        int nextNode = 0;
        final Map<Integer, Integer> nodeMax = new HashMap<>();
    }

    private final Map<Long, Engine> engines = new ConcurrentHashMap<>();
    private long nextHandle = 0;

    /**
     * Opens the microphone and the speaker track. Returns the handle, or -1 when either can't be opened.
     */
    public synchronized long Create(int mode) {
        Engine e = new Engine();
        try {
            int inMin = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            int outMin = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            e.record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(inMin, FRAME_BYTES * 4));
            e.track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(outMin, FRAME_BYTES * 4), AudioTrack.MODE_STREAM);
            if (e.record.getState() != AudioRecord.STATE_INITIALIZED || e.track.getState() != AudioTrack.STATE_INITIALIZED) {
                release(e);
                return -1;
            }
            e.record.startRecording();
            e.track.play();
        } catch (RuntimeException ex) {
            release(e);
            return -1;
        }
        long handle = ++nextHandle;
        engines.put(handle, e);
        return handle;
    }

    public void Destroy(long handle) {
        Engine e = engines.remove(handle);
        if (e != null) {
            release(e);
        }
    }

    private static void release(Engine e) {
        if (e.aec != null) {
            e.aec.release();
        }
        if (e.record != null) {
            if (e.record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                e.record.stop();
            }
            e.record.release();
        }
        if (e.track != null) {
            if (e.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                e.track.stop();
            }
            e.track.release();
        }
    }

    public void SetAECMAvailable(long handle, boolean available) {
        Engine e = engines.get(handle);
        if (e == null) {
            return;
        }
        if (e.aec == null && available && AcousticEchoCanceler.isAvailable()) {
            e.aec = AcousticEchoCanceler.create(e.record.getAudioSessionId());
        }
        if (e.aec != null) {
            e.aec.setEnabled(available);
        }
    }

    /**
     * The platform canceller finds the echo path by itself; the delay is only kept.
     */
    public void SetAECMDelay(long handle, int delayMs) {
        Engine e = engines.get(handle);
        if (e != null) {
            e.aecDelayMs = delayMs;
        }
    }

    public void SetVolumeInMute(long handle, boolean mute) {
        Engine e = engines.get(handle);
        if (e != null) {
            e.inMute = mute;
        }
    }

    public void SetVolumeOutMute(long handle, boolean mute) {
        Engine e = engines.get(handle);
        if (e != null) {
            e.track.setVolume(mute ? 0f : 1f);
        }
    }

    /**
     * Reads one buffer from the microphone (blocks up to its length in time). Returns the byte count, or a
     * negative value when there is no stream.
     */
    public int GetData(long handle, byte[] buffer) {
        Engine e = engines.get(handle);
        if (e == null) {
            return -1;
        }
        int n = e.record.read(buffer, 0, Math.min(buffer.length, FRAME_BYTES));
        if (n <= 0) {
            return n;
        }
        if (e.inMute) {
            Arrays.fill(buffer, 0, n, (byte) 0);
        }
        e.localMax = peak(buffer, n);
        return n;
    }

    public synchronized int AddNode(long handle) {
        Engine e = engines.get(handle);
        if (e == null) {
            return -1;
        }
        int node = e.nextNode++;
        e.nodeMax.put(node, 0);
        return node;
    }

    public synchronized void RemoveNode(long handle, int node) {
        Engine e = engines.get(handle);
        if (e != null) {
            e.nodeMax.remove(node);
        }
    }

    /**
     * Plays one buffer of a node's audio without blocking the caller.
     */
    public void WriteData(long handle, int node, byte[] data, int size) {
        Engine e = engines.get(handle);
        if (e == null || size <= 0) {
            return;
        }
        synchronized (this) {
            if (!e.nodeMax.containsKey(node)) {
                return;
            }
            e.nodeMax.put(node, peak(data, size));
        }
        e.track.write(data, 0, size, AudioTrack.WRITE_NON_BLOCKING);
    }

    public synchronized int GetMax(long handle, int node) {
        Engine e = engines.get(handle);
        Integer max = e == null ? null : e.nodeMax.get(node);
        return max == null ? 0 : max;
    }

    public int GetLocalMax(long handle) {
        Engine e = engines.get(handle);
        return e == null ? 0 : e.localMax;
    }

    private static int peak(byte[] pcm, int size) {
        int max = 0;
        for (int i = 0; i + 1 < size; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            max = Math.max(max, Math.abs(sample));
        }
        return Math.min(max, Short.MAX_VALUE);
    }
}
