/*
 * Draws a scrollable detail page in one of two layouts, chosen by mode. Mode 1 turns a train
 * record into ten labelled rows kept in the static details array. Mode 2 pairs up to five fixed
 * labels with the entries of items. Each paint recomputes the row and content heights, and
 * keyPressed uses them to limit scrolling, so the limits only take effect after the first paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 本类为显示车次数详细信息页面的类
 */
public final class TrainDetailCanvas extends Canvas {
	public int clipHeight;
	public Font font = null;
	public int clipWidth;
	public int fontHeight;
	public int rowHeight;
	public int contentHeight;
	/**
	 * Static, so all instances share it, and each constructor resets it.
	 */
	public static String[] details = null; //处理后的车次全部信息
	public String[] items;//要显示的站信息
	public int mode;//标志是哪一种功能

	public int scrollY = 0; // Y轴偏移

	public TrainDetailCanvas(String[] info,Display display, Canvas returnScreen,
			int length) {
		mode=length;
		items = info;
		details = null;
		if (mode==1) {
			details = buildDetails(items);
		}
		this.setTitle("详情如下");
	}

	/**
	 * 合成车次信息，用来输出
	 */
	private static String[] buildDetails(String[] info) {
		// info needs at least twelve entries, and info[11] must be two integers joined by "-",
		// such as "3-7", which Togo.getEntry turns into the depart and arrive labels.
		String seatInfo = info[1];

		String depart = info[2];
		String arrive = info[3];
		String[] tmp = Togo.splitString(info[11], 2, "-");
		int t1 = Integer.parseInt(tmp[0]);
		int t2 = Integer.parseInt(tmp[1]);
		tmp[0] = Togo.getEntry(t1);
		tmp[1] = Togo.getEntry(t2);

		String[] myDetails = new String[10];
		myDetails[0] = "车次：" + info[0];
		myDetails[1] = "等级：" + TrainTicketQuery.trainTypeName(seatInfo.substring(0, 1),seatInfo.substring(1, 2));
		myDetails[2] = "发时：" + depart + "(" + tmp[0] + ")";
		myDetails[3] = "到时：" + arrive + "(" + tmp[1] + ")";
		myDetails[4] = "历程：" + info[4] + " Km";
		myDetails[5] = "硬座：" + info[5];
		myDetails[6] = "软座：" + info[6];
		myDetails[7] = "二等/一等:" + info[7] + "/" + info[8];
		myDetails[8] = "硬卧上/中/下:" + info[9];
		myDetails[9] = "软卧上/下:" + info[10];

		return myDetails;
	}

	public final void paint(Graphics g) {
		// 参数保存
		font =Font.getFont(ImageUtils.fontSetting[0], Font.STYLE_PLAIN,	ImageUtils.fontSetting[1]);
		g.setFont(font);

		//得到窗口宽度
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
		g.translate(0, scrollY); // 滚动
		g.setColor(0xffffff);
		g.fillRect(0, 0, clipWidth , clipHeight- scrollY); // 清屏

		g.setColor(0x006600);// 绿色
		fontHeight = font.getHeight();// 得到字符高度
		// Text is drawn 4 pixels below the top of each row. With fontHeight 16, rowHeight is 20,
		// ten mode-1 rows end at 200, and one spare row makes contentHeight 220.
		rowHeight = fontHeight + 4;
		int startY = 0; // 绘制的起始Y坐标

		switch (mode) {
		case 1:
			for (int i = 0; i < details.length; i++) {
				if (i % 2 == 0) {
					g.setColor(248, 244, 122);
				} else {
					g.setColor(153, 255, 102);
				}
				g.fillRect(0, startY, clipWidth , rowHeight);
				g.setColor(0, 0, 0);
				g.drawLine(0, startY, clipWidth , startY);
				g.setColor(0, 0, 0xff);
				g.drawString(details[i], 2, startY
						+ (rowHeight - fontHeight), Graphics.TOP
						| Graphics.LEFT);
				startY += rowHeight;
			}
			g.setColor(0, 0, 0);
			g.drawLine(0, startY, clipWidth , startY);
			startY+= rowHeight;
			g.setColor(0, 0, 0xff);
			//显示浏览网址
			g.drawString("[网站:www.traininfo.example]", clipWidth / 2,
					startY, Graphics.BOTTOM | Graphics.HCENTER);
			contentHeight = startY;
			break;
		case 2:
			// This local array shadows the static details field, and items may hold at most five
			// entries to stay within it.
			String[] details = { "序号:", "站名:", "到点:","开点:", "里程:" };
			for (int i = 0; i < items.length; i++) {
				g.drawString(details[i], 2, startY, Graphics.TOP
						| Graphics.LEFT);
				g.drawString(items[i], fontHeight * 2 + 3, startY,Graphics.TOP| Graphics.LEFT);
				startY += rowHeight;
			}
			g.setColor(0, 0, 0xff);
			// 显示浏览网址
			g.drawString("[网站:www.traininfo.example]", clipWidth / 2, clipHeight - 10,
					Graphics.BOTTOM | Graphics.HCENTER);
			// Because contentHeight equals the visible height, the down-scroll check in keyPressed
			// already holds at scrollY 0, so mode 2 never scrolls down.
			contentHeight = clipHeight;
			break;
		}
	}

	public final void keyPressed(int key) {
		int action = getGameAction(key);
		if ((action == Canvas.UP) && scrollY < 0) { // 向上
			scrollY += fontHeight;
		}
		if (action == Canvas.DOWN) { // 向下
			// 超过最下部则不再滚动
			if (clipHeight - scrollY >= contentHeight && contentHeight > 0)
				return;

			// Example with clipHeight 180, contentHeight 220 and fontHeight 16: presses move
			// scrollY to -16, -32 and then -48, where 228 reaches 220 and later presses return
			// early.
			scrollY -= fontHeight;
		}
		repaint();
	}

	public final void keyRepeated(int keyCode) {
		keyPressed(keyCode); // 响应长按事件
	}

}
