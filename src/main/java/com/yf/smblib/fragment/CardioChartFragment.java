package com.yf.smblib.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smblib.commom.cardio.RequestCallBack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Live heart and breath waveform of one mattress, streamed from the real-time server over TCP.
 * <p>
 * Exchange (text lines, UTF-8, each ending in '\n'):
 * <ul>
 * <li>on connect the app sends {@code REQ <mac>}, the device MAC as upper-case hex without separators
 * (e.g. {@code REQ 0A1B2C3D4E5F});</li>
 * <li>the server answers with frames {@code DATA <code> <v1>,<v2>,...}: {@code code} 1 = heart waveform,
 * 2 = breath waveform, the values are integer samples in order; or with {@code NODATA} when the device has no
 * live data now. Other lines are ignored;</li>
 * <li>the app stops by closing the connection.</li>
 * </ul>
 * If nothing arrives for {@link #READ_TIMEOUT_MS}, or the server cannot be reached, the callback gets
 * {@code timeOut()}; if the server ends the stream, {@code noData()}; in both cases the app connects again
 * after {@link #RETRY_DELAY_MS} until {@link #stopRequest()}. Every callback arrives on the main thread.
 */
public class CardioChartFragment extends Fragment {

    /** Frame code of the heart waveform. */
    public static final int CODE_HEART = 1;
    /** Frame code of the breath waveform. */
    public static final int CODE_BREATH = 2;
    public static final int CONNECT_TIMEOUT_MS = 5000;
    public static final int READ_TIMEOUT_MS = 10000;
    public static final long RETRY_DELAY_MS = 2000;

    private static final String ARG_MAX_FRAMES = "max_frames";
    /** Samples kept (and drawn) per waveform. */
    private static final int WINDOW = 400;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RequestCallBack requestCallBack;
    private volatile byte[] mac;
    private volatile String serverIp;
    private volatile int port;
    /** The running stream, null when stopped. Only changed on the main thread. */
    private StreamThread streamThread;

    private final int[] heartSamples = new int[WINDOW];
    private final int[] breathSamples = new int[WINDOW];
    private int heartCount;
    private int breathCount;
    private WaveformView waveformView;

    /**
     * @param maxFrames the stream stops by itself after this many frames; -1 (or 0) streams until
     *                  {@link #stopRequest()}
     */
    public static CardioChartFragment newInstance(int maxFrames) {
        CardioChartFragment fragment = new CardioChartFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MAX_FRAMES, maxFrames);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRequestCallBack(RequestCallBack requestCallBack) {
        this.requestCallBack = requestCallBack;
    }

    /** The device to stream and the server to ask; taken on the next connect. */
    public void init(byte[] mac, String serverIp, int port) {
        this.mac = mac == null ? null : mac.clone();
        this.serverIp = serverIp;
        this.port = port;
    }

    /** Starts streaming; does nothing if already streaming. */
    public void startRequest() {
        if (streamThread != null) {
            return;
        }
        int maxFrames = getArguments() == null ? -1 : getArguments().getInt(ARG_MAX_FRAMES, -1);
        heartCount = 0;
        breathCount = 0;
        if (waveformView != null) {
            waveformView.invalidate();
        }
        streamThread = new StreamThread(maxFrames);
        streamThread.start();
    }

    /** Stops streaming and reports {@code stopRequest()} to the callback (if it was streaming). */
    public void stopRequest() {
        StreamThread thread = streamThread;
        if (thread == null) {
            return;
        }
        streamThread = null;
        thread.cancel();
        mainHandler.post(() -> {
            if (requestCallBack != null) {
                requestCallBack.stopRequest();
            }
        });
    }

    public boolean isRequest() {
        return streamThread != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        waveformView = new WaveformView(inflater.getContext());
        return waveformView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        waveformView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StreamThread thread = streamThread;
        streamThread = null;
        if (thread != null) {
            thread.cancel();
        }
    }

    private void onFrame(int code, List<Integer> samples) {
        if (code == CODE_HEART) {
            heartCount = append(heartSamples, heartCount, samples);
        } else if (code == CODE_BREATH) {
            breathCount = append(breathSamples, breathCount, samples);
        }
        if (waveformView != null) {
            waveformView.invalidate();
        }
        if (requestCallBack != null) {
            requestCallBack.success(samples, code);
        }
    }

    /** Appends to a sliding window of {@link #WINDOW} samples; returns the new fill count. */
    private static int append(int[] window, int count, List<Integer> samples) {
        for (Integer sample : samples) {
            if (count == WINDOW) {
                System.arraycopy(window, 1, window, 0, WINDOW - 1);
                count--;
            }
            window[count++] = sample;
        }
        return count;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }

    /** Parses "DATA code v1,v2,..." into the code (element 0) and the samples; null if malformed. */
    static List<Integer> parseFrame(String line) {
        String[] parts = line.trim().split("\\s+", 3);
        if (parts.length < 3 || !"DATA".equals(parts[0])) {
            return null;
        }
        try {
            List<Integer> values = new ArrayList<>();
            values.add(Integer.parseInt(parts[1]));
            for (String value : parts[2].split(",")) {
                values.add(Integer.parseInt(value.trim()));
            }
            return values;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Connects, reads frames and reconnects until cancelled. */
    private class StreamThread extends Thread {
        private final int maxFrames;
        private volatile boolean cancelled;
        private volatile Socket socket;
        private int frames;

        StreamThread(int maxFrames) {
            super("CardioChartStream");
            this.maxFrames = maxFrames;
        }

        void cancel() {
            cancelled = true;
            interrupt();
            Socket s = socket;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // closing only
                }
            }
        }

        /** Runs {@code r} on the main thread if this stream is still the current one. */
        private void post(Runnable r) {
            mainHandler.post(() -> {
                if (streamThread == this) {
                    r.run();
                }
            });
        }

        private void postNoData() {
            post(() -> {
                if (requestCallBack != null) requestCallBack.noData();
            });
        }

        private void postTimeOut() {
            post(() -> {
                if (requestCallBack != null) requestCallBack.timeOut();
            });
        }

        @Override
        public void run() {
            while (!cancelled) {
                byte[] device = mac;
                String host = serverIp;
                int serverPort = port;
                if (device == null || host == null) {
                    postNoData();
                } else {
                    stream(device, host, serverPort);
                }
                if (cancelled) {
                    break;
                }
                try {
                    Thread.sleep(RETRY_DELAY_MS);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        private void stream(byte[] device, String host, int serverPort) {
            Socket s = new Socket();
            socket = s;
            try {
                if (cancelled) {
                    return;
                }
                s.connect(new InetSocketAddress(host, serverPort), CONNECT_TIMEOUT_MS);
                s.setSoTimeout(READ_TIMEOUT_MS);
                OutputStream out = s.getOutputStream();
                out.write(("REQ " + hex(device) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while (!cancelled && (line = reader.readLine()) != null) {
                    String frame = line.trim();
                    if ("NODATA".equals(frame)) {
                        postNoData();
                        continue;
                    }
                    List<Integer> values = parseFrame(frame);
                    if (values == null) {
                        continue;
                    }
                    int code = values.remove(0);
                    post(() -> onFrame(code, values));
                    frames++;
                    if (maxFrames > 0 && frames >= maxFrames) {
                        cancelled = true;
                        post(CardioChartFragment.this::stopRequest);
                        return;
                    }
                }
                if (!cancelled) {
                    postNoData();
                }
            } catch (IOException e) {
                // unreachable server, read timeout or a dropped connection
                if (!cancelled) {
                    postTimeOut();
                }
            } finally {
                socket = null;
                try {
                    s.close();
                } catch (IOException ignored) {
                    // closing only
                }
            }
        }
    }

    /** Heart waveform in the upper half, breath waveform in the lower half, each scaled to its window. */
    private class WaveformView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint gridPaint = new Paint();
        private final float density;

        WaveformView(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            setMinimumHeight((int) (160 * density));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f * density);
            gridPaint.setColor(Color.parseColor("#E0E0E0"));
            gridPaint.setStrokeWidth(density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float half = getHeight() / 2f;
            canvas.drawLine(0, half, getWidth(), half, gridPaint);
            paint.setColor(Color.parseColor("#E5534B"));
            drawWave(canvas, heartSamples, heartCount, 0, half);
            paint.setColor(Color.parseColor("#3F8FD2"));
            drawWave(canvas, breathSamples, breathCount, half, getHeight());
        }

        private void drawWave(Canvas canvas, int[] samples, int count, float top, float bottom) {
            if (count < 2) {
                return;
            }
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            for (int i = 0; i < count; i++) {
                min = Math.min(min, samples[i]);
                max = Math.max(max, samples[i]);
            }
            float margin = 6 * density;
            float height = bottom - top - 2 * margin;
            float range = Math.max(1, max - min);
            float stepX = (float) getWidth() / (WINDOW - 1);
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                float x = i * stepX;
                float y = bottom - margin - (samples[i] - min) / range * height;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
