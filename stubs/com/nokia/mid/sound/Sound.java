// Stand-in for the Nokia UI API class of a device, which no registry serves.
// It plays nothing; it keeps its state and tells its listener
// 0 when it plays or resumes and 1 when it stops.
package com.nokia.mid.sound;

public class Sound {
    private boolean playing;
    private boolean stopped;
    private SoundListener listener;

    public Sound(byte[] data, int type) {
    }

    public void play(int loops) {
        playing = true;
        stopped = false;
        tell(0);
    }

    public void stop() {
        if (playing) {
            playing = false;
            stopped = true;
            tell(1);
        }
    }

    public void resume() {
        if (stopped) {
            stopped = false;
            playing = true;
            tell(0);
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
