/*
 * Full-screen canvas that drives the frame loop and forwards input. The MIDlet constructor starts
 * a thread that repaints and waits for the paint to finish about every 50 ms. Each paint clears
 * the screen to black and hands drawing to EventDispatcher, and each key and pointer event goes to
 * AppState.eventDispatcher.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends Canvas implements Runnable{
	public MIDlet midlet;

	private Thread renderThread;
	
	/**
	 * Loop timing values are static, so all instances share them.
	 */
	private static long lastFrameTime = 0;
	private static int frameTime = 0;
	/**
	 * The no-argument constructor leaves midlet null and starts no render loop.
	 */
	public MainCanvas(){
		
	}
	
	public MainCanvas(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		renderThread = new Thread(this);
		renderThread.start();
	}

	public final void paint(Graphics g) {
		
		// Only the first Graphics passed in is kept for BaseCanvas; later ones are not stored.
		if (BaseCanvas.graphics == null) {
			BaseCanvas.graphics = g;
		}
		
		g.setClip(0, 0, Images.screenWidth, Images.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, Images.screenWidth, Images.screenHeight);
		
		EventDispatcher.paint();
	}
	
	public final void run() {
		while (true) {

			lastFrameTime = System.currentTimeMillis();
			
			repaint();
			// Waits for the paint to finish so frameTime covers the whole draw.
			serviceRepaints();
			
			frameTime = (int)(System.currentTimeMillis() - lastFrameTime);
			
			// Capped so the sleep is never negative: a 30 ms frame sleeps 20 ms, an 80 ms frame
			// sleeps 0.
			if(frameTime > 50)
				frameTime = 50;
			try {
				Thread.sleep(50 - frameTime);
			} catch (Exception e) {
			}
			
		}
	}
	
	public final void showNotify() {
		
	}
	
	public final void hideNotify() {

	}
	
	public final void keyPressed(int keyCode) {
		AppState.eventDispatcher.keyPressed(keyCode);
		
	}

	public final void keyReleased(int keyCode) {
		AppState.eventDispatcher.keyReleased(keyCode);
	}
	
	public final void pointerPressed(int x, int y) {
		AppState.eventDispatcher.pointerPressed(x, y);
	}
	
	public final void pointerReleased(int x, int y) {
		AppState.eventDispatcher.pointerReleased(x, y);
	}
	
	public final void pointerDragged(int x, int y) {
		AppState.eventDispatcher.pointerDragged(x, y);
	}
}
