import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The drag race. GameLoop calls update() about every 100 ms while activeScreen is 1: three start
 * lights, then the needle climbs and 5 (or FIRE) shifts up while it is in the red zone. Speed is
 * gear times engine; the first past the finish line wins. The menu resets the race state between
 * races and reads the result from these fields.
 */
public final class RaceCanvas extends FullCanvas {

    /**
     * The red zone starts at 80 on the 0..100 dial. Gear 5 is the top gear, where the needle stops
     * short of the red.
     */
    static final int RED_ZONE = 80;
    static final int TOP_GEAR = 5;
    /**
     * Ticks the needle may stay in the red before the engine overheats.
     */
    static final int OVERHEAT_TICKS = 15;
    /**
     * Race length in distance units: one tick at 1 km/h covers 1 unit, and 8 units are a pixel.
     */
    static final int FINISH = 14000;
    /**
     * Tyre places on each car image, the same as on the car selection screen.
     */
    static final int tyreX[][] = {{6, 62}, {11, 60}, {14, 59}, {11, 63}};
    /**
     * Rows are indexed by car, 0 to 3, for both the player's carIndex and opponentCar.
     */
    static final int tyreY[] = {18, 10, 15, 14};

    Crash240 midlet;
    Image playerCar, playerTyre;
    Image opponentImage, opponentTyre;
    boolean paused, exitRequested;
    boolean won, crashed, finished, started, shifting, boosting, overheated, raceOver;
    int stage, raceCount, winCount, opponentCar, topSpeed;
    int raceSeconds, raceFraction, opponentSeconds, opponentFraction, timerSeconds, timerFraction;
    /**
     * state: 0 start lights, 1 racing, 2 over. countdown counts ticks of the lights, lightStep the
     * lights lit, tick the ticks since the green light, frame every tick, phase the ticks since
     * the race ended.
     */
    int state, countdown, lightStep, tick, frame, phase;
    /**
     * How far the needle climbs per tick: 5 in gear 1, then 6 - gear, so 4, 3, 2 and 1 in gears 2
     * to 5.
     */
    int needleStep = 5, engineRpm, gear, playerSpeed, playerDistance, playerPosition, boostTime;
    int opponentStep = 5, opponentSpeed, opponentDistance;
    int roadOffset = -200, sceneryOffset, opponentOffset, wheelFrame, opponentWheelFrame;
    int shakeOffset, skidOffset, smokeFrame;

    public RaceCanvas(Crash240 crash240) {
        midlet = crash240;
    }

    /**
     * A game from scratch: the championship counters, the menu's score and the race state.
     */
    void newGame() {
        stage = 0;
        raceCount = 0;
        winCount = 0;
        opponentCar = 0;
        midlet.menu.score = 0;
        nextOpponent();
    }

    /**
     * Race state back to the start line, for the next opponent. topSpeed stays until the menu
     * zeroes it.
     */
    void nextOpponent() {
        // raceSeconds and raceFraction are not cleared, so only finished tells whether they belong
        // to this race.
        won = crashed = finished = started = shifting = boosting = overheated = raceOver = false;
        opponentSeconds = opponentFraction = timerSeconds = timerFraction = 0;
        state = countdown = lightStep = tick = frame = phase = 0;
        engineRpm = gear = playerSpeed = playerDistance = playerPosition = boostTime = 0;
        opponentSpeed = opponentDistance = 0;
        sceneryOffset = opponentOffset = wheelFrame = opponentWheelFrame = 0;
        shakeOffset = skidOffset = smokeFrame = 0;
        needleStep = 5;
        opponentStep = 5;
        roadOffset = -200;
    }

    /**
     * Loads the two cars, which the menu released, and lets the race run on from its state.
     */
    void startRace() {
        try {
            // Names count from 1, so carIndex 0 loads /car1.png and /car1Tyre1.png. A failed load
            // skips the images after it; drawCar leaves out null images and still draws the
            // spokes.
            playerCar = Image.createImage("/car" + (midlet.menu.carIndex + 1) + ".png");
            playerTyre = Image.createImage("/car" + (midlet.menu.carIndex + 1) + "Tyre1.png");
            opponentImage = Image.createImage("/car" + (opponentCar + 1) + ".png");
            opponentTyre = Image.createImage("/car" + (opponentCar + 1) + "Tyre1.png");
        } catch (Exception e) {
        }
    }

    /**
     * One tick of the race, then a repaint. A soft key pauses; 15 ticks after the race ends the
     * menu shows the result.
     */
    synchronized void update() {
        // exitRequested stays set here, so every later tick goes back to the menu until something
        // clears it. The race state is left as it was.
        if (exitRequested) {
            paused = true;
            midlet.menu.menuIndex = 0;
            showMenu(3);
            return;
        }
        frame++;
        if (state == 0) {
            countdown++;
            // Ten ticks per light: reds come on at ticks 10 and 20, and at tick 30 (about 3 s) all
            // turn green and the race starts in gear 1.
            lightStep = countdown / 10;
            if (lightStep == 3) {
                state = 1;
                started = true;
                gear = 1;
                skidOffset = 20;
            }
        } else if (state == 1) {
            drive();
        } else if (++phase == 15) {
            // modeIndex 0 is the single race, with result screen 21; any other mode goes to 22.
            showMenu(midlet.menu.modeIndex == 0 ? 21 : 22);
            return;
        }
        repaint();
    }

    private void drive() {
        tick++;
        timerSeconds = tick / 10;
        // The fraction is in hundredths and is always a multiple of 10: tick 37 shows 3.70.
        timerFraction = tick % 10 * 10;
        shifting = false;
        if (overheated) {
            // The engine is dead: the car rolls to a stop while the opponent drives on.
            engineRpm = Math.max(0, engineRpm - 10);
            playerSpeed = Math.max(0, playerSpeed - 8);
        } else {
            engineRpm = Math.min(100, engineRpm + needleStep);
            if (gear == TOP_GEAR && engineRpm >= RED_ZONE) {
                // Top gear holds the needle at 79, so it never reaches the red or overheats. Its
                // speed tops out at 5 * 79 / 2 = 197, or 207 with boost.
                engineRpm = RED_ZONE - 1;
            }
            // Counts consecutive ticks in the red and drops to 0 when the needle leaves it. The
            // 16th tick in a row overheats the engine.
            smokeFrame = engineRpm >= RED_ZONE ? smokeFrame + 1 : 0;
            if (smokeFrame > OVERHEAT_TICKS) {
                overheated = true;
                crashed = true;
            }
            // Integer maths: gear 2 at 80 gives 80 km/h.
            playerSpeed = gear * engineRpm / 2;
            // After a shift, 10 km/h extra for 5 ticks.
            boosting = boostTime > 0;
            if (boosting) {
                boostTime--;
                playerSpeed += 10;
            }
        }
        topSpeed = Math.max(topSpeed, playerSpeed);
        playerDistance += playerSpeed;
        // The opponent gains opponentStep per tick up to a cap of 140 + 10 per stage: 140 at stage
        // 0, 160 at stage 2.
        opponentSpeed = Math.min(opponentSpeed + opponentStep, 140 + stage * 10);
        opponentDistance += opponentSpeed;
        playerPosition = playerDistance >= opponentDistance ? 1 : 2;
        // Positive while the opponent is ahead, at 8 distance units a pixel.
        opponentOffset = (opponentDistance - playerDistance) / 8;
        roadOffset -= playerSpeed / 8;
        // Java's % keeps the sign, so the offset stays in -59..0 and the houses, 60 px apart,
        // wrap.
        sceneryOffset = (sceneryOffset - playerSpeed / 30) % 60;
        // The frame steps by speed / 40 per tick and stays in 0..3.
        wheelFrame = (wheelFrame + playerSpeed / 40) % 4;
        opponentWheelFrame = (opponentWheelFrame + opponentSpeed / 40) % 4;
        shakeOffset = engineRpm >= RED_ZONE ? frame % 2 : 0;
        if (skidOffset > 0) {
            skidOffset -= 2;
        }

        // Times in hundredths, from the part of the tick that was left when the line was crossed.
        int playerTime = !overheated && playerDistance >= FINISH ? tick * 10 - (playerDistance - FINISH) * 10 / playerSpeed : 0;
        int opponentTime = opponentDistance >= FINISH ? tick * 10 - (opponentDistance - FINISH) * 10 / opponentSpeed : 0;
        if (playerTime > 0 || opponentTime > 0) {
            if (opponentTime > 0) {
                opponentSeconds = opponentTime / 100;
                opponentFraction = opponentTime % 100;
            }
            if (playerTime > 0) {
                finished = true;
                raceSeconds = playerTime / 100;
                raceFraction = playerTime % 100;
            }
            // A tie in hundredths goes to the player. If the opponent has crossed and the player
            // has not, the player loses.
            won = playerTime > 0 && (opponentTime == 0 || playerTime <= opponentTime);
            // crashed marks any loss, not only an overheat.
            crashed = !won;
            if (won) {
                // a won race always ends under 30 seconds, so a faster one scores more
                midlet.menu.score += 3000 - playerTime;
            }
            raceOver = true;
            state = 2;
        }
    }

    /**
     * 5 or FIRE shifts up while the needle is in the red; either soft key asks for the pause menu.
     */
    public synchronized void keyPressed(int keyCode) {
        // -6 and -7 are the codes FullCanvas gives the two soft keys.
        if (keyCode == -6 || keyCode == -7) {
            exitRequested = true;
        } else if ((keyCode == KEY_NUM5 || getGameAction(keyCode) == FIRE) && state == 1 && !overheated
                && engineRpm >= RED_ZONE && gear < TOP_GEAR) {
            // The engine speed drops so the car keeps its speed in the new gear.
            engineRpm = engineRpm * gear / (gear + 1);
            gear++;
            needleStep = 6 - gear;
            smokeFrame = 0;
            shifting = true;
            // Five ticks of boost; drive() counts them down.
            boostTime = 5;
            skidOffset = 10;
        }
    }

    /**
     * Hands the display back to the menu on the given screen, with the menu's images reloaded and
     * the score on the name form.
     */
    private void showMenu(int screen) {
        // The race's images are dropped before the menu loads its own, so both sets are not held
        // at once. startRace() loads them again.
        playerCar = playerTyre = opponentImage = opponentTyre = null;
        midlet.nameForm.scoreItem.setText("" + midlet.menu.score);
        midlet.menu.loadImages();
        midlet.menu.screen = screen;
        midlet.gameLoop.activeScreen = 0;
        midlet.display.setCurrent(midlet.menu);
    }

    protected void paint(Graphics g) {
        // sky and the houses behind the road
        g.setColor(120, 180, 240);
        g.fillRect(0, 0, 240, 130);
        g.setColor(90, 90, 110);
        for (int i = 0; i < 6; ++i) {
            g.fillRect(sceneryOffset + i * 60, 70 + (i % 3) * 15, 40, 60 - (i % 3) * 15);
        }
        g.setColor(60, 140, 60);
        g.fillRect(0, 130, 240, 10);
        g.setColor(70, 70, 70);
        g.fillRect(0, 140, 240, 90);
        g.setColor(255, 255, 255);
        for (int i = 0; i < 7; ++i) {
            // roadOffset only decreases from -200, so roadOffset % 40 is in -39..0 and the 7
            // dashes, 40 px apart, always span the 240 px width.
            g.fillRect(roadOffset % 40 + i * 40, 184, 20, 3);
        }
        // start line, and the finish line once it is in sight, both against the car's front
        g.fillRect(roadOffset + 320, 140, 4, 90);
        // At distance 0 this is x 1870. The line enters the 240 px screen only in the last 960
        // units.
        int finishX = 120 + (FINISH - playerDistance) / 8;
        for (int y = 140; y < 230; y += 10) {
            g.setColor(255, 255, 255);
            g.fillRect(finishX, y, 5, 5);
            g.fillRect(finishX + 5, y + 5, 5, 5);
            g.setColor(0, 0, 0);
            g.fillRect(finishX + 5, y, 5, 5);
            g.fillRect(finishX, y + 5, 5, 5);
        }

        drawCar(g, opponentImage, opponentTyre, opponentCar, 40 + opponentOffset, 178, opponentWheelFrame);
        if (skidOffset > 0) {
            g.setColor(20, 20, 20);
            g.fillRect(40 - skidOffset * 2, 223, skidOffset * 2 + 10, 2);
        }
        drawCar(g, playerCar, playerTyre, midlet.menu.carIndex, 40, 225 - shakeOffset, wheelFrame);
        if (smokeFrame > 0) {
            g.setColor(overheated ? 60 : 200, overheated ? 60 : 200, overheated ? 60 : 200);
            g.fillArc(100, 190 - smokeFrame * 2, 8 + smokeFrame, 8 + smokeFrame, 0, 360);
        }

        // speedometer: the dial from 0 at the left to 100 at the right, red from RED_ZONE
        g.setColor(0, 0, 0);
        g.fillRect(0, 230, 240, 90);
        g.setColor(230, 230, 230);
        g.fillArc(10, 250, 120, 120, 0, 180);
        g.setColor(220, 0, 0);
        // MIDP arcs start at 3 o'clock and run anticlockwise, so the red wedge sits at the right
        // end: 180 * 20 / 100 = 36 degrees.
        g.fillArc(10, 250, 120, 120, 0, 180 * (100 - RED_ZONE) / 100);
        g.setColor(0, 0, 0);
        g.fillArc(20, 260, 100, 100, 0, 180);
        // 0 rpm points the needle left (pi) and 100 points it right (0). Screen y grows downward,
        // hence the minus on the sine.
        double angle = Math.PI * (100 - engineRpm) / 100;
        g.setColor(255, 160, 0);
        g.drawLine(70, 310, 70 + (int) (55 * Math.cos(angle)), 310 - (int) (55 * Math.sin(angle)));

        BitmapFont.drawText(g, "Uzatma: " + gear, 185, 245, 20, shifting ? BitmapFont.selectedFont : BitmapFont.textFont);
        BitmapFont.drawText(g, "" + playerSpeed + " k/m", 185, 262, 20, BitmapFont.textFont);
        BitmapFont.drawText(g, timerSeconds + "." + (timerFraction < 10 ? "0" : "") + timerFraction, 185, 279, 20, BitmapFont.textFont);
        BitmapFont.drawText(g, "O'rin: " + playerPosition, 185, 296, 20, boosting ? BitmapFont.labelFont : BitmapFont.textFont);

        // start lights: red ones come on one by one, then all turn green
        for (int i = 0; i < 3; ++i) {
            g.setColor(40, 40, 40);
            if (started) {
                g.setColor(0, 220, 0);
            } else if (i < lightStep) {
                g.setColor(230, 0, 0);
            }
            g.fillArc(90 + i * 22, 20, 18, 18, 0, 360);
        }
        if (overheated) {
            BitmapFont.drawText(g, "Motor qizib ketdi!", 120, 50, 20, BitmapFont.selectedFont);
        } else if (raceOver) {
            BitmapFont.drawText(g, won ? "Marra! Siz yutdingiz" : "Siz yutqazdingiz", 120, 50, 20, BitmapFont.selectedFont);
        }
    }

    /**
     * A car standing on the line at y, with its tyres and a spoke that turns with wheel frame.
     */
    private void drawCar(Graphics g, Image car, Image tyre, int index, int x, int y, int wheel) {
        // The tyre's top is at y - 14. The spoke centre at +7 places the middle of the 14 px tyre,
        // so the car stands on y.
        int top = y - tyreY[index] - 14;
        if (car != null) {
            g.drawImage(car, x, top, 20);
        }
        for (int i = 0; i < 2; ++i) {
            int tx = x + tyreX[index][i];
            if (tyre != null) {
                g.drawImage(tyre, tx, top + tyreY[index], 20);
            }
            g.setColor(200, 200, 200);
            // Wheel frames 0 to 3 turn the spoke a quarter at a time: flat, one diagonal, upright,
            // then the other diagonal.
            int dx = wheel == 0 ? 6 : wheel == 2 ? 0 : 4;
            int dy = wheel == 0 ? 0 : wheel == 2 ? 6 : wheel == 1 ? 4 : -4;
            g.drawLine(tx + 7 - dx, top + tyreY[index] + 7 - dy, tx + 7 + dx, top + tyreY[index] + 7 + dy);
        }
    }
}
