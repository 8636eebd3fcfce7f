/*
 * Plays short app sounds and looping background music through a single MediaPlayer, so starting
 * any sound stops whatever was playing. Each play method checks the matching AppPrefs switch,
 * loads a raw resource through reset, setDataSource, prepare and start, then sets looping and the
 * completion listener. pause saves the position that resume seeks back to. release frees the
 * player, and the next play call creates a new one.
 */
package com.syranor.nhanhnhuchop.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.syranor.nhanhnhuchop.data.AppPrefs;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

import java.io.IOException;

/**
 * Lightweight audio manager for UI feedback.
 */
public class SoundPlayer {

    /**
     * Used only to open raw resources.
     */
    Context context;
    MediaPlayer player;

    public SoundPlayer(Context context) {
        this.context = context;
        this.player = new MediaPlayer();
    }

    private void playRawResource(int resId) {
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
        playDescriptor(afd);
    }

    private void playDescriptor(AssetFileDescriptor afd) {
        // reset returns an existing player to the idle state so setDataSource is allowed; after a
        // release the field is null, and ensurePlayer builds a fresh player instead.
        resetPlayer();
        ensurePlayer();
        if (afd != null) {
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor is closed once setDataSource has taken it; prepare then runs
                // synchronously on the calling thread.
                afd.close();
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void ensurePlayer() {
        if (player == null)
            this.player = new MediaPlayer();
    }

    private void resetPlayer() {
        if (player != null)
            player.reset();
    }


    public void pause() {
        if (player != null) {
            // The position is saved whether or not the player was playing, so resume always seeks
            // to it.
            if (player.isPlaying()) player.pause();
            // Get the current playback position
            lastPosition = player.getCurrentPosition();
        }
    }

    public void playResultSound(MediaPlayer.OnCompletionListener completionListener) {
        if (!AppPrefs.isEnableSoundEffect()) return;
        playRawResource(R.raw.result);
        // Unlike playHelpSound, the listener is never called when sound effects are off, so a
        // caller waiting on it gets no callback.
        player.setLooping(false);
        player.setOnCompletionListener(completionListener);
    }

    /**
     * -1 means no position is saved, and resume then starts from wherever the player already is.
     */
    int lastPosition = -1;

    public void resume() {
        if (player != null) {
            // Seek only if a position was saved
            if (lastPosition != -1) {
                // Seek to the last position in the MediaPlayer
                player.seekTo(lastPosition);
            }
            // Start playback from the last position
            player.start();
        }
    }

    public void fireCompletion(MediaPlayer.OnCompletionListener completionListener) {
        // The listener receives null as its MediaPlayer, so listeners passed to playHelpSound must
        // not use their argument.
        completionListener.onCompletion(null);
    }

    public void release() {
        releasePlayer();
    }

    public void releasePlayer() {
        if (player != null) {
            if (player.isPlaying()) player.stop();
            player.release();
        }
        // Clearing the field lets ensurePlayer create a new player on the next play call; until
        // then, pause and resume do nothing.
        player = null;
    }

    /**
     * With sound effects off the listener is handed on at once, so the help still applies.
     */
    public void playHelpSound(MediaPlayer.OnCompletionListener completionListener) {
        if (!AppPrefs.isEnableSoundEffect()) {
            fireCompletion(completionListener);
            return;
        }
        playRawResource(R.raw.help);
        player.setLooping(false);
        player.setOnCompletionListener(completionListener);
    }

    public void playButtonClick() {
        if (!AppPrefs.isEnableSoundEffect()) return;
        playRawResource(R.raw.button_click);
        player.setLooping(false);
        // Clearing the listener keeps one set by an earlier result or help sound from firing when
        // this clip ends.
        player.setOnCompletionListener(null);
    }

    public void playCoinSound() {
        if (!AppPrefs.isEnableSoundEffect()) return;
        playRawResource(R.raw.charge_coin_sound);
        player.setLooping(false);
        player.setOnCompletionListener(null);
    }

    public void playBackgroundMusic() {
        if (!AppPrefs.isEnableBackgroundMusic()) return;
        playRawResource(R.raw.bg_music2);
        // Looping keeps the music going, but any later effect replaces it because all sounds share
        // one player.
        player.setLooping(true);
        player.setOnCompletionListener(null);
    }

    public void playPissanaUp() {
        if (!AppPrefs.isEnableSoundEffect()) return;
        playRawResource(R.raw.pissana_up);
        player.setLooping(false);
        player.setOnCompletionListener(null);
    }

    public void playFailSound() {
        if (!AppPrefs.isEnableSoundEffect()) return;
        playRawResource(R.raw.fail1);
        player.setLooping(false);
        player.setOnCompletionListener(null);
    }

    public void playSplashSound() {
        if (!AppPrefs.isEnableSoundEffect()) return;
        playRawResource(R.raw.splashscreen);
        player.setLooping(false);
        player.setOnCompletionListener(null);
    }
}
