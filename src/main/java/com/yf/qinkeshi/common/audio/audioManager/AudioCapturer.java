package com.yf.qinkeshi.common.audio.audioManager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.yf.qinkeshi.common.audio.AudioBase;

/**
 * Records the microphone (8 kHz mono PCM) for the call's session; while the mic is muted the frames
 * are silence. The P2P link that would carry the frames to the voice gateway is a device link that
 * this build has no transport for, so the frames end here.
 */
public class AudioCapturer extends AudioBase {

    @Override
    protected void runAudio() throws Exception {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (size <= 0) {
            size = SAMPLE_RATE / 5;
        }
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        byte[] frame = new byte[size];
        try {
            record.startRecording();
            while (_running) {
                int n = record.read(frame, 0, frame.length);
                if (n <= 0) {
                    Thread.sleep(20);
                } else if (_micMute) {
                    java.util.Arrays.fill(frame, 0, n, (byte) 0);
                }
            }
        } finally {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
            record.release();
        }
    }
}
