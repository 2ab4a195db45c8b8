/*
 * Switches background MIDI playback through one static Player shared by every instance. Each call
 * first stops and deallocates the current player; style 4 ends there, while any other style
 * replaces the player with one built from "/audio/" + AUDIO_FILES[style] + ".mid". Style 1 loops
 * that track without end, and every other style plays it once.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer implements Config {
	
	static Player player = null;

	final void playTrack(int style) {
		
		// Any failure is swallowed, including the NullPointerException thrown before a first
		// player exists.
		try {
			if (player.getState() == Player.STARTED) {
                player.stop();
            }
            player.deallocate();
		} catch (Exception _ex) { }
        
		
		if (style != 1 && style != 4) {
			if (player != null) {
				try {
	                player.stop();
	            }  catch (Exception _ex) { }
	            try {
	                player.close();
	            } catch (Exception _ex) { }
			}
			player = null;
	        System.gc();
			InputStream stream = null;
	        String type = "audio/midi";
	        try {
	            stream = getClass().getResourceAsStream((new StringBuffer()).append("/audio/").append(AUDIO_FILES[style]).append(".mid").toString());
	        } catch (Exception _ex) { }
	        // Each step has its own try, so a failure such as a missing resource does not keep the
	        // later steps from being tried.
	        try {
	            player = Manager.createPlayer(stream, type);
	        } catch (Exception _ex) { }
	        try {
	            player.setMediaTime(0L);
	        } catch (Exception _ex) { }
	        try {
	            // A loop count of 1 plays the track a single time.
	            player.setLoopCount(1);
	        } catch (Exception _ex) { }
	        try {
	            player.start();
	        } catch (Exception _ex) { }
	        return;
			
			
		} else if (style == 4) {
			try {
				if (player.getState() == Player.STARTED) {
	                player.stop();
	            }
	            player.deallocate();
			} catch (Exception _ex) { }
			return;
		} else {
			try {
				if (player != null) {
		            try {
		                player.stop();
		            }catch (Exception _ex) { } 
		            try {
		            	player.close();
		            } catch (Exception _ex) { }
		        }
				player = null;
		        System.gc();
		        InputStream stream = null;
		        String type = "audio/midi";
		        try {
		            stream = getClass().getResourceAsStream((new StringBuffer()).append("/audio/").append(AUDIO_FILES[style]).append(".mid").toString());
		        } catch (Exception _ex) {}
		        try {
		            player = Manager.createPlayer(stream, type);
		        } catch (Exception _ex) { }
		        // Steps the new player through the realized and prefetched states, then sets loop
		        // count -1, which repeats the track indefinitely, and starts it.
		        if (player.getState() == Player.UNREALIZED) {
		            player.realize();
		        }
		        if (player.getState() == Player.REALIZED) {
		            player.prefetch();
		        }
		        if (player.getState() == Player.PREFETCHED) {
		            player.setLoopCount(-1);
		            player.start();
		        }
		        player.prefetch();
			} catch (Exception _ex) { }
		}
	}
}
