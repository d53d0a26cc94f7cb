package com.yf.qinkeshi.common.audio;

/**
 * One direction of a voice-gateway call's audio, bound to the call's P2P session: started with the
 * session id when the call connects, stopped when it ends.
 */
public abstract class AudioBase {

    protected static final int SAMPLE_RATE = 8000;

    protected volatile boolean _running;
    protected volatile boolean _micMute;
    protected int _sessionId = -1;
    private Thread _worker;

    public synchronized void startAudioCapturer(int sessionId) {
        if (_running) {
            return;
        }
        _sessionId = sessionId;
        _running = true;
        _worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runAudio();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    synchronized (AudioBase.this) {
                        if (_worker == Thread.currentThread()) {
                            _running = false;
                        }
                    }
                }
            }
        }, getClass().getSimpleName());
        _worker.start();
    }

    public synchronized void stopAudioCapturer() {
        _running = false;
        if (_worker != null) {
            _worker.interrupt();
            _worker = null;
        }
    }

    public void setMicMute(boolean mute) {
        _micMute = mute;
    }

    /** The audio loop; it returns when _running turns false. */
    protected abstract void runAudio() throws Exception;
}
