/*
 * Drives the whole game through MicroEmulator's headless phone, pressing keys and reading what
 * paint() draws as '|'-separated text. The menu position is read from where the menu strip image
 * is drawn and the music state from isPlaying(). Screen changes are read from the canvas's private
 * currentScreen or from the display's current Displayable. Each test builds a new Phone with an
 * in-memory record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.DOWN;
import static unnamed.Phone.FIRE;
import static unnamed.Phone.LEFT_SOFT;
import static unnamed.Phone.RIGHT_SOFT;
import static unnamed.Phone.UP;
import static unnamed.Phone.paint;
import static unnamed.Phone.press;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Jobs 1 to 11 and 13 of JOBS.md, as a player meets them. */
public class GameTest {
    /**
     * The music question as Phone.paint reports it, with each drawn string followed by '|'.
     */
    private static final String QUESTION = "是否开启音乐|是|否|";
    /**
     * Collects the text of every emulator message, which is where the more-games request shows up.
     */
    private static final StringBuffer messages = new StringBuffer();

    static {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.append(text).append('\n');
            }
        });
    }

    /** The menu strip shows item N when menu.png, 7 rows of 28 px, is drawn N rows up. */
    private static boolean showsItem(GameCanvas game, int item) throws Exception {
        // For item 2 the image must be drawn at y 208 - 56 = 152; any other y means another item
        // is selected.
        return paint(game).contains("img120x196@100," + (208 - 28 * item) + "|");
    }

    private static void openItem(GameCanvas game, int item) throws Exception {
        // Counts down from the selected item, so callers rely on a fresh menu sitting at item 0.
        for (int i = 0; i < item; i++) {
            press(game, DOWN);
        }
        press(game, FIRE);
    }

    private static void waitForPlaying(GameCanvas game, boolean playing) throws InterruptedException {
        // Polls for up to 100 × 20 ms, about two seconds, because the music state may change after
        // the key returns; the assert then reports a timeout as a mismatch.
        for (int i = 0; i < 100 && game.isPlaying() != playing; i++) {
            Thread.sleep(20);
        }
        assertEquals(playing, game.isPlaying());
    }

    @Test
    public void startAsksForMusicThenRunsTheGameAtTheMainMenu() throws Exception {
        Phone phone = new Phone();
        Displayable splash = phone.shown(SplashCanvas.class);
        assertEquals(QUESTION, paint(splash));
        // FIRE is not one of the two answer keys, so the question stays and the game thread is not
        // started.
        press(splash, FIRE);
        assertFalse(phone.game.gameThread.isAlive());
        press(splash, LEFT_SOFT);
        assertSame(phone.game, phone.shown(GameCanvas.class));
        assertTrue(StageScreen.musicEnabled);
        waitForPlaying(phone.game, true);
        assertTrue(showsItem(phone.game, 0));
    }

    @Test
    public void menuMovesAndWrapsAtBothEnds() throws Exception {
        GameCanvas game = new Phone().game;
        // UP on the first item wraps to the last one, item 6. Raw key 104 moves forward from 6 to
        // 0, and raw key 102 moves back from 1 to 0.
        press(game, UP);
        assertTrue(showsItem(game, 6));
        press(game, 104);
        assertTrue(showsItem(game, 0));
        press(game, DOWN);
        assertTrue(showsItem(game, 1));
        press(game, 102);
        assertTrue(showsItem(game, 0));
    }

    @Test
    public void newGameAsksThenOpensLevelOneWithNoScore() throws Exception {
        Phone phone = new Phone();
        // A stale score is planted so that the '分数 0' check proves a new game resets it.
        GameCanvas.savedValues[0] = 99;
        openItem(phone.game, 0);
        assertEquals("开始一个新的游戏|将覆盖记录|是|否|", paint(phone.game));
        // Right soft declines and returns to the menu, still on item 0; FIRE reopens the question
        // and left soft accepts, leading to the level-1 stage screen.
        press(phone.game, RIGHT_SOFT);
        assertTrue(showsItem(phone.game, 0));
        press(phone.game, FIRE);
        press(phone.game, LEFT_SOFT);
        assertTrue(phone.screen() instanceof PauseScreen);
        assertTrue(paint(phone.game).startsWith("第1关|分数 0|"));
    }

    @Test
    public void continueOpensTheSavedLevelOrSaysThereIsNone() throws Exception {
        Phone phone = new Phone();
        openItem(phone.game, 1);
        // With no saved progress a message is shown, and UP takes it back to item 1.
        assertEquals("无存储记录|", paint(phone.game));
        press(phone.game, UP);
        assertTrue(showsItem(phone.game, 1));

        phone.game.level = 3;
        GameCanvas.savedValues[0] = 120;
        phone.game.saveProgress();
        // Level and score are wiped in memory after saving, so the stage screen can show 3 and 120
        // only if continue reloaded them.
        phone.game.level = 0;
        GameCanvas.savedValues[0] = 0;
        press(phone.game, FIRE);
        assertTrue(phone.screen() instanceof PauseScreen);
        // Continue leaves isSoundEnabled() true, which is what makes PauseScreen load the stored
        // attributes.
        assertTrue(phone.game.isSoundEnabled());
        assertTrue(paint(phone.game).startsWith("第3关|分数 120|"));
    }

    @Test
    public void helpListsTheControlsUntilRightSoft() throws Exception {
        GameCanvas game = new Phone().game;
        openItem(game, 2);
        // A second FIRE is needed before the controls list is painted.
        press(game, FIRE);
        assertTrue(paint(game).startsWith("返回|数字键2,4,6,8：|控制主角4方向行走。|"));
        press(game, RIGHT_SOFT);
        assertTrue(showsItem(game, 2));

        // Draws two lines onto a black image and checks that rows 16 to 31 got some non-black
        // pixel, meaning the newline moved the second line down into that band.
        Image image = Image.createImage(320, 240);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        game.textRenderer.drawAlignedText(g, "帮助\n帮助", 0, 0, 0);
        int[] secondLine = new int[320 * 16];
        // Reads a 320x16 block starting at y 16 into a buffer with a scanline length of 320.
        image.getRGB(secondLine, 0, 320, 0, 16, 320, 16);
        boolean drawn = false;
        for (int i = 0; i < secondLine.length; i++) {
            drawn |= (secondLine[i] & 0xFFFFFF) != 0;
        }
        assertTrue(drawn);
    }

    @Test
    public void moreGamesOpensTheChannelAndEnds() throws Exception {
        Phone phone = new Phone();
        openItem(phone.game, 3);
        // The item's request reaches the emulator as a message, and the midlet then stops being
        // the current one.
        assertTrue(messages.toString().contains("http://games.example/gamecms/go/jpgd\n"));
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void musicItemTogglesThePlayer() throws Exception {
        GameCanvas game = new Phone().game;
        openItem(game, 4);
        // Music starts off in a fresh Phone; UP turns it on and LEFT_SOFT turns it off.
        assertEquals("返回|音乐  关|", paint(game));
        press(game, UP);
        assertTrue(game.isPlaying());
        assertEquals("返回|音乐  开|", paint(game));
        press(game, LEFT_SOFT);
        assertFalse(game.isPlaying());
        press(game, RIGHT_SOFT);
        assertTrue(showsItem(game, 4));

        // With the player field cleared, switching music on must still report playing rather than
        // fail on a null player.
        Field player = GameCanvas.class.getDeclaredField("player");
        player.setAccessible(true);
        player.set(game, null); // as when /musi.mid cannot be played
        press(game, FIRE);
        press(game, UP);
        assertTrue(game.isPlaying());
    }

    @Test
    public void aboutShowsItsImage() throws Exception {
        GameCanvas game = new Phone().game;
        openItem(game, 5);
        // The about screen is one full-screen image at 0,0 plus the back label.
        assertEquals("返回|img320x240@0,0|", paint(game));
        press(game, RIGHT_SOFT);
        assertTrue(showsItem(game, 5));
    }

    @Test
    public void quitAsksThenShowsTheChannelScreenAndExits() throws Exception {
        Phone phone = new Phone();
        // UP from item 0 wraps to item 6, quit.
        press(phone.game, UP);
        press(phone.game, FIRE);
        assertEquals("是否退出|是|否|", paint(phone.game));
        press(phone.game, RIGHT_SOFT);
        assertTrue(showsItem(phone.game, 6));
        press(phone.game, FIRE);
        press(phone.game, LEFT_SOFT);
        // Accepting quit shows a channel screen first, and its right soft key ends the midlet.
        assertTrue(paint(phone.game).contains("更多精彩游戏|尽在游戏频道|"));
        press(phone.game, RIGHT_SOFT);
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void interruptionAsksForMusicAgainAndResumesTheScreen() throws Exception {
        Phone phone = new Phone();
        Displayable splash = phone.shown(SplashCanvas.class);
        paint(splash);
        press(splash, LEFT_SOFT);
        phone.shown(GameCanvas.class);
        waitForPlaying(phone.game, true);
        openItem(phone.game, 2);

        // Making a Form current interrupts the game as a call would; the midlet shows its
        // SettingsScreen and turns the canvas's updateEnabled off.
        Display.getDisplay(phone.midlet).setCurrent(new Form("来电"));
        assertSame(phone.midlet.settingsScreen, phone.shown(SettingsScreen.class));
        assertFalse((Boolean) Phone.field(phone.game, "updateEnabled"));
        // Pausing and restarting the app must keep the question up rather than jump back to the
        // game.
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        assertSame(phone.midlet.settingsScreen, phone.shown(SettingsScreen.class));
        assertEquals(QUESTION, paint(phone.midlet.settingsScreen));
        // Answering no returns to the same canvas with music off and the help screen where it was.
        press(phone.midlet.settingsScreen, RIGHT_SOFT);
        assertSame(phone.game, phone.shown(GameCanvas.class));
        assertFalse(phone.game.isPlaying());
        assertTrue(paint(phone.game).startsWith("返回|数字键2,4,6,8："));

        // A second interruption answered yes turns music on again through setPlaying, because the
        // game thread is already running.
        Display.getDisplay(phone.midlet).setCurrent(new Form("来电"));
        press(phone.shown(SettingsScreen.class), LEFT_SOFT);
        phone.shown(GameCanvas.class);
        assertTrue(phone.game.isPlaying());
    }

    @Test
    public void progressAndAttributesKeepTheirRecords() throws Exception {
        GameCanvas game = new Phone().game;
        // An attribute record saved alone reads back as null; only after saveProgress has also run
        // does loadIntArray return it, with its last entry, 7, intact.
        int[] attributes = new int[124];
        attributes[123] = 7;
        GameCanvas.saveIntArray(attributes);
        assertNull(GameCanvas.loadIntArray());

        GameCanvas.savedValues[0] = 55;
        game.level = 4;
        game.saveProgress();
        GameCanvas.saveIntArray(attributes);
        GameCanvas.savedValues[0] = 0;
        game.level = 0;
        // loadProgress reports true when a record exists and restores score 55 and level 4.
        assertTrue(game.loadProgress());
        assertEquals(55, GameCanvas.savedValues[0]);
        assertEquals(4, game.level);
        assertEquals(7, GameCanvas.loadIntArray()[123]);
    }

    @Test
    public void soundPromptSetsTheMusicThenShowsTheMenu() throws Exception {
        GameCanvas game = new Phone().game;
        // Inside the canvas the same question appears as a screen. Left soft turns music on and
        // opens the main menu, while FIRE here counts as no, unlike on the splash.
        game.switchScreen(GameCanvas.SCREEN_SOUND_PROMPT);
        assertEquals(QUESTION, paint(game));
        press(game, LEFT_SOFT);
        assertTrue(game.isPlaying());
        assertTrue(Phone.field(game, "currentScreen") instanceof MainMenu);
        game.switchScreen(GameCanvas.SCREEN_SOUND_PROMPT);
        press(game, FIRE);
        assertFalse(game.isPlaying());
        assertTrue(showsItem(game, 0));
    }
}
