/*
 * Shows a logo stretched to the full canvas size, loaded and scaled once in the constructor.
 * Painting also sets Togo.screenWidth to this canvas width while that value is not positive.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Logo面板
 */
public final class LogoCanvas extends Canvas{

	public LogoCanvas(){
		logo = Togo.loadImage("/pic/smskb-java.png");
		screenWidth = getWidth();
		screenHeight = getHeight(); 
		
		logo = ImageUtils.scaleImage(logo, screenWidth, screenHeight);
	}
	 /**
     * 主页logo
     */
    public Image logo = null;
   
    private int screenHeight,screenWidth;
    
    public final void paint(Graphics g){
    	if(Togo.screenWidth<=0){
    		Togo.screenWidth=screenWidth;
    	}
    	g.drawImage(logo, screenWidth/2, screenHeight/2, Graphics.VCENTER| Graphics.HCENTER);
    }
    
}
