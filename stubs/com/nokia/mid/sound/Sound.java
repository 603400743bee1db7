// Stand-in for the Nokia UI API class of a device, which no registry serves.
// It plays nothing; it keeps its state and tells its listener
// when it plays or resumes and when it stops.
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private boolean playing;
    private boolean stopped;
    private SoundListener listener;

    public Sound(byte[] data, int type) {
    }

    public void play(int loops) {
        playing = true;
        stopped = false;
        tell(SOUND_PLAYING);
    }

    public void stop() {
        if (playing) {
            playing = false;
            stopped = true;
            tell(SOUND_STOPPED);
        }
    }

    public void resume() {
        if (stopped) {
            stopped = false;
            playing = true;
            tell(SOUND_PLAYING);
        }
    }

    public void setSoundListener(SoundListener l) {
        listener = l;
    }

    private void tell(int event) {
        if (listener != null) {
            listener.soundStateChanged(this, event);
        }
    }
}
