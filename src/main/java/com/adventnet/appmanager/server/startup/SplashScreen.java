/*
 * Startup splash window that shows a StartupPanel image with an optional progress bar below it,
 * centred on the screen. When removeProgress is true no bar is created, and the progress methods
 * do nothing. main is a demonstration run that steps through status messages.
 */
package com.adventnet.appmanager.server.startup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

public class SplashScreen extends JWindow {
	protected JProgressBar jp;
	protected StartupPanel jpa;
	boolean removeProgress = false;
	protected JFrame parentFrame = null;

	public SplashScreen(JFrame parent,String ImageLocArg)
	{
		this(parent,ImageLocArg,false);
	}

	/**
	 * The boolean selects the no-bar mode, in which jp stays null; every use of jp is therefore
	 * guarded by removeProgress.
	 */
	public SplashScreen(JFrame parent,String ImageLocArg,boolean bool)
	{
		super(parent);
		parentFrame = parent;
		removeProgress = bool;
		if (!removeProgress)
		{
			jp = new JProgressBar();
			jp.setOrientation(JProgressBar.HORIZONTAL);
		}

		jpa=new StartupPanel(ImageLocArg,removeProgress);
		getContentPane().setLayout(new BorderLayout(0,0));

		if (!removeProgress)
		{
			// The window is sized to the panel, plus the bar height when a bar is present.
			setBounds(100,103,jpa.getWidth(),jpa.getHeight() + jp.getHeight());
			getContentPane().add(jp, BorderLayout.SOUTH);
		}
		else
		{
			setBounds(100,103,jpa.getWidth(),jpa.getHeight());
		}
		getContentPane().add(jpa, BorderLayout.CENTER);

		addWindowListener(new WindowAdapter() {
		});
		 Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		 // Centring subtracts half the window from half the screen; a 1920-wide screen and a
		 // 400-wide window give x = 760.
		 setLocation(screenSize.width/2 - (getBounds().width/2), screenSize.height/2 - (getBounds().height/2));
	}
	public void showString(String showStrArg)
	{
		jpa.showString(showStrArg);
	}
	public void showProgress(int progress)
	{
		if(!removeProgress)
			jp.setValue(progress);
	}

	/**
	 * Bounds and value are set together, and the call is ignored when there is no bar.
	 */
	public void setProgressValues(int value, int minimum, int maximum){
		if(!removeProgress){
			jp.setMaximum(maximum);
			jp.setMinimum(minimum);
			jp.setValue(value);
		}
	}

	static ImageIcon createImageIcon(String imageName) 
	{
		ImageIcon im=new ImageIcon(imageName);
		return im;
	}
	public static void main(String arg[]) throws Exception
	{
		String imgName="images/about.gif";
            
		// The splash is built without a bar, so the showProgress calls below have no effect.
		SplashScreen sp=new SplashScreen(new JFrame(),imgName,true);
		sp.setVisible(true);		
		sp.showString("Initializing ....");
		sp.showProgress(0);
		Thread.sleep(100);
		
		sp.showString("Initializing DB ....");
		sp.showProgress(0);
		Thread.sleep(2000);
		
		sp.showString("Initializing .GOOM...");
		sp.showProgress(0);
		Thread.sleep(2000);
		
		sp.showString("Initializing ....");
		sp.showProgress(90);

		Thread.sleep(1000);

		sp.showString("Booom ! ....");
		sp.showProgress(100);
		Thread.sleep(100);

		sp.setVisible(false);
	}
}
