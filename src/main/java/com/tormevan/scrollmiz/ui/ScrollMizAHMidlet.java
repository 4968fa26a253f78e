package com.tormevan.scrollmiz.ui;

import unnamed.MainMenuScreen;

public class ScrollMizAHMidlet extends ScrollmizPlayerMidlet 
{
	public ScrollMizAHMidlet()
	{
		// This local MainMenuScreen is discarded; startApp builds the screen that is used.
		MainMenuScreen mainMenuScreen = new MainMenuScreen();
	}
	
	public void startApp() 
	{
		// mainMenu must be assigned before super.startApp, which shows it instead of the player List.
		mainMenu = new MainMenuScreen();
		super.startApp();		
	}
	
	public void pauseApp()
	{
		super.pauseApp();
	}
	
	public void destroyApp(boolean unconditional)
	{
		super.destroyApp(unconditional);
	}
}//end class
