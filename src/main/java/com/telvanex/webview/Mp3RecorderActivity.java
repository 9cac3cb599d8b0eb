/*
 * Records audio from the microphone into an MP3 file in the app cache, driven by one button that
 * steps through three states held in curStatus. The first tap starts the recorder and a
 * once-per-second timer that shows the elapsed time. The second tap stops both the recorder and
 * the timer. The third tap returns the file's URI to the caller as the activity result and closes
 * the screen. scheduledFuture is shared between the click handler and onDestroy so the timer can
 * be cancelled from either place.
 */
package com.telvanex.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.telvanex.webview.util.Services;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Mp3RecorderActivity extends Activity {
    /**
     * curStatus only moves forward, from 0 to 1 to 2, and nothing resets it, so a second recording
     * needs a new instance of this activity.
     */
    private static final int STATUS_INIT = 0;
    private static final int STATUS_RECORDING = 1;
    private static final int STATUS_COMPLETE = 2;

    private JcApplication jcApplication;
    private TextView statusTextView;
    private Button btnAudio;

    private MP3Recorder mRecorder;
    private File tempAudio;

    private int curStatus = STATUS_INIT;

    private ScheduledFuture<?> scheduledFuture;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mp3_recorder);

        jcApplication = (JcApplication) getApplication();

        // The file name is fixed, so each recording session overwrites the previous file in the
        // cache directory.
        tempAudio = new File(getCacheDir(), "tempAudio.mp3");
        mRecorder = new MP3Recorder(tempAudio);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/txxcyj.ttf");
        statusTextView = (TextView) findViewById(R.id.statusTextView);
        statusTextView.setTypeface(typeFace);

        btnAudio = (Button) findViewById(R.id.btnAudio);
        btnAudio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (curStatus == STATUS_INIT) {
                    // If start throws, curStatus stays at STATUS_INIT and the button is unchanged,
                    // so the next tap simply tries again.
                    try {
                        mRecorder.start();
                        btnAudio.setBackgroundResource(R.drawable.record_audio_stop);
                        curStatus = STATUS_RECORDING;

                        // startTime is final so the timer task can capture it; a tick about 3
                        // seconds later passes roughly 3000 ms to stringForTime.
                        final long startTime = Calendar.getInstance().getTimeInMillis();

                        /****************************************启动定时计时器****************************************************/
                        scheduledFuture = jcApplication.getScheduledExecutorService().scheduleAtFixedRate(new Runnable() {
                            @Override
                            public void run() {
                                long curTime = Calendar.getInstance().getTimeInMillis();

                                final String stringForTime = Services.stringForTime((int) (curTime - startTime));

                                // The timer task runs on the executor's thread, and views may only
                                // be changed on the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        statusTextView.setText(stringForTime);
                                    }
                                });
                            }
                        }, 0, 1, TimeUnit.SECONDS);
                        /****************************************启动定时计时器****************************************************/
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (curStatus == STATUS_RECORDING) {
                    btnAudio.setBackgroundResource(R.drawable.recorder_audio_save);
                    // cancel(true) interrupts the timer task if it is running, and the label keeps
                    // the last elapsed time it showed.
                    mRecorder.stop();
                    curStatus = STATUS_COMPLETE;

                    /**************************************停止计时**************************************/
                    scheduledFuture.cancel(true);
                    /**************************************停止计时**************************************/
                } else if (curStatus == STATUS_COMPLETE) {
                    Intent intent = new Intent();
                    // setResult must come before finish so the caller's onActivityResult receives
                    // RESULT_OK together with this file URI.
                    intent.setData(Uri.fromFile(tempAudio));
                    intent.putExtra("acceptType", "audio");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This runs whatever state the recorder is in; the null check is needed because
        // scheduledFuture is set only after a successful start.
        mRecorder.stop();
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
