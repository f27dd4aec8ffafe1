/*
 * MIDlet entry point that creates the single mainScreen and keeps a static instance, so exit() and
 * openUrl can end the application from anywhere.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
    public static GameMidlet instance; // 全局实例，确保系统级调用可以访问
    private static Display display;
    public static Host mainScreen;
    
    public GameMidlet() {
        instance = this; // 初始化全局实例
        mainScreen = new Host();
        display = Display.getDisplay(this);
    }
    
    // 启动应用程序
    // 显示Host屏幕
    protected void startApp() 
    {
        // The screen is set only when it is not already showing. showNotify is then called
        // directly, so mainScreen is told on every start or resume.
        if (display.getCurrent() != mainScreen) {
            display.setCurrent(mainScreen);
        }
        mainScreen.showNotify();
    }
    
    // 暂停应用程序
    // 调用Host的hideNotify方法
    protected void pauseApp() 
    {
        mainScreen.hideNotify();
    }
    
    // 销毁应用程序
    // 参数未使用
    protected void destroyApp(boolean max)
    {
    }
    
    // 退出应用程序
    // 调用destroyApp和notifyDestroyed方法，清空全局实例
    public static void exit()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        // instance is cleared after notifyDestroyed and must not be used afterwards.
        instance = null;
    }
    
    // 打开链接后退出；找不到连接时不退出
    public final void openUrl(String url)
    {
        try
        {
            if (platformRequest(url))
            {
                // EXIT
                exit();
                return;
            }
            exit();
        }
        catch (ConnectionNotFoundException e) 
        {
        }
    }
}
