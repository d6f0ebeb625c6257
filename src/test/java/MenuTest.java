/*
 * Checks the about page and the main menu grid through key presses and commands sent on the
 * emulator's event thread. Each test reads fields the canvases expose, such as scrollOffset,
 * lineHeight and selectedIndex, right after each key. The tests share one running MIDlet, and
 * JUnit runs them in name order.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// 退出 ends the MIDlet, so it runs last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	@Test
	public void aboutPageScrollsAndGoesBack() throws Exception {
		// Menu cell 6 opens the about page.
		Togo togo = Phone.open(6);
		AboutCanvas about = Phone.waitFor(AboutCanvas.class);
		// the page measures itself when it is first painted
		for (int i = 0; i < 200 && about.lineHeight == 0; i++) {
			Thread.sleep(50);
		}
		// UP at the top leaves the offset at 0, and each DOWN is expected to lower it by one
		// lineHeight.
		Phone.key(about, Canvas.UP);
		assertEquals(0, about.scrollOffset);
		int steps = 0;
		// The loop ends when a DOWN leaves the offset unchanged at the bottom of the page. The cap
		// of 100 ends a page that never stops scrolling.
		while (steps < 100) {
			int before = about.scrollOffset;
			Phone.key(about, Canvas.DOWN);
			if (about.scrollOffset == before) {
				break;
			}
			assertEquals(before - about.lineHeight, about.scrollOffset);
			steps++;
		}
		assertTrue(steps > 0 && steps < 100);
		// At the bottom, the shown window from -scrollOffset to -scrollOffset + viewHeight must
		// reach the end of the content.
		assertTrue(-about.scrollOffset + about.viewHeight >= about.contentHeight);
		Phone.key(about, Canvas.UP);
		// One UP from the bottom goes back one line. With 5 steps down, for example, the offset
		// becomes -4 × lineHeight.
		assertEquals(-(steps - 1) * about.lineHeight, about.scrollOffset);
		Phone.press(about, togo.backCommand);
		Phone.waitFor(togo.mainMenu);
	}

	@Test
	public void arrowKeysAndPointerMoveTheSelectionAndConfirmOpensIt() throws Exception {
		Togo togo = Phone.atMenu();
		ThumbnailGrid menu = togo.mainMenu;
		menu.selectedIndex = 0;
		// The moves expect rows of three: RIGHT 0→1, DOWN 1→4, LEFT 4→3 and UP 3→0. UP from 0
		// wraps to 6, and two RIGHTs go 6→7→0.
		Phone.key(menu, Canvas.RIGHT);
		assertEquals(1, menu.selectedIndex);
		Phone.key(menu, Canvas.DOWN);
		assertEquals(4, menu.selectedIndex);
		Phone.key(menu, Canvas.LEFT);
		assertEquals(3, menu.selectedIndex);
		Phone.key(menu, Canvas.UP);
		assertEquals(0, menu.selectedIndex);
		Phone.key(menu, Canvas.UP);
		assertEquals(6, menu.selectedIndex);
		Phone.key(menu, Canvas.RIGHT);
		Phone.key(menu, Canvas.RIGHT);
		assertEquals(0, menu.selectedIndex);
		// A point one pixel right of cell 2's x and one cell height below its y is expected to
		// select cell 2. The point (1, 1) hits no cell and leaves the selection unchanged.
		menu.pointerPressed(menu.positions[2][0] + 1, menu.positions[2][1] + menu.cellHeight);
		assertEquals(2, menu.selectedIndex);
		menu.pointerPressed(1, 1);
		assertEquals(2, menu.selectedIndex);

		Phone.press(menu, togo.confirmCommand);
		Form form = Phone.waitFor(Form.class);
		assertEquals("车站查询", form.getTitle());
		Phone.press(form, togo.backCommand);
		Phone.waitFor(menu);
		menu.selectedIndex = 0;
		Phone.press(menu, togo.confirmCommand);
		assertEquals("站站查询", Phone.waitFor(Form.class).getTitle());
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		Togo togo = Phone.atMenu();
		// The back command goes straight to the station form's listener, and it must bring back
		// the menu.
		Phone.press(togo.stationForm, togo.backCommand);
		Phone.waitFor(togo.mainMenu);
		// Cell 7 is expected to end the MIDlet.
		togo.mainMenu.selectedIndex = 7;
		Phone.press(togo.mainMenu, togo.confirmCommand);
		Phone.waitForExit();
	}
}
