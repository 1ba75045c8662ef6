import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The race. Only the members the menu uses for now.
 */
public final class RaceCanvas extends FullCanvas {

    Crash240 midlet;
    boolean paused, exitRequested, won, crashed, finished, started, shifting, boosting, overheated, raceOver;
    int raceSeconds, raceFraction, opponentSeconds, opponentFraction, topSpeed, raceCount, winCount, stage, opponentCar;
    int needleStep = 5, roadOffset = -200, playerDistance, opponentDistance, frame, opponentStep = 5, playerSpeed, engineRpm, gear;
    int tick, wheelFrame, opponentWheelFrame, shakeOffset, timerFraction, timerSeconds, opponentSpeed, sceneryOffset, countdown;
    int opponentOffset, lightStep, skidOffset, boostTime, playerPosition, smokeFrame, state, phase;

    public RaceCanvas(Crash240 crash240) {
        midlet = crash240;
    }

    void newGame() {
    }

    void startRace() {
    }

    void nextOpponent() {
    }

    void update() {
        repaint();
    }

    protected void paint(Graphics g) {
    }
}
