/*
 * Plays one music or sound resource through the MIDP media API (javax.microedition.media).
 * The constructor only prepares the player; play starts or resumes it. Every failure is swallowed,
 * so a missing file or a device without sound plays nothing and the game goes on.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
	private Player player;

	/** loops: -1 repeats without end */
	public MusicPlayer (String path, String mime, int loops) {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			if (in == null) return;
			player = Manager.createPlayer(in, mime);
			player.realize();
			player.prefetch();
			player.setLoopCount(loops);
		} catch (Throwable err) {
			stop();
		}
	}

	public final void play () {
		try {
			if (player != null) player.start();
		} catch (Throwable err) {
		}
	}

	/** Stops and keeps the position, so play resumes from there */
	public final void pause () {
		try {
			if (player != null) player.stop();
		} catch (Throwable err) {
		}
	}

	public final void stop () {
		try {
			if (player != null) {
				player.stop();
				player.close();
			}
		} catch (Throwable err) {
		}
		player = null;
	}
}
