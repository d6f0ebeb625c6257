/*
 * Sends one text message on a background thread and reports the result on the given Display. run
 * opens an SMS connection to the number with +86 in front, sends messageText, and then shows a
 * success or failure alert that returns to returnScreen. The connection is closed whether or not
 * sending succeeded.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 短信发送线程
 * 
 */
public final class SmsSender extends Thread {
	public String phoneNumber;// 手机号码
	public String messageText;// 短信内容
	public Display display;
	public Displayable returnScreen;// 提示后返回的窗体

	public SmsSender(String phoneNumber, String messageText, Display display, Displayable returnScreen) {
		this.phoneNumber = phoneNumber;
		this.messageText = messageText;
		this.display = display;
		this.returnScreen = returnScreen;
	}

	public final void run() {
		
		MessageConnection smsconn=null;
		Alert a=null;
		try {
			// Send SMS to the specified number
			smsconn = (MessageConnection) Connector.open("sms://+86"+ phoneNumber);
			// Asking for TEXT_MESSAGE is what makes the cast to TextMessage on the next line
			// valid.
			Message msg = smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
			((TextMessage) msg).setPayloadText(messageText);
			smsconn.send(msg);
			a= new Alert("");
			a.setString("已经成功发送至："+ phoneNumber);
			a.setType(AlertType.ALARM);
			// Each alert returns to returnScreen, whichever sender finishes last.
			display.setCurrent(a, returnScreen);
		} catch (Exception e) {
			 // Any exception, from opening the connection through sending, ends up here, so the
			 // user sees a WARNING alert instead of the ALARM one.
			 a= new Alert("");
			a.setString("未能发送至："+phoneNumber);
			a.setType(AlertType.WARNING);
			display.setCurrent(a, returnScreen);
		} finally {
			try {
				if (smsconn != null) {
					smsconn.close();
				}
			} catch (Exception e) {
			}
		}

	}
}
