/*
 * Stand-in for the MP3Recorder library (outside code that cannot be had). Records the microphone
 * (AudioRecord, 44.1 kHz mono 16-bit; under Robolectric ShadowAudioRecord.setSource is the
 * microphone) on a worker thread and writes the samples to the file as they come: plain
 * little-endian 16-bit PCM, no MP3 encoding. start() truncates the file; stop() ends the recording
 * and waits until the file is complete; stop() without start() does nothing. Reads are paced to
 * the microphone's real rate (88200 bytes a second), as a device's blocking read would be.
 */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private final File file;
    private AudioRecord audioRecord;
    private Thread worker;
    private volatile boolean recording;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, FORMAT), 4096);
        final byte[] buffer = new byte[bufferSize];
        final FileOutputStream out = new FileOutputStream(file);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, FORMAT, bufferSize);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            out.close();
            audioRecord.release();
            audioRecord = null;
            throw new IOException("microphone not available", e);
        }
        recording = true;
        final AudioRecord record = audioRecord;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                long begin = System.currentTimeMillis();
                long written = 0;
                try {
                    while (recording) {
                        long due = begin + written * 1000 / (SAMPLE_RATE * 2);
                        long wait = due - System.currentTimeMillis();
                        if (wait > 0) {
                            Thread.sleep(wait);
                            continue;
                        }
                        int n = record.read(buffer, 0, buffer.length);
                        if (n > 0) {
                            out.write(buffer, 0, n);
                            written += n;
                        } else if (n < 0) {
                            break;
                        } else {
                            Thread.sleep(10);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    Log.e("MP3Recorder", "write failed", e);
                } finally {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        worker.start();
    }

    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
        worker = null;
    }
}
