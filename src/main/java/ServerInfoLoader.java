/*
 * Fetches recommendation data over HTTP on its own thread while a loading screen shows, and checks
 * that the reply carries the expected tags. A valid reply is parsed into rows, stored through
 * Togo.saveRecords and then shown as a list. A null or malformed reply sends the user back to the
 * return screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ServerInfoLoader implements Runnable {
	public Display display;
	public Displayable returnScreen;
	public String url;
	public final Togo togo;

	public ServerInfoLoader(
			Togo togo,
			String url,
			Display display,
			Displayable returnDisplayable) {
		this.togo = togo;
		this.url = url;
		this.display = display;
		returnScreen = returnDisplayable;
	}

	public final void run() {
		LoadingCanvas lc = new LoadingCanvas("正在获取服务器信息...", true);
		display.setCurrent(lc);
		Togo.serverResponse = Togo.httpGet(url);
		if (Togo.serverResponse == null) {
			lc.stop();
			togo.display.setCurrent(returnScreen);
			return;
		}
		Togo.serverResponse = Togo.serverResponse.trim();
		System.out.println(new StringBuffer("读取数据：")
				.append(Togo.serverResponse).toString());
		// The reply must start with the opening tag, have its closing tag after index 10, and
		// contain both the v and e tags that parseSoftInfo cuts on.
		if (Togo.serverResponse.startsWith("<softinfo>")
				&& Togo.serverResponse.indexOf("</softinfo>") > 10
				&& Togo.serverResponse.indexOf("<v>") >= 0 && Togo.serverResponse.indexOf("<e>") >= 0) {
			int startVPos, endVPos, version;
			startVPos = Togo.serverResponse.indexOf("<v>");
			endVPos = Togo.serverResponse.indexOf("</v>");
			version = Integer.parseInt(Togo.serverResponse.substring(
					startVPos + 3, endVPos));
			// parseSoftInfo puts the date code and version in row 0, which Togo's cache check
			// reads later; the table is stored before it is shown.
			ImageUtils.recommendations = Togo.parseSoftInfo(Togo.serverResponse);
			togo.saveRecords(ImageUtils.recommendStore, ImageUtils.recommendations);
			lc.stop();
			togo.showRecommendations(ImageUtils.recommendations);
		} else {
			System.out.println("信息不完整，要求用户稍后再试！");
			lc.stop();
			togo.display.setCurrent(returnScreen);
		}
	}
}
