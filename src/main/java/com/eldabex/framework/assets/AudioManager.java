/*
 * Plays sounds and music on a background worker so callers never touch the audio objects
 * themselves. playSound and playMusic take a pooled task, fill it with an asset looked up in
 * GameAssets, and post it to the worker. When the worker runs the task, it plays the audio and
 * hands the task back to its pool. The volume fields are volatile so the worker sees values set
 * from other threads. The field music holds the current track, is written only by MusicTask, and
 * starts null until the first track plays.
 */
package com.eldabex.framework.assets;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.eldabex.util.BackgroundExecutor;
import com.eldabex.util.LockedPool;

public final class AudioManager implements Disposable
{
    private final GameAssets assets;

    public AudioManager(GameAssets assets)
    {
        this.assets = assets;
        // Field initializers run before the constructor body, so worker is already built here even
        // though it is declared further down.
        this.worker.thread.start();
    }

    /**
     * Stops the background worker.
     */
    @Override
    public final void dispose()
    {
        this.worker.dispose();
    }

    public final BackgroundExecutor worker = new BackgroundExecutor();

    public volatile float soundVolume = 1f;
    public volatile float musicVolume = 0.1f;

    /**
     * Applies the music volume to the current music.
     */
    @SuppressWarnings("ClassCanBeRecord")
    public final class VolumeTask implements Runnable
    {
        @Override
        public final void run()
        {
            // music stays null until the first MusicTask has run.
            if (music == null)
                return;
            music.setVolume(musicVolume);
        }
    }

    public VolumeTask volumeTask;

    final LockedPool<MusicTask> musicTaskPool = new LockedPool<>()
    {
        @Override
        public final MusicTask newObject()
        {
            return new MusicTask();
        }

    };

    final LockedPool<SoundTask> soundTaskPool = new LockedPool<>()
    {
        @Override
        public final SoundTask newObject()
        {
            return new SoundTask();
        }
    };

    public final void playSound(String asset)
    {
        SoundTask task = this.soundTaskPool.obtain();
        task.sound = this.assets.getSound(asset);
        this.worker.post(task);
    }

    public final void playMusic(String asset)
    {
        MusicTask task = this.musicTaskPool.obtain();
        task.music = this.assets.getMusic(asset);
        // playMusic always loops and never forces a restart, so asking again for the track already
        // playing does not stop it first.
        task.looping = true;
        task.restart = false;
        this.worker.post(task);
    }

    Music music;

    final class SoundTask implements Pool.Poolable, Runnable
    {
        Sound sound;

        @Override
        public final void reset()
        {
            this.sound = null;
        }

        @Override
        public final void run()
        {
            sound.play(soundVolume);
            // The task is freed only after playing, and reset clears the sound reference so a
            // pooled task holds no asset.
            soundTaskPool.free(this);
        }
    }

    final class MusicTask implements Pool.Poolable, Runnable
    {
        Music music;
        boolean looping;
        boolean restart;

        @Override
        public final void reset()
        {
            this.music = null;
            this.looping = false;
            this.restart = false;
        }

        @Override
        public final void run()
        {
            this.music.setLooping(this.looping);
            this.music.setVolume(musicVolume);
            // Stop the current music if another one starts or a restart is requested
            if (AudioManager.this.music != null && (AudioManager.this.music != this.music || this.restart))
            {
                AudioManager.this.music.stop();
            }
            this.music.play();
            // The field is set only after play, so the next task compares against this track.
            AudioManager.this.music = this.music;
            musicTaskPool.free(this);
        }
    }
}
