/*
 * Holds shared static settings (train table headings, font face and size choices, the current font
 * setting, record store names) and small helpers: converting a String grid to a Vector of row
 * Vectors and back, copying arrays and grids, nearest-neighbour scaling of an Image, and reading
 * today's date as zero-padded strings. The grid helpers take their row width from row 0, so grids
 * are expected to be rectangular.
 */
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片工具集
 */
public final class ImageUtils {
	/**火车表头*/
	public static String[] trainLabels = new String[]{"车次","等级","发时","到时","里程","硬座","软座","二等","一等","硬卧上/中/下","软卧上/下","发站/到站"};
	/**字号名称 */
	public static String[] fontSizeLabels = new String[]{"大号","中号","小号"};
	/**字体组*/
	public static String[] fontNames = new String[]{"MONOSPACE","PROPRORTONAL","SYSTEM"};
	/**
	 * 字体类型
	 */
	public static int[] fontFaces= new int[]{Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL,Font.FACE_SYSTEM};
	/**
	 * 字体尺寸
	 */
	public static int[] fontSizes= new int[]{Font.SIZE_LARGE,Font.SIZE_MEDIUM,Font.SIZE_SMALL};
	/**
	 * 当前字体：字体类型, 字体尺寸
	 */
	public static int[] fontSetting = new int[2];
	/**
	 * 站站查询结果显示的字段，每项为：字段序号, 宽度
	 */
	public static String[][] columnSettings=null;
	/**
	 * 精彩推荐的缓存，首项为：日期, 版本，其后每项为：名称, 链接
	 */
	public static String[][] recommendations=null;
	/**
	 * 精彩推荐的Record store
	 */
	public static String recommendStore="goodsoftware";
	/**
	 * 设置项的Record store
	 */
	public static String settingsStore="SysSetting";
	public static String fontStore="ifont";
	/**
	 * 精彩推荐地址
	 */
	public static String recommendUrl="http://www.apphost.example/smskb/software.txt";
	/**
	 * @param grid
	 * @return vector of vectors
	 */
	public static Vector gridToVector(String[][] grid) {
		
		Vector vector = new Vector();
		// An empty grid throws ArrayIndexOutOfBoundsException at grid[0]. Rows shorter than row 0
		// throw too, and longer rows are cut to its width.
		int line = grid.length;
		//Line width
		int lineWidth = grid[0].length;
		
		for (int i = 0; i < line; i++) {
			Vector lineVector = new Vector();
			for (int j = 0; j < lineWidth; j++) {
				lineVector.addElement(grid[i][j]);
			}
			vector.addElement(lineVector);
		}
	
		return vector;
	}
	
	
	/**
	 * @param vector
	 * @return grid
	 */
	public static String[][] vectorToGrid(Vector vector) {
		
		//vector line length
		int length = vector.size();
		//each vector size; an empty vector gives a grid of no rows
		int width = length == 0 ? 0 : ((Vector)vector.elementAt(0)).size();
		
		String[][] grid = new String[length][width];
		for (int i = 0; i < length; i++) {
			for (int j = 0; j < width; j++) {
				// Each element is turned into text with toString, so every row must hold at least
				// as many elements as row 0.
				grid[i][j] = ((Vector)vector.elementAt(i)).elementAt(j).toString();
			}
		}
		return grid;
	}
	
	public static String[] copyArray(String[] names) {
		int count = names.length;
		// A new array holding the same String references. Since Strings are immutable, the copy
		// can be changed without touching names.
		String[] temp = new String[count];
		for(int i=0;i<count;i++){
			temp[i] = names[i];
		}
		return temp;
	}
	
	public static String[][] copyGrid(String[][] grid) {
		int y = grid.length;
		int x = grid[0].length;
		String[][] temp = new String[y][x];
		
		for (int i = 0; i < y; i++) {
			for (int j = 0; j < x; j++) {
				temp[i][j] = grid[i][j];
			}
		}
		
		return temp;
	}
	
	/**
	 * Scales by nearest neighbour in two passes with 16.16 fixed-point steps: first to width w
	 * into a buffer of the source height, then to height h. Each one-pixel clip shows the source
	 * shifted so the sampled column lands at x. For sw=100 and w=50, dx is 2.0 and sx starts at
	 * 1.0, so columns 1, 3, 5 and so on are taken.
	 */
	public static Image scaleImage(Image source, int w, int h) {
    	
		int sw = source.getWidth();
    	int sh = source.getHeight();
    	
        Image buffer = Image.createImage(w, sh);
        Graphics g = buffer.getGraphics();
        int dx = (sw << 16) / w;
        int sx = dx / 2;
        for(int x = 0; x < w; x++) {
            g.setClip(x, 0, 1, sh);
            int tx = x - (sx >> 16);
            g.drawImage(source, tx, 0, Graphics.LEFT | Graphics.TOP);
            sx += dx;
        }

        Image image = Image.createImage(w, h);
        g = image.getGraphics();
        int dy = (sh << 16) / h;
        int sy = dy / 2;
        for(int y = 0; y < h; y++) {
            g.setClip(0, y, w, 1);
            int ty = y - (sy >> 16);
            g.drawImage(buffer, 0, ty, Graphics.LEFT | Graphics.TOP);
            sy += dy;
        }
        
        return image;
    }
	
	/**
	 * 得到当前日期年月日 yyyy-MM-dd
	 * @return {年, 月, 日}
	 */
	public static final String[] currentDate(){
		String[] ss = new String[3];
		Calendar ca = Calendar.getInstance();
		int year=ca.get(Calendar.YEAR);
		// Calendar months start at 0, hence the +1. Single-digit months and days get a leading
		// zero, so 3 becomes 03.
		int month = (ca.get( Calendar.MONTH )+1);
		int day=ca.get(Calendar.DAY_OF_MONTH);
		
		ss[0] = String.valueOf(year);
		ss[1] = month<=9?new StringBuffer("0").append(String.valueOf(month)).toString():String.valueOf(month);
		ss[2] = day<=9?new StringBuffer("0").append(String.valueOf(day)).toString():String.valueOf(day);
		
		return ss;
	}
}
