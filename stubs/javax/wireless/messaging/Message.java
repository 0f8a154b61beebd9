/*
 * Stand-in for the phone's SMS API (JSR-120), which no served package has: only what SmsSender calls.
 * No provider stands behind it here, so every send fails and a purchase stays unpaid.
 */
package javax.wireless.messaging;

public interface Message {
}
