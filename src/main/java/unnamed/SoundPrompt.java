/*
 * Asks whether music should play: any key press sets playback and moves to the main menu, and
 * paint draws the question centred with two answer labels near the bottom corners.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoundPrompt extends BaseScreen implements Screen {
  private GameCanvas app;

  public SoundPrompt(GameCanvas app) {
    this.app = app;
  }

  public final void show() {
  }

  public final void keyPressed(int key) {
    int mask = keyToMask(key);
    keyState |= mask;

    // Only mask 2048 turns music on; every other key, directions included, turns it off, and both
    // paths switch screens.
    switch (mask) {
      case 2048:
        app.setPlaying(true);
        app.switchScreen(GameCanvas.SCREEN_MAIN_MENU);
        return;
      default:
        app.setPlaying(false);
        app.switchScreen(GameCanvas.SCREEN_MAIN_MENU);
        return;
    }
  }

  public final void keyReleased(int key) {
  }

  public final void hide() {
  }

  public final void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, 320, 240);
    g.setColor(0x00FFFFFF);

    app.textRenderer.drawAlignedText(g, "是否开启音乐", 160, 110, 1);
    app.textRenderer.drawAlignedText(g, "是", 10, 200, 0);
    app.textRenderer.drawAlignedText(g, "否", 298, 200, 0);
  }
}
