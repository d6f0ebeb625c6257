/*
 * Shows the eight images as square thumbnails in a 3-by-3 grid, leaving the last cell empty, and
 * tracks a selected cell. paint loads and scales each image only on first use, caching it in
 * images, and records each cell's top-left corner in positions. drawSelection and pointerPressed
 * read those corners, so hit testing matches the last paint. Keys and taps change selectedIndex
 * and repaint, which redraws the blue outline.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 缩略图类
 *
 */
public final class ThumbnailGrid extends Canvas{
	/**
	 * 各图片名字
	 */
    public static final String[] imageNames = {
        "0.png", "1.png", "2.png", "3.png", "4.png", "5.png", "6.png", "7.png"};
    /**
     * 装载图片的容器
     */
    public Image[] images = new Image[imageNames.length];
    /**
     * 缩略图的宽和高
     */
    public int cellWidth,cellHeight;
    /**
     * 缩略图的选择索引
     */
    public int selectedIndex = 0;
    /**
     * 每个缩略图的位置 定位
     */
    public int[][] positions = new int[8][2];   
    
    public final void paint(Graphics g) {
    	int screenWidth = getWidth();
       	int screenHeight = getHeight();
       	System.out.println("窗体宽:"+screenWidth+",高:"+screenHeight);
        int spaceBetweenCellHorizontal;
        int spaceBetweenCellVirtual;
        int paddingHorizontal;
        int paddingVirtual;
        // Any exception, such as a missing image, is printed and ends this paint early, so later
        // cells and the outline are not drawn.
        try {
	       	//根据屏幕的宽与高 缩略图的类型是能过固定比例缩放后的一致正方形
	       	//spaceBetweenCell 为缩略图之间的间距
	       	if(screenHeight >= screenWidth){
	       		//高大于等于宽的 按宽来 等量缩放
	       		cellWidth = (screenWidth / 4);
	       		// The cell is a quarter of the shorter side and the gap a quarter of the cell, so
	       		// three cells and four gaps fill that side. For 240x320 the cell is 60, the gap
	       		// 15, and the grid is moved down 40 to centre it.
	       		cellHeight = cellWidth;
	       		spaceBetweenCellHorizontal = cellWidth / 4;
	       		spaceBetweenCellVirtual = spaceBetweenCellHorizontal;
	       		paddingHorizontal = (0);
	       		paddingVirtual = ((screenHeight - screenWidth) / 2);
	       	}else{
	       		//宽大于高
	       		cellWidth = (screenHeight /4);
	       		cellHeight = cellWidth;
	       		spaceBetweenCellHorizontal = cellWidth / 4;
	       		spaceBetweenCellVirtual = spaceBetweenCellHorizontal;
	       		
	       		// In landscape the grid is centred horizontally and starts one extra gap from the
	       		// top.
	       		paddingHorizontal = (screenWidth - screenHeight) / 2;
	       		paddingVirtual = spaceBetweenCellVirtual;
	       	}
    		
	       	g.setColor(0x00FFFFFF);
	        g.fillRect(0, 0, screenWidth, screenHeight);
	        int index = 0;
	        //3 by 3 grid
	        
	        for (int row = 0; row < 3; row++) {
	            for (int col = 0; col < 3; col++) {
	            	//sequence
	                index = row * 3 + col;
	                // Index 8 has no image, so the ninth cell is skipped.
	                if(index >= imageNames.length){
	                	break;
	                }
	                
	                if (images[index] == null) {
	                	//加载并缩放
	                	images[index] = Image.createImage("/pic/" + imageNames[index]);
		            	images[index] = ImageUtils.scaleImage(images[index],cellWidth,cellHeight);
	                }
	                
	                //计算坐标 索引
	                int x = spaceBetweenCellHorizontal * (col + 1) + col * cellWidth+paddingHorizontal;
	                // Rows step by cellWidth, which equals cellHeight; in the 240x320 case cell 4
	                // lands at (90,130).
	                int y = spaceBetweenCellVirtual * (row + 1) + row * cellWidth + paddingVirtual;
	                
	                g.drawImage(images[index], x,y,Graphics.TOP | Graphics.LEFT);
	                //记录每个图片的坐标以便选小 与grid 图片的是时候 与之关联
	                positions[index][0] = x;
	                positions[index][1] = y;
	            }
	        }
	        drawSelection(g, selectedIndex);
    	} catch (Exception e) {
			System.out.println(e.toString());
		}
    }

    /**
     * Draws two blue rounded rectangles 3 and 2 pixels outside the cell, then restores the
     * previous colour.
     */
    private void drawSelection(Graphics g, int selectedIndex) {
        int x = positions[selectedIndex][0];
        int y = positions[selectedIndex][1];
        
        int oldcolor = g.getColor();

        g.setColor(0x000000FF);
        g.drawRoundRect(x - 3, y - 3, cellWidth + 6, cellHeight + 6,5,5);

        g.setColor(0x000000FF);
        g.drawRoundRect(x - 2, y - 2, cellWidth + 4, cellHeight + 4,5,5);
        
        g.setColor(oldcolor);
    }
    
    
    public final void keyPressed(int keyCode) {
    	int action = getGameAction(keyCode);
    	System.out.println(action);
    	int selectedIndex = this.selectedIndex;
    	if (keyCode == DOWN || action == DOWN) {
            // Down moves three cells, wrapping past the bottom row. Landing on the empty cell 8
            // goes to 2 instead, so 5 goes to 2 and 7 goes to 1.
            this.selectedIndex = (selectedIndex + 3 < 9 ? selectedIndex + 3 : selectedIndex + 3 - 9);
            if(this.selectedIndex == 8){
            	this.selectedIndex = 2;
            }
            repaint();
        } 
        if (keyCode == UP || action == UP) {
            // Up wraps the other way; 2 would reach 8 and goes to 5 instead.
            this.selectedIndex = (selectedIndex - 3 >= 0 ? selectedIndex - 3 : selectedIndex - 3 + 9);
            if(this.selectedIndex == 8){
            	this.selectedIndex = 5;
            }
            repaint();
        } 
        if (keyCode == LEFT || action == LEFT) {
            // Left stops at 0, while right wraps from 7 back to 0.
            this.selectedIndex = (selectedIndex > 0 ? selectedIndex - 1 : 0);
            repaint();
        } 
        if (keyCode == RIGHT || action == RIGHT) {
            this.selectedIndex = (selectedIndex < imageNames.length - 1 ? selectedIndex + 1 : 0);    
            repaint();
        }
    }
    
    public final void keyRepeated(int keyCode) {
    	keyPressed(keyCode);
    }

    public final void pointerPressed(int x, int y) {
    	
        int index = 0;
        boolean found = false;
        
        int[][] positions = this.positions;
        // Picks the first cell whose rectangle, edges included, contains the point; a miss leaves
        // the selection unchanged.
        for (int i = 0, len = positions.length; i < len; i++) {
            
        	int x1 = positions[i][0];
            int y1 = positions[i][1];
            
            if (x >= x1 && x <= x1 + cellWidth && y >= y1 && y <= y1 + cellHeight) {
                found = true;
                index = i;
                break;
            }
            
        }
        
        if (found) {
            selectedIndex = index;
            repaint();
        }
        
    }

    
}
