package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ActionRunner;
import unnamed.AppConfig;
import unnamed.PurchaseScreen;

public class MainMIDlet extends MIDlet
{
	// 主游戏实例
	public ActionRunner game = new ActionRunner();
	//静态引用 供其他类使用
    public static MainMIDlet midlet;
    //display设置
    public static Display display;
    //主菜单超链接导向地址
    public static String qqaddr;
    public static String[] url = null;
    // Constructor --> 1) Retrieve display  2)  show game
    public MainMIDlet()
    {
       display = Display.getDisplay ( this );
       display.setCurrent(game);
       midlet = this;
       //设置发送次数
       AppConfig.sendCount = 12;
       qqaddr = AppConfig.menuLink;
    }
    // MIDlet 事件: 启动  --> 等待状态下恢复游戏
    public final void startApp()
    {
       if(PurchaseScreen.waiting) { ActionRunner.resumeFromPause(); }
    }
    // MIDlet 事件: 暂停  --> 暂停游戏
    public final void pauseApp() { ActionRunner.pauseGame();  }
    // MIDlet 事件: 结束  --> Clean up resources
    public final void destroyApp ( boolean unconditional ) { notifyDestroyed(); }
}
