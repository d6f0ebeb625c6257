/*
 * Wait screen that draws a circle with two opposite quarter arcs and an optional message. When
 * animation is true, a Timer advances the frame every 100 ms and repaints, turning the arcs 10
 * degrees per frame. stop must be called only in that case, since it cancels both timer fields.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 通用等待窗体
 */
public final class LoadingCanvas extends Canvas{
	private int frame;
    private int frameCount;
    private int interval;
    private int canvasWidth,canvasHeight;
    private int diameter;
    private int circleX,circleY;
    public TimerTask animTask;
    public Timer timer;
    
    public static String message;
	
	public LoadingCanvas(String message,boolean animation) {
		LoadingCanvas.message = message;		
		
        frame = 0;
        frameCount = 36;
        interval = 100;
        
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // diameter is still 0 here, so px and py are half the canvas. A 240x320 canvas gives
        // diameter 120 and places the circle at (60,100), centred.
        int px = (canvasWidth - diameter) /2;
        int py = (canvasHeight - diameter) /2;
        diameter = Math.min(px, py);
        circleX = px - diameter / 2;
        circleY = py - diameter /2;
        
        if(animation){
            animTask = new TimerTask() {
				public final void run() {
					frame = (frame + 1) % frameCount;
					repaint();
				}
			};
			timer = new Timer();
			timer.schedule(animTask, 0, interval);
        }
	}
	
	public final void paint(Graphics g){
		// Negative so the arcs turn clockwise; frame 9 gives -90 degrees.
		int angle = -(frame * 360 / frameCount);
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
				
		// paint the background circle
        g.setColor(128, 128, 255);
		g.drawArc(circleX, circleY, diameter, diameter, 0, 360);

		// paint the arc
        g.fillArc(circleX, circleY, diameter, diameter, angle+90, 90);
        g.fillArc(circleX, circleY, diameter, diameter, angle+270, 90);
          
        if(null != message){
        	g.drawString(message,canvasWidth/2,canvasHeight,Graphics.BOTTOM | Graphics.HCENTER);
        }
	}
	
	public final void stop(){
		animTask.cancel();
		timer.cancel();
		
		animTask = null;
		timer = null;
	}
}
