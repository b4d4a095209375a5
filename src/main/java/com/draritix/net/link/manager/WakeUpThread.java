/*
 * Plays a bundled sound at zero volume again and again until quit is called. run starts the first
 * playback, and each completion releases the player and starts the next one, checking the quit
 * flag before each start.
 */
package com.draritix.net.link.manager;

import android.content.Context;
import android.media.MediaPlayer;

import com.draritix.net.link.R;

import java.util.concurrent.atomic.AtomicBoolean;

/*
*  循环静默播放音频以保持唤醒
*/


public class WakeUpThread extends Thread {
    private final Context mContext;
    private MediaPlayer mMediaPlayer;
    /**
     * Atomic because quit is called from another thread while the playback loop reads the flag.
     */
    private AtomicBoolean mQuit = new AtomicBoolean(false);

    WakeUpThread(final Context context) {
        mContext = context;
    }

    public final void quit() {
        try {
            mQuit.set(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        super.run();
        di();
    }

    private void di() {
        if (!mQuit.get()) {
            try {
                // MediaPlayer.create returns null when it fails; the resulting exception is caught
                // and the loop ends.
                mMediaPlayer = MediaPlayer.create(mContext, R.raw.di);
                mMediaPlayer.setVolume(0.0F, 0.0F);
                mMediaPlayer.start();
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        WakeUpThread.this.mMediaPlayer.release();
                        WakeUpThread.this.di();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
