// Stand-in for JSR 120 (Wireless Messaging API), which no served package has: a text message.
package javax.wireless.messaging;

public interface TextMessage extends Message {
	public void setPayloadText(String data);
}
