/*
 * Runs the title menu as a small state machine: the int field state picks which page paint draws
 * and which key masks keyPressed honours. State 0 is the scrolling item list, and states 1 to 8
 * are help, music, about, quit, link and confirmation pages. Key presses become masks through
 * keyToMask and are recorded in the inherited keyState. Each press then moves selection, changes
 * state, or hands control to the GameCanvas to load progress, start play, toggle music or leave
 * the MIDlet. paint only reads state and selection, so every visible change comes from keyPressed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends BaseScreen implements Screen {
  private GameCanvas app;
  
  private Image menuImage;
  private Image backgroundImage;
  private Image leftEdgeImage;
  private Image leftCapImage;
  private Image rightEdgeImage;
  private Image rightCapImage;
  private Image barImage;
  private Image backImage;
  
  /**
   * Current page: 0 is the item list, keyPressed moves to 1 to 8, and any other value falls back
   * to 0 on the next key.
   */
  private int state = 0;
  /**
   * Index of the highlighted item, kept within 0 to itemCount - 1 by keyPressed; paint also uses
   * it to pick the visible row of menuImage.
   */
  private byte selection = 0;
  /**
   * Number of menu items and of rows in menuImage; both the selection wrap-around and the row
   * height in paint divide by it.
   */
  private byte itemCount = 7;
  private Image aboutImage;

  public MainMenu(GameCanvas app) {
    this.app = app;

    // load resources for menu rendering
    aboutImage = BaseScreen.loadImage("/menu/about.png");
    backgroundImage = BaseScreen.loadImage("/menu/imageMenub.png");
    menuImage = BaseScreen.loadImage("/menu/menu.png");
    leftEdgeImage = BaseScreen.loadImage("/menu/imagel1.png");
    leftCapImage = BaseScreen.loadImage("/menu/imagel2.png");
    rightEdgeImage = BaseScreen.loadImage("/menu/imager1.png");
    rightCapImage = BaseScreen.loadImage("/menu/imager2.png");
    barImage = BaseScreen.loadImage("/menu/imagelr1.png");
    backImage = BaseScreen.loadImage("/menu/back.png");
  }

  public final void show() {
  }

  public final void keyPressed(int key) {
    // Record the key in the shared keyState before acting, so keyReleased can clear the same bit
    // later.
    int mask = keyToMask(key);
    keyState |= mask;

    switch (state) {
      case 0:
        switch (mask) {
          case 1:
          case 4:
            // Masks 1 and 4 step back and wrap: from 0 the selection jumps to 6 when itemCount is
            // 7.
            selection--;
            if (selection < 0) {
              selection = (byte) (itemCount - 1);
            }
            break;
          case 2:
          case 8:
            // Masks 2 and 8 step forward; the modulo wraps, e.g. 6 + 1 = 7 becomes 0.
            selection++;
            selection %= itemCount;
            break;
          case 2048:
          case 262144:
            // Masks 2048 and 262144 act on the highlighted item: most items open another page,
            // item 3 leaves through launchUrl, and item 1 starts play only if saved progress
            // loads.
            switch (selection) {
              case 0:
                state = 8;
                break;
              case 1:
                // try to load saved game
                if (app.loadProgress()) {
                  app.setSoundEnabled(true);
                  app.switchScreen(GameCanvas.SCREEN_PAUSE);
                } else {
                  state = 7;
                }
                break;
              case 2:
                state = 1;
                break;
              case 3:
                launchUrl();
                break;
              case 4:
                state = 2;
                break;
              case 5:
                state = 3;
                break;
              case 6:
                state = 4;
                break;
            }
            break;
          default:
            break;
        }
        break;
      case 1: // help
        // Only mask 4096 leaves this page.
        switch (mask) {
          case 4096:
            state = 0;
            break;
          default:
            break;
        }
        break;
      case 2: // music selector
        switch (mask) {
          case 1:
          case 2:
          case 4:
          case 8:
          case 2048:
          case 262144:
            // Every direction and both confirm masks flip playback, so the page works as a single
            // on/off toggle.
            app.setPlaying(!app.isPlaying());
            break;
          case 4096:
            state = 0;
            break;
          default:
            break;
        }
        break;
      case 3: // about
        switch (mask) {
          case 4096:
            state = 0;
            break;
          default:
            break;
        }
        break;
      case 4: // quitting
        switch (mask) {
          case 2048:
          case 262144:
            // Confirming the quit prompt does not exit yet; it moves to page 6, where 4096 exits
            // and confirm launches the link.
            state = 6;
            break;
          case 4096:
            state = 0;
            break;
          default:
            break;
        }
        break;
      case 5: // jumping to wap site
        switch (mask) {
          case 2048:
          case 262144:
            launchUrl();
            break;
          case 4096:
            state = 0;
            break;
          default:
            break;
        }
        break;
      case 6: // quit game
        switch (mask) {
          case 2048:
          case 262144:
            launchUrl();
            break;
          case 4096:
            // Here 4096 ends the application instead of returning to the list as on the other
            // pages.
            app.mainMidlet.exit();
            break;
          default:
            break;
        }
        break;
      case 7: // no saved data
        // Any key dismisses the notice and returns to the list.
        state = 0;
        break;
      case 8: // starting new game
        switch (mask) {
          case 2048:
          case 262144:
            // Unlike loading through item 1, a new game disables sound before switching, then
            // resets level to 1 and zeroes savedValues[0].
            app.setSoundEnabled(false);
            app.switchScreen(GameCanvas.SCREEN_PAUSE);
            app.level = 1;
            GameCanvas.savedValues[0] = 0;
            break;
          case 4096:
            state = 0;
            break;
          default:
            break;
        }
        break;
      default:
        // Unknown states recover to the item list.
        state = 0;
        break;
    }
  }

  public final void keyReleased(int key) {
    int mask = keyToMask(key);
    // Clear only this key's bit so other keys still held stay recorded.
    keyState &= ~mask;
  }

  public final void hide() {
  }

  public final void paint(Graphics g) {
    switch (state) {
      case 0: // main menu
        // backgroundImage is the only image checked for null here; the others are used directly.
        if (backgroundImage != null) {
          BaseScreen.drawImage(g, backgroundImage, 0, 0, 0);
        }
    
        // Step the bar image 9 pixels at a time, 34 times, starting just right of the left edge
        // image, which covers 306 pixels of the row at y 203.
        for (int i = 0; i < 34; i++) {
          g.drawImage(barImage, leftEdgeImage.getWidth() + i * 9, 203, 0);
        }
    
        g.drawImage(leftEdgeImage, 0, 203, 0);
        g.drawImage(rightEdgeImage, 320 - leftEdgeImage.getWidth(), 203, 0);
        g.drawImage(leftCapImage, 54, 207, 0);
        g.drawImage(rightCapImage, 266 - rightCapImage.getWidth(), 207, 0);
        // menuImage is a vertical strip of itemCount equal rows; clipping to one row's height at y
        // 208 lets only one row show.
        g.setClip(0, 208, 320, menuImage.getHeight() / itemCount);
    
        // Shift the strip up by selection rows so the selected row lands in the clip, e.g. a
        // 140-pixel strip with 7 items gives 20-pixel rows, and selection 3 draws at 208 - 60 =
        // 148.
        int drawY = 208 - selection * menuImage.getHeight() / itemCount;
        // Subtraction binds before >>, so this is (320 - width) / 2, centring the strip
        // horizontally.
        int drawX = 320 - menuImage.getWidth() >> 1;
    
        BaseScreen.drawImage(g, menuImage, drawX, drawY, 0);
        // Restore the full 320x240 clip so later drawing is not confined to the menu row.
        g.setClip(0, 0, 320, 240);
        break;
      case 1: // help
        drawBorder(g);
    
        app.drawHelp(g);
        break;
      case 2: // sound control
        drawBorder(g);
    
        g.setColor(0x00FFFFFF);
    
        if (app.isPlaying()) {
          g.drawString("音乐  开", 110, 110, 0);
        } else {
          g.drawString("音乐  关", 110, 110, 0);
        }
        break;
      case 3: // about
        drawBorder(g);
    
        BaseScreen.drawImage(g, aboutImage, 0, 0, 0);
        break;
      case 4: // quit?
        g.setClip(0, 0, 320, 240);
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setColor(0xFFFFFF);
        g.setFont(GameCanvas.font);
        g.drawString("是否退出", 160, 120, Graphics.TOP | Graphics.HCENTER);
        g.drawString("是", 0, 240, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("否", 320, 240, Graphics.BOTTOM | Graphics.RIGHT);
        break;
      case 5: // sure to jump to wap
        g.setClip(0, 0, 320, 240);
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setColor(0xFFFFFF);
        g.drawImage(backImage, 320 - backImage.getWidth() >> 1, 0, 0);
        g.setFont(GameCanvas.font);
        g.drawString("你确定要访问", 160, 120 - GameCanvas.fontHeight - 5, Graphics.TOP | Graphics.HCENTER);
        g.drawString("游戏频道并", 160, 120, Graphics.TOP | Graphics.HCENTER);
        g.drawString("退出游戏吗?", 160, 120 + GameCanvas.fontHeight + 5, Graphics.TOP | Graphics.HCENTER);
        g.drawString("确定", 0, 240, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("返回", 320, 240, Graphics.BOTTOM | Graphics.RIGHT);
        break;
      case 6: // jump to wap
        g.setClip(0, 0, 320, 240);
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setColor(0xFFFFFF);
        g.setFont(GameCanvas.font);
        g.drawImage(backImage, 320 - backImage.getWidth() >> 1, 0, 0);
        g.drawString("更多精彩游戏", 160, 120 - GameCanvas.fontHeight - 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("尽在游戏频道", 160, 120, Graphics.TOP | Graphics.HCENTER);
        g.drawString("wap.gamechannel.example", 160, 120 + GameCanvas.fontHeight + 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("确定", 0, 240, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("退出", 320, 240, Graphics.BOTTOM | Graphics.RIGHT);
        break;
      case 7: // missing saved data
        g.setColor(0);
        // Only a band is filled, so the notice overlays whatever was last drawn.
        g.fillRect(0, 50, 320, 40);
        g.setColor(0x00FFFFFF);
        g.drawString("无存储记录", 160, 55, Graphics.TOP | Graphics.HCENTER);
        break;
      case 8: // sure to start new game
        g.setClip(0, 0, 320, 240);
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setColor(0xFFFFFF);
        g.setFont(GameCanvas.font);
        g.drawString("开始一个新的游戏", 160, 120 - GameCanvas.fontHeight - 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("将覆盖记录", 160, 120, Graphics.TOP | Graphics.HCENTER);
        g.drawString("是", 0, 240, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("否", 320, 240, Graphics.BOTTOM | Graphics.RIGHT);
        break;
    }
  }

  /**
   * Fills the screen white, then black inset by 2 pixels, leaving a 2-pixel white frame with a
   * label at the lower right.
   */
  private static void drawBorder(Graphics g) {
    g.setColor(0x00FFFFFF);
    g.fillRect(0, 0, 320, 240);
    g.setColor(0);
    g.fillRect(2, 2, 316, 236);
    g.setColor(0x00FFFFFF);
    g.drawString("返回", 315, 235, Graphics.BOTTOM | Graphics.RIGHT);
  }

  /**
   * Builds the link target from a fixed prefix plus one UTF string read from resource /u; if the
   * resource is absent or reading fails, the prefix alone is returned because the append never
   * completes.
   */
  private String buildUrl() {
    String str = "http://games.example/gamecms/go/jpgd";
    InputStream inputStream = null;
    DataInputStream dataInputStream = null;

      try {
          inputStream = this.getClass().getResourceAsStream("/u");
          if (inputStream != null) {
              dataInputStream = new DataInputStream(inputStream);
              str += dataInputStream.readUTF();
          }
      } catch (IOException ex) {
          ex.printStackTrace();
      } finally {
          if (dataInputStream != null) {
              try {
                  // Closing the DataInputStream also closes the wrapped resource stream.
                  dataInputStream.close();
              } catch (IOException ex) {
                  ex.printStackTrace();
              }
          }
      }

    return str;
  }

  /**
   * Hands the link to the platform, then destroys the MIDlet; if either call throws, the exception
   * is printed and the menu stays in its current state.
   */
  private void launchUrl() {
    try {
      app.mainMidlet.platformRequest(buildUrl());
      app.mainMidlet.notifyDestroyed();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
