package app.game;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
   public String trackName;
   private String currentTrack = "";
   private Player player;
   private VolumeControl volumeControl;

   /**
    * Records the requested track even when music is off. A new player is created, and the old one
    * closed, unless the current one is already started.
    */
   public final void play(String track) {
      SoundSettings settings = GameContext.getInstance().soundSettings;
      this.trackName = track;
      if(settings.musicEnabled && (this.player == null || this.player.getState() != Player.STARTED)) {
         this.currentTrack = track;

         try {
            // A player left unstarted is closed before it is replaced. Loop count -1 repeats
            // forever; realize and prefetch must run before the volume control is queried.
            if(this.player != null) {
               this.player.close();
            }
            this.player = Manager.createPlayer(ResourceLoader.openResource(this.currentTrack), "audio/midi");
            this.player.setLoopCount(-1);
            this.player.realize();
            this.player.prefetch();
            this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
         } catch (MediaException e) {
            // A media failure turns music off in the shared settings, so the start below is
            // skipped too.
            GameContext.getInstance().soundSettings.musicEnabled = false;
         } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            sb.append("initMusique\n");
            sb.append(e.getClass().getName());
            sb.append('\n');
            sb.append(e.getMessage()).toString();
            throw rethrow(new StateException());
         }

         if(settings.musicEnabled) {
            try {
               this.volumeControl.setLevel(settings.volume);
               this.player.start();
            } catch (MediaException e) {
               StringBuffer sb = new StringBuffer();
               sb.append("lancerMusique\n");
               sb.append(track);
               sb.append('\n');
               sb.append(e.getMessage()).toString();
               throw rethrow(new StateException());
            }
         }
      }
   }

   /**
    * Closes only while music is enabled. A closed player is not STARTED, so the next play
    * creates a new one.
    */
   public final void stop() {
      if(GameContext.getInstance().soundSettings.musicEnabled) {
         if(this.player != null) {
            this.player.close();
         }

      }
   }

   // Throws a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
