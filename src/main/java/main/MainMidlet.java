/*
 * Entry MIDlet that builds the game, splash and settings displayables once in its constructor and
 * picks which one to show each time the platform starts it. The first start shows the splash
 * canvas. After finishSplash clears the flag, later starts go straight to the settings screen.
 * GameCanvas calls finishSplash from its hideNotify, so the flag flips the first time the game
 * canvas is hidden.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.SettingsScreen;
import unnamed.SplashCanvas;

/**
 * 游戏主类，负责管理游戏生命周期和屏幕切换。
 */
public class MainMidlet extends MIDlet {

    public GameCanvas gameCanvas;   // 游戏画布
    public Display display;  // 显示对象
    private SplashCanvas splashCanvas; // 启动界面
    private boolean showSplash = true;  // 是否显示启动画面
    public SettingsScreen settingsScreen; // 设置界面

    /**
     * 构造函数，初始化游戏的主要组件。
     */
    public MainMidlet() {
        display = Display.getDisplay(this);
        // Must be created before SplashCanvas, whose constructor reads mainMidlet.gameCanvas.
        gameCanvas = new GameCanvas(this);
        splashCanvas = new SplashCanvas(this);
        settingsScreen = new SettingsScreen(this);
    }

    /**
     * 销毁应用程序时调用的方法。
     * @param arg0 是否无条件销毁
     */
    protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
    }

    /**
     * 暂停应用程序时调用的方法。
     */
    protected void pauseApp() {
    }

    /**
     * 启动应用程序时调用的方法。
     */
    protected void startApp() {
        if (showSplash) {
            display.setCurrent(splashCanvas);
            return;
        }
        display.setCurrent(settingsScreen);
    }

    /**
     * 退出游戏，通知系统销毁应用。
     */
    public final void exit() {
        // The platform is told first; destroyApp has an empty body here, so its exception handler
        // only matters if that body changes.
        this.notifyDestroyed();
        try {
            this.destroyApp(false);
        } catch (MIDletStateChangeException midletStateChangeException) {
            midletStateChangeException.printStackTrace();
        }
    }

    /**
     * 完成启动界面显示，之后启动时直接进入设置界面。
     * @param activity 未使用
     */
    public final void finishSplash(boolean activity) {
        showSplash = false;
    }
}
