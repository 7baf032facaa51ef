/*
 * Full-screen canvas that holds the current Screen and drives it: a loop on gameThread updates,
 * repaints and paces frames, and key and paint events go to whichever screen switchScreen last
 * installed. It also owns a looping MIDI player. Progress is kept in the record store "mandata":
 * record 1 holds savedValues[0], the level and four level flags, and record 2 holds an int array
 * read back as 124 ints. savedValues and levelFlags are static, so all instances share them. When
 * the platform hides the canvas, updates and music stop and the MIDlet shows its settings screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import main.MainMidlet;

public final class GameCanvas
        extends Canvas
        implements Screen, Runnable {

    private long startTime;       // 本帧开始时间
    private long frameTime;       // 本帧耗时
    Thread gameThread;     // 游戏线程

    private Screen currentScreen;    // 当前界面
    /**
     * Screen that was current when SCREEN_PLAY was last chosen; SCREEN_BACK returns to it.
     */
    private Screen savedScreen;       // 保存的界面
    /**
     * Requested music state; it can differ from the player, since hideNotify stops playback
     * without clearing this flag.
     */
    private boolean playing = false;  // 是否播放音乐

    private Player player;    // 播放器对象
    private VolumeControl volume;   // 音量控制对象
    public MainMidlet mainMidlet;  // 主Midlet对象

    private String[] helpLines = {      // 帮助信息
            "数字键2,4,6,8：",
            "控制主角4方向行走。",
            "数字键5：攻击,连击",
            "数字键1,3,7,9：",
            "对应魔法热键",
            "数字键0：切换连续技",
            "左软键：属性,确定",
            "右软键：菜单,返回",
            "过关后自动保存",
    };
    public TextRenderer textRenderer; // 文本渲染器

    public int level = 0;           // 当前关卡
    public int state = 2;           // 程序状态
    public static int[] savedValues = new int[5];       // 保存的值
    static final int SCREEN_SOUND_PROMPT = 0;  // 音效提示界面
    static final int SCREEN_MAIN_MENU = 3;     // 主菜单界面
    static final int SCREEN_PAUSE = 4;         // 暂停界面
    static final int SCREEN_PLAY = 5;          // 游戏界面
    static final int SCREEN_BACK = 6;          // 返回界面
    private static int[] levelFlags = new int[4];        // 关卡标志位
    /**
     * Cleared by hideNotify and set again by showNotify; while false, update does not advance the
     * current screen.
     */
    private boolean updateEnabled = true;      // 更新使能标志
    private boolean soundEnabled = true; // 音效开关

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); // 字体
    public static final int fontHeight = font.getHeight(); // 字体高度

    static {
        font.charWidth('好');
    }

    public GameCanvas(MainMidlet mainMidlet) {
        // Both arrays are static, so this resets values shared by all instances: savedValues[0] to
        // 0 and every level flag to 1.
        savedValues[0] = 0;
        for (int i = 0; i < levelFlags.length; i++) {
            levelFlags[i] = 1;
        }
        this.mainMidlet = mainMidlet;
        // The thread is created here but not started in this class; SplashCanvas hands it to
        // StageScreen.
        gameThread = new Thread(this);
        this.setFullScreenMode(true);
        // The main menu is installed before the music loads, so a failure while loading still
        // leaves a screen to paint.
        switchScreen(SCREEN_MAIN_MENU);

        // Any exception is swallowed. If it happens before createPlayer returns, player stays null
        // and controlPlayer then does nothing.
        try {
            InputStream inputStream = this.getClass()
                    .getResourceAsStream("/musi.mid");
            player = Manager.createPlayer
                    (inputStream, "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(-1); // 循环播放
            volume = (VolumeControl) player.getControl("VolumeControl");
            // VolumeControl levels run from 0 to 100.
            volume.setLevel(40);// 设置音量
            inputStream.close();
        } catch (Exception ignored) { }

        textRenderer = new TextRenderer();
    }

    public final void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
    }

    public final boolean isSoundEnabled() {
        return soundEnabled;
    }

    public final void switchScreen(int screenType) {
        // Types 1 and 2 match no case and leave currentScreen as it was.
        switch (screenType) {
            case SCREEN_SOUND_PROMPT:
                currentScreen = new SoundPrompt(this);
                System.gc();
                break;
            case SCREEN_PLAY:
                // Keeps the screen being left so SCREEN_BACK can return to it; a null current
                // screen keeps the older saved one.
                if (currentScreen != null) {
                    savedScreen = currentScreen;
                }
                currentScreen = new PlayScreen(this);
                break;
            case SCREEN_MAIN_MENU:
                currentScreen = new MainMenu(this);
                System.gc();
                break;
            case SCREEN_PAUSE:
                currentScreen = createPauseScreen();
                break;
            case SCREEN_BACK:
                // When no screen was saved, a fresh pause screen is shown instead.
                currentScreen = savedScreen != null ? savedScreen : createPauseScreen();
                break;
        }
    }

    private Screen createPauseScreen() {
        Screen pauseScreen = new PauseScreen(this);
        System.gc();
        return pauseScreen;
    }

    public final void setUpdateEnabled(boolean enabled) {
        updateEnabled = enabled;
    }

    public final void run() {
        // 根据设置开关音乐
        this.setPlaying(StageScreen.musicEnabled);
        // Music is switched once from StageScreen.musicEnabled before this loop. The loop never
        // exits, so the thread runs for the life of the MIDlet.
        while (true) {
            startTime = System.currentTimeMillis();
            update();

            frameTime = System.currentTimeMillis() - startTime;
            this.repaint();
            this.serviceRepaints();
            // Pads each frame to about 31 ms, timed from before update to before repaint. An
            // update taking 10 ms sleeps 21 ms, and one taking 31 ms or more does not sleep.
            if (frameTime < 31L) {
                try {
                    Thread.sleep(31L - frameTime);
                } catch (Exception interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // Key and paint events are dropped while no screen is installed.
        if (currentScreen != null) {
            currentScreen.keyPressed(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        if (currentScreen != null) {
            currentScreen.keyReleased(keyCode);
        }
    }

    public final void paint(Graphics g) {
        if (currentScreen != null) {
            currentScreen.paint(g); // 直接调用,由currentScreen负责所有绘制
        }
    }

    public final void onHide() {
    }

    public final void update() {
        if (currentScreen != null && updateEnabled) {
            currentScreen.update();
        }
    }

    /**
     * Starts or stops playback without touching the playing flag; state and media errors are
     * printed and ignored.
     */
    private void controlPlayer(boolean start) {
        if (player == null) { // 没有音乐资源或不支持的格式
            return;
        }
        try {
            if (start) {
                player.start();
            } else {
                player.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    // 开关音乐
    public final void setPlaying(boolean playing) {
        // isPlaying reports this flag, not whether the player is actually running.
        this.playing = playing;
        controlPlayer(playing);
    }

    public final boolean isPlaying() {
        return playing;
    }

    public final void drawHelp(Graphics g) {
        for (int i = 0; i < helpLines.length; i++) {
            // Lines are 18 pixels apart starting at y = 5, so the ninth line sits at 5 + 8 * 18 =
            // 149.
            textRenderer.drawAlignedText(g, helpLines[i], 5, 5 + i * 18, 0);
        }
    }

    /**
     * Called by the platform when the canvas leaves the display. Updates freeze, music stops and
     * the splash is marked done. The MIDlet then shows its settings screen, so the next startApp
     * also opens settings.
     */
    public final void hideNotify() {
        currentScreen.onHide();
        controlPlayer(false);
        this.updateEnabled = false;
        this.mainMidlet.finishSplash(false);
        this.mainMidlet.display.setCurrent(this.mainMidlet.settingsScreen);
    }

    public final void showNotify() {
        // Only updates resume here; music stays stopped until setPlaying runs.
        this.updateEnabled = true;
    }

    // 保存整数数组
    public static void saveIntArray(int[] data) {
        System.out.println("ssa");

        RecordStore rs = null;
        try {
            // Passing true creates the store if it does not exist yet.
            rs = RecordStore.openRecordStore("mandata", true);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteArrayOutputStream);

            // 写入数据
            for (int i = 0; i < data.length; i++) {
                dataStream.writeInt(data[i]);
            }

            // 获取字节数据
            byte[] byteData = byteArrayOutputStream.toByteArray();

            // 写入第二条记录
            if(rs.getNumRecords() == 1) {
                rs.addRecord(byteData, 0, byteData.length);
            }else if(rs.getNumRecords() == 2) {
                rs.setRecord(2, byteData, 0, byteData.length);
            }

            dataStream.close();
            rs.closeRecordStore();

        } catch (Exception e) {
            System.out.println("write save is Error:");
            e.printStackTrace();
        }
    }

    // 读取整数数组
    public static int[] loadIntArray() {
        System.out.println("load");

        // Always reads exactly 124 ints (496 bytes); a shorter record throws EOFException, which
        // the catch turns into a null result.
        int[] data = new int[124];

        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("mandata", true);

            // Null, not an empty array, signals that record 2 has not been written yet.
            if (rs.getNumRecords() < 2) {
                return null;
            }
            // 获取第二条记录
            byte[] byteData = rs.getRecord(2);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteData);
            DataInputStream dataStream = new DataInputStream(byteArrayInputStream);

            // 读取数据
            for (int i = 0; i < data.length; i++) {
                data[i] = dataStream.readInt();
            }

            dataStream.close();
            rs.closeRecordStore();
            System.gc();
            return data;
        } catch (Exception e) {
            System.out.println("load save is Error:");
            e.printStackTrace();
            return null;
        }
    }

    //读取
    public final boolean loadProgress() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("mandata", true);

            // An empty store means no progress was saved, and the static fields keep their current
            // values.
            if (rs.getNumRecords() == 0) {
                return false;
            }

            byte[] byteData = rs.getRecord(1);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteData);
            DataInputStream dataStream = new DataInputStream(byteArrayInputStream);

            // 读取保存的值
            savedValues[0] = dataStream.readInt();
            level = dataStream.readInt();

            for (int i = 0; i < levelFlags.length; i++) {
                levelFlags[i] = dataStream.readInt();
            }

            dataStream.close();
            rs.closeRecordStore();
            System.gc();
            return true;

        } catch (Exception e) {
            System.out.println("load save is Error:");
            e.printStackTrace();
            return false;
        }
    }

    //保存
    public final void saveProgress() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("mandata", true);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteArrayOutputStream);
            // The record is 6 ints, or 24 bytes, matching what loadProgress reads.
            dataStream.writeInt(savedValues[0]);
            dataStream.writeInt(level);
            for (int i = 0; i < levelFlags.length; i++) {
                dataStream.writeInt(levelFlags[i]);
            }
            byte[] byteData = byteArrayOutputStream.toByteArray();

            // The first save on an empty store becomes record 1, and later saves overwrite it in
            // place.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(byteData, 0, byteData.length);
            } else {
                rs.setRecord(1, byteData, 0, byteData.length);
            }

            dataStream.close();
            rs.closeRecordStore();

        } catch (Exception e) {
            System.out.println("write save is Error:");
            e.printStackTrace();
        }
    }
}
