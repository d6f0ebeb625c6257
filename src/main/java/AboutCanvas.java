/*
 * Draws a scrollable about screen with a version line, usage notes and contact lines, each body
 * wrapped to the canvas width. paint lays the sections out top to bottom, placing each heading at
 * the contentHeight left by the previous drawWrapped call, and keyPressed moves scrollOffset one
 * line at a time using the viewHeight, lineHeight and contentHeight stored by the last paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 关于版本
 */
public final  class AboutCanvas extends Canvas {
    /**
     * Zero or negative; -40 shows the content from y 40 down.
     */
    public int scrollOffset;
    public int viewHeight;
    public int lineHeight;
    public int contentHeight;
    public String usageText =
    "用户在“站站查询”和“车站查询”的时候，如果感觉输入汉字太麻烦可以直接输入车站名称的首字母加＂.＂号。如“石家庄”只需输入“SJZ.”此时系统便会自动列出首字母符合的站点选择您需要的站点即可。关于票价，本程序是按照国铁标准计费标准计费，由于各个站与段存在自己不同的打折方案所以实际票价请已实际车站票价为准。\n";

    /**
     * Breaks on '\n' or when the next char would pass getWidth(): with 12-pixel chars on a
     * 176-pixel canvas, the 15th char (180 > 176) starts line two. The final buffer is drawn even
     * if empty, so text ending in '\n' leaves contentHeight one line below it, where the next
     * heading goes.
     */
    private void drawWrapped(String s, Graphics g, Font vb, int y) {
        StringBuffer byteArray = new StringBuffer();
        int xTemp = 0;

        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c =chars[i];

            if (c == '\n') {
                g.drawString(byteArray.toString(), 0, y, Graphics.TOP | Graphics.LEFT);
                byteArray.delete(0, byteArray.length());
                y += vb.getHeight();
                xTemp = 0;
            } else {
                if ((xTemp += vb.charWidth(c)) > getWidth()) {
                    g.drawString(byteArray.toString(), 0, y, Graphics.TOP | Graphics.LEFT);
                    byteArray.delete(0, byteArray.length());
                    byteArray.append(c);
                    y += vb.getHeight();
                    xTemp = vb.charWidth(c);
                } else {
                    byteArray.append(c);
                }
            }
        }
        g.drawString(byteArray.toString(), 0, y, Graphics.TOP | Graphics.LEFT);
        contentHeight = y;
    }

    public final void paint(Graphics g) {
        viewHeight = g.getClipHeight();
        g.getClipWidth();
        int y = 0;
        Font vb = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        lineHeight = vb.getHeight();
        g.translate(0, scrollOffset);

        // 白色背景
        g.setColor(255, 255, 255);
        // The fill starts at content y 0, so it is lengthened by the scrolled distance to reach
        // the bottom of the screen.
        g.fillRect(0, y, g.getClipWidth(), g.getClipHeight() - scrollOffset);

        // 蓝色标题: "版本信息"
        g.setColor(0, 0, 255);
        g.setFont(vb);
        g.drawString("版本信息", 0, y, Graphics.LEFT | Graphics.TOP);

        Font vn = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // 黑色正文
        String s1 = new StringBuffer("软件:").append(Togo.versionHead).append(",数据:").append(
                Togo.versionTail).append("\n").toString();
        g.setColor(0, 0, 0);
        g.setFont(vn);
        // 正文从标题下方 18 像素处开始
        drawWrapped(s1, g, vn, 18) ;

        // 蓝色标题: "使用说明"
        g.setColor(0, 0, 255);
        g.setFont(vb);
        g.drawString("使用说明", 0, contentHeight, Graphics.LEFT | Graphics.TOP);
        g.setColor(0x0);
        g.setFont(vn);
        drawWrapped(usageText, g, vn, contentHeight + 18);

        // 蓝色标题: "联系方式"
        g.setColor(0, 0, 255);
        g.setFont(vb);
        g.drawString("联系方式", 0, contentHeight, Graphics.LEFT | Graphics.TOP);
        // Gives the contact body the 18-pixel gap under its heading that the other sections get
        // through contentHeight + 18.
        contentHeight += 18;

        // 黑色正文
        String s2 = "网号:123456789\n网址:www.timetable.example";
        g.setColor(0, 0, 0);
        g.setFont(vn);
        drawWrapped(s2, g, vn, contentHeight);
    }

    public final void keyPressed(int key) {
        int action = getGameAction(key);
        if ((action == UP) && (scrollOffset < 0)) {
                scrollOffset += lineHeight;
        }

        if (action == DOWN) {
            // DOWN stops once the view's bottom edge, in content coordinates, reaches
            // contentHeight plus one line, and then returns without a repaint.
            if (-scrollOffset + viewHeight < contentHeight + lineHeight) {
                scrollOffset -= lineHeight;
            } else {
                return;
            }
        }
        repaint();

    }

    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }
}
