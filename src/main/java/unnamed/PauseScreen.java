/*
 * Shows the between-levels card, built from the shared hero array and the score, and sends the
 * soft keys to play or to the main menu. The constructor fills PlayScreen.hero before anything
 * else runs. It uses the stored attribute record when isSoundEnabled() holds, and
 * PlayScreen.newHero() otherwise, so PlayScreen can rely on the array being set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 关卡间的界面：显示关卡、分数和主角的生命、魔法；左软键开始本关，右软键返回主菜单。
 */
public final class PauseScreen extends BaseScreen {

    private GameCanvas app;

    public PauseScreen(GameCanvas app) {
        this.app = app;
        // 继续游戏时读取主角属性，新游戏或没有属性记录时重新开始
        int[] saved = app.isSoundEnabled() ? GameCanvas.loadIntArray() : null;
        // A null load falls back to the starting values of 100 HP, 50 MP and attack 10.
        PlayScreen.hero = saved != null ? saved : PlayScreen.newHero();
    }

    public final void keyPressed(int key) {
        switch (keyToMask(key)) {
            // 2048 is the mask PlayScreen uses for its attributes key and 262144 the one it uses
            // to attack, so either of them starts the level.
            case 2048:
            case 262144:
                app.switchScreen(GameCanvas.SCREEN_PLAY);
                break;
            case 4096:
                app.switchScreen(GameCanvas.SCREEN_MAIN_MENU);
                break;
        }
    }

    public final void keyReleased(int key) {
    }

    public final void paint(Graphics g) {
        int[] hero = PlayScreen.hero;
        g.setClip(0, 0, 320, 240);
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setColor(0xFFFFFF);
        g.setFont(GameCanvas.font);
        g.drawString("第" + app.level + "关", 160, 60, Graphics.TOP | Graphics.HCENTER);
        g.drawString("分数 " + GameCanvas.savedValues[0], 160, 100, Graphics.TOP | Graphics.HCENTER);
        g.drawString("生命 " + hero[PlayScreen.HP] + "/" + hero[PlayScreen.MAX_HP], 160, 120, Graphics.TOP | Graphics.HCENTER);
        g.drawString("魔法 " + hero[PlayScreen.MP] + "/" + hero[PlayScreen.MAX_MP], 160, 140, Graphics.TOP | Graphics.HCENTER);
        g.drawString("开始", 0, 240, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("返回", 320, 240, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
