/*
 * Plays whole races through the menu and the real-time game loop, driven only by keys. It then
 * sets RaceCanvas fields by hand and calls update() and keyPressed() directly to check the
 * shifting, overheating, finishing and championship rules. All tests run in name order against one
 * MIDlet, so each must leave the menu usable for the next. The hand-stepped tests rely on the game
 * loop driving the menu meanwhile, so nothing else calls update() on the race. The last test ends
 * the game loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Races run by the game loop in real time, driven by keys; then the rules they rest on, stepped
 * by hand while the loop drives the menu. The pause menu's Chiqish comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest extends MidletTest {

    /**
     * The static helpers use it too, so it is set again before every test.
     */
    static RaceCanvas game;

    @Before
    public void backToMainMenu() throws Exception {
        game = midlet.game;
        // A race from the previous test may still be handing back the display, so this waits for
        // that before placing the menu.
        waitFor("the menu", () -> midlet.gameLoop.activeScreen == 0);
        menu.screen = 2;
        menu.menuIndex = 0;
    }

    /** O'yin, instructions, car choice, the mode: the race starts. */
    static void startRace(int car, int mode) throws Exception {
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        // FIRE on O'yin, then FIRE past the instructions, brings up the car choice.
        assertEquals(19, menu.screen);
        for (int i = 0; i < 4; ++i) {
            press(Canvas.LEFT);
        }
        assertEquals(0, menu.carIndex);
        // RIGHT stops at the last car, so asking for car 5 ends on index 3, as test1 asserts.
        for (int i = 0; i < car; ++i) {
            press(Canvas.RIGHT);
        }
        press(Canvas.FIRE);
        // DOWN selects the second mode, which leads to screen 22 after a win.
        if (mode == 1) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        // started turns true when countdown reaches 30 and the third light comes on, so this takes
        // about 3 seconds.
        waitFor("the race", () -> midlet.display.getCurrent() == game && game.started);
    }

    /** Shifts with 5 each time the needle is in the red, if asked, until the menu is back. */
    static void driveToTheEnd(boolean shift) throws Exception {
        // The loop polls every 30 ms, faster than the 100 ms tick, so each stretch in the red gets
        // a shift long before the 15 ticks that overheat the engine.
        while (midlet.gameLoop.activeScreen == 1) {
            if (shift && game.engineRpm >= RaceCanvas.RED_ZONE && game.gear < RaceCanvas.TOP_GEAR) {
                key(Canvas.KEY_NUM5);
            }
            Thread.sleep(30);
        }
    }

    @Test
    public void test1SingleRaceWonShowsTheResultThenTheRecordPrompt() throws Exception {
        startRace(5, 0);
        assertEquals(3, menu.carIndex);
        driveToTheEnd(true);
        assertEquals(21, menu.screen);
        assertSame(menu, midlet.display.getCurrent());
        assertTrue(game.won && !game.crashed);
        // When each shift lands depends on the polling, so the time is checked within a range.
        assertTrue(game.raceSeconds >= 9 && game.raceSeconds <= 11);
        // A time under 12 s gives a score of 3000 minus at most 1199, which is above 1800.
        assertTrue(game.topSpeed > 150 && menu.score > 1000);
        press(Canvas.FIRE);
        assertEquals(29, menu.screen);
    }

    @Test
    public void test2OverheatedRaceIsLostWithTheOpponentsTime() throws Exception {
        startRace(1, 0);
        // Without shifting, gear 1 stays in the red until smokeFrame passes 15. The engine dies,
        // and the race ends only when the opponent crosses.
        driveToTheEnd(false);
        assertEquals(21, menu.screen);
        assertTrue(game.overheated && game.crashed && !game.won);
        // The opponent's speed climbs 5 a tick to 140, the cap at stage 0, and covers 2030 units
        // in 28 ticks. At tick 114 it stands 70 past the line, so its time is 1140 - 700/140 =
        // 1135 hundredths.
        assertEquals(11, game.opponentSeconds);
        assertEquals(0, menu.score);
    }

    @Test
    public void test3ChampionshipRaceLeadsToTheNextRace() throws Exception {
        startRace(2, 1);
        driveToTheEnd(true);
        assertEquals(22, menu.screen);
        assertTrue(game.won);
        // FIRE counts the race and the win and sends the player to a fresh start line, so won and
        // started are false again.
        press(Canvas.FIRE);
        waitFor("the next race", () -> midlet.gameLoop.activeScreen == 1);
        assertEquals(1, game.raceCount);
        assertEquals(1, game.winCount);
        assertFalse(game.won || game.started);
    }

    @Test
    public void test4PauseResumesTheSameRaceAndOffersANewGameOrTheMenu() throws Exception {
        startRace(0, 0);
        Thread.sleep(500);
        // The soft key only sets exitRequested; the next update() marks the race paused and shows
        // pause screen 3.
        key(-6);
        waitFor("the pause menu", () -> menu.screen == 3 && midlet.display.getCurrent() == menu);
        assertTrue(game.paused);
        int distance = game.playerDistance;
        assertTrue(distance > 0);
        press(Canvas.FIRE);
        waitFor("the race again", () -> midlet.gameLoop.activeScreen == 1);
        // Resuming keeps the race state, so the distance has not gone back to zero.
        assertTrue(game.playerDistance >= distance && game.started);
        key(-7);
        waitFor("the pause menu", () -> menu.screen == 3);
        // The second pause item starts a new game by way of the instructions, screen 10, and
        // clears paused.
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        waitFor("the instructions", () -> menu.screen == 10);
        assertFalse(game.paused);
        menu.screen = 3;
        // The third pause item returns to the main menu.
        menu.menuIndex = 2;
        press(Canvas.FIRE);
        waitFor("the main menu", () -> menu.screen == 2);
    }

    /** A race at the green light, stepped by hand: the game loop is on the menu meanwhile. */
    static void greenLight() {
        // State 1 and gear 1 are what the third light sets, so update() goes straight to drive().
        // exitRequested is cleared because a request left over from an earlier pause would make
        // update() hand the display back instead.
        game.nextOpponent();
        game.exitRequested = false;
        game.stage = 0;
        game.state = 1;
        game.gear = 1;
    }

    @Test
    public void test5ShiftOnlyInTheRedZoneAndBelowTheTopGear() {
        greenLight();
        game.engineRpm = RaceCanvas.RED_ZONE - 1;
        game.keyPressed(Canvas.KEY_NUM5);
        assertEquals(1, game.gear);
        // At 90 in gear 1 the shift gives 90*1/2 = 45 and a needleStep of 6-2 = 4.
        game.engineRpm = 90;
        game.keyPressed(Canvas.KEY_NUM5);
        assertEquals(2, game.gear);
        assertEquals(45, game.engineRpm);
        assertEquals(4, game.needleStep);
        game.gear = RaceCanvas.TOP_GEAR;
        game.engineRpm = 90;
        game.keyPressed(Canvas.KEY_NUM5);
        assertEquals(RaceCanvas.TOP_GEAR, game.gear);
        // In top gear one tick takes 90+4 = 94, which is then held at RED_ZONE-1 = 79.
        game.update();
        assertEquals(RaceCanvas.RED_ZONE - 1, game.engineRpm);
    }

    @Test
    public void test6TheRedZoneOverheatsTheEngine() {
        greenLight();
        game.engineRpm = RaceCanvas.RED_ZONE;
        // Each tick in the red adds 1 to smokeFrame, and the engine overheats once the count
        // exceeds OVERHEAT_TICKS, on the 16th tick.
        for (int i = 0; i < RaceCanvas.OVERHEAT_TICKS; ++i) {
            game.update();
        }
        assertFalse(game.overheated);
        game.update();
        assertTrue(game.overheated && game.crashed);
        // Once the engine is dead, no shift is taken, even with the needle in the red.
        game.keyPressed(Canvas.KEY_NUM5);
        assertEquals(1, game.gear);
    }

    @Test
    public void test7TheFirstPastTheLineWins() {
        greenLight();
        menu.score = 0;
        game.tick = 99;
        game.playerDistance = RaceCanvas.FINISH - 100;
        game.opponentDistance = RaceCanvas.FINISH - 100;
        game.opponentSpeed = 140;
        game.gear = 5;
        game.needleStep = 1;
        // The tick becomes 100, so both times start from 1000 hundredths. 950/195 truncates to 4,
        // giving 996, and 400/140 truncates to 2, giving 998. needleStep 1 holds the needle at 78,
        // below the red.
        game.engineRpm = 77;
        game.update();
        // the player crossed at 195 units a tick with 95 to spare, the opponent at 140 with 40
        assertTrue(game.won && !game.crashed && game.raceOver);
        assertEquals(996, game.raceSeconds * 100 + game.raceFraction);
        assertEquals(998, game.opponentSeconds * 100 + game.opponentFraction);
        assertEquals(3000 - 996, menu.score);

        greenLight();
        game.opponentDistance = RaceCanvas.FINISH - 10;
        game.opponentSpeed = 140;
        // At tick 1 the opponent is 130 past the line, so its time is 10 - 1300/140 = 1. The
        // player, starting from rest at speed 2, is far from finishing.
        game.update();
        assertTrue(game.crashed && !game.won && !game.finished && game.raceOver);
        assertEquals(1, game.opponentSeconds * 100 + game.opponentFraction);
    }

    @Test
    public void test8ChampionshipStepsTheStageAndTheOpponentsCar() throws Exception {
        menu.carIndex = 1;
        menu.modeIndex = 1;
        game.stage = 0;
        game.opponentCar = 0;
        game.raceCount = 2;
        game.winCount = 2;
        game.won = true;
        menu.screen = 22;
        // Two wins out of two at stage 0 advance the stage, put the opponent on car 2 while the
        // player is on car 1, and clear the counters.
        press(Canvas.FIRE);
        assertEquals(1, game.stage);
        assertEquals(2, game.opponentCar);
        assertTrue(game.raceCount == 0 && game.winCount == 0 && !game.won);
        waitFor("the next stage's race", () -> midlet.gameLoop.activeScreen == 1);
        key(-6);
        waitFor("the pause menu", () -> menu.screen == 3);
        // Yangi o'yin, so that O'yin in the next test does not resume this race
        press(Canvas.DOWN);
        press(Canvas.FIRE);

        game.stage = 2;
        game.raceCount = 2;
        game.winCount = 2;
        menu.screen = 22;
        // Two wins at stage 2 end the championship on screen 29, with stage and opponent back to
        // 0.
        press(Canvas.FIRE);
        assertEquals(29, menu.screen);
        assertTrue(game.stage == 0 && game.opponentCar == 0);

        game.raceCount = 2;
        game.winCount = 1;
        menu.screen = 22;
        press(Canvas.FIRE);
        assertEquals(29, menu.screen);

        // the third race counts: a win before it and this one make two of the three
        game.stage = 2;
        game.opponentCar = 3;
        game.raceCount = 2;
        game.winCount = 1;
        game.won = true;
        menu.screen = 22;
        // painted() checks that the champion text is drawn for this result before FIRE acts on it.
        assertTrue(painted().contains(menu.champion));
        press(Canvas.FIRE);
        assertEquals(29, menu.screen);
        assertTrue(game.stage == 0 && game.opponentCar == 0);

        // a first race won shows the player's own time
        game.raceCount = 0;
        game.winCount = 0;
        game.won = true;
        game.raceSeconds = 9;
        game.raceFraction = 97;
        menu.screen = 22;
        assertTrue(painted().contains("9.97"));
        menu.screen = 2;
    }

    /** The images and strings that the menu draws for its screen. */
    static List<Object> painted() {
        final List<Object> drawn = new ArrayList<>();
        // Only images and strings are recorded, in the order the menu draws them.
        menu.paint(new Graphics() {
            public void drawImage(Image image, int x, int y, int anchor) {
                drawn.add(image);
            }

            public void drawString(String text, int x, int y, int anchor) {
                drawn.add(text);
            }
        });
        return drawn;
    }

    @Test
    public void test9PauseMenuExitEndsTheGame() throws Exception {
        startRace(0, 0);
        key(-6);
        waitFor("the pause menu", () -> menu.screen == 3);
        // After the pause, UP wraps from the first pause item to the last one, which ends the game
        // loop, so this test must stay last.
        press(Canvas.UP);
        press(Canvas.FIRE);
        waitFor("the game loop to end", () -> !midlet.gameLoop.isAlive());
    }
}
