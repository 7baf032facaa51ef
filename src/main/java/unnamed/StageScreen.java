/*
 * Handles the music yes/no answer; only the two configured keys act, and the left one means yes.
 * Answering stores the choice in the static musicEnabled, shows the game canvas, and either starts
 * the game thread or, if it already runs, applies the choice to the music.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

/**
 * 开场的音乐询问：左软键“是”开启音乐，右软键“否”关闭，
 * 然后显示游戏画布并启动游戏线程。
 */
public final class StageScreen {

    public static boolean musicEnabled = false; // 是否开启音乐

    private MainMidlet midlet;
    private GameCanvas gameCanvas;
    private Thread gameThread;
    private int leftKey;
    private int rightKey;
    private SoundPrompt prompt; // 与音效提示界面相同的画面

    public StageScreen(MainMidlet midlet, GameCanvas gameCanvas, Thread gameThread,
                       int leftKey, int rightKey, int width, int height, String contentType) {
        this.midlet = midlet;
        this.gameCanvas = gameCanvas;
        this.gameThread = gameThread;
        this.leftKey = leftKey;
        this.rightKey = rightKey;
        this.prompt = new SoundPrompt(gameCanvas);
    }

    public final void keyPressed(int keyCode) {
        if (keyCode != leftKey && keyCode != rightKey) {
            return;
        }
        musicEnabled = keyCode == leftKey;
        midlet.finishSplash(true);
        midlet.display.setCurrent(gameCanvas);
        // The thread has not started on the first answer but is still alive after an interruption,
        // and starting a Thread twice would throw.
        if (gameThread.isAlive()) {
            gameCanvas.setPlaying(musicEnabled);
        } else {
            gameThread.start();
        }
    }

    public final void paint(Graphics g) {
        prompt.paint(g);
    }
}
