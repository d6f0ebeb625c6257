// Stand-in for JSR 120 (Wireless Messaging API), which no served package has: a message to send.
package javax.wireless.messaging;

public interface Message {
}
