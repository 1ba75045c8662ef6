/*
 * Drives every menu screen of the racing game on a single full-screen canvas, with one int,
 * screen, acting as a state machine. paint draws whatever screen currently holds, and some values
 * make it act instead of draw: toggling sound, quitting, resuming, or handing the display to
 * midlet.game. keyPressed moves the highlight in the current list and sends select keys to
 * handleSelect, which moves screen to the next value and sometimes rewrites race state on
 * midlet.game. refresh restarts the intro music on most screens and then requests a repaint, so a
 * screen change shows on the next paint. Images and the country lists are dropped by releaseImages
 * whenever a race starts.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MenuCanvas extends FullCanvas {

    /**
     * Each image field stays null if its load fails. Every drawImage that uses it then depends on
     * those files being present.
     */
    Image splashLogo;
    Image introImage;
    Image pressButton;
    Image menuBackground;
    Image leftArrow;
    Image rightArrow;
    Image car1, car1Tyre;
    Image car2, car2Tyre;
    Image car3, car3Tyre;
    Image car4, car4Tyre;
    Image youWon;
    Image youLost;
    Image redCell;
    Image blackCell;
    Image champion;
    /**
     * Intro music. It stays null if creation fails in the constructor, and every start or stop
     * call on it sits inside a try that catches Exception.
     */
    Player player;
    /**
     * 0 means sound on: music plays and is stopped before a race. 1 means muted. Only screen 12
     * flips it.
     */
    int soundOff = 0;
    /**
     * Highlighted row, shared by the main menu (0..6) and the pause menu (0..3). Screen 32 resets
     * it to 0 before it returns to the main menu.
     */
    int menuIndex = 0;
    /**
     * Splash bar width in pixels, 0..100. Each splash paint adds 5.
     */
    int progress = 0;
    /**
     * Chosen car, 0..3. LEFT and RIGHT clamp it, and it also steers the opponent-car choice
     * between championship stages.
     */
    int carIndex = 0;
    /**
     * Highlighted row on the mode screen, 0..1. Selecting the instructions screen resets it to 0.
     */
    int modeIndex = 0;
    int countryRow = 0;
    /**
     * Row index into countryNames within the current letter row. It is reset to 0 on every letter
     * change, so it never outruns a shorter row.
     */
    int countryIndex = 0;
    /**
     * Shown on the result screens and compared with the five stored record scores on screen 29.
     * This file only reads it.
     */
    int score = 0;
    /**
     * Current state. Values 0–3 are splash, intro, main menu and pause menu. 10–16 and 30–33
     * follow the menu rows, 19–22 are car, mode and results, 29 is the save prompt, 40–41 start a
     * race and 60 is the country picker.
     */
    int screen = 0;
    Crash240 midlet;
    /**
     * Order matters: handleSelect sends row i to screen 10 + i, so moving an item changes which
     * screen it opens. Index 2 is overwritten with the current sound label by screen 12.
     */
    String mainMenuItems[] = {"O'yin", "Yordam", "Ovoz BOR", "Achkolar", "Dunyo achkosi", "O'yin haqida", "Chiqish"};
    /**
     * Row i opens screen 30 + i, so this order must match cases 30–33 in paint.
     */
    String pauseMenuItems[] = {"Davomidan", "Yangi o'yin", "bosh menyu", "Chiqish"};
    String modeItems[] = {"Oddiy", "Chempionat"};
    String worldScoreLines[] = {"Bu yerda siz", "DUNYO ACHKOSI ni bilib,", "olishingiz mumkin.", ""};
    String aboutLines[] = {"Bu o'yinni versiyasi", "1.0.7", "By Example Studio", "www.gamestudio.example", "", "", "", "", ""};
    /**
     * Index i is the letter for countryNames[i]. Both arrays must keep 26 entries, because LEFT
     * and RIGHT wrap countryRow over 0..25.
     */
    String alphabetLetters[] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    /**
     * One row per letter, built in loadImages. Every row ends in "other", so no row is empty and
     * countryIndex 0 is always valid.
     */
    String countryNames[][];
    String recordPrompt[] = {"Siz hozirgi natijangizni", "DUNYO ACHKOSI ga onlayn", "holatdg solishni", "xohlaysizmi", "", "", ""};
    String instructionLines[] = {"Siz hozir avtomobilni", "boshqarasiz.Buning uchun", "strelka \"spedometr\"ni qizil", "joyiga kelganda siz", "5-tugmasini bosishingiz kerak.", "Ya'ni \"skor\"ga solishingiz", "kerak bo'ladi.", "", "", "", "", ""};
    String helpLines[] = {"", "Bu o'yinni o'ynash uchun", "faqat 5-tugmasi kerak.", "", "", "", "", "", "", "", "", "", ""};

    /**
     * Stores the midlet, which is used to reach the game, the display, the records and the other
     * screens.
     */
    public MenuCanvas(Crash240 crash240) {
        midlet = crash240;
        try {
            // Creates and realizes the intro MIDI player. It is not started here; refresh starts
            // it once screen leaves the splash.
            InputStream stream = getClass().getResourceAsStream("/sound/intro.mid");
            player = Manager.createPlayer(stream, "audio/midi");
            player.realize();
        } catch (IOException exception) {
            System.out.println(exception);
        } catch (MediaException exception) {
            exception.printStackTrace();
        }
        // Only the splash and intro images are loaded here. loadImages does not reload them, so
        // they stay null after releaseImages.
        try {
            splashLogo = Image.createImage("/fuguLogo.png");
            introImage = Image.createImage("/intro.png");
        } catch (Exception e) {
        }
        // Loads the remaining images and builds the country table last, because paint may run on
        // any screen after construction.
        loadImages();
    }

    /**
     * One try covers every image, so the first failed load leaves that image and all later ones
     * null. The country table is built after the try and is still filled.
     */
    final void loadImages() {
        try {
            pressButton = Image.createImage("/pess.png");
            menuBackground = Image.createImage("/menubg.png");
            leftArrow = Image.createImage("/left.png");
            rightArrow = Image.createImage("/right.png");
            car1 = Image.createImage("/car1.png");
            car1Tyre = Image.createImage("/car1Tyre1.png");
            car2 = Image.createImage("/car2.png");
            car2Tyre = Image.createImage("/car2Tyre1.png");
            car3 = Image.createImage("/car3.png");
            car3Tyre = Image.createImage("/car3Tyre1.png");
            car4 = Image.createImage("/car4.png");
            car4Tyre = Image.createImage("/car4Tyre1.png");
            redCell = Image.createImage("/red.png");
            blackCell = Image.createImage("/black.png");
            youWon = Image.createImage("/youWon.png");
            youLost = Image.createImage("/youLost.png");
            champion = Image.createImage("/champion.png");
        } catch (Exception e) {
        }

        // Each row lists the countries for one letter, with "other" last. Row lengths range from 1
        // (W, X) to 12 (S).
        String countriesA[] = {"O'zbekiston", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"};
        String countriesB[] = {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"};
        String countriesC[] = {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"};
        String countriesD[] = {"Denmark", "other"};
        String countriesE[] = {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"};
        String countriesF[] = {"Finland", "France", "other"};
        String countriesG[] = {"Germany", "Ghana", "Greece", "other"};
        String countriesH[] = {"Hong Kong", "Hungary", "other"};
        String countriesI[] = {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"};
        String countriesJ[] = {"Jamaica", "Japan", "Jordan", "other"};
        String countriesK[] = {"Kazakhstan", "Kenya", "Kuwait", "other"};
        String countriesL[] = {"Latvia", "Lebanon", "Libya", "Lithuania", "other"};
        String countriesM[] = {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"};
        String countriesN[] = {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"};
        String countriesO[] = {"Oman", "other"};
        String countriesP[] = {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"};
        String countriesQ[] = {"Qatar", "other"};
        String countriesR[] = {"Romania", "Russia", "other"};
        String countriesS[] = {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"};
        String countriesT[] = {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"};
        String countriesU[] = {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"};
        String countriesV[] = {"Venezuela", "Vietnam", "other"};
        String countriesW[] = {"other"};
        String countriesX[] = {"other"};
        String countriesY[] = {"Yemen", "other"};
        String countriesZ[] = {"Zambia", "Zimbabwe", "other"};
        // Row order must follow alphabetLetters, a to z, because screen 60 indexes both with the
        // same countryRow.
        countryNames = new String[][]{countriesA, countriesB, countriesC, countriesD, countriesE, countriesF, countriesG, countriesH, countriesI, countriesJ, countriesK, countriesL, countriesM, countriesN, countriesO, countriesP, countriesQ, countriesR, countriesS, countriesT, countriesU, countriesV, countriesW, countriesX, countriesY, countriesZ};
    }

    /**
     * Nulls every image and the country table to free memory before a race. Any later menu screen
     * that draws them needs loadImages to have run again first.
     */
    private void releaseImages() {
        splashLogo = null;
        introImage = null;
        pressButton = null;
        menuBackground = null;
        leftArrow = null;
        rightArrow = null;
        car1 = null;
        car1Tyre = null;
        car2 = null;
        car2Tyre = null;
        car3 = null;
        car3Tyre = null;
        car4 = null;
        car4Tyre = null;
        redCell = null;
        blackCell = null;
        youWon = null;
        youLost = null;
        champion = null;
        countryNames = null;
    }

    /**
     * Centres each item at x 120, 30 px apart, starting 4 px below startY. For example, main-menu
     * row 3 at startY 100 lands at y 194. Only the row equal to selIndex uses selectedFont.
     */
    private void drawSelectableMenu(Graphics g, String items[], int selIndex, int startY) {
        for (int i = 0; i < items.length; ++i) {
            if (i == selIndex) {
                BitmapFont.drawText(g, items[i], 120, startY + (i * 30) + 4, 20, 0, BitmapFont.selectedFont);
            } else {
                BitmapFont.drawText(g, items[i], 120, startY + (i * 30) + 4, 20, 0, BitmapFont.menuFont);
            }
        }
    }

    /**
     * Uses the six-argument drawText with textFont for every line. Empty strings still take a
     * slot, so trailing "" entries only add spacing.
     */
    private void drawLines(Graphics g, String lines[], int x, int startY, int spacing) {
        for (int i = 0; i < lines.length; ++i) {
            BitmapFont.drawText(g, lines[i], x, startY + (i * spacing), 20, BitmapFont.textFont);
        }
    }

    /**
     * Dispatches on screen. Cases 10, 12, 16, 30–33, 40 and 41 change state or the display instead
     * of only drawing, so they take effect on the first paint after screen is set.
     */
    public final void paint(Graphics g) {
        switch (screen) {
            case 0:
                g.setColor(255, 255, 255);
                // Clears a 240 x 300 white area behind the logo and the progress bar.
                g.fillRect(0, 0, 240, 300);
                // Advances once per paint, not per unit of time. The bar fills after 20 paints: 20
                // x 5 = 100.
                progress += 5;
                g.drawImage(splashLogo, 120, 150, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(255, 0, 0);
                g.fillRect(70, 250, 100, 8);
                g.setColor(0, 0, 0);
                g.fillRect(70, 250, progress, 8);
                // An exact match works because 100 is a multiple of 5. Any other step size would
                // need to be a divisor of 100.
                if (progress == 100) {
                    screen = 1;
                    progress = 0;
                }
                break;

            case 1:
                g.drawImage(introImage, 0, 0, 20);
                break;

            case 2:
                g.drawImage(menuBackground, 0, 0, 20);
                drawSelectableMenu(g, mainMenuItems, menuIndex, 100);
                break;

            case 3:
                g.drawImage(menuBackground, 0, 0, 20);
                drawSelectableMenu(g, pauseMenuItems, menuIndex, 100);
                break;

            // Screen 10 has two roles. While the game is paused (reached through pause-menu row 0,
            // screen 30) it resumes the race at once. Otherwise it shows the instructions, and
            // select moves on to car choice.
            case 10:
                if (midlet.game.paused) {
                    try {
                        if (soundOff == 0) {
                            player.stop();
                        }
                    } catch (Exception e) {
                    }
                    // Images are dropped before the display switches to the game canvas. Menu
                    // screens later need loadImages before they draw again.
                    releaseImages();
                    midlet.game.startRace();
                    midlet.game.exitRequested = false;
                    // Tells the game loop that the race screen is active, matching the setCurrent
                    // below.
                    midlet.gameLoop.activeScreen = 1;
                    midlet.game.paused = false;
                    midlet.display.setCurrent(midlet.game);
                } else {
                    g.drawImage(menuBackground, 0, 0, 20);
                    drawLines(g, instructionLines, 120, 100, 14);
                }
                break;

            case 11:
                g.drawImage(menuBackground, 0, 0, 20);
                drawLines(g, helpLines, 120, 100, 14);
                break;

            // Toggles sound and jumps straight back to the main menu. The requested repaint shows
            // the new label, so this screen is never drawn itself.
            case 12:
                if (soundOff == 0) {
                    soundOff = 1;
                    mainMenuItems[2] = "Ovoz YO'Q";
                    screen = 2;
                    // Requests the main-menu redraw now. Without it the changed label would only
                    // appear on a later refresh.
                    repaint();
                    try {
                        player.stop();
                    } catch (Exception e) {
                    }
                } else {
                    soundOff = 0;
                    mainMenuItems[2] = "Ovoz BOR";
                    screen = 2;
                    repaint();
                    try {
                        player.start();
                    } catch (Exception e) {
                    }
                }
                break;

            case 13:
                g.drawImage(menuBackground, 0, 0, 20);
                // Header row plus the five stored records, with one row every 30 px. This assumes
                // records.names and records.scores hold at least five entries each.
                String headers[] = {"5-talik", "1", "2", "3", "4", "5"};
                String ranks[] = {
                    "Ism",
                    midlet.records.names[0],
                    midlet.records.names[1],
                    midlet.records.names[2],
                    midlet.records.names[3],
                    midlet.records.names[4]
                };
                String scores[] = {
                    "Achko",
                    "" + midlet.records.scores[0],
                    "" + midlet.records.scores[1],
                    "" + midlet.records.scores[2],
                    "" + midlet.records.scores[3],
                    "" + midlet.records.scores[4]
                };
                // Anchor 17 is TOP|HCENTER, so each column is centred on x 67, 115 and 172. The
                // red rule sits 17 px below each row's text.
                for (int i = 0; i < ranks.length; ++i) {
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.setColor(255, 255, 255);
                    g.drawString(headers[i], 67, 78 + (i * 30), 17);
                    g.drawString(ranks[i], 115, 78 + (i * 30), 17);
                    g.drawString(scores[i], 172, 78 + (i * 30), 17);
                    g.setColor(255, 0, 0);
                    g.drawLine(35, 95 + (i * 30), 200, 95 + (i * 30));
                }
                break;

            case 14:
                g.drawImage(menuBackground, 0, 0, 20);
                drawLines(g, worldScoreLines, 120, 120, 14);
                BitmapFont.drawText(g, "#Orqa", 200, 260, 20, BitmapFont.textFont);
                BitmapFont.drawText(g, "Davom etish(*)", 50, 260, 20, BitmapFont.textFont);
                break;

            case 15:
                g.drawImage(menuBackground, 0, 0, 20);
                drawLines(g, aboutLines, 120, 100, 14);
                break;

            // Quits the app by stopping the music, then calling destroyApp(false) followed by
            // notifyDestroyed.
            case 16:
                try {
                    player.stop();
                } catch (Exception e) {
                }
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                break;

            // Car choice. An arrow appears only where a move is possible: no left arrow at index 0
            // and no right arrow at index 3, matching the clamps in keyPressed.
            case 19:
                g.drawImage(menuBackground, 0, 0, 20);
                BitmapFont.drawText(g, "Avtomobilni tanlang", 120, 110, 20, 0, BitmapFont.menuFont);
                switch (carIndex) {
                    case 0:
                        g.drawImage(car1, 82, 135, 20);
                        g.drawImage(car1Tyre, 88, 153, 20);
                        g.drawImage(car1Tyre, 144, 153, 20);
                        g.drawImage(rightArrow, 177, 140, 20);
                        BitmapFont.drawText(g, "Motor:", 96, 185, 20, BitmapFont.textFont);
                        // Each stat is a bar of eight 7-px cells from x 122 to 171, with red cells
                        // giving the rating. For this car, Motor shows 7 red and 1 black.
                        g.drawImage(redCell, 122, 185, 20);
                        g.drawImage(redCell, 129, 185, 20);
                        g.drawImage(redCell, 136, 185, 20);
                        g.drawImage(redCell, 143, 185, 20);
                        g.drawImage(redCell, 150, 185, 20);
                        g.drawImage(redCell, 157, 185, 20);
                        g.drawImage(redCell, 164, 185, 20);
                        g.drawImage(blackCell, 171, 185, 20);
                        BitmapFont.drawText(g, "Yuqori tezlik:", 86, 200, 20, BitmapFont.textFont);
                        g.drawImage(redCell, 122, 200, 20);
                        g.drawImage(redCell, 129, 200, 20);
                        g.drawImage(redCell, 136, 200, 20);
                        g.drawImage(redCell, 143, 200, 20);
                        g.drawImage(redCell, 150, 200, 20);
                        g.drawImage(blackCell, 157, 200, 20);
                        g.drawImage(blackCell, 164, 200, 20);
                        g.drawImage(blackCell, 171, 200, 20);
                        BitmapFont.drawText(g, "Ot kuchi:", 82, 215, 20, BitmapFont.textFont);
                        g.drawImage(redCell, 122, 215, 20);
                        g.drawImage(redCell, 129, 215, 20);
                        g.drawImage(redCell, 136, 215, 20);
                        g.drawImage(redCell, 143, 215, 20);
                        g.drawImage(redCell, 150, 215, 20);
                        g.drawImage(redCell, 157, 215, 20);
                        g.drawImage(blackCell, 164, 215, 20);
                        g.drawImage(blackCell, 171, 215, 20);
                        break;

                    case 1:
                        g.drawImage(car2, 82, 135, 20);
                        g.drawImage(car2Tyre, 93, 145, 20);
                        g.drawImage(car2Tyre, 142, 145, 20);
                        g.drawImage(leftArrow, 52, 140, 20);
                        g.drawImage(rightArrow, 177, 140, 20);
                        BitmapFont.drawText(g, "Motor:", 96, 185, 20, BitmapFont.textFont);
                        g.drawImage(redCell, 122, 185, 20);
                        g.drawImage(redCell, 129, 185, 20);
                        g.drawImage(redCell, 136, 185, 20);
                        g.drawImage(redCell, 143, 185, 20);
                        g.drawImage(redCell, 150, 185, 20);
                        g.drawImage(blackCell, 157, 185, 20);
                        g.drawImage(blackCell, 164, 185, 20);
                        g.drawImage(blackCell, 171, 185, 20);
                        BitmapFont.drawText(g, "Yuqori tezlik:", 86, 200, 20, BitmapFont.textFont);
                        g.drawImage(redCell, 122, 200, 20);
                        g.drawImage(redCell, 129, 200, 20);
                        g.drawImage(redCell, 136, 200, 20);
                        g.drawImage(redCell, 143, 200, 20);
                        g.drawImage(redCell, 150, 200, 20);
                        g.drawImage(blackCell, 157, 200, 20);
                        g.drawImage(blackCell, 164, 200, 20);
                        g.drawImage(blackCell, 171, 200, 20);
                        BitmapFont.drawText(g, "Ot kuchi:", 82, 215, 20, BitmapFont.textFont);
                        g.drawImage(redCell, 122, 215, 20);
                        g.drawImage(redCell, 129, 215, 20);
                        g.drawImage(redCell, 136, 215, 20);
                        g.drawImage(redCell, 143, 215, 20);
                        g.drawImage(redCell, 150, 215, 20);
                        g.drawImage(redCell, 157, 215, 20);
                        g.drawImage(redCell, 164, 215, 20);
                        g.drawImage(blackCell, 171, 215, 20);
                        break;

                    case 2:
                        g.drawImage(car3, 82, 135, 20);
                        g.drawImage(car3Tyre, 96, 150, 20);
                        g.drawImage(car3Tyre, 141, 150, 20);
                        g.drawImage(leftArrow, 52, 140, 20);
                        g.drawImage(rightArrow, 177, 140, 20);
                        BitmapFont.drawText(g, "Motor:", 96, 185, 20, BitmapFont.textFont);
                        g.drawImage(redCell, 122, 185, 20);
                        g.drawImage(redCell, 129, 185, 20);
                        g.drawImage(redCell, 136, 185, 20);
                        g.drawImage(redCell, 143, 185, 20);
                        g.drawImage(redCell, 150, 185, 20);
                        g.drawImage(redCell, 157, 185, 20);
                        g.drawImage(blackCell, 164, 185, 20);
                        g.drawImage(blackCell, 171, 185, 20);
                        BitmapFont.drawText(g, "Yuqori tezlik:", 86, 200, 20, BitmapFont.textFont);
                        g.drawImage(redCell, 122, 200, 20);
                        g.drawImage(redCell, 129, 200, 20);
                        g.drawImage(redCell, 136, 200, 20);
                        g.drawImage(redCell, 143, 200, 20);
                        g.drawImage(redCell, 150, 200, 20);
                        g.drawImage(redCell, 157, 200, 20);
                        g.drawImage(blackCell, 164, 200, 20);
                        g.drawImage(blackCell, 171, 200, 20);
                        BitmapFont.drawText(g, "Ot kuchi:", 82, 215, 20, BitmapFont.textFont);
                        g.drawImage(redCell, 122, 215, 20);
                        g.drawImage(redCell, 129, 215, 20);
                        g.drawImage(redCell, 136, 215, 20);
                        g.drawImage(redCell, 143, 215, 20);
                        g.drawImage(redCell, 150, 215, 20);
                        g.drawImage(redCell, 157, 215, 20);
                        g.drawImage(blackCell, 164, 215, 20);
                        g.drawImage(blackCell, 171, 215, 20);
                        break;

                    case 3:
                        g.drawImage(car4, 82, 135, 20);
                        g.drawImage(car4Tyre, 93, 149, 20);
                        g.drawImage(car4Tyre, 145, 149, 20);
                        g.drawImage(leftArrow, 52, 140, 20);
                        BitmapFont.drawText(g, "Motor:", 96, 185, 20, BitmapFont.textFont);
                        g.drawImage(redCell, 122, 185, 20);
                        g.drawImage(redCell, 129, 185, 20);
                        g.drawImage(redCell, 136, 185, 20);
                        g.drawImage(redCell, 143, 185, 20);
                        g.drawImage(redCell, 150, 185, 20);
                        g.drawImage(blackCell, 157, 185, 20);
                        g.drawImage(blackCell, 164, 185, 20);
                        g.drawImage(blackCell, 171, 185, 20);
                        BitmapFont.drawText(g, "Yuqori tezlik:", 86, 200, 20, BitmapFont.textFont);
                        g.drawImage(redCell, 122, 200, 20);
                        g.drawImage(redCell, 129, 200, 20);
                        g.drawImage(redCell, 136, 200, 20);
                        g.drawImage(redCell, 143, 200, 20);
                        g.drawImage(redCell, 150, 200, 20);
                        g.drawImage(redCell, 157, 200, 20);
                        g.drawImage(redCell, 164, 200, 20);
                        g.drawImage(blackCell, 171, 200, 20);
                        BitmapFont.drawText(g, "Ot kuchi:", 82, 215, 20, BitmapFont.textFont);
                        g.drawImage(redCell, 122, 215, 20);
                        g.drawImage(redCell, 129, 215, 20);
                        g.drawImage(redCell, 136, 215, 20);
                        g.drawImage(redCell, 143, 215, 20);
                        g.drawImage(redCell, 150, 215, 20);
                        g.drawImage(redCell, 157, 215, 20);
                        g.drawImage(blackCell, 164, 215, 20);
                        g.drawImage(blackCell, 171, 215, 20);
                        break;
                }
                break;

            // Race mode list. It starts 40 px lower than the main menu because it has only two
            // rows.
            case 20:
                g.drawImage(menuBackground, 0, 0, 20);
                drawSelectableMenu(g, modeItems, modeIndex, 140);
                break;

            case 21:
                g.drawImage(menuBackground, 0, 0, 20);
                if (midlet.game.won) {
                    g.drawImage(youWon, 120, 120, 17);
                    // Time is formatted as seconds, a dot, then a two-digit fraction. For example,
                    // seconds 4 and fraction 7 give "4.07", while fraction 12 gives "4.12". The
                    // player's time shows after a win, the opponent's after a loss.
                    BitmapFont.drawText(g, "" + midlet.game.raceSeconds + (midlet.game.raceFraction < 10 ? ".0" : ".") + midlet.game.raceFraction, 132, 190, 20, BitmapFont.textFont);
                } else {
                    g.drawImage(youLost, 120, 120, 17);
                    BitmapFont.drawText(g, "" + midlet.game.opponentSeconds + (midlet.game.opponentFraction < 10 ? ".0" : ".") + midlet.game.opponentFraction, 132, 190, 20, BitmapFont.textFont);
                }
                BitmapFont.drawText(g, "Poyga vaqti:", 82, 190, 20, BitmapFont.labelFont);
                BitmapFont.drawText(g, "soniya", 162, 190, 20, BitmapFont.labelFont);
                BitmapFont.drawText(g, "Yuqori tezlik:", 82, 205, 20, BitmapFont.labelFont);
                BitmapFont.drawText(g, "" + midlet.game.topSpeed, 132, 205, 20, BitmapFont.textFont);
                BitmapFont.drawText(g, "k/m", 162, 205, 20, BitmapFont.labelFont);
                BitmapFont.drawText(g, "Achko:", 82, 220, 20, BitmapFont.labelFont);
                BitmapFont.drawText(g, "" + score, 132, 220, 20, BitmapFont.textFont);
                BitmapFont.drawText(g, "jami", 162, 220, 20, BitmapFont.labelFont);
                break;

            // Championship result. A set of races is complete when raceCount is 2. Winning needs
            // two wins of the three, the race just run included (winCount counts it only once
            // this screen is confirmed), and stage 2 also shows the champion image. Before that,
            // the outcome of the last race decides the picture.
            case 22:
                g.drawImage(menuBackground, 0, 0, 20);
                if (midlet.game.raceCount == 2) {
                    if (midlet.game.winCount + (midlet.game.won ? 1 : 0) > 1) {
                        if (midlet.game.stage == 2) {
                            g.drawImage(youWon, 120, 100, 17);
                            g.drawImage(champion, 120, 155, 17);
                        } else {
                            g.drawImage(youWon, 120, 120, 17);
                        }
                    } else {
                        g.drawImage(youLost, 120, 120, 17);
                    }
                } else if (midlet.game.won) {
                    g.drawImage(youWon, 120, 120, 17);
                } else {
                    g.drawImage(youLost, 120, 120, 17);
                }
                BitmapFont.drawText(g, "Poyga vaqti:", 82, 190, 20, BitmapFont.labelFont);
                // The time shown is the player's once at least one race has been won, this one
                // included, otherwise the opponent's.
                if (midlet.game.winCount + (midlet.game.won ? 1 : 0) >= 1) {
                    BitmapFont.drawText(g, "" + midlet.game.raceSeconds + (midlet.game.raceFraction < 10 ? ".0" : ".") + midlet.game.raceFraction, 132, 190, 20, BitmapFont.textFont);
                } else {
                    BitmapFont.drawText(g, "" + midlet.game.opponentSeconds + (midlet.game.opponentFraction < 10 ? ".0" : ".") + midlet.game.opponentFraction, 132, 190, 20, BitmapFont.textFont);
                }
                BitmapFont.drawText(g, "soniya", 162, 190, 20, BitmapFont.labelFont);
                BitmapFont.drawText(g, "Yuqori tezlik:", 82, 205, 20, BitmapFont.labelFont);
                BitmapFont.drawText(g, "" + midlet.game.topSpeed, 132, 205, 20, BitmapFont.textFont);
                BitmapFont.drawText(g, "k/m", 162, 205, 20, BitmapFont.labelFont);
                BitmapFont.drawText(g, "Achko:", 82, 220, 20, BitmapFont.labelFont);
                BitmapFont.drawText(g, "" + score, 132, 220, 20, BitmapFont.textFont);
                BitmapFont.drawText(g, "jami", 162, 220, 20, BitmapFont.labelFont);
                break;

            case 29:
                g.drawImage(menuBackground, 0, 0, 20);
                drawLines(g, recordPrompt, 120, 140, 14);
                BitmapFont.drawText(g, "#Yo'q", 200, 260, 20, BitmapFont.textFont);
                BitmapFont.drawText(g, "Ha(*)", 50, 260, 20, BitmapFont.textFont);
                break;

            // Resume: passes through to screen 10, which resumes the race because game.paused is
            // still set.
            case 30:
                screen = 10;
                break;

            // Restart: clearing paused makes screen 10 show the instructions instead of resuming,
            // so the player picks a car and mode again.
            case 31:
                midlet.game.paused = false;
                screen = 10;
                break;

            // Back to the main menu with the highlight reset, since the pause menu may have left
            // menuIndex anywhere in 0..3.
            case 32:
                menuIndex = 0;
                screen = 2;
                break;

            case 33:
                screen = 16;
                break;

            // Starts a fresh game: newGame, then startRace, then hand the display to the game
            // canvas.
            case 40:
                releaseImages();
                midlet.game.newGame();
                midlet.game.startRace();
                midlet.game.exitRequested = false;
                midlet.gameLoop.activeScreen = 1;
                midlet.game.paused = false;
                midlet.display.setCurrent(midlet.game);
                break;

            // Starts the next race of the current set or stage without newGame, so championship
            // counters on game carry over.
            case 41:
                releaseImages();
                midlet.game.startRace();
                midlet.game.exitRequested = false;
                midlet.gameLoop.activeScreen = 1;
                midlet.display.setCurrent(midlet.game);
                break;

            case 60:
                g.setColor(233, 233, 233);
                g.fillRect(0, 0, 240, 320);
                BitmapFont.drawText(g, "Mamlakatni tanlang", 120, 10, 20, 0, BitmapFont.darkFont);
                BitmapFont.drawText(g, "{", 42, 30, 20, 0, BitmapFont.darkFont);
                BitmapFont.drawText(g, "}", 199, 30, 20, 0, BitmapFont.darkFont);
                // Only 15 letters fit; past 'o' the strip scrolls so the selected letter stays last
                for (int i = 0; i < 15; ++i) {
                    // When countryRow is 20 ('u'), the offset is 20 - 14 = 6. The slots then show
                    // letters 6..20 (g to u), with u highlighted in the last slot.
                    if (countryRow < 15) {
                        if (i == countryRow) {
                            BitmapFont.drawText(g, alphabetLetters[i], 50 + (i * 10), 30, 20, 0, BitmapFont.selectedFont);
                        } else {
                            BitmapFont.drawText(g, alphabetLetters[i], 50 + (i * 10), 30, 20, 0, BitmapFont.darkFont);
                        }
                    } else if (i == 14) {
                        // This branch runs only when countryRow is 15..25. The largest index
                        // reached is 14 + 25 - 14 = 25, the last letter.
                        BitmapFont.drawText(g, alphabetLetters[i + (countryRow - 14)], 50 + (i * 10), 30, 20, 0, BitmapFont.selectedFont);
                    } else {
                        BitmapFont.drawText(g, alphabetLetters[i + (countryRow - 14)], 50 + (i * 10), 30, 20, 0, BitmapFont.darkFont);
                    }
                }
                // Lists every country for the chosen letter, 10 px apart from y 50. The longest
                // row has 12 entries, so its last one ends near y 160.
                for (int i = 0; i < countryNames[countryRow].length; ++i) {
                    if (i == countryIndex) {
                        BitmapFont.drawText(g, countryNames[countryRow][i], 120, 50 + (i * 10), 20, 0, BitmapFont.selectedFont);
                    } else {
                        BitmapFont.drawText(g, countryNames[countryRow][i], 120, 50 + (i * 10), 20, 0, BitmapFont.darkFont);
                    }
                }
                g.drawImage(pressButton, 120, 280, 17);
                break;
        }
    }

    /**
     * Maps the game actions UP, LEFT, RIGHT, DOWN and FIRE, and the keypad's 2, 4, 6, 8 and 5, to
     * list movement and selection. Other keys fall to the soft-key checks. Any exception from a
     * key is swallowed so input cannot kill the canvas.
     */
    public final void keyPressed(int keyCode) {
        try {
            // Number keys 2..8 keep their key codes (character codes 50..56), and every other key
            // goes through getGameAction. The two sets of case labels cannot clash because game
            // action constants are small values. Keys 3 and 7 fall into the range but match no
            // case, so they reach default.
            switch (keyCode >= KEY_NUM2 && keyCode <= KEY_NUM8 ? keyCode : getGameAction(keyCode)) {
                case UP:
                case KEY_NUM2:
                    if (screen == 2) {
                        // Wraps upward: from row 0 the index becomes 0 + (7 - 1) = 6, the last
                        // main-menu row. Any other row just moves up one.
                        menuIndex = menuIndex <= 0 ? menuIndex + (mainMenuItems.length - 1) : menuIndex - 1;
                    } else if (screen == 3) {
                        menuIndex = menuIndex <= 0 ? menuIndex + (pauseMenuItems.length - 1) : menuIndex - 1;
                    } else if (screen == 20) {
                        modeIndex = modeIndex <= 0 ? modeIndex + (modeItems.length - 1) : modeIndex - 1;
                    } else if (screen == 60) {
                        countryIndex = countryIndex <= 0 ? countryIndex + (countryNames[countryRow].length - 1) : countryIndex - 1;
                    }
                    return;

                case LEFT:
                case KEY_NUM4:
                    if (screen == 60) {
                        // Letter row wraps both ways over 0..25, and countryIndex returns to 0
                        // because the new row may be shorter.
                        countryRow = countryRow <= 0 ? countryRow + 25 : countryRow - 1;
                        countryIndex = 0;
                    } else if (screen == 19) {
                        // Car index is clamped to 0..3 with no wrap.
                        if (carIndex > 0) {
                            --carIndex;
                        }
                    }
                    return;

                case RIGHT:
                case KEY_NUM6:
                    if (screen == 60) {
                        countryRow = countryRow >= 25 ? 0 : countryRow + 1;
                        countryIndex = 0;
                    } else if (screen == 19) {
                        if (carIndex < 3) {
                            ++carIndex;
                        }
                    }
                    return;

                case DOWN:
                case KEY_NUM8:
                    if (screen == 2) {
                        menuIndex = menuIndex >= mainMenuItems.length - 1 ? 0 : menuIndex + 1;
                    } else if (screen == 3) {
                        menuIndex = menuIndex >= pauseMenuItems.length - 1 ? 0 : menuIndex + 1;
                    } else if (screen == 20) {
                        modeIndex = modeIndex >= modeItems.length - 1 ? 0 : modeIndex + 1;
                    } else if (screen == 60) {
                        countryIndex = countryIndex >= countryNames[countryRow].length - 1 ? 0 : countryIndex + 1;
                    }
                    return;

                case FIRE:
                case KEY_NUM5:
                    handleSelect();
                    return;

                default:
                    // -6 and -7 are the soft-key codes this canvas checks. On screen 14, the world
                    // score's first page, -6 opens the world score screen.
                    if (keyCode == -6 && screen == 14) {
                        try {
                            midlet.worldScoreScreen.mode = 1;
                            midlet.gameLoop.activeScreen = 2;
                            midlet.display.setCurrent(midlet.worldScoreScreen);
                        } catch (Exception e) {
                        }
                        return;
                    }
                    if (keyCode == -7 && screen == 14) {
                        screen = 2;
                        return;
                    }
                    if (keyCode == -6 && screen == 29) {
                        midlet.nameForm.submitOnline = true;
                        midlet.display.setCurrent(midlet.nameForm);
                        return;
                    }
                    if (keyCode == -7 && screen == 29) {
                        // If every stored score is at least this score, the result would not enter
                        // the table, so the prompt returns to the main menu without opening the
                        // name form.
                        if (midlet.records.scores[0] >= score && midlet.records.scores[1] >= score
                                && midlet.records.scores[2] >= score && midlet.records.scores[3] >= score
                                && midlet.records.scores[4] >= score) {
                            screen = 2;
                            return;
                        }
                        midlet.nameForm.submitOnline = false;
                        midlet.display.setCurrent(midlet.nameForm);
                        return;
                    }
                    // On any screen other than 14 and 29, -6 acts like select.
                    if (keyCode == -6) {
                        handleSelect();
                    }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Advances screen from the current one in response to select. Screens without a case ignore
     * select.
     */
    private void handleSelect() {
        switch (screen) {
            case 1:
                screen = 2;
                break;

            case 2:
                // Main-menu row i goes to screen 10 + i (10 to 16).
                screen = menuIndex + 10;
                break;

            case 3:
                // Pause-menu row i goes to screen 30 + i (30 to 33).
                screen = menuIndex + 30;
                break;

            // Clears the speed and mode and presets the race time to 4 seconds and fraction 59
            // before car choice.
            case 10:
                modeIndex = 0;
                midlet.game.topSpeed = 0;
                midlet.game.raceFraction = 59;
                midlet.game.raceSeconds = 4;
                screen = 19;
                break;

            case 11:
                screen = 2;
                break;

            case 13:
                screen = 2;
                break;

            case 15:
                screen = 2;
                break;

            case 19:
                screen = 20;
                break;

            // The music is stopped only when sound is on. Screen 40 then starts the race on the
            // next paint.
            case 20:
                try {
                    if (soundOff == 0) {
                        player.stop();
                    }
                } catch (Exception e) {
                }
                screen = 40;
                break;

            // A single race result always leads to the save prompt.
            case 21:
                screen = 29;
                break;

            case 22:
                // raceCount 2 means the third race of the set was just run. Earlier races start
                // the next one through screen 41.
                if (midlet.game.raceCount == 2) {
                    if (midlet.game.winCount + (midlet.game.won ? 1 : 0) > 1) {
                        // Winning a set below stage 2 advances the stage and clears the set
                        // counters. Winning at stage 2 resets stage and opponent and goes to the
                        // save prompt.
                        if (midlet.game.stage < 2) {
                            midlet.game.stage++;
                            midlet.game.topSpeed = 0;
                            midlet.game.raceCount = 0;
                            midlet.game.winCount = 0;
                            // Picks the next opponent car, skipping the player's own. For example,
                            // with carIndex 3 and opponentCar 2, the first step gives 3, the skip
                            // gives 4, and the wrap sets it to 0.
                            midlet.game.opponentCar++;
                            // the opponent never drives the player's own car
                            if (midlet.game.opponentCar == carIndex) {
                                midlet.game.opponentCar++;
                                if (midlet.game.opponentCar > 3) {
                                    midlet.game.opponentCar = 0;
                                }
                            }
                            midlet.game.nextOpponent();
                            screen = 41;
                        } else {
                            midlet.game.stage = 0;
                            midlet.game.opponentCar = 0;
                            screen = 29;
                        }
                    } else {
                        screen = 29;
                    }
                } else if (midlet.game.crashed) {
                    midlet.game.raceCount++;
                    midlet.game.needleStep = 5;
                    midlet.game.roadOffset = -200;
                    midlet.game.playerDistance = 0;
                    midlet.game.opponentDistance = 0;
                    midlet.game.frame = 0;
                    midlet.game.opponentStep = 5;
                    midlet.game.playerSpeed = 0;
                    midlet.game.engineRpm = 0;
                    midlet.game.gear = 0;
                    midlet.game.finished = false;
                    midlet.game.tick = 0;
                    midlet.game.wheelFrame = 0;
                    midlet.game.opponentWheelFrame = 0;
                    midlet.game.shakeOffset = 0;
                    midlet.game.crashed = false;
                    midlet.game.timerFraction = 0;
                    midlet.game.timerSeconds = 0;
                    midlet.game.opponentSpeed = 0;
                    midlet.game.sceneryOffset = 0;
                    midlet.game.countdown = 0;
                    midlet.game.opponentOffset = 0;
                    midlet.game.lightStep = 0;
                    midlet.game.skidOffset = 0;
                    midlet.game.boostTime = 0;
                    midlet.game.started = false;
                    midlet.game.shifting = false;
                    midlet.game.won = false;
                    midlet.game.playerPosition = 0;
                    midlet.game.smokeFrame = 0;
                    midlet.game.boosting = false;
                    midlet.game.overheated = false;
                    midlet.game.raceOver = false;
                    midlet.game.opponentFraction = 0;
                    midlet.game.state = 0;
                    midlet.game.opponentSeconds = 0;
                    midlet.game.phase = 0;
                    screen = 41;
                } else {
                    // Taken when crashed is false: the confirmed race is added to both raceCount
                    // and winCount.
                    midlet.game.raceCount++;
                    midlet.game.winCount++;
                    midlet.game.needleStep = 5;
                    midlet.game.roadOffset = -200;
                    midlet.game.playerDistance = 0;
                    midlet.game.opponentDistance = 0;
                    midlet.game.frame = 0;
                    midlet.game.opponentStep = 5;
                    midlet.game.countdown = 0;
                    midlet.game.playerSpeed = 0;
                    midlet.game.engineRpm = 0;
                    midlet.game.gear = 0;
                    midlet.game.tick = 0;
                    midlet.game.finished = false;
                    midlet.game.wheelFrame = 0;
                    midlet.game.opponentWheelFrame = 0;
                    midlet.game.shakeOffset = 0;
                    midlet.game.crashed = false;
                    midlet.game.playerPosition = 0;
                    midlet.game.timerFraction = 0;
                    midlet.game.timerSeconds = 0;
                    midlet.game.opponentSpeed = 0;
                    midlet.game.sceneryOffset = 0;
                    midlet.game.opponentOffset = 0;
                    midlet.game.lightStep = 0;
                    midlet.game.skidOffset = 0;
                    midlet.game.boostTime = 0;
                    midlet.game.started = false;
                    midlet.game.shifting = false;
                    midlet.game.won = false;
                    midlet.game.smokeFrame = 0;
                    midlet.game.boosting = false;
                    midlet.game.overheated = false;
                    midlet.game.raceOver = false;
                    midlet.game.opponentFraction = 0;
                    midlet.game.state = 0;
                    midlet.game.opponentSeconds = 0;
                    midlet.game.phase = 0;
                    screen = 41;
                }
                break;

            case 60:
                // Saves the picked country, reads the form fields, and stores a record entry of
                // name, score text and country, each followed by "::".
                midlet.nameForm.country = countryNames[countryRow][countryIndex];
                midlet.nameForm.readFields();
                midlet.records.entry = midlet.nameForm.playerName + "::" + midlet.nameForm.scoreText + "::" + midlet.nameForm.country + "::";
                midlet.records.save();
                // The online path hands the data to uploadScreen and switches to it with game-loop
                // screen 3. Otherwise it returns to the main menu.
                if (midlet.nameForm.submitOnline) {
                    midlet.gameLoop.activeScreen = 3;
                    midlet.uploadScreen.send(midlet.nameForm.submitData, midlet.nameForm.playerName);
                    midlet.display.setCurrent(midlet.uploadScreen);
                } else {
                    screen = 2;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called to update the canvas. Restarts the music when sound is on, except on the splash,
     * mode, result, country and race-start screens (0, 20, 21, 22, 40, 41, 60), then repaints.
     */
    public final void refresh() {
        if (screen != 0 && screen != 21 && screen != 22 && screen != 60 && screen != 20 && screen != 40 && screen != 41) {
            try {
                if (soundOff == 0) {
                    player.start();
                }
            } catch (Exception e) {
            }
        }
        repaint();
    }
}
