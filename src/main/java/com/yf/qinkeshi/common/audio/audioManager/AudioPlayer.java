package com.yf.qinkeshi.common.audio.audioManager;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.yf.qinkeshi.common.audio.AudioBase;

/**
 * Plays the call's incoming audio (8 kHz mono PCM) on the voice-call stream. No P2P transport is
 * in this build, so no frames arrive from the gateway and the track plays silence while the call lasts.
 */
public class AudioPlayer extends AudioBase {

    @Override
    protected void runAudio() throws Exception {
        int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (size <= 0) {
            size = SAMPLE_RATE / 5;
        }
        AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        byte[] frame = new byte[size];
        try {
            track.play();
            while (_running) {
                if (track.write(frame, 0, frame.length) <= 0) {
                    Thread.sleep(20);
                }
            }
        } finally {
            try {
                track.stop();
            } catch (IllegalStateException ignored) {
            }
            track.release();
        }
    }
}
