// Stand-in for the outside sound library (not served by any registry): plays the game's sound
// files through MMAPI. Sound output is the device's; a format the host cannot play is printed.
package com.mobile2win.j2me.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    public boolean enabled = true;
    /** 10 to 100 in steps of 10; 1 marks muted. */
    public int volume = 50;
    private final String[] files;
    private final String[] types;
    private Player player;
    private int current = -1;

    public SoundPlayer(String[] files, String[] types) {
        this.files = files;
        this.types = types;
    }

    /** Starts sound i unless it is already playing (or could not be played); nothing while disabled. */
    public void setSoundIndex(int i) {
        if (!enabled || (current == i && (player == null || player.getState() == Player.STARTED))) {
            return;
        }
        stop();
        current = i;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(files[i]), types[i]);
            if (player == null) {
                System.out.println("Cannot play " + files[i] + ": no " + types[i] + " player on this host");
                return;
            }
            player.realize();
            applyVolume();
            player.start();
        } catch (Exception e) {
            player = null;
            System.out.println("Cannot play " + files[i] + ": " + e);
        }
    }

    public void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
        current = -1;
    }

    public void applyVolume() {
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(enabled ? volume : 0);
            }
        }
    }
}
