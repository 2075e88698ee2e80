/*
 * Static sound-effect player. init creates a four-stream SoundPool on the music stream and caches
 * the AudioManager, loadSounds maps keys 1 to 3 to loaded samples, and play scales output by the
 * current music volume. init must run before loadSounds or play. getInstance only returns a
 * singleton and holds no state of its own.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer {
    private static SoundPool soundPool;
    private static HashMap<Integer, Integer> soundIds;
    private static Context context;
    private static SoundPlayer instance;
    private static AudioManager audioManager;

    private SoundPlayer() {
    }

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public static void init(Context ctx) {
        context = ctx;
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void loadSounds() {
        soundIds.put(1, soundPool.load(context, com.briritor.x9.R.raw.fire, 1));
        soundIds.put(2, soundPool.load(context, com.briritor.x9.R.raw.onhit, 1));
        soundIds.put(3, soundPool.load(context, com.briritor.x9.R.raw.death, 1));
    }

    public static void play(int soundId, float rate) {
        // Full volume, played once (loop 0).
        playWithVolume(soundId, rate, 1, 1, 0);
    }

    public static void playWithVolume(int soundId, float rate, float leftVolume,
                                      float rightVolume, int loop) {
        float audioMaxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volumnCurrent = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        // Example: volume 6 of max 15 gives 0.4, so a channel volume of 1 plays at 0.4.
        float volumnRatio = volumnCurrent / audioMaxVolume;
        // Keys that were never loaded are ignored.
        if (soundIds.get(soundId) != null)
            soundPool.play(soundIds.get(soundId).intValue(), leftVolume
                    * volumnRatio, rightVolume * volumnRatio, 1, loop, rate);
    }
}
