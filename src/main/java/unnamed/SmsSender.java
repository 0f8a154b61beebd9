/*
 * Sends one text message to address with content on a background thread and reports the outcome to
 * the owning PurchaseScreen by polling. send starts the thread and marks the request pending, and
 * the thread then sets sent, and failed on error. checkSend, called each frame, turns that into
 * confirmItem(sceneIndex) plus a sentCount increment, or confirmItem(-1) on failure, and then
 * clears all three flags.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 短信支付
 */
public final class SmsSender {
	/** 接收地址（shortcode） */
	public String address;
	/** 消息内容 */
	public String content;
	/** 购买界面 */
	private PurchaseScreen owner;

	public SmsSender (PurchaseScreen scene) {
		owner = scene;
	}
	/**
	 * 在后台线程发送短信。
	 */
	private final void sendSms () {
		PurchaseScreen.waiting = true;
		GameManager.pauseMusic();
		new Thread() {
			private final SmsSender sender;

			{
				// 内部线程需要外部类引用访问父对象
				this.sender = SmsSender.this;
			}
			public final void run () {
				MessageConnection conn = null;
				TextMessage msg = null;
				String number = null;
				try {
					number = "sms://" + SmsSender.getAddress(sender);
					conn = (MessageConnection) Connector.open(number);
					msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
					msg.setPayloadText(SmsSender.getContent(sender));
					conn.send(msg);
					conn.close();
					SmsSender.setSent(sender, true);
				} catch (Exception err) {
					try {
						SmsSender.setFailed(sender, true);
						conn.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} finally {
					SmsSender.setSent(sender, true);
					System.gc();
				}
			}
		}.start();
	}

	/**
	 * 每帧轮询发送是否完成。
	 */
	public final void checkSend () {
		if (pending && sent) {
			if (!failed) {
				owner.sentCount++;
				owner.confirmItem(sceneIndex);
			} else {
				owner.confirmItem(-1);
			}
			sent = false;
			failed = false;
			pending = false;
		}
	}
	/**
	 * 触发发送
	 */
	public final void send (int index) {
		// checkSend reacts only when pending and sent are both true, and it reports the index
		// stored here.
		sendSms();
		sceneIndex = index;
		pending = true;
	}

	private boolean sent;
	private boolean failed;
	private boolean pending;
	private int sceneIndex;

	/**
	 * These static accessors let the anonymous thread read and set the sender's private fields.
	 */
	public static final String getAddress (SmsSender sender) {
		return sender.address;
	}

	public static final String getContent (SmsSender sender) {
		return sender.content;
	}

	public static final boolean setSent (SmsSender sender, boolean sentFlag) {
		sender.sent = sentFlag;
		return sentFlag;
	}

	public static final boolean setFailed (SmsSender sender, boolean failFlag) {
		sender.failed = failFlag;
		return failFlag;
	}



}
