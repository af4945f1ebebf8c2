/*
 * Mutable sound options; music and vibration start on, and the volume starts at 50 for
 * MusicPlayer's VolumeControl.
 */
package app.game;

public final class SoundSettings {
   public boolean musicEnabled = true;
   public boolean vibrationEnabled = true;
   public int volume = 50;
}
