/*
 * A full-screen canvas that only forwards key presses and painting to a StageScreen, so the music
 * question after an interruption behaves as it does at start.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

/**
 * 中断后恢复时显示：再次询问是否开启音乐，回答后回到游戏画布。
 */
public final class SettingsScreen extends Canvas {

    private StageScreen stage;

    public SettingsScreen(MainMidlet midlet) {
        this.setFullScreenMode(true);
        GameCanvas gameCanvas = midlet.gameCanvas;
        // -6 and -7 become StageScreen's yes and no keys.
        stage = new StageScreen(midlet, gameCanvas, gameCanvas.gameThread,
                -6, -7, 320, 240, "audio/midi");
    }

    public final void keyPressed(int keyCode) {
        stage.keyPressed(keyCode);
    }

    public final void paint(Graphics g) {
        stage.paint(g);
    }
}
