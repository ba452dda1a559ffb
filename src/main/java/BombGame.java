/*
 * Runs a grid-based bomb-placing arcade game on a 240x320 MIDP canvas. A single game thread drives
 * a numeric state machine: splash screens, menus, level setup, play, pause and game over. paint
 * draws whichever screen that state selects, and the key callbacks either change the state or
 * record the held key. During play each tick moves monsters, counts down the bomb and fire timers
 * in fireMap, spreads blasts across cellGrid, applies damage and checks for death or a cleared
 * level. The sprites Vector is shared between the game thread and paint, and both lock it; images
 * are loaded lazily or per level and released when their screen is left.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A Canvas that is also the Runnable for its own game thread. All game, menu and drawing state
 * lives in instance fields shared by run, paint and the key callbacks.
 */
public final class BombGame extends Canvas implements Runnable {
    /**
     * Started once from the constructor with this object as its Runnable. run loops forever, so
     * the thread lasts as long as the canvas.
     */
    Thread gameThread;
    /**
     * The current MIDI player, or null when nothing is playing. playMusic replaces it and
     * stopMusic closes and clears it.
     */
    Player musicPlayer;
    /**
     * Music setting, toggled from the settings screens (states 5 and 12). playMusic(false) only
     * stops the current player, so switching it off silences the track at once.
     */
    boolean musicOn=true;
    /**
     * Lines shown on the about screen (state 14) by drawTextPage. Each entry is wrapped on its own
     * and starts a new line.
     */
    static final String[] aboutText = {
            "关于:",
            "示例游戏工作室",
            "客服电话 010-12345678",
            "神勇小泡泡",
            "版本: 1.0"
            };
    /**
     * Help text for states 6 and 13, drawn by drawHelpText with vertical scrolling. Each entry
     * starts on a new line and is wrapped to the screen width.
     */
    static final String[] helpText = {
            "游戏描述：",
            "本游戏是一款休闲游戏。以“炸弹”为游戏的核心主题，Q版的角色、绚丽奇幻的场景共同营造了一个刺激的幻想世界。",
            "游戏使用规则：",
            "在游戏过程中，炸弹将是玩家致胜的关键武器。玩家需要把握时机安放炸弹来攻击对手。",
            "道具介绍：",
            "连发炸弹：让玩家可以在地图上同时多放置一枚炸弹。",
            "强力炸弹：让玩家的炸弹威力上升。",
            "运动跑鞋：让玩家的移动速度上升。",
            "香辣火腿：增加玩家的生命值。",
            "无敌星星：让玩家一段时间内无敌。",
            "操作方法:",
            "导航键上和数位键2:玩家向上移动。",
            "导航键下和数位键8:玩家向下移动。",
            "导航键左和数位键4:玩家向左移动。",
            "导航键右和数位键6:玩家向右移动。",
            "导航键中和数位键5:玩家放置炸弹。",
            "",
            "",
            " ",
            "",
            " ",
            " ",
            "",
            "",
            ""
            };
    /**
     * Font used to draw the text pages and to measure their word wrap, so changing it changes
     * where lines break.
     */
    static final Font defaultFont = Font.getDefaultFont();

    /**
     * Font for the main-menu label; drawMainMenu switches back to defaultFont after drawing with
     * it.
     */
    static final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    Image lifeIcon=null;
    Image logoImage = null;
    /**
     * Wall strip made of 21-pixel frames. Fixed walls (code 7) use the first frame, and block
     * codes 1 and 2 use the second and third. Replaced by loadLevelImages for every level.
     */
    Image wallImage = null;
    /**
     * Holds two 20-pixel frames: an intact tree for code 3 and a damaged tree for code 6.
     */
    Image treeImage = null;
    /**
     * Indexed by monster type 0 to 4. loadLevelImages keeps only the two types the current level
     * uses and sets the rest to null. drawPauseMenu animates every entry that is still non-null.
     */
    Image[] monsterImages=new Image[5];

    /**
     * Sprite sheet of 20x20 frames. The column is walkFrame (0 to 3) and the row is moveDir (0 to
     * 3).
     */
    Image playerImage = null;
    /**
     * Holds two 20-pixel frames for a ticking bomb. drawBomb alternates them by the parity of the
     * cell timer.
     */
    Image bubbleImage = null;
    /**
     * explosionImage holds 20x22 fire frames for empty cells. explosion2Image holds 28x28 frames
     * for a cell that still has a block; both have twelve frames indexed by 12 minus the timer.
     */
    Image explosionImage = null;
    Image explosion2Image = null;

    Image shadowImage=null;
    /**
     * Strip of 20-pixel item icons in the order of cell codes -1 to -5. drawHud also uses it for
     * the counter icons.
     */
    Image itemImage = null;

    /**
     * Overlay drawn on top of the player while invincibleTimer is running.
     */
    Image selfBlastImage = null;
    /**
     * drawHud clips this image twice: its upper rows give the bar frame and rows 11 to 14 give the
     * fill.
     */
    Image barImage = null;
    /**
     * Menu background and the pause-menu label strip. The menu drawers load them on first use, and
     * they are set to null whenever play starts so they are not held during a level.
     */
    Image coverImage = null;
    Image textImage = null;
    Image groundImage = null;
    /**
     * Glyph strip: two 16x15 label glyphs followed by the digits 0 to 9, so digit d starts at 32 +
     * 16*d pixels. drawCountdown loads it lazily, and drawDigit reads the same strip.
     */
    Image numberImage = null;
    /**
     * Strip for the settings screen. It is set to null when the settings screen is left, so it is
     * loaded again on the next visit.
     */
    Image musicImage=null;
    /**
     * Two 18-pixel arrow frames side by side, used by both menus.
     */
    Image arrowImage=null;
    Image helpArrowImage=null;
    /**
     * Monster types used by the current level, set in loadLevelImages. When startLevel spawns a
     * monster, about one roll in three gives type B and the rest give type A.
     */
    byte monsterTypeA;
    byte monsterTypeB;
    /**
     * Scroll offset of the help page in pixels. The up and down keys change it in steps of 20, and
     * it is reset to 0 whenever a help screen is opened.
     */
    short helpScrollY = 0;
    /**
     * On-screen y of the last text line drawn, rewritten by every paint of a text page.
     * Down-scrolling is allowed only while this is above 100.
     */
    int helpLastY = 999;

    /**
     * Values used: 0 logo, 1 and 2 timed blank screens, 3 reset then menu, 4 main menu, 5
     * settings, 6 help, 7 build level, 8 play, 9 draws nothing, 10 game over, 11 pause menu, 12
     * and 13 settings and help opened from pause, 14 about.
     */
    byte gameState=0;
    static final byte GAME=8;
    static final byte PAUSEMENU=11;
    /**
     * Selected pause-menu entry, 0 to 4. 0 restarts from level 1, 1 opens settings, 2 opens help,
     * 3 exits and 4 resumes. Entering the pause menu from play preselects 4.
     */
    byte pauseMenuIndex=0;
    /**
     * Current level, starting at 1. It chooses the tile theme, music track, monster pair and map
     * layout, and its tens and units digits are shown by drawCountdown.
     */
    byte level = 1;

    /**
     * Equal to tick % 4, recomputed by drawGame each frame. It drives item bobbing, HUD bobbing
     * and the monster walk frame.
     */
    int swayPhase=0;
    /**
     * Increased once per pass of run in every state; the animations read it modulo 4.
     */
    int tick=0;

    /**
     * Frames left in the level-number animation. startLevel sets it to 60, and each play tick
     * lowers it by one until it reaches 0.
     */
    short countdown=0;

    long idleTime;
    long frameCounter;

    /**
     * Player position in field pixels, 0 to 239 on each axis, with cell centres at 20*c + 10. The
     * start value 10 is the centre of the top-left cell.
     */
    short playerX = 10;
    short playerY = 10;
    /**
     * Hit points from 0 to 33; 33 is both the starting value and the cap. drawHud draws the bar
     * health + 3 pixels wide.
     */
    byte health = 33;

    /**
     * Direction codes: 0 up, 1 right, 2 down, 3 left. Monsters store the same codes in element 2,
     * and the value also selects the sprite row.
     */
    byte moveDir = 1;
    /**
     * Walk animation column, 0 to 3. Each movement step advances it, and any key release sets it
     * back to 0.
     */
    byte walkFrame = 0;
    /**
     * explode spreads while i < blastRange, so the flame reaches blastRange - 1 cells each way.
     * The value runs from 2 (one cell) to 9 (eight cells).
     */
    byte blastRange = 2;
    /**
     * Bombs allowed to tick at once, from 1 to 9; placeBomb compares it with bombsPlaced.
     */
    byte maxBombs = 1;
    /**
     * Ticks of immunity to monster contact. It is set to 30 after a hit and to 120 by the star
     * item, and hurtPlayer counts it down once per tick.
     */
    byte invincibleTimer = 0;

    /**
     * Pixels moved per tick while a direction key is held, from 3 to 5.
     */
    byte moveSpeed = 3;
    /**
     * Offsets subtracted from field coordinates when drawing. movePlayer's clamping leaves both at
     * 0.
     */
    short cameraX = 0;
    short cameraY = 0;
    /**
     * Bombs currently ticking. placeBomb raises it, each explosion lowers it, and it never goes
     * below 0.
     */
    byte bombsPlaced=0;

    /**
     * The key code being held, or 0. run passes it to onKey on every play tick, which gives
     * continuous movement without key-repeat events.
     */
    int lastKey;

    // cell codes: 0 empty, 1/2 destructible walls, 3/6 tree stages, 7 fixed wall, -1..-5 items
    byte[][] cellGrid = new byte[14][12];
    /**
     * Monsters, each a short[5] of {x, y, direction, death countdown, type} with x and y in field
     * pixels. A death countdown above 0 means the monster has been hit and is being removed. run
     * locks the Vector during the play update, and drawGame locks it while drawing and removing
     * monsters.
     */
    Vector sprites;

    /**
     * Per-cell timer indexed [row][column]. Values 70 down to 21 are a ticking bomb, and anything
     * above 19 also blocks walkers. Reaching 20 makes the bomb explode, values 1 to 12 are fire,
     * and a cell found at 2 destroys its block and hits whatever stands there.
     */
    byte[][] fireMap = new byte[12][12];
    /**
     * Recreated for each level; it also supplies item drops, monster turns and the countdown
     * jitter.
     */
    Random random;
    /**
     * Seven 12x12 layouts indexed [template][row][column], where true marks a fixed wall.
     * startLevel uses level % 7, so level 1 gets the second layout and the layouts repeat every
     * seven levels.
     */
    boolean[][][] mapTemplates;
    /**
     * Builds the map layouts and the menu labels, then starts the game thread. An exception thrown
     * before the thread starts is printed, and the canvas then has no running loop.
     */
    public BombGame() {
        this.mapTemplates = new boolean[][][] {
                {
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, true, false, true, false, true, false, true, false, true },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, true, false, true, false, true, false, true, false, true },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, true, false, true, false, true, false, true, false, true },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, true, false, true, false, true, false, true, false, true },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, true, false, true, false, true, false, true, false, true },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, true, false, true, false, true, false, true, false, true }
                },
                {
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, true, false, true, false, true, false, true, false, true },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, false, false, false, false, false, false, false, true, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, false, false, false, false, false, false, false, true, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, true, false, true, false, false, false, false, true, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, true, false, true, false, true, false, true, false, true },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, true, false, true, false, true, false, true, false, true }
                },
                {
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, false, true, false, false, true, false, false, true, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, false, true, false, false, true, false, false, true, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, false, true, false, false, true, false, false, true, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, false, true, false, false, true, false, false, true, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false }
                },
                {
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, true, false, true, false, true, false, true, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, true, false, true, false, true, false, true, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, true, false, true, false, true, false, true, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, true, false, true, false, true, false, true, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false } },
                {
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, false, false, false, false, false, false, false, true, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, true, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, false, false, false, false, false, false, false, true, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, true, false, false, false, false, false, false, false, false, true, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false } },
                {
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, true, false, false, false, false, false, false, true, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, true, false, false, false, false, false, false, true, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, true, false, false, false, false, false, false, true, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false } },
                {
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false },
                        { false, false, false, false, false, false, false, false, false, false, false, false } } };
        // Labels in the order keyPressed acts on them: 0 start, 1 settings, 2 help, 3 about, 4
        // exit.
        menuItems = new String[] { "开始", "设置", "帮助", "关于", "退出" };
        mainMenuIndex = 0;
        try {
            	preloadImages();
            // All drawing code uses fixed 240x320 coordinates, which fill the screen in
            // full-screen mode.
            setFullScreenMode(true);
            gameThread = new Thread(this);
            gameThread.start();
            } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * MIDP calls this when the canvas leaves the screen. Music stops in every state, and a running
     * game switches to the pause menu with resume selected, so play does not go on unseen.
     */
    protected final void hideNotify()
    {
        this.stopMusic();
        if(this.gameState==GAME)
        {
            this.gameState=PAUSEMENU;
            this.pauseMenuIndex=4;
        }
    }
    private final void preloadImages()throws Exception
    {
        try
        {
            Image.createImage("/shang.png");
            Image.createImage("/xia.png");
            Image.createImage("/zuo.png");
            Image.createImage("/you.png");
        }
        catch(Exception e)
        {
            return;
        }
    }
    /**
     * Restores the starting stats and sets level 1 for a new game; the field itself is rebuilt
     * later by startLevel in state 7. Called from state 3 and from the start and restart menu
     * entries.
     */
    public final void resetGame() {
        this.health=33;
        this.level=1;
        this.moveDir=1;
        this.walkFrame=0;
        this.blastRange=2;
        this.maxBombs = 1;
        this.invincibleTimer=0;
        this.moveSpeed=3;
        this.playerX=10;
        this.playerY=10;
        this.cameraX=0;
        this.cameraY=0;
        System.gc();
    }
    /**
     * Loads the level's tile theme, any shared sprites not yet loaded and the two monster sheets,
     * then frees the sheets this level does not use. An exception stops loading at that point and
     * is printed, so any images after it stay unloaded.
     */
    public final void loadLevelImages(byte level) {
        this.wallImage = null;
        this.groundImage = null;
        this.treeImage = null;

        try {
            System.out.println("init_map_res:" + level);
            // Themes repeat every three levels: levels 1, 4 and 7 use the 01 set, levels 2, 5 and
            // 8 the 02 set, and so on. The default branch only handles a negative remainder.
            switch ((level - 1) % 3) {
                case 0:
                    this.wallImage = Image.createImage("/zangai01.png");
                    this.treeImage = Image.createImage("/tree01.png");
                    this.groundImage = Image.createImage("/dibiao01.png");
                    break;
                case 1:
                    this.wallImage = Image.createImage("/zangai02.png");
                    this.treeImage = Image.createImage("/tree02.png");
                    this.groundImage = Image.createImage("/dibiao02.png");
                    break;
                case 2:
                    this.wallImage = Image.createImage("/zangai03.png");
                    this.treeImage = Image.createImage("/tree03.png");
                    this.groundImage = Image.createImage("/dibiao03.png");
                    break;
                default:
                    this.wallImage = Image.createImage("/zangai01.png");
                    this.treeImage = Image.createImage("/tree01.png");
                    this.groundImage = Image.createImage("/dibiao01.png");
                    break;
            }
            // Shared sprites are loaded once and kept across levels, so after the first level
            // these null checks skip them.
            if (this.playerImage == null) {
                this.playerImage = Image.createImage("/renwu.png");
            }
            if (this.bubbleImage == null) {
                this.bubbleImage = Image.createImage("/paopao.png");
            }
            if (this.explosionImage == null) {
                this.explosionImage = Image.createImage("/baozha.png");
            }
            if (this.explosion2Image == null) {
                this.explosion2Image = Image.createImage("/baozha02.png");
            }
            if (this.shadowImage == null) {
                this.shadowImage = Image.createImage("/yinying.png");
            }
            if (this.itemImage == null) {
                this.itemImage = Image.createImage("/daoju.png");
            }
            if (this.selfBlastImage == null) {
                this.selfBlastImage = Image.createImage("/zishang.png");
            }
            if (this.barImage == null) {
                this.barImage = Image.createImage("/xuetiao.png");
            }
            if(this.lifeIcon==null)
            {
                this.lifeIcon=Image.createImage("/lifezi.png");
            }
            // The monster pair changes every three levels, by level / 3. Levels 1 and 2 use types
            // 0 and 1, levels 3 to 5 swap them, levels 6 to 8 use 1 and 2, and from level 21 on
            // the pair is 4 and 3.
            switch (level / 3) {
                case 0:
                    this.monsterTypeA = 0;
                    this.monsterTypeB = 1;
                    if (this.monsterImages[this.monsterTypeA] == null) {
                        this.monsterImages[this.monsterTypeA] = Image.createImage("/monster" + this.monsterTypeA + ".png");
                    }
                    if (this.monsterImages[this.monsterTypeB] == null) {
                        this.monsterImages[this.monsterTypeB] = Image.createImage("/monster" + this.monsterTypeB + ".png");
                    }
                    break;
                case 1:
                    this.monsterTypeA = 1;
                    this.monsterTypeB = 0;
                    if (this.monsterImages[this.monsterTypeA] == null) {
                        this.monsterImages[this.monsterTypeA] = Image.createImage("/monster" + this.monsterTypeA + ".png");
                    }
                    if (this.monsterImages[this.monsterTypeB] == null) {
                        this.monsterImages[this.monsterTypeB] = Image.createImage("/monster" + this.monsterTypeB + ".png");
                    }
                    break;
                case 2:
                    this.monsterTypeA =1;
                    this.monsterTypeB =2;
                    if (this.monsterImages[this.monsterTypeA] == null) {
                        this.monsterImages[this.monsterTypeA] = Image.createImage("/monster" + this.monsterTypeA + ".png");
                    }
                    if (this.monsterImages[this.monsterTypeB] == null) {
                        this.monsterImages[this.monsterTypeB] = Image.createImage("/monster" + this.monsterTypeB + ".png");
                    }
                    break;
                case 3:
                    this.monsterTypeA =2;
                    this.monsterTypeB =1;
                    if (this.monsterImages[this.monsterTypeA] == null) {
                        this.monsterImages[this.monsterTypeA] = Image.createImage("/monster" + this.monsterTypeA + ".png");
                    }
                    if (this.monsterImages[this.monsterTypeB] == null) {
                        this.monsterImages[this.monsterTypeB] = Image.createImage("/monster" + this.monsterTypeB + ".png");
                    }
                    break;
                case 4:
                    this.monsterTypeA =2;
                    this.monsterTypeB =3;
                    if (this.monsterImages[this.monsterTypeA] == null) {
                        this.monsterImages[this.monsterTypeA] = Image.createImage("/monster" + this.monsterTypeA + ".png");
                    }
                    if (this.monsterImages[this.monsterTypeB] == null) {
                        this.monsterImages[this.monsterTypeB] = Image.createImage("/monster" + this.monsterTypeB + ".png");
                    }
                    break;
                case 5:
                    this.monsterTypeA =3;
                    this.monsterTypeB =2;
                    if (this.monsterImages[this.monsterTypeA] == null) {
                        this.monsterImages[this.monsterTypeA] = Image.createImage("/monster" + this.monsterTypeA + ".png");
                    }
                    if (this.monsterImages[this.monsterTypeB] == null) {
                        this.monsterImages[this.monsterTypeB] = Image.createImage("/monster" + this.monsterTypeB + ".png");
                    }
                    break;
                case 6:
                    this.monsterTypeA =3;
                    this.monsterTypeB =4;
                    if (this.monsterImages[this.monsterTypeA] == null) {
                        this.monsterImages[this.monsterTypeA] = Image.createImage("/monster" + this.monsterTypeA + ".png");
                    }
                    if (this.monsterImages[this.monsterTypeB] == null) {
                        this.monsterImages[this.monsterTypeB] = Image.createImage("/monster" + this.monsterTypeB + ".png");
                    }
                    break;
                case 7:
                    this.monsterTypeA =4;
                    this.monsterTypeB =3;
                    if (this.monsterImages[this.monsterTypeA] == null) {
                        this.monsterImages[this.monsterTypeA] = Image.createImage("/monster" + this.monsterTypeA + ".png");
                    }
                    if (this.monsterImages[this.monsterTypeB] == null) {
                        this.monsterImages[this.monsterTypeB] = Image.createImage("/monster" + this.monsterTypeB + ".png");
                    }
                    break;
                default:
                    this.monsterTypeA =4;
                    this.monsterTypeB =3;
                    if (this.monsterImages[this.monsterTypeA] == null) {
                        this.monsterImages[this.monsterTypeA] = Image.createImage("/monster" + this.monsterTypeA + ".png");
                    }
                    if (this.monsterImages[this.monsterTypeB] == null) {
                        this.monsterImages[this.monsterTypeB] = Image.createImage("/monster" + this.monsterTypeB + ".png");
                    }
                    break;
            }
            // Drops every sheet except the two types in use, so at most two monster sheets stay in
            // memory.
            for (byte i = 0; i < 5; i++) {
                if (i != this.monsterTypeA && i != this.monsterTypeB) {
                    this.monsterImages[i] = null;
                }

            }
        } catch (Exception e) {
            System.out.println("init_res " + e);
        }
    }
    /**
     * Builds a fresh random field for the given level and resets the player's position and
     * per-level state. Health and power-ups carry over from the previous level. This must run
     * before play, because it replaces sprites and fireMap, which moveMonsters, updateBombs and
     * drawGame all read.
     */
    private final void startLevel(byte level)
    {
        loadLevelImages(level);
        // Restarts the level-number animation and drops any held key so the player does not start
        // the level moving.
        this.countdown=60;
        this.lastKey=0;
        this.playerX = 10;
        this.playerY = 10;
        this.cameraX = 0;
        this.cameraY = 0;

        this.walkFrame = 0;
        this.moveDir = 1;
        this.invincibleTimer = 0;
        this.bombsPlaced=0;
        // The layout cycles through the seven templates; for example, level 8 gives 8 % 7 = 1, the
        // same layout as level 1.
        byte template=(byte)(level%7);
        this.random=null;
        this.random=new Random();
        this.sprites=null;
        this.sprites = new Vector();
        this.fireMap=null;
        this.fireMap=new byte[12][12];

        byte cellY;
        byte cellX;
        // Fills the grid row by row. A template wall always wins; otherwise a roll of 0 to 8
        // decides. A roll of 2 gives code 1, 3 gives code 2, 4 gives a tree, 5 gives an empty cell
        // that may get a monster, and 0, 1 and 6 to 8 leave the cell empty, so about two thirds of
        // the free cells start empty.
        for (cellY = 0; cellY < 12; cellY++) {
            for (cellX = 0; cellX < 12; cellX++) {
                if (this.mapTemplates[template][cellY][cellX] == true) {
                    this.cellGrid[cellY][cellX] = 7;
                    continue;
                }
                switch (nonNegative(this.random.nextInt()) % 9) {
                    case 0:
                    case 1:
                        this.cellGrid[cellY][cellX] = 0;
                        continue;
                    case 2:
                        this.cellGrid[cellY][cellX] = 1;
                        continue;
                    case 3:
                        this.cellGrid[cellY][cellX] = 2;
                        continue;
                    case 4:
                        this.cellGrid[cellY][cellX] = 3;
                        continue;
                    case 5:
                        this.cellGrid[cellY][cellX] = 0;

                        // monster entry: x, y, direction, death countdown, type
                        if (cellY > 3 || cellX > 3) {
                            // Monsters only spawn outside the 4x4 block at the top-left where the
                            // player starts. Each one starts at its cell centre facing down (2)
                            // and alive (death countdown 0).
                            if (nonNegative(this.random.nextInt()) % 3 == 0) {
                                short[] temp = new short[5];
                                temp[0] = (short) (cellX * 20 + 10);
                                temp[1] = (short) (cellY * 20 + 10);
                                temp[2] = 2;
                                temp[4] = this.monsterTypeB;
                                this.sprites.addElement(temp);
                            } else {
                                short[] temp = new short[5];
                                temp[0] = (short) (cellX * 20 + 10);
                                temp[1] = (short) (cellY * 20 + 10);
                                temp[2] = 2;
                                temp[4] = this.monsterTypeA;
                                this.sprites.addElement(temp);
                            }
                        }
                        continue;
                    default:
                        this.cellGrid[cellY][cellX] = 0;
                }
            }

        }
        // The start cell and its right and lower neighbours are cleared whatever the template and
        // rolls gave, so the player can always move from the start.
        this.cellGrid[0][0] = 0;
        this.cellGrid[0][1] = 0;
        this.cellGrid[1][0] = 0;

        // A field with no monsters would count as cleared on the first play tick. Generation
        // therefore repeats, reloading images and rerolling the whole grid, until at least one
        // monster exists.
        if (this.sprites.size() == 0){
            startLevel(level);
        }
    }
    /**
     * Animates four 16x15 glyphs around the screen centre while num counts down to 0. Glyphs 0 and
     * 3 are the first two glyphs of numberImage, and glyphs 1 and 2 are the tens and units of
     * level. Each glyph uses t = num + 2*i, so later glyphs run two frames ahead: above 40 a glyph
     * flies in, from 21 to 40 it shakes in place, and at 20 or below it flies out.
     */
    public final void drawCountdown(Graphics g,short num)
    {
            if(num>0)
            {
               if(this.numberImage==null)
               {
                   try
                   {
                   this.numberImage=Image.createImage("/shuzi.png");
                   }
                   catch(Exception e)
                   {
                   }
               }
                short digitTime;
                int digitX=0;
                int digitY=0;
                for(byte i=0;i<4;i++)
                {

                  // Fly-in moves 5 pixels per frame. For example, num 50 puts glyph 0 at x = 88 -
                  // 10*5 = 38, and it moves right toward 88 as num falls. Glyph 1 drops from
                  // above, glyph 2 rises from below and glyph 3 comes in from the right.
                  if((digitTime=(short)(num+2*i))>40)
                  {
                    switch(i)
                    {
                        case 0:
                        digitX=88-(digitTime-40)*5;
                         g.setClip(digitX,160,16,15);
                        g.drawImage(this.numberImage,digitX,160,20);
                        break;
                        case 1:
                        digitY=160-(digitTime-40)*5;
                         g.setClip(104,digitY,16,15);
                        // Shifting the strip left by 32 + 16*digit puts that digit inside the
                        // 16-pixel clip. For example, level 12 has tens digit 1, which gives an
                        // offset of 48.
                        g.drawImage(this.numberImage,104-(this.level/10)*16-32,digitY,20);
                        break;
                        case 2:
                          digitY=160+(digitTime-40)*5;
                           g.setClip(120,digitY,16,15);
                          g.drawImage(this.numberImage,120-(this.level%10)*16- 32,digitY,20);
                        break;
                        case 3:
                        digitX=136+(digitTime-40)*5;
                         g.setClip(digitX,160,16,15);
                        g.drawImage(this.numberImage,digitX-16,160,20);
                        break;
                    }
                  }
                  else if(digitTime>20)
                  {
                    // random.nextInt() % 2 is -1, 0 or 1, so each glyph shakes by one pixel around
                    // its home x of 88, 104, 120 or 136 and home y of 160.
                    switch(i)
                    {
                        case 0:
                        digitX=88+random.nextInt()%2;
                        digitY=160+random.nextInt()%2;
                         g.setClip(digitX,digitY,16,15);
                        g.drawImage(this.numberImage,digitX,digitY,20);
                        break;
                        case 1:
                        digitX=104+random.nextInt()%2;
                       digitY=160+random.nextInt()%2;
                         g.setClip(digitX,digitY,16,15);
                        g.drawImage(this.numberImage,digitX-16*(this.level/10)-32,digitY,20);
                        break;
                        case 2:
                          digitX=120+random.nextInt()%2;
                          digitY=160+random.nextInt()%2;
                           g.setClip(digitX,digitY,16,15);
                          g.drawImage(this.numberImage,digitX-16*(this.level%10)- 32,digitY,20);
                        break;
                        case 3:
                        digitX=136+random.nextInt()%2;
                        digitY=160+random.nextInt()%2;
                         g.setClip(digitX,digitY,16,15);
                        g.drawImage(this.numberImage,digitX-16,digitY,20);
                        break;
                    }
                  }
                  else
                  {
                    // Here digitTime - 20 is zero or negative. Glyphs 0 and 3 slide back out to
                    // the left and right, glyph 1 keeps going down and glyph 2 keeps going up. For
                    // example, glyph 0 at t = 10 is at x = 88 + (10 - 20)*5 = 38.
                    switch(i)
                    {
                        case 0:
                        digitX=88+(digitTime-20)*5;
                         g.setClip(digitX,160,16,15);
                        g.drawImage(this.numberImage,digitX,160,20);
                        break;
                        case 1:
                        digitY=160-(digitTime-20)*5;
                         g.setClip(104,digitY,16,15);
                        g.drawImage(this.numberImage,104-(this.level/10)*16-32,digitY,20);
                        break;
                        case 2:
                          digitY=160+(digitTime-20)*5;
                           g.setClip(120,digitY,16,15);
                          g.drawImage(this.numberImage,120-(this.level%10)*16- 32,digitY,20);
                        break;
                        case 3:
                        digitX=136-(digitTime-20)*5;
                         g.setClip(digitX,160,16,15);
                        g.drawImage(this.numberImage,digitX-16,160,20);
                        break;
                    }
                    }
                  }
            }

       }
    /**
     * Clears the screen to black and draws every entry word-wrapped in white from x = 10, starting
     * one line below y = 40, with drawing clipped at y 297. helpScrollY does not move the text
     * here, so lines past the clip are not shown. It still stores the last line's y minus
     * helpScrollY in helpLastY.
     */
    public final void drawTextPage(Graphics g, String[] str) {

        final int textTopY = 40;

        int currentY = textTopY;
        String line = null;
        g.setFont(BombGame.defaultFont);
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);


        g.setClip(0, 0, 240, textTopY + 257);


        // wrap each entry into lines of at most 210 pixels
        for (byte i = 0; i < str.length; i++) {
            int lineStart = 0;
            line = "";
            // The substring grows one character at a time from lineStart. The first substring
            // wider than 210 pixels becomes the line, and the next line starts right after it.
            // Once the growth would pass the end of the entry, the substring already taken (the
            // rest of the entry) is the line and lineStart moves to the end.
            while (true) {
                int lineLength = 0;
                while (true) {
                    if ((str[i].length()) <= lineStart + lineLength - 1) {
                        lineStart = str[i].length();
                        break;
                    }
                    line = str[i].substring(
                            lineStart,
                            (lineStart + lineLength));
                    if (BombGame.defaultFont.stringWidth(line) > 240 - 30) {
                        lineStart += lineLength;
                        break;
                    }
                    lineLength++;
                }
                if (line != "") {
                    // Each line moves down by the font height plus one pixel before it is drawn,
                    // so the first line sits one line below textTopY.
                    currentY += (BombGame.defaultFont.getHeight() + 1);
                    this.helpLastY = currentY - this.helpScrollY;

                    g.drawString(line, 10, currentY, Graphics.TOP | Graphics.LEFT);
                }
                // Leaves the loop once the whole entry is used, so the next entry starts on a new
                // line.
                if (!(lineStart < str[i].length()))
                    break;
            }
        }
    }

    /**
     * Wraps text the same way as drawTextPage, but starts at y = 10 and subtracts helpScrollY from
     * each line's y. Lines at y 320 or more, or at -20 or less, are skipped. The arrow hint is
     * loaded once and drawn at y 310 before the clip narrows to 297 pixels, so scrolled text never
     * covers it.
     */
    public final void drawHelpText(Graphics g, String[] str) {

        final int textTopY = 10;

        int currentY = textTopY;
        String line = null;
        g.setFont(BombGame.defaultFont);
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
           try
        {
            if(this.helpArrowImage==null)
            {
                this.helpArrowImage=Image.createImage("/helpjiantou.png");
            }
            g.drawImage(this.helpArrowImage,120,310,0);
        }
        catch(Exception e)
        {
        }


        g.setClip(0, 0, 240, textTopY + 287);
        for (byte i = 0; i < str.length; i++) {
            int lineStart = 0;
            line = "";
            while (true) {
                int lineLength = 0;
                while (true) {
                    if ((str[i].length()) <= lineStart + lineLength - 1) {
                        lineStart = str[i].length();
                        break;
                    }
                    line = str[i].substring(
                            lineStart,
                            (lineStart + lineLength));
                    if (BombGame.defaultFont.stringWidth(line) > 240 -30) {
                        lineStart += lineLength;
                        break;
                    }
                    lineLength++;
                }
                if (line != "") {
                    currentY += (BombGame.defaultFont.getHeight() + 1);
                    // After the loop this holds the on-screen y of the final line. keyPressed
                    // stops scrolling down once that value is 100 or less.
                    this.helpLastY = currentY - this.helpScrollY;
                    if((this.helpLastY>=320)||(this.helpLastY<=-20))
                    {
                    }
                    else
                    {
                        g.drawString(line, 5, this.helpLastY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                if (!(lineStart < str[i].length()))
                    break;
            }
        }
    }

    /**
     * Moves each live monster one step per play tick. A monster keeps its direction while
     * canMonsterMove allows it. Otherwise one random direction is tried, and if that is blocked
     * too the monster waits this tick; monsters with a running death countdown do not move.
     */
    public final void moveMonsters() {
        boolean canThroughBrick = false;
        for (byte i = 0; i < this.sprites.size(); i++) {
            final short[] monster = (short[]) this.sprites.elementAt(i);
            byte speed = 3;
            // Per-type step size in pixels, and whether blocks, items and bombs are ignored. Type
            // 0 moves 2 and is blocked, 1 moves 3 and is blocked, 2 moves 2 and passes, 3 moves 4
            // and is blocked, and 4 moves 3 and passes.
            switch (monster[4])
            {
                case 0:
                    speed = 2;
                    canThroughBrick=false;
                    break;
                case 1:
                    speed = 3;
                    canThroughBrick=false;
                    break;
                case 2:
                    speed = 2;
                    canThroughBrick=true;
                    break;
                case 3:
                    speed = 4;
                    canThroughBrick=false;
                    break;
                case 4:
                 canThroughBrick=true;
                speed = 3;
                break;
            default:
                speed = 3;
            }


            if (monster[3] == 0) {
                if (this.canMonsterMove(i, monster[2],canThroughBrick)) {
                    this.moveMonster(i, monster[2], speed,canThroughBrick);
                } else {
                    // The remainder here lies in -3..3, and nonNegative maps -1, -2 and -3 to 0, 1
                    // and 2, so the new direction is always 0 to 3.
                    byte newDirection = (byte) this.nonNegative(this.random
                            .nextInt() % 4);
                    if (this.canMonsterMove(i, newDirection,canThroughBrick)) {
                        this.moveMonster(i, newDirection, speed,canThroughBrick);
                    }
                }
            }
        }
    }

    /**
     * Only decides at a cell centre on the axis of travel; between centres it returns true and
     * leaves stopping to moveMonster. At a centre the move is refused at the field edge (10 or
     * 230). For a monster that cannot pass blocks, it is also refused when the next cell has a
     * non-zero code or a ticking bomb (fire above 19). An indexing exception is printed and the
     * move counts as allowed.
     */
    public final boolean canMonsterMove(byte i, short direction,boolean canThroughBrick) {
        try {
            final short[] tempMonster = (short[]) this.sprites.elementAt(i);
            final int cellX = tempMonster[0] / 20;
            final int cellY = tempMonster[1] / 20;
            switch (direction) {
                case 0: {
                    if ((tempMonster[1] % 20) != 10)
                        break;

                    if (tempMonster[1] == 10) {
                        return false;
                    }


                    if ((!canThroughBrick) && ((this.cellGrid[(cellY - 1)][cellX] != 0) || (this.fireMap[cellY - 1][cellX] > 19))) {
                        return false;
                    }

                    break;
                }
                case 1: {
                    if ((tempMonster[0] % 20) != 10)
                        break;

                    if (tempMonster[0] == 230) {
                        return false;
                    }

                    if ((!canThroughBrick) && ((this.cellGrid[cellY][(cellX + 1)] != 0) || (this.fireMap[cellY][cellX + 1] > 19))) {
                        return false;
                    }
                    break;
                }
                case 2: {
                    if ((tempMonster[1] % 20) != 10)
                        break;

                    if (tempMonster[1] == 230) {
                        return false;
                    }

                    if ((!canThroughBrick) && ((this.cellGrid[cellY + 1][cellX] != 0) || (this.fireMap[cellY + 1][cellX] > 19))) {
                        return false;
                    }
                    break;
                }
                case 3: {
                    if ((tempMonster[0] % 20) != 10)
                        break;

                    if (tempMonster[0] == 10) {
                        return false;
                    }

                    if ((!canThroughBrick) && ((this.cellGrid[cellY][cellX - 1] != 0) || (this.fireMap[cellY][cellX - 1] > 19))) {
                        return false;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println("monstercango:" + e);
        }

        return true;
    }


    /**
     * Tests whether a walker may occupy a point. The point must lie within 10 to 230 on both axes.
     * For a walker that cannot pass blocks, its own cell and the neighbour it leans toward must
     * also be free of blocks and ticking bombs; for example, x = 53 is 3 pixels right of column
     * 2's centre, so column 3 is checked too.
     */
    public final boolean isPassable(short x, short y, boolean canThroughBrick) {
        int cellX = x / 20;
        int cellY = y / 20;
        try {
            // Monsters that pass blocks are limited only by this bounds test.
            if (x < 10 || x > 230 || y < 10 || y > 230) {
                return false;
            }
            if (canThroughBrick == false) {
                if (this.cellGrid[cellY][cellX] != 0 || this.fireMap[cellY][cellX] > 19) {
                    return false;
                } else {
                    if ((x % 20 < 10) && ((this.cellGrid[cellY][cellX - 1] != 0) || this.fireMap[cellY][cellX - 1] > 19)) {
                        return false;
                    }

                    if ((x % 20 > 10) && ((this.cellGrid[cellY][cellX + 1] != 0) || this.fireMap[cellY][cellX + 1] > 19)) {
                        return false;
                    }

                    if ((y % 20 < 10) && ((this.cellGrid[cellY - 1][cellX] != 0) || this.fireMap[cellY - 1][cellX] > 19)) {
                        return false;
                    }
                    if (((y % 20) > 10) && ((this.cellGrid[cellY + 1][cellX] != 0) || this.fireMap[cellY + 1][cellX] > 19)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("monstercanthrough:" + e);
        }

        return true;
    }

    /**
     * Checks the cell under a probe point ahead of the player. It returns false outside the field
     * or on a positive code such as a wall or tree. Otherwise it collects any item there, applies
     * and caps its effect, clears the cell and returns true; bombs and fire are not checked here.
     */
    public final boolean pickUpItem(int x, int y) {
        if ((x < 0) || (x >= 240) || (y < 0) || (y >= 240))
            return false;

        // Positive codes are solid; 0 and the negative item codes can be walked on.
        if (this.cellGrid[y / 20][x / 20] > 0) {
            return false;
        }

        switch (this.cellGrid[y / 20][x / 20]) {
            case -1:
                this.cellGrid[y / 20][x / 20] = 0;
                this.maxBombs++;
                if (this.maxBombs > 9) {
                    this.maxBombs = 9;
                }
                break;
            case -2:
                this.cellGrid[y / 20][x / 20] = 0;
                this.blastRange++;
                if (this.blastRange > 9) {
                    this.blastRange = 9;
                }
                break;
            case -3:
                this.cellGrid[y / 20][x / 20] = 0;
                // health is a byte, and 33 + 20 = 53 still fits before the cap brings it back to
                // 33.
                this.health += 20;
                if (this.health > 33) {
                    this.health = 33;
                }
                break;
            case -4:
                this.cellGrid[y / 20][x / 20] = 0;
                this.moveSpeed++;
                if (this.moveSpeed > 5) {
                    this.moveSpeed = 5;
                }
                break;

            case -5:
                this.cellGrid[y / 20][x / 20] = 0;
                // The star item sets 120 ticks of immunity, replacing whatever time was left.
                this.invincibleTimer = 120;
                break;
        }

        return true;
    }
    /**
     * Moves monster i by speed pixels and stores the direction so the sprite faces it. When the
     * step would reach or pass the next cell centre, isPassable is asked about the full step. If
     * it refuses, the monster stops exactly on the centre, where canMonsterMove decides on the
     * next tick. For example, moving up from y = 52 at speed 3 gives (52 - 10) % 20 = 2 < 3, and
     * if the probe at y = 49 is refused, y becomes 50.
     */
    public final void moveMonster(byte i, short direction, byte speed,boolean canThroughBrick) {
        try {
            final short[] tempMonster = (short[]) this.sprites.elementAt(i);
            tempMonster[2] = direction;
            switch (direction) {
                case 0:
                    if ((tempMonster[1] - 10) % 20 < speed) {
                        if (!this.isPassable(tempMonster[0], (short) (tempMonster[1] - speed),canThroughBrick))
                            tempMonster[1] -= (tempMonster[1] - 10) % 20;
                        else
                            tempMonster[1] -= speed;
                    } else
                        tempMonster[1] -= speed;
                    break;
                case 1:
                    // The distance to the next centre on the right is 20 - (x - 10) % 20. For
                    // example, x = 48 gives 2, so a step of 3 would pass the centre at 50. At a
                    // centre the distance is 20, so the step is taken without a probe.
                    if (20 - (tempMonster[0] - 10) % 20 < speed) {
                        if (!isPassable((short) (tempMonster[0] + speed),
                                tempMonster[1],canThroughBrick))
                            tempMonster[0] += 20 - (tempMonster[0] - 10) % 20;
                        else
                            tempMonster[0] += speed;
                    } else
                        tempMonster[0] += speed;
                    break;
                case 2:
                    if (20 - (tempMonster[1] - 10) % 20 < speed) {
                        if (!isPassable(tempMonster[0], (short) (tempMonster[1] + speed),canThroughBrick))
                            tempMonster[1] += 20 - (tempMonster[1] - 10) % 20;
                        else
                            tempMonster[1] += speed;
                    } else
                        tempMonster[1] += speed;
                    break;
                case 3:
                    if ((tempMonster[0] - 10) % 20 < speed) {
                        if (!isPassable((short) (tempMonster[0] - speed),
                                tempMonster[1],canThroughBrick))
                            tempMonster[0] -= (tempMonster[0] - 10) % 20;
                        else
                            tempMonster[0] -= speed;
                    } else
                        tempMonster[0] -= speed;
                    break;
            }
            this.sprites.setElementAt(tempMonster, i);
        } catch (Exception e) {
            System.out.println("movemonster2:" + e);
        }
    }

    // flips the bits of a negative value (not the absolute value)
    public final int nonNegative(int number) {
        // A negative input returns -number - 1, for example -7 becomes 6. Distance tests built on
        // it therefore treat a difference of -16 as 15, while +16 stays 16.
        if (number < 0) {
            try {
                number = ~number;
            } catch (Exception e) {
                System.out.println("error2");
            }
        }

        return number;
    }
    /**
     * Selected main-menu entry, 0 to 4; the left and right keys wrap it at both ends.
     */
    byte mainMenuIndex;
    String[] menuItems;
    /**
     * Draws the cover, the label for mainMenuIndex with a one-pixel shadow, and two arrows that
     * sway with tick. Images are loaded on first use, and a failed load is ignored.
     */
    public final void drawMainMenu(Graphics g,byte menuIndex)
    {

        byte phase=(byte)(tick%4);
        int arrowOffset=0;
        // tick % 4 gives offsets 0, 1, 0, -1, a one-pixel sway every four frames.
        switch(phase)
        {
            case 0:
            arrowOffset=0;
            break;
            case 1:
            arrowOffset=1;
            break;
            case 2:
            arrowOffset=0;
            break;
            case 3:
            arrowOffset=-1;
            break;
        }
        try
        {
        if(this.coverImage==null)
        {
            this.coverImage=Image.createImage("/fengmian.png");
        }
        if(this.textImage==null)
        {
            this.textImage=Image.createImage("/zi.png");
        }
        if(this.arrowImage==null)
        {
            this.arrowImage=Image.createImage("/jiantou.png");
        }
        if(this.playerImage==null)
        {
            this.playerImage=Image.createImage("/renwu.png");
            }
        }
        catch(Exception e)
        {
        }
        g.setClip(0,0,240,320);
        g.drawImage(this.coverImage,0,0,20);
        System.out.println("11111111111111111111111111111111");
        {
            g.setFont(this.menuFont);
            g.setClip(95,277,50,25);
            g.setColor(21,161,255);
            g.drawString(this.menuItems[this.mainMenuIndex],95,277,20);
            g.setColor(24,255,255);
            g.drawString(this.menuItems[this.mainMenuIndex],94,276,20);
            g.setFont(BombGame.defaultFont);
            // The left arrow shows the first 18-pixel frame of arrowImage. The right arrow is
            // drawn 18 pixels left of its clip so the second frame shows. The two move by
            // arrowOffset in opposite directions.
            g.setClip(43+arrowOffset+30,272,18,25);
            g.drawImage(this.arrowImage,(43+arrowOffset)+30,272,20);
            g.setClip(115-arrowOffset+30,272,18,25);
            g.drawImage(this.arrowImage,(97-arrowOffset)+30,272,20);
        }
    }

    /**
     * Works like the main menu, except the label comes from the textImage strip and the monster
     * sheets still loaded for the level walk across above it.
     */
    public final void drawPauseMenu(Graphics g,byte menuIndex)
    {

        byte phase=(byte)(tick%4);
        int arrowOffset=0;
        switch(phase)
        {
            case 0:
            arrowOffset=0;
            break;
            case 1:
            arrowOffset=1;
            break;
            case 2:
            arrowOffset=0;
            break;
            case 3:
            arrowOffset=-1;
            break;
        }
        try
        {
        if(this.coverImage==null)
        {
            this.coverImage=Image.createImage("/fengmian.png");
        }
        if(this.textImage==null)
        {
            this.textImage=Image.createImage("/zi.png");
        }
        if(this.arrowImage==null)
        {
            this.arrowImage=Image.createImage("/jiantou.png");
        }
        if(this.playerImage==null)
        {
            this.playerImage=Image.createImage("/renwu.png");

            }
        }
        catch(Exception e)
        {
        }
        g.setClip(0,0,240,320);
        g.drawImage(this.coverImage,0,0,20);
        {
            g.setClip(100,277,40,15);
            // textImage stacks 15-pixel-high labels vertically. Drawing it at 277 - 15*menuIndex
            // puts label menuIndex inside the clip at y 277; for example, index 2 draws the strip
            // from 247.
            g.drawImage(this.textImage,100,187-menuIndex*15+90,20);
            g.setClip(43+arrowOffset+30,272,18,25);
            g.drawImage(this.arrowImage,(43+arrowOffset)+30,272,20);
           g.setClip(115-arrowOffset+30,272,18,25);
           g.drawImage(this.arrowImage,(97-arrowOffset)+30,272,20);

            for (byte index = 0; index < 5; index++)
            {
                if(this.monsterImages[index]!=null)
                {
                    // Each loaded type moves right 3 pixels per frame, spaced 20 pixels apart and
                    // wrapping every 200 pixels. For example, tick 10 puts type 0 at (240 + 30) %
                    // 200 - 20 = 50. The clip shows the band from a quarter to half of the sheet
                    // height, and phase picks the walk column.
                    g.setClip((240+3*tick-20*index)%(200)-20,230-this.monsterImages[index].getHeight()/4,20,this.monsterImages[index].getHeight()/4);

                    g.drawImage(this.monsterImages[index],(240+3*tick-20*index)%(200)-20-phase*20,230-this.monsterImages[index].getHeight()/2,20);
                }
            }
        }
    }

    /**
     * Draws a ticking bomb (timer above 20) in its cell. The parity of the timer switches between
     * its two frames every tick.
     */
    public final void drawBomb(Graphics g,byte cellY,byte cellX)
    {
        if (this.fireMap[cellY][cellX] > 20) {
            g.setClip(cellX * 20 - this.cameraX, cellY * 20 - this.cameraY + 40, 20, 20);

            g.drawImage(this.bubbleImage, cellX * 20 - this.cameraX
                    - (this.fireMap[cellY][cellX] % 2) * 20, cellY * 20 - this.cameraY + 40, 20);
        }


    }
    /**
     * Advances every cell timer once per play tick. Within a cell, the damage at 2 is applied
     * before the decrement, so it happens exactly once per cell. The explosion fires when the
     * decrement lands on 20, so a bomb placed at 70 explodes 50 ticks later; cells that explode
     * sets later in this scan are also decremented in the same pass.
     */
    public final void updateBombs() {
        for (byte cellX = 0; cellX < 12; cellX++) {
            for (byte cellY = 0; cellY < 12; cellY++) {
                // Fire at 2 is about to end: the block here is destroyed, and monsters and the
                // player in this cell are hit.
                if (this.fireMap[cellY][cellX] == 2) {
                    this.destroyBlock(cellX, cellY);
                    this.hitMonstersAt(cellY, cellX);
                }

                if (this.fireMap[cellY][cellX] > 0) {
                    this.fireMap[cellY][cellX]--;
                }

                if (this.fireMap[cellY][cellX] == 20)
                {
                    this.explode(cellX, cellY);
                }
            }
        }
    }

    /**
     * Turns a bomb into centre fire at 12 and spreads flame in four directions, up to blastRange -
     * 1 cells each way. An arm stops before a fixed wall, and stops after setting fire on any
     * other non-empty cell. It only writes to cells without a timer, and reaching another ticking
     * bomb explodes that bomb at once and ends the arm.
     */
    public final void explode(int cellX, int cellY) {

        this.fireMap[cellY][cellX] = 12;
        // Each explosion frees a bomb slot; the clamp keeps the count at 0 or more.
        bombsPlaced--;
        if(bombsPlaced<0)
        {
            bombsPlaced=0;
        }
        // Fire starts at 12 + i in the right and down arms but at 9 + i in the left and up arms,
        // and only values 1 to 12 are drawn. For example, with blastRange 3 the right cells get 13
        // and 14 while the left cells get 10 and 11.
        byte i = 1;

        while (i < this.blastRange && cellX + i <= 11) {
            // Another bomb within reach explodes at once (a chain reaction), and its own arms then
            // spread from there.
            if (this.fireMap[cellY][cellX + i] > 19) {
                this.explode(cellX + i, cellY);

                break;
            }

            // A fixed wall stops the arm and gets no fire.
            if (this.cellGrid[cellY][cellX + i] == 7)
                break;

            if (this.fireMap[cellY][cellX + i] == 0) {
                this.fireMap[cellY][cellX + i] = (byte) (12 + i);
            }

            // Any other block takes the fire but shields the cells beyond it.
            if (this.cellGrid[cellY][cellX + i] != 0){
                break;
            }

            i++;
        }

        i = 1;
        while (i < this.blastRange && cellX - i >= 0) {
            if (this.fireMap[cellY][cellX - i] > 19) {
                this.explode(cellX - i, cellY);

                break;
            }

            if (this.cellGrid[cellY][cellX - i] == 7)
                break;

            if (this.fireMap[cellY][cellX - i] == 0) {
                this.fireMap[cellY][cellX - i] = (byte) (9 + i);
            }

            if (this.cellGrid[cellY][cellX - i] != 0){
                break;
            }

            i++;
        }

        i = 1;
        while (i < this.blastRange && cellY + i <= 11) {
            if (this.fireMap[cellY + i][cellX] > 19) {
                this.explode(cellX, cellY + i);
                break;
            }

            if (this.cellGrid[cellY + i][cellX] == 7)
                break;

            if (this.fireMap[cellY + i][cellX] == 0) {
                this.fireMap[cellY + i][cellX] = (byte) (12 + i);
            }

            if (this.cellGrid[cellY + i][cellX] != 0){
                break;
            }

            i++;
        }

        i = 1;
        while (i < this.blastRange) {
            if (cellY - i < 0)
                break;

            if (this.fireMap[cellY - i][cellX] > 19) {
                this.explode(cellX, cellY - i);
                break;
            }

            if (this.cellGrid[cellY - i][cellX] == 7)
                break;

            if (this.fireMap[cellY - i][cellX] == 0) {
                this.fireMap[cellY - i][cellX] = (byte) (9 + i);
            }

            if (this.cellGrid[cellY - i][cellX] != 0){
                break;
            }

            i++;
        }

        return;
    }

    /**
     * Applies one fire hit to a cell. Code 1 disappears, code 2 may leave an item, and a tree (3)
     * becomes a damaged tree (6) that disappears on the next hit, so trees need two blasts.
     * Anything else, including an item caught in the fire, becomes empty.
     */
    public final void destroyBlock(byte cellX, byte cellY)
    {
        switch (this.cellGrid[cellY][cellX]) {
            case 1:
                this.cellGrid[cellY][cellX] = 0;
                break;
            case 2:
            {
                // The remainder lies in -9..9, and nonNegative maps it to 0..9. Rolls 1 to 5 leave
                // items -1 to -5 and the rest leave nothing, so about half of these blocks drop an
                // item.
                byte bonus = (byte) this.nonNegative(this.random.nextInt() % 10);

                switch (bonus)
                {
                    case 1:
                        this.cellGrid[cellY][cellX] = -1;
                        break;
                    case 2:
                        this.cellGrid[cellY][cellX] = -2;
                        break;
                    case 3:
                        this.cellGrid[cellY][cellX] = -3;
                        break;
                    case 4:
                        this.cellGrid[cellY][cellX] = -4;
                        break;
                    case 5:
                        this.cellGrid[cellY][cellX] = -5;
                        break;
                    default:
                        this.cellGrid[cellY][cellX] = 0;
                        break;
                }
            }
            break;
            case 3:
                this.cellGrid[cellY][cellX] = 6;
                break;
            case 6:
                this.cellGrid[cellY][cellX] = 0;
                break;
            default:
                this.cellGrid[cellY][cellX] = 0;
                break;
        }
    }

    /**
     * Takes 5 health for each live monster in reach while the player is not immune, then counts
     * the immunity timer down once. Reach means nonNegative(dx) + nonNegative(dy) < 15; a monster
     * 8 pixels left of and 6 above the player gives 14, which is a hit. Each hit sets 30 ticks of
     * immunity, which also protects against the other monsters in the same pass.
     */
    public final void hurtPlayer() {
        for (int i = 0; i < this.sprites.size(); i++) {
            final short[] temp = (short[]) this.sprites.elementAt(i);
            if ((this.nonNegative(this.playerX - temp[0]) + this
                    .nonNegative(this.playerY - temp[1])) < 15)
                if ((this.invincibleTimer <= 0) && (temp[3] == 0)) {
                    this.health -= 5;
                    if (this.health <= 0)
                        this.health = 0;

                    this.invincibleTimer = 30;
                }


        }

        if (this.invincibleTimer > 0){
            this.invincibleTimer--;
        }

    }
    /**
     * Shows digit 0 to 9 in a 16x15 clip by shifting numberImage so the glyph at 32 + 16*digit
     * lands on posx.
     */
    public final void drawDigit(Graphics graphics, int digit, int posx, int posy)
    {

            graphics.setClip(posx, posy, 16,15);
            graphics.drawImage(this.numberImage, posx - 32 - digit * 16, posy, 20);

    }
    /**
     * Paints the ground texture into the 40-pixel strips above and below the field, each with a
     * yellow edge line, then draws three counters and the health bar in the top strip. paint calls
     * it after drawGame, so these strips cover anything the field drew there.
     */
    public final void drawHud(Graphics graphics, byte player_health)
    {

        graphics.setClip(0, 280, 240, 40);

        for (int i = 0; i < 2; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                graphics.drawImage(this.groundImage, 0 + j * 60, 280 + i * 60, 20);
                graphics.setColor(255, 255, 0);
                graphics.fillRect(0, 280, 240, 2);
            }
        }


        graphics.setColor(0);

        int tempY = 0;
        // The counters bob with swayPhase by 0, 1, 2, 1 pixels; icons move up while digits move
        // down.
        switch (this.swayPhase)
        {
            case 0:
                tempY = 0;
                break;
            case 1:
                tempY = 1;
                break;
            case 2:
                tempY = 2;
                break;
            case 3:
                tempY = 1;
                break;
        }
        for (int i = 0; i < 2; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                graphics.setClip(0, 0, 240, 40);
                graphics.drawImage(this.groundImage, 0 + j * 60, 0 + i * 60, 20);
                graphics.setColor(255, 255, 0);
                graphics.fillRect(0, 36, 240, 2);
            }
        }


        graphics.setClip(20, 10, 20, 26);
        graphics.drawImage(this.shadowImage,20,21, 20);
        // Each counter clips a 20-pixel window and positions itemImage so one icon falls inside.
        // Bombs use icon 0, range draws at 40 for the window at 60 (icon 1), and speed draws at 40
        // for the window at 100 (icon 3). The digits show gains over the starting values; for
        // example, maxBombs 3 shows 2.
        graphics.drawImage(this.itemImage, 20,0 - tempY + 10, 20);
        drawDigit(graphics,  this.maxBombs-1, 20+21, 0 + tempY + 10);

        graphics.setClip(60, 10, 20, 26);
        graphics.drawImage(this.shadowImage,60,21, 20);
        graphics.drawImage(this.itemImage, 40,0 - tempY + 10, 20);
        drawDigit(graphics, this.blastRange-2, 60 + 21, 0 + tempY + 10);

        graphics.setClip(100, 6, 20, 28);
        graphics.drawImage(this.shadowImage,100,21, 20);
        graphics.drawImage(this.itemImage, 40, 0 - tempY + 10, 20);
        drawDigit(graphics, this.moveSpeed - 3, 100 + 21, 0 + tempY + 10);

        graphics.setColor(16777215);


        graphics.setClip(145, 9, 39, 25);
        graphics.drawImage(this.lifeIcon,145, 10, 20);
        graphics.setClip(190,12,39,12);
        graphics.drawImage(this.barImage, 190, 13, 20);
        // The fill is clipped to health + 3 pixels, so full health (33) gives 36 pixels and 0
        // health leaves 3.
        graphics.setClip(190, 17, player_health+3, 4);
        graphics.drawImage(this.barImage, 190, 6, 20);
    }


    /**
     * Arms a bomb at 70 in the player's cell, but only if that cell has no timer and fewer than
     * maxBombs are ticking; otherwise the press does nothing.
     */
    public final void placeBomb(short x, short y) {
        final short cellX = (short) (x / 20);
        final short cellY = (short) (y / 20);

        if (this.fireMap[cellY][cellX] == 0 && bombsPlaced<this.maxBombs) {
               this.fireMap[cellY][cellX] = 70;
               bombsPlaced++;
        }
    }
    /**
     * Left empty so key repeat adds no moves; held movement comes from run polling lastKey.
     */
    protected final void keyRepeated(int keyCode)
    {
    }
    /**
     * Handles menu navigation and state changes for every screen; during play it only opens menus,
     * ends the game or places bombs. Codes -1, -2, -3 and -4 act like KEY_NUM2, 8, 4 and 6, and -5
     * acts like KEY_NUM5. -6, -7 and -11 have their own cases.
     */
    protected final void keyPressed(int keyCode)
    {
        lastKey=keyCode;
        switch(lastKey)
        {
            // -11 only backs out: settings and help return to the main menu or to the pause menu
            // they were opened from.
            case -11:
            switch(this.gameState)
            {
             case 5:
                this.gameState=4;
                this.musicImage=null;
                break;
             case 6:
                this.gameState=4;
                break;
             case 12:
                this.gameState=PAUSEMENU;
                this.musicImage=null;
                break;
                case 13:
                    this.gameState=PAUSEMENU;
                    break;
             default:
                break;
            }
            break;
            case -7:
            switch(this.gameState)
            {
                case 5:
                this.gameState=4;
                this.musicImage=null;
                break;
                case 6:
                this.gameState=4;
                break;
                // -7 during play ends the game; state 3 then resets and shows the main menu.
                case GAME:
                this.gameState=3;
                break;
                case 12:
                this.gameState=PAUSEMENU;
                this.musicImage=null;
                break;
                case 13:
                    this.gameState=PAUSEMENU;
                    break;
                case 14:
                    this.gameState=4;
                    break;
                default:
                break;
            }
            break;
            case -6:
            switch(this.gameState)
            {
                case 4:
                switch(this.mainMenuIndex)
                {
                    // Start resets the stats and moves to state 7, which builds level 1. The cover
                    // and label images are released so they are not held during play.
                    case 0:
                    this.gameState=7;
                    this.resetGame();
                    this.coverImage=null;
                    this.textImage=null;
                    break;
                    case 1:
                    this.gameState=5;
                    break;
                    case 2:
                    this.gameState=6;
                    this.helpScrollY=0;
                    break;
                    case 3:
                    this.gameState=14;
                    break;
                    case 4:
                    MIDlet1.destroyMidlet();
                    break;
                }
                break;
                case 5:
                case 12:
                // Toggles music and applies the change at once.
                this.musicOn=!this.musicOn;
                this.playMusic(this.musicOn);
                break;
                // -6 during play opens the pause menu with resume (4) selected.
                case GAME:
                this.gameState=PAUSEMENU;
                this.pauseMenuIndex=4;
                break;
                case PAUSEMENU:

                switch(this.pauseMenuIndex)
                        {
                            case 0:
                                this.gameState=7;
                                resetGame();
                                this.coverImage=null;
                                this.textImage=null;
                           break;
                            case 1:
                            this.gameState=12;
                            break;
                            case 2:
                            this.gameState=13;
                            this.helpScrollY=0;
                            break;
                            case 3:
                            MIDlet1.destroyMidlet();
                            break;
                            // Resume releases the menu images and, if music is on, starts the
                            // level's track again from the beginning.
                            case 4:
                            this.gameState=GAME;
                            this.coverImage=null;
                            this.textImage=null;
                            this.arrowImage=null;
                            this.playMusic(this.musicOn);
                            this.pauseMenuIndex=0;
                            break;

                        }
                        break;
                default:
                break;
            }
            break;
            case -5:
            case Canvas.KEY_NUM5:
            switch(this.gameState)
            {
                case 4:
                switch(this.mainMenuIndex)
                {
                    case 0:
                    this.gameState=7;
                    this.resetGame();
                    this.coverImage=null;
                    this.textImage=null;
                    break;
                    case 1:
                    this.gameState=5;
                    break;
                    case 2:
                    this.gameState=6;
                    this.helpScrollY=0;
                    break;
                    case 3:
                    this.gameState=14;
                    break;
                    case 4:
                    MIDlet1.destroyMidlet();
                    break;
                }
                break;
                case GAME:
                // The centre key places a bomb in the player's cell.
                this.placeBomb(this.playerX, this.playerY);
                break;
                case PAUSEMENU:

                switch(this.pauseMenuIndex)
                        {
                            case 0:
                                this.gameState=7;
                                resetGame();
                                this.coverImage=null;
                                this.textImage=null;
                           break;
                            case 1:
                            this.gameState=12;
                            break;
                            case 2:
                            this.gameState=13;
                            this.helpScrollY=0;
                            break;
                            case 3:
                            MIDlet1.destroyMidlet();
                            break;
                            case 4:
                            this.gameState=GAME;
                            this.coverImage=null;
                            this.textImage=null;
                            this.arrowImage=null;
                            this.playMusic(this.musicOn);
                            break;

                        }
                        break;
                default:
                break;
            }
            break;
            case -4:
            case   Canvas.KEY_NUM6:
            switch(this.gameState)
            {
                case 4:
                    // Cycles the menu selection, wrapping from 4 to 0 and from 0 to 4.
                    this.mainMenuIndex++;
                    if(this.mainMenuIndex>4)
                    {
                        this.mainMenuIndex=0;
                    }
                break;
                case PAUSEMENU:
                        this.pauseMenuIndex++;
                        if(this.pauseMenuIndex>4)
                        {
                           this.pauseMenuIndex=0;
                        }
                        break;
                default:
                break;
            }
            break;
            case -3:
            case   Canvas.KEY_NUM4:
            switch(this.gameState)
            {
                case 4:
                    this.mainMenuIndex--;
                        if(this.mainMenuIndex<0)
                        {
                            this.mainMenuIndex=4;
                        }
                    break;
                case PAUSEMENU:
                        this.pauseMenuIndex--;
                        if(this.pauseMenuIndex<0)
                        {
                           this.pauseMenuIndex=4;
                        }
                        break;
                default:
                break;
            }
            break;
            case -2:
            case   Canvas.KEY_NUM8:
            switch(this.gameState)
            {
                case 6:
                case 13:
                // Scrolls the help text by 20 pixels, but only while its last line is still below
                // y = 100.
                if(this.helpLastY>100)
                    {
                        this.helpScrollY+=20;
                    }
                     break;
                default:
                break;
            }
            break;
            case -1:
            case   Canvas.KEY_NUM2:
            switch(this.gameState)
            {
                case 6:
                case 13:
                    // Scrolling back up stops at 0.
                    if(this.helpScrollY>0)
                    {
                        this.helpScrollY-=20;
                    }
                    break;
                default:
                break;
            }
            break;
        }

     }
    /**
     * Clears lastKey only when the released key is the one being held, so letting go of another
     * key does not stop movement. Any release returns the walk animation to frame 0.
     */
    protected final void keyReleased(int keyCode) {
        if (keyCode == lastKey) {
            lastKey = 0;
        }
        this.walkFrame = 0;
    }
    /**
     * Moves the player by moveSpeed in one direction. The probe point is 10 pixels past the centre
     * plus the step. If pickUpItem allows it, the player moves and the other axis snaps to its
     * cell centre, keeping the player in the grid lanes; if not, the moving axis snaps to the
     * centre of the current cell.
     */
    public final void movePlayer(short direction) {
        switch (direction) {
            case 0:
                // For example, moving up from y = 33 at speed 3 probes y = 20, still in row 1,
                // while from y = 30 the probe is 17, in row 0.
                if (this.pickUpItem(this.playerX, this.playerY
                        - this .moveSpeed - 10)) {
                    // x + 10 - x % 20 is the centre of x's cell; for example, 47 and 53 both give
                    // 50.
                    this.playerX = (short) (this.playerX +	10 - (this.playerX % 20));
                    this.playerY -=moveSpeed;
                } else {
                    this.playerY = (short) (this.playerY + 10 - this
                            .playerY % 20);
                }
                break;
            case 1:
                if (this.pickUpItem(this.playerX + this.moveSpeed + 10, this.playerY))
                {
                    this.playerY = (short) (this.playerY + 10 - this
                            .playerY % 20);
                    this.playerX += moveSpeed;
                }
                else
                {
                    this.playerX = (short) (this.playerX + 10 - this
                            .playerX % 20);
                }

                break;
            case 2:
                if (this.pickUpItem(this.playerX, this.playerY + this.moveSpeed
                        + 10)) {
                    this.playerX = (short) (this.playerX + 10 - this
                            .playerX % 20);
                    this.playerY += this.moveSpeed;

                    // Downward moves are also capped at 230, the centre of the last row.
                    if (this.playerY > 230)
                    {
                        this.playerY = 230;
                    }
                }
                else
                {
                    this.playerY = (short) (this.playerY + 10 - this.playerY % 20);
                }
                break;
            case 3:
                if (this.pickUpItem(this.playerX - this.moveSpeed - 10,
                        this.playerY)) {
                    this.playerY = (short) (this.playerY + 10 - this.playerY % 20);

                    this.playerX -= this.moveSpeed;
                } else {
                    this.playerX = (short) (this.playerX + 10 - this.playerX % 20);
                }

                break;
        }

        // cameraX ends at 0 for every position: it is first raised to at least 0, and any positive
        // value is then reset to 0.
        this.cameraX = (short) (this.playerX - 120);

        if (this.cameraX < 0) {
            this.cameraX = 0;
        }

        if ((this.cameraX + 240) > 240) {
            this.cameraX = 0;
        }

        // cameraY also ends at 0. A value above -80 becomes -80 and then 0, and anything lower is
        // already below 0 and becomes 0; for example, playerY 230 gives 70, then -80, then 0.
        this.cameraY = (short) (this.playerY - 160);

        if ((this.cameraY + 320) > 240) {
            this.cameraY = -80;
        }

        if (this.cameraY < 0) {
            this.cameraY = 0;
        }
        // Advances the walk animation through frames 0 to 3.
        this.walkFrame = (byte) ((this.walkFrame + 1) % 4);
    }
    /**
     * Turns the held key into a facing and one movement step; other keys do nothing. run calls it
     * on every play tick.
     */
    public final void onKey(int keyCode) {
        switch (keyCode) {
            case -4:
            case KEY_NUM6:
                this.moveDir = 1;
                this.movePlayer(this.moveDir);
                break;
            case -3:
            case KEY_NUM4:
                {
                    this.moveDir = 3;
                    this.movePlayer(this.moveDir);
                    break;
                }
            case -2:
            case KEY_NUM8:
                this.moveDir = 2;
                this.movePlayer(this.moveDir);
                break;
            case -1:
            case KEY_NUM2:
                this.moveDir = 0;
                this.movePlayer(this.moveDir);
                break;
        }
    }
    /**
     * The game loop for all states. Each pass advances tick, does the current state's work (timed
     * screen changes, level setup or the play update) and asks for a repaint. During play it then
     * applies the held key, and finally it pauses about 50 ms.
     */
    public final void run() {
        for (;;) {
            tick++;
            switch(this.gameState)
            {
                case 0:
                this.repaint();
                try{
                    Thread.sleep(1000);
                }
                catch(Exception e)
                {
                }
                // The logo stays for one second, then state 3 leads to the main menu.
                this.gameState=3;
                break;
                case 1:
                this.repaint();
                try{Thread.sleep(1000);}
                catch(Exception e)
                {
                }
                this.gameState=2;
                break;
                case 2:
                this.repaint();
                try{Thread.sleep(1000);}
                catch(Exception e)
                {
                }
                this.gameState=3;
                break;
                case 3:
                // State 3 lasts one pass: it resets the game, selects the first pause entry and
                // shows the main menu.
                resetGame();
                this.pauseMenuIndex=0;
                this.gameState=4;
                this.repaint();
                break;
                case 4:
                this.repaint();
                break;
                case 5:
                case 12:
                this.repaint();
                break;
                case 6:
                case 13:
                this.repaint();
                break;
                case 7:
                // Building the level before switching to play makes sure sprites and fireMap are
                // new before moveMonsters and drawGame use them. The menu images are then freed
                // and the level's track is started.
                startLevel(this.level);
                this.coverImage=null;
                this.textImage=null;
                this.arrowImage=null;
                this.gameState=GAME;
                this.playMusic(this.musicOn);
                this.repaint();
                break;
                case GAME:
                // drawGame holds the same lock while it removes dead monsters, so the Vector does
                // not change during the monster, bomb and damage updates.
                synchronized (this.sprites) {
                this.moveMonsters();
                this.updateBombs();
                this.hurtPlayer();
                }
                // Runs outside the lock and may switch to state 7 or 10; the next pass handles the
                // new state.
                this.checkGameState();
                if(this.countdown>0)
                {
                this.countdown--;
                }
                this.repaint();
                break;
                case 9:
                this.repaint();
                break;
                case 10:
                    this.repaint();
                try{
                    // The game-over screen stays for two seconds, then state 3 returns to the
                    // menu.
                    Thread.sleep(2000);
                    this.gameState=3;
                }
                catch(Exception e)
                {
                }
                 break;
                case PAUSEMENU:
                this.repaint();
                break;
                case 14:
                this.repaint();
                break;
                default:
                this.repaint();
                break;

            }
            // Held-key movement only runs while play continues after this pass's update.
            if (this.gameState == GAME)
            this.onKey(lastKey);
            try {
                frameCounter++;
                // wait(10) needs this object's monitor, hence the synchronized block; together
                // with the sleep it gives about 50 ms per pass.
                if (this.idleTime < 100)
                    synchronized (this) {
                        this.wait(10);
                        Thread.sleep(40);

                    }
            } catch (Exception err) {
                System.out.println("error1");
            }
        }
    }




    /**
     * Death is checked before clearing: health 0 leads to game over, otherwise an empty sprite
     * list raises the level and rebuilds through state 7. Monsters leave sprites only when
     * drawGame finishes their death countdown, so a level ends after the last death animation.
     */
    public final void checkGameState()
    {
        if (this.health == 0) {
            this.gameState=10;
        }
        else
        {
            if (this.sprites.size() == 0)
            {
                this.level++;
                this.gameState=7;
            }
        }
    }


    /**
     * Draws the player's 20x20 frame with its bottom 10 pixels below the position, shifted 40 down
     * for the top HUD. The overlay is solid while invincibleTimer is 10 or more, and below 10 it
     * shows only on odd values (9, 7, 5, 3, 1).
     */
    public final void drawPlayer(Graphics g,byte direction,int frame)
    {
        int screenX = this.playerX - 10 - this.cameraX;
        int screenY = this.playerY - 20 + 10 - this.cameraY + 40;

        g.setClip(screenX, screenY, 20, 20);

        g.drawImage(this.playerImage, screenX - frame * 20, screenY
                - direction * 20, 20);
        // blinking overlay while invincible
        if ((this.invincibleTimer > 0) && ((this.invincibleTimer >= 10)
                || ((this.invincibleTimer % 2) != 0)))
            g.drawImage(this.selfBlastImage, screenX, screenY, 20);
    }
    /**
     * Draws fire for timers 1 to 12 using frame 12 - timer, so the animation runs from frame 0 as
     * the timer falls. Empty cells use the 20x22 frames raised 2 pixels. A cell with a block still
     * in it uses the 28x28 frames, shifted 4 left and 8 up so they overhang the block.
     */
    public final void drawExplosion(Graphics g,int cellY,int cellX)
    {
        if (this.fireMap[cellY][cellX] > 0 && this.fireMap[cellY][cellX] <= 12)
        {
            if (this.cellGrid[cellY][cellX] == 0)
            {
                g.setClip(cellX * 20 - this.cameraX,cellY * 20 - this.cameraY
                        - 2 + 40, 20,22);

                g.drawImage(this.explosionImage, cellX * 20
                        - this.cameraX - (12 - this.fireMap[cellY][cellX]) * 20,
                        cellY * 20 - this.cameraY - 2 + 40, 20);
            }
            else
            {
                g.setClip(cellX * 20 - this.cameraX - 4, cellY * 20 - this.cameraY
                        - 8 + 40, 28, 28);

                g.drawImage(this.explosion2Image,cellX * 20 - this.cameraX
                        - 4 - (12 - this.fireMap[cellY][cellX]) * 28, cellY * 20
                        - this.cameraY - 8 + 40, 20);
            }
        }
    }


    /**
     * Tiles the ground image over the field in a 4x4 grid of 60-pixel steps, shifted 40 down for
     * the HUD, skipping tiles that are far off screen.
     */
    public final void drawGround(Graphics g)
    {
            for (byte i = 0; i < 4; i++)
            {
                for (byte j = 0; j < 4; j++)
                {
                    final short x0 = (short) ((j * 60) - this.cameraX);
                    final short y0 = (short) ((i * 60) - this.cameraY + 40);

                    if ((x0 < -240) || (x0 > 240) || (y0 < -240)
                            || (y0 > 320))
                        continue;

                    g.setClip(x0, y0, 240, 240);

                    g.drawImage(this.groundImage, x0, y0, 20);
                }
           }
    }
    /**
     * Draws one frame from a monster's sheet. The columns are walk frames and the rows are
     * directions, and each type has its own frame height (0: 22, 1: 23, 2: 26, 3: 24, 4: 20).
     * Bottoms sit 3 pixels lower than the player's. A monster off the left, right or bottom edge
     * draws nothing, and one above the top returns early.
     */
    public final void drawMonster(Graphics g, final short[] monster,int frame)
    {
        switch(monster[4])
        {
            case 0:
            {
            int x0 = 0;
            int y0 = 0;
             x0 = monster[0] - 10 - this.cameraX;
             y0 = monster[1] - 22 + 10 - this.cameraY + 40 + 3;
             if ((x0 > 240) || (x0 < -19) || (y0 > 320))
             {
             }
             else
             {
                    if (y0 < -19)
                       return;
                     g.setClip(x0, y0, 20, 22);
                    g.drawImage(this.monsterImages[monster[4]], x0 - frame* 20, y0 - monster[2]* 22, 20);
             }
            break;
            }
            case 1:
            {
            int x0 = 0;
            int y0 = 0;
            x0 = monster[0] - 10 - this.cameraX;
             y0 = monster[1] - 23 + 10 - this.cameraY + 40 + 3;
             if ((x0 > 240) || (x0 < -19) || (y0 > 320))
             {
             }
             else
             {
                    if (y0 < -19)
                  return;
                    g.setClip(x0, y0, 20, 23);
                    g.drawImage(this.monsterImages[monster[4]], x0 - frame * 20, y0 - monster[2] * 23, 20);
             }
            break;
             }
            case 2:
            {
            int x0 = 0;
            int y0 = 0;
            x0 = monster[0] - 10 - this.cameraX;
             y0 = monster[1] - 26 + 10 - this.cameraY + 40 + 3;
             if ((x0 > 240) || (x0 < -19) || (y0 > 320))
             {
             }
             else
             {
                    if (y0 < -19)
                    return;
                    g.setClip(x0, y0, 20, 26);
                    g.drawImage(this.monsterImages[monster[4]], x0 - frame * 20, y0 - monster[2] * 26, 20);
             }
             break;
            }
            case 3:
            {
            int x0 = 0;
            int y0 = 0;
                 x0 = monster[0] - 10 - this.cameraX;
             y0 = monster[1] - 24 + 10 - this.cameraY + 40 + 3;
             if ((x0 > 240) || (x0 < -19) || (y0 > 320))
             {
             }
             else
             {
                    if (y0 < -19)
                    return;
                    g.setClip(x0, y0, 20, 24);
                    g.drawImage(this.monsterImages[monster[4]], x0 - frame * 20, y0 - monster[2] * 24, 20);
             }
             break;
            }
            case 4:
            {
            int x0 = 0;
            int y0 = 0;
            x0 = monster[0] - 10 - this.cameraX;
             y0 = monster[1] - 20 + 10 - this.cameraY + 40 + 3;

             if ((x0 > 240) || (x0 < -19) || (y0 > 320))
             {
             }
             else
             {
                    if (y0 < -19)
                    return;
                    g.setClip(x0, y0, 20, 20);
                    g.drawImage(this.monsterImages[monster[4]], x0 - frame * 20, y0 - monster[2] * 20, 20);
             }
             break;
            }
            default:
            {
            int x0 = 0;
            int y0 = 0;
                x0 = monster[0] - 10 - this.cameraX;
                y0 = monster[1] - 23 + 10 - this.cameraY + 40 + 3;
                if ((x0 > 240) || (x0 < -19) || (y0 > 320))
                {
                }
                else
                {
                    if (y0 < -19)
                    return;
                    g.setClip(x0, y0, 20, 23);
                    g.drawImage(this.monsterImages[monster[4]], x0 - frame * 20, y0 - monster[2] * 23, 20);
                }
            }
        }
    }


     /**
      * Loads the game-over image on every paint without keeping it, and centres it on a black
      * screen; if the load fails the screen is just black.
      */
     public final void drawGameOver(Graphics g)
     {
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            try
            {
            g.drawImage(Image.createImage("/gameover.png"),120,160,Graphics.VCENTER|Graphics.HCENTER);
             }
            catch(Exception e)
            {

            }
     }

    /**
     * Always stops the current track first. When music is enabled it picks the track by (level -
     * 1) % 3, the same cycle as the tile themes, and plays it in a loop at volume 50. Any failure,
     * including a missing resource or no VolumeControl, is printed and leaves the track not
     * started.
     */
    public final void playMusic(boolean isMusicPlay)
    {
        try {
            this.stopMusic();
            String musicFile=null;
            if(isMusicPlay==true)
            {
            switch((this.level-1)%3)
            {
                case 0:
                musicFile="/sound0.mid";
                break;
                case 1:
                musicFile="/sound1.mid";
                break;
                case 2:
                musicFile="/sound2.mid";
                break;
                default:
                musicFile="/sound0.mid";
                break;
            }
            this.musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(musicFile), "audio/midi");
            this.musicPlayer.realize();
            Thread.sleep(100);
            VolumeControl vc=(VolumeControl)this.musicPlayer.getControl("VolumeControl");
            vc.setLevel(50);
            // A loop count of -1 repeats the track until stopMusic.
            musicPlayer.setLoopCount(-1);
            this.musicPlayer.start();
            }
        } catch (Exception e)
        {
            System.out.println("Sound :"+e.toString());
        }
    }
    /**
     * Stops and closes the player, then drops the reference. Errors from stop or close are
     * ignored, and the reference is cleared only if both succeed.
     */
    public final void stopMusic()
    {
        if (this.musicPlayer != null)
        {
            try
            {
                this.musicPlayer.stop();
                this.musicPlayer.close();
                this.musicPlayer = null;
            }
            catch (Exception e)
            {

            }
            System.gc();
        }
    }

    /**
     * Draws the two soft-key labels for the current state in the bottom corners. Each label is
     * drawn twice: a dark copy one pixel down and to the right, then a bright copy on top. States
     * with no case get empty labels.
     */
    public final  void drawSoftKeys(Graphics g)
    {
           int height=320;
           int width=240;
            String leftStr1="";
            String rightStr2="";
            g.setClip(0,0,width,height);
            switch(this.gameState)
            {
                case 4:
                    leftStr1="确定";
                    rightStr2="";
                    break;
                case 5:
                case 12:
                    leftStr1="更改";
                    rightStr2="返回";

                    break;
                case 6:
                case 13:
                case 14:
                    leftStr1="";
                    rightStr2="返回";
                    break;
                case GAME:
                    leftStr1="菜单";
                    rightStr2="结束";
                    break;
                case PAUSEMENU:
                   leftStr1="确定";
                   rightStr2="";
                    break;
            }
                g.setColor(188,103, 41);
                g.drawString(leftStr1, 2, height-1, Graphics.LEFT  | Graphics.BOTTOM);
                g.drawString(rightStr2, width-1, height-1, Graphics.RIGHT | Graphics.BOTTOM);

                g.setColor(246,229, 62);
                g.drawString(leftStr1, 1, height-2, Graphics.LEFT  | Graphics.BOTTOM);
                g.drawString(rightStr2, width-2, height-2, Graphics.RIGHT | Graphics.BOTTOM);

    }
    /**
     * Draws the settings screen on a dark blue background. It shows the 48-pixel label from
     * musicImage, then a 16-pixel switch whose image offset picks the strip area at x 48 when
     * music is on and x 64 when it is off.
     */
    public final void drawMusicMenu(Graphics g)
    {
          g.setClip(0, 0, 240, 320);
          g.setColor(0x8f);
          g.fillRect(0, 0, 240, 320);
          if(this.musicImage==null)
          {
              try
                  {
                     this.musicImage=Image
                  .createImage("/yinyue.png");
              }
              catch(Exception e)
              {
              }
          }
          g.setClip(88,152,48,15);
          g.drawImage(this.musicImage, 88, 152, 20);
           g.setClip(136,152,16,15);
          if(this.musicOn==true)
          {
          g.drawImage(this.musicImage, 88, 152, 20);
          }
          else
          {
          g.drawImage(this.musicImage,72, 152, 20);
          }
    }

    /**
     * Draws the screen for gameState; states 3 and 9 draw nothing. During play it layers the
     * field, the countdown, the HUD and the soft keys, in that order.
     */
    protected final void paint(Graphics g)
    {
        System.out.println("gameflag : "+this.gameState);
         System.out.println("helpstr_last_y : "+this.helpLastY);
        switch(this.gameState)
        {
        case 0:
            g.setClip(0, 0, 240, 320);
            g.setColor(16777215);
            g.fillRect(0, 0, 240, 320);

            try
            {
            if(this.logoImage==null)
            {
            this.logoImage=Image.createImage("/logo4.png");
            }
            g.drawImage(this.logoImage,120,160,Graphics.VCENTER|Graphics.HCENTER);
            // The logo is dropped right after drawing, so it is loaded again if the screen is
            // painted again.
            this.logoImage=null;
             }
            catch(Exception e)
            {
            }
            break;
        case 1:
            g.setClip(0, 0, 240, 320);
            g.setColor(16777215);
            g.fillRect(0, 0, 240, 320);
            try
            {
                this.logoImage=null;
            }
            catch(Exception e)
            {

            }
            break;
        case 2:
            g.setClip(0, 0, 240, 320);
            g.setColor(16777215);
            g.fillRect(0, 0, 240, 320);
            try
            {
                this.logoImage=null;
            }
            catch(Exception e)
            {

            }
            break;
        case 3:

            break;
        case 4:
            this.drawMainMenu( g,this.mainMenuIndex);
            this.drawSoftKeys( g);

            break;
        case 5:
        case 12:
            this.drawMusicMenu(g);
            this.drawSoftKeys(g);
            break;
        case 6:
        case 13:
            this.drawHelpText(g,this.helpText);
            this.drawSoftKeys(g);
            break;
        case GAME:
            this.drawGame( g);
            this.drawCountdown(g,this.countdown);
            this.drawHud( g, this.health);
            this.drawSoftKeys( g);
            break;
        case 9:
            break;
        case 10:
            this.drawGameOver(g);
            break;
        case PAUSEMENU:
            this.drawPauseMenu(g,this.pauseMenuIndex);
            this.drawSoftKeys(g);
            break;
        case 14:
            this.drawTextPage(g,this.aboutText);
            this.drawSoftKeys(g);
            break;
        }
    }
    /**
     * Draws the field row by row: ground first, then each cell's block, item or bomb plus any
     * fire. After each row it draws the monsters whose y lies in that row, so lower monsters
     * overlap higher rows. It also advances death countdowns by one per paint and removes a
     * monster when its countdown reaches 0, holding the sprites lock while doing so.
     */
    public final void drawGame(Graphics g)
    {
            this.swayPhase=(this.tick%4);
            // Clears the area below the field; drawHud later repaints y 280 to 320.
            g.setClip(0, 240, 240, 80);
            g.setColor(0);

            g.fillRect(0, 240, 240, 80);


            drawGround(g);
            for (byte i = 0; i < 12; i++) {
                for (byte j = 0; j < 12; j++) {
                    final int x0 = j * 20 - this.cameraX;

                    final int y0 = i * 20 - this.cameraY + 40;


                    // Cells more than one cell off screen are skipped.
                    if ((x0 < -20) || (x0 > 240) || (y0 < -20) || (y0 > 320))
                        continue;



                    switch (this.cellGrid[i][j]) {
                        case -5:
                        case -4:
                        case -3:
                        case -2:
                        case -1:
                        {
                            int tempY=0;
                            switch(this.swayPhase)
                            {
                                case 0:
                                tempY=0;
                                break;
                                case 1:
                                tempY=-2;
                                break;
                                case 2:
                                tempY=-4;
                                break;
                                case 3:
                                tempY=-2;
                                break;
                            }


                        g.setClip(x0, y0-6, 20, 26);
                        g.drawImage(this.shadowImage,x0,y0+11, 20);
                        // item icons sit side by side in the strip, -1 first
                        g.drawImage(this.itemImage, x0 + (this.cellGrid[i][j] + 1) * 20, y0 + tempY, 20);
                        break;
                        }
                        case 3:
                            g.setClip(x0, y0, 20, 21);
                            g.drawImage(this.treeImage,  x0,y0, 20);
                            break;
                        case 6:
                            g.setClip(x0, y0, 20, 21);
                            g.drawImage(this.treeImage, x0 - 20,y0, 20);
                            break;
                        case 1:
                            g.setClip(x0, y0, 21, 21);
                            // Wall frames are 21 pixels apart: code 1 uses the second frame and
                            // code 2 the third.
                            g.drawImage(this.wallImage, x0 - 21,y0,20);
                            break;
                        case 2:
                            g.setClip(x0, y0, 21, 21);
                            g.drawImage(this.wallImage, x0 - 42,y0, 20);
                            break;
                        case 7:
                            g.setClip(x0, y0, 21, 21);
                            g.drawImage(this.wallImage, x0, y0, 20);
                            break;
                        default:
                            this.drawBomb( g,i,j);
                        }

                    this.drawExplosion( g, i, j);
                }

                synchronized (this.sprites) {
                for (byte i0 = 0; i0 < this.sprites.size(); i0++) {
                    final short[] tempMonster = (short[]) this.sprites
                            .elementAt(i0);

                    if ((tempMonster[1] / 20) != i)
                        continue;

                    // Dying monsters draw only on even countdown values, so they flash; the values
                    // 10, 8, 6, 4 and 2 are shown.
                    if (tempMonster[3] % 2 == 0) {
                        this.drawMonster( g, tempMonster,this.swayPhase);
                    }

                    if (tempMonster[3] > 0) {
                        tempMonster[3]--;

                        if (tempMonster[3] == 0) {
                            this.sprites.removeElementAt(i0);
                            // Steps the index back after a removal so the monster that moved into
                            // this slot is not skipped.
                            i0--;
                        } else {
                            this.sprites.setElementAt(tempMonster, i0);
                        }
                    }
                }
                }
            }

            this.drawPlayer( g,this.moveDir, this.walkFrame);
    }
     /**
      * Applies the end of a blast in cell (cellY, cellX). Each monster within range of the cell
      * centre on both axes starts, or restarts, its 10-frame death countdown. Because nonNegative
      * maps -16 to 15, a monster 16 pixels to the left is hit, while one 16 pixels to the right is
      * not. A player standing in the cell loses 3 health and gets 30 ticks of immunity, whatever
      * invincibleTimer was.
      */
     public final void hitMonstersAt(int cellY, int cellX)
      {
          for (byte k = 0; k < sprites.size(); k++)
          {
              short[] temp = (short[]) sprites.elementAt(k);

              if ((nonNegative(temp[0] - (cellX * 20 + 10)) <= 15)
                      && (nonNegative(temp[1] - (cellY * 20 + 10)) <= 15))
              {
                  temp[3] = 10;
                  sprites.setElementAt(temp, k);
              }
          }

          if ((playerX / 20 == cellX) && (playerY / 20 == cellY))
          {
              health -= 3;

              if (health <= 0)
                  health = 0;

              invincibleTimer = 30;
          }
      }
}
