/*
 * Tests the Bomberman-style game end to end. Each test presses keys through the emulator's display
 * and polls the game's public fields until the expected change shows up on the game's own thread.
 * All tests share one static game and one running phone. Before each test, the game goes back to
 * the main menu through state 3. Scene tests first freeze the loop in state 9, edit cellGrid,
 * sprites or fireMap directly, then set GAME to resume. Every wait is bounded by await's
 * ten-second limit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the real game as the phone does: MicroEmulator's runtime runs in-process,
 * MIDlet1 creates BombGame, and keys reach it through the runtime's display.
 */
public class BombGameTest {
    /**
     * Negative codes that the emulator's display passes to the game for the arrows, select and the
     * two soft keys; the number keys use the Canvas constants instead.
     */
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Static because the emulated phone keeps running between tests; it is reassigned whenever the
     * MIDlet is started again.
     */
    static BombGame game;

    @Before
    public void mainMenu() throws Exception {
        // The phone starts only when no MIDlet instance exists, on the first test and after
        // exitDestroysTheMidlet clears it.
        if (MIDlet1.instance == null) {
            startPhone();
        }
        game = MIDlet1.instance.screen;
        // Settings tests switch the music off, so it is switched back on here; then state 3 is set
        // and the test waits until the loop has moved to the main menu (state 4), whatever state
        // the last test left.
        game.musicOn = true;
        game.gameState = 3;
        await(() -> game.gameState == 4);
        // Relative key presses in the menu tests assume the cursor starts on the first item.
        game.mainMenuIndex = 0;
    }

    static void startPhone() {
        // The system class loader makes MIDlet1 here the same class the emulator loads, so
        // MIDlet1.instance is visible to the test.
        Headless.main(new String[] { "--usesystemclassloader", "MIDlet1" });
        game = MIDlet1.instance.screen;
    }

    /**
     * Press and release come back to back, so the game sees a single tap; movement that needs a
     * key held down across ticks uses hold instead.
     */
    static void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    /**
     * The key stays down until the condition holds, so each game tick in between sees it pressed.
     */
    static void hold(int key, BooleanSupplier until) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        await(until);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    /**
     * The game runs on its own thread, so every check polls every 5 ms and fails with "timed out"
     * after 10 seconds.
     */
    static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /**
     * Waits for the loop's tick counter to advance; for example, at tick 40, ticks(3) returns once
     * tick reaches 43.
     */
    static void ticks(int count) throws Exception {
        final int end = game.tick + count;
        await(() -> game.tick >= end);
    }

    /** Starts level 1; its monsters give way to one that is walled in at the far corner. */
    static void startGame() throws Exception {
        // With the menu cursor reset to 0, the left soft key starts a game.
        press(SOFT_LEFT);
        await(() -> game.gameState == BombGame.GAME);
        freeze();
        // Cell 11,11 is opened and fenced by two fixed walls (7), and the only monster sits at
        // pixel 230,230, the centre of that 20-pixel cell. The level therefore never clears and
        // that monster cannot reach the player.
        game.cellGrid[10][11] = 7;
        game.cellGrid[11][10] = 7;
        game.cellGrid[11][11] = 0;
        game.sprites = new Vector();
        game.sprites.addElement(new short[] { 230, 230, 2, 0, 0 });
    }

    /** Holds the game loop still (state 9 only repaints) while a test lays out a scene; GAME resumes. */
    static void freeze() throws Exception {
        game.gameState = 9;
        // Two ticks let the loop finish any GAME tick in progress, so it cannot overwrite the
        // scene the test is about to lay out.
        ticks(2);
    }

    /**
     * Empties the top-left rows×cols block of the grid, so bombs and fire there meet only what the
     * test places.
     */
    static void clear(int rows, int cols) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                game.cellGrid[row][col] = 0;
            }
        }
    }

    static void assertTemplate(int template) {
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 12; col++) {
                // A template cell is true exactly where the grid holds a fixed wall (7); any other
                // value must match false.
                assertEquals(game.mapTemplates[template][row][col], game.cellGrid[row][col] == 7);
            }
        }
    }

    static boolean musicPlaying() {
        // Counts no player, as after the music is switched off, as silent.
        return game.musicPlayer != null && game.musicPlayer.getState() == Player.STARTED;
    }

    @Test
    public void startShowsLogoThenMainMenu() throws Exception {
        // A fresh start is the only way to catch state 0 before the loop moves on to the main
        // menu.
        MIDlet1.destroyMidlet();
        startPhone();
        assertEquals(0, game.gameState);
        await(() -> game.gameState == 4);
        assertEquals("开始", game.menuItems[game.mainMenuIndex]);
    }

    @Test
    public void mainMenuCyclesBothWays() throws Exception {
        int[] right = { RIGHT, Canvas.KEY_NUM6 };
        int[] left = { LEFT, Canvas.KEY_NUM4 };
        // Alternates the arrow and number keys; the fifth press to the right wraps 4 back to 0,
        // and the first press left from 0 wraps to 4.
        for (int i = 1; i <= 5; i++) {
            press(right[i % 2]);
            final int index = i % 5;
            await(() -> game.mainMenuIndex == index);
        }
        for (int i = 4; i >= 0; i--) {
            press(left[i % 2]);
            final int index = i;
            await(() -> game.mainMenuIndex == index);
        }
    }

    @Test
    public void startBuildsLevelOneAndPlaysMusic() throws Exception {
        press(SOFT_LEFT);
        await(() -> game.gameState == BombGame.GAME);
        assertEquals(1, game.level);
        assertTemplate(1);
        // The start corner and its two neighbours must be open so the player can move and bomb.
        assertEquals(0, game.cellGrid[0][0] | game.cellGrid[0][1] | game.cellGrid[1][0]);
        assertFalse(game.sprites.isEmpty());
        await(BombGameTest::musicPlaying);
    }

    @Test
    public void keysMoveThePlayerUntilAWallOrTheEdge() throws Exception {
        startGame();
        clear(3, 3);
        game.cellGrid[1][3] = 7;
        // Pixel 30,30 is the centre of cell row 1, col 1; the fixed wall at col 3 limits movement
        // to the right.
        game.playerX = 30;
        game.playerY = 30;
        game.gameState = BombGame.GAME;
        int[][] moves = { { RIGHT, 1, 0 }, { Canvas.KEY_NUM4, -1, 0 }, { DOWN, 0, 1 }, { Canvas.KEY_NUM2, 0, -1 },
                { Canvas.KEY_NUM6, 1, 0 }, { LEFT, -1, 0 }, { Canvas.KEY_NUM8, 0, 1 }, { UP, 0, -1 } };
        for (final int[] move : moves) {
            final int x = game.playerX, y = game.playerY;
            // The move counts once the displacement, projected on the key's direction, is
            // positive.
            hold(move[0], () -> (game.playerX - x) * move[1] + (game.playerY - y) * move[2] > 0);
        }
        // x 50 is col 2, next to the wall; after three more ticks the player has not moved on, and
        // at y 10 (row 0) the grid edge stops it the same way.
        hold(RIGHT, () -> game.playerX == 50);
        ticks(3);
        assertEquals(50, game.playerX);
        hold(UP, () -> game.playerY == 10);
        ticks(3);
        assertEquals(10, game.playerY);
    }

    @Test
    public void bombsExplodeAfterTheirFuse() throws Exception {
        startGame();
        clear(5, 5);
        game.cellGrid[0][1] = 1;
        game.cellGrid[1][0] = 3;
        game.cellGrid[1][3] = 7;
        game.blastRange = 3;
        game.playerX = 30;
        game.playerY = 30;
        game.gameState = BombGame.GAME;
        press(SELECT);
        // Going by these asserts, a fireMap value above 19 marks a lit bomb and 1 to 12 marks
        // fire.
        await(() -> game.fireMap[1][1] > 19);
        game.playerX = 50;
        // The default bomb limit allows no second bomb until maxBombs is raised.
        press(Canvas.KEY_NUM5);
        ticks(3);
        assertEquals("no more than maxBombs", 0, game.fireMap[1][2]);
        game.maxBombs = 2;
        press(Canvas.KEY_NUM5);
        await(() -> game.fireMap[1][2] > 19);
        // The player moves to cell 8,8, out of the blast.
        game.playerX = 170;
        game.playerY = 170;

        await(() -> game.fireMap[1][1] > 0 && game.fireMap[1][1] <= 12);
        assertTrue("the second bomb is set off", game.fireMap[1][2] > 0 && game.fireMap[1][2] <= 12);
        assertTrue(game.fireMap[2][1] > 0 && game.fireMap[3][1] > 0);
        // blastRange 3 burns the bomb's cell plus two more, rows 2 and 3 of col 1, but not row 4.
        assertEquals("blastRange-1 cells", 0, game.fireMap[4][1]);
        assertEquals("a fixed wall stops the fire", 0, game.fireMap[1][3] | game.fireMap[1][4]);
        await(() -> game.fireMap[1][1] == 0);
        assertEquals(0, game.cellGrid[0][1]);
        // Wall 1 is cleared and wall 3 becomes 6, while the fixed wall stays.
        assertEquals(6, game.cellGrid[1][0]);
        assertEquals(7, game.cellGrid[1][3]);
    }

    @Test
    public void fireStopsAtWhatItBurnsAndHurtsThePlayer() throws Exception {
        startGame();
        clear(5, 5);
        game.cellGrid[1][2] = 2;
        game.cellGrid[2][1] = 6;
        game.cellGrid[2][3] = -1;
        game.blastRange = 3;
        game.playerX = 50;
        game.playerY = 50;
        game.gameState = BombGame.GAME;
        press(SELECT);
        await(() -> game.fireMap[2][2] > 0 && game.fireMap[2][2] <= 12);
        assertTrue(game.fireMap[3][2] > 0 && game.fireMap[4][2] > 0);
        // The fire stops at the first cell it burns, so nothing beyond the walls at rows 1, 2 and
        // the item at col 3 catches fire.
        assertEquals(0, game.fireMap[0][2] | game.fireMap[2][0] | game.fireMap[2][4]);
        await(() -> {
            // Repainting while the fire lasts checks that painting does not hurt the player again.
            game.repaint();
            game.serviceRepaints();
            return game.fireMap[2][2] == 0;
        });
        assertTrue("wall 2 leaves nothing or an item", game.cellGrid[1][2] <= 0);
        assertEquals(0, game.cellGrid[2][1]);
        assertEquals("items burn", 0, game.cellGrid[2][3]);
        assertEquals("hurt once however often it is painted", 30, game.health);
    }

    @Test
    public void itemsApplyWithinTheirCaps() throws Exception {
        startGame();
        // Col 0 is open, cols 1 to 5 hold items -1 to -5, and a fixed wall at col 6 stops the walk
        // at x 110 (col 5).
        byte[] row = { 0, -1, -2, -3, -4, -5, 7 };
        System.arraycopy(row, 0, game.cellGrid[0], 0, row.length);
        game.health = 10;
        // These start at the values the asserts keep, so their items must leave them unchanged;
        // health goes from 10 to 30.
        game.blastRange = 9;
        game.moveSpeed = 5;
        game.gameState = BombGame.GAME;
        hold(RIGHT, () -> game.playerX == 110);
        assertEquals(2, game.maxBombs);
        assertEquals(9, game.blastRange);
        assertEquals(30, game.health);
        assertEquals(5, game.moveSpeed);
        assertTrue(game.invincibleTimer > 0);
        for (int col = 1; col <= 5; col++) {
            assertEquals(0, game.cellGrid[0][col]);
        }
    }

    @Test
    public void monstersMoveHurtAndDieInFire() throws Exception {
        startGame();
        clear(5, 5);
        // Short fields as used here: x, y, then 2, then a counter at index 3 that rises when the
        // monster is hit, and the kind at index 4.
        final short[] monster = { 70, 70, 2, 0, 0 };
        game.sprites.addElement(monster);
        game.gameState = BombGame.GAME;
        await(() -> monster[0] != 70 || monster[1] != 70);

        freeze();
        monster[0] = game.playerX;
        monster[1] = game.playerY;
        game.gameState = BombGame.GAME;
        await(() -> game.health == 28);
        assertTrue(game.invincibleTimer > 0);

        freeze();
        game.sprites.removeElement(monster);
        final short[] victim = { 110, 110, 2, 0, 0 };
        game.sprites.addElement(victim);
        // Walls confine the victim to cells 5,4 and 5,5, and fireMap 21 puts a lit bomb on 5,4, so
        // the victim must walk into the fire.
        game.cellGrid[4][5] = game.cellGrid[6][5] = game.cellGrid[5][6] = 7;
        game.cellGrid[4][4] = game.cellGrid[6][4] = game.cellGrid[5][3] = 7;
        game.cellGrid[5][4] = game.cellGrid[5][5] = 0;
        game.fireMap[5][4] = 21;
        game.gameState = BombGame.GAME;
        await(() -> victim[3] > 0);
        await(() -> !game.sprites.contains(victim));
        // Only the walled-in corner monster from startGame remains.
        assertEquals(1, game.sprites.size());
    }

    @Test
    public void monstersKeepToTheirKindAndSpareTheInvincible() throws Exception {
        startGame();
        final short[] walker = { 110, 110, 2, 0, 0 };
        final short[] ghost = { 170, 110, 2, 0, 2 };
        // The walker and the ghost (kind 2) are each boxed in by wall 1; so is the player's
        // corner, which a monster on the player shares.
        game.cellGrid[4][5] = game.cellGrid[6][5] = game.cellGrid[5][4] = game.cellGrid[5][6] = 1;
        game.cellGrid[4][8] = game.cellGrid[6][8] = game.cellGrid[5][7] = game.cellGrid[5][9] = 1;
        game.cellGrid[0][1] = game.cellGrid[1][0] = 1;
        game.sprites.addElement(walker);
        game.sprites.addElement(ghost);
        // level 1 loads the pictures of kinds 0 and 1 only; kind 2 walks through walls
        game.monsterImages[2] = Image.createImage("/monster2.png");
        game.sprites.addElement(new short[] { 10, 10, 2, 0, 0 });
        game.invincibleTimer = 120;
        game.gameState = BombGame.GAME;
        // Only the ghost gets out of its box, by leaving its column or its row.
        await(() -> ghost[0] != 170 || ghost[1] >= 130 || ghost[1] <= 90);
        assertEquals(110, walker[0]);
        assertEquals(110, walker[1]);
        // With invincibleTimer set, the monster standing on the player takes no health.
        assertEquals(33, game.health);
    }

    @Test
    public void clearingALevelStartsTheNext() throws Exception {
        startGame();
        // With no monsters left, the loop moves on to level 2.
        game.sprites = new Vector();
        game.gameState = BombGame.GAME;
        await(() -> game.level == 2 && game.gameState == BombGame.GAME);
        assertTemplate(2);
        assertFalse(game.sprites.isEmpty());
    }

    @Test
    public void noHealthEndsTheGame() throws Exception {
        startGame();
        game.health = 5;
        game.sprites.addElement(new short[] { game.playerX, game.playerY, 2, 0, 0 });
        game.gameState = BombGame.GAME;
        // State 10 must stay on screen at least 1.5 s before the main menu.
        await(() -> game.gameState == 10);
        long shown = System.currentTimeMillis();
        await(() -> game.gameState == 4);
        assertTrue(System.currentTimeMillis() - shown >= 1500);
    }

    @Test
    public void pauseMenuContinuesRestartsAndOpensSettingsAndHelp() throws Exception {
        press(SOFT_LEFT);
        await(() -> game.gameState == BombGame.GAME);
        press(SOFT_LEFT);
        // The pause menu opens with its cursor on 4, and the left soft key there continues the
        // game.
        await(() -> game.gameState == BombGame.PAUSEMENU && game.pauseMenuIndex == 4);
        press(SOFT_LEFT);
        await(() -> game.gameState == BombGame.GAME);
        press(SOFT_LEFT);
        await(() -> game.gameState == BombGame.PAUSEMENU);
        game.level = 3;
        final int x = game.playerX, end = game.tick + 5;
        // Held for five ticks, the right key only moves the menu cursor from 4 to 0, which
        // restarts from level 1 despite level 3.
        hold(RIGHT, () -> game.tick >= end);
        assertEquals("a held key moves no one in the menu", x, game.playerX);
        await(() -> game.pauseMenuIndex == 0);
        press(SELECT);
        await(() -> game.gameState == BombGame.GAME && game.level == 1);

        press(SOFT_LEFT);
        // Three presses to the left move the cursor from 4 to 1, which opens state 12; later the 6
        // key moves it to 2, which opens state 13.
        press(LEFT);
        press(LEFT);
        press(LEFT);
        await(() -> game.gameState == BombGame.PAUSEMENU && game.pauseMenuIndex == 1);
        press(SOFT_LEFT);
        await(() -> game.gameState == 12);
        press(SOFT_RIGHT);
        await(() -> game.gameState == BombGame.PAUSEMENU);
        press(Canvas.KEY_NUM6);
        press(SOFT_LEFT);
        await(() -> game.gameState == 13);
        press(SOFT_RIGHT);
        await(() -> game.gameState == BombGame.PAUSEMENU);
    }

    @Test
    public void softRightEndsAGame() throws Exception {
        press(SOFT_LEFT);
        await(() -> game.gameState == BombGame.GAME);
        // The right soft key during a game returns to the main menu.
        press(SOFT_RIGHT);
        await(() -> game.gameState == 4);
    }

    @Test
    public void settingsSwitchTheMusic() throws Exception {
        press(RIGHT);
        press(SOFT_LEFT);
        await(() -> game.gameState == 5);
        // In state 5 each left soft key toggles musicOn; turning it off drops the player, turning
        // it on plays again.
        press(SOFT_LEFT);
        await(() -> !game.musicOn && game.musicPlayer == null);
        press(SOFT_LEFT);
        await(() -> game.musicOn && musicPlaying());
        press(SOFT_RIGHT);
        await(() -> game.gameState == 4);
    }

    @Test
    public void helpScrollsWithinItsText() throws Exception {
        press(RIGHT);
        press(RIGHT);
        press(SOFT_LEFT);
        await(() -> game.gameState == 6);
        ticks(2);
        int before = -1;
        // Presses down until the offset stops growing, failing if that takes 100 presses.
        for (int presses = 0; game.helpScrollY > before; presses++) {
            assertTrue("scrolls past the text", presses < 100);
            before = game.helpScrollY;
            press(DOWN);
            ticks(3);
        }
        assertTrue(game.helpScrollY > 0);
        assertTrue(game.helpLastY <= 100);
        while (game.helpScrollY > 0) {
            // Each press of 2 scrolls up 20 pixels, and up at 0 stays at 0.
            final int scrolled = game.helpScrollY - 20;
            press(Canvas.KEY_NUM2);
            await(() -> game.helpScrollY == scrolled);
        }
        press(UP);
        ticks(3);
        assertEquals(0, game.helpScrollY);
        press(SOFT_RIGHT);
        await(() -> game.gameState == 4);
    }

    @Test
    public void aboutOpensAndReturns() throws Exception {
        // Two presses to the left wrap the cursor from 0 to 3, which opens state 14.
        press(LEFT);
        press(LEFT);
        press(SOFT_LEFT);
        await(() -> game.gameState == 14);
        press(SOFT_RIGHT);
        await(() -> game.gameState == 4);
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        press(LEFT);
        press(SOFT_LEFT);
        // One press to the left selects item 4; the test that runs next restarts the phone in
        // mainMenu.
        await(() -> MIDlet1.instance == null);
    }

    @Test
    public void pauseAppStopsTheMusicAndPausesTheGame() throws Exception {
        press(SOFT_LEFT);
        await(() -> game.gameState == BombGame.GAME && musicPlaying());
        // pauseApp releases the music player and puts a running game in the pause menu with its
        // cursor on 4.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertNull(game.musicPlayer);
        assertEquals(BombGame.PAUSEMENU, game.gameState);
        assertEquals(4, game.pauseMenuIndex);
    }
}
