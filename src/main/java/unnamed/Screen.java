/*
 * The per-frame contract GameCanvas calls on whichever screen is current.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏界面接口，GameCanvas 通过它驱动当前界面。
 */
public interface Screen {

    void update();

    void onHide();

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void paint(Graphics g);
}
