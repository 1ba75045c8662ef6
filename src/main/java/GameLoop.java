/**
 * The game thread. About every 100 ms it drives the part that activeScreen names: 0 the menu,
 * 1 the race, 2 the world score screen, 3 the upload screen.
 */
public final class GameLoop extends Thread {

    Crash240 midlet;
    /**
     * Key and form threads set it and the loop reads it, so it is volatile and the switch sees a
     * change on its next pass.
     */
    volatile int activeScreen = 0;
    volatile boolean running = true;

    public GameLoop(Crash240 crash240) {
        midlet = crash240;
    }

    public void run() {
        while (running) {
            switch (activeScreen) {
                case 0:
                    midlet.menu.refresh();
                    break;

                case 1:
                    midlet.game.update();
                    break;

                case 2:
                    midlet.worldScoreScreen.repaint();
                    break;

                case 3:
                    midlet.uploadScreen.repaint();
                    break;
            }
            try {
                // This sleep paces the game: the race advances one tick per pass, so its speeds
                // and times assume about 10 passes a second.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }
}
