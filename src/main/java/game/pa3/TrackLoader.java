package game.pa3;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// 播放音乐
final class TrackLoader
        extends Thread {
    private final PA owner;

    TrackLoader(PA pa)
    {
        // Runs on its own thread so that building the player doesn't stall the UI.
        owner = pa;
    }


    public final void run() {

        try {
            // Close the last tune first, so that two never play at once.
            if (owner.player != null) {
                owner.player.close();
            }
            Player player = Manager.createPlayer(getClass().getResourceAsStream(owner.mediaName), "audio/midi");
            // trackId -1 loops for ever.
            player.setLoopCount(owner.trackId);
            player.addPlayerListener(owner);
            owner.player = player;
            player.start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


}
