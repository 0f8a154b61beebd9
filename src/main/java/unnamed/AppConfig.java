/*
 * SMS billing settings, read at start-up from /bin/sms.txt and /bin/subChannels.txt (key:value
 * lines, see ConfigFile), and the SMS body built from them. A missing file or key keeps the default.
 */
package unnamed;

public final class AppConfig {
	/** SMS count per purchase (at least 1) */
	public static int sendTimes = 1;
	/** Yuan per SMS */
	public static int price = 0;
	/** Destination number, sent to as sms://number */
	public static String smsPhoneNum = "";
	/** Last line of the price notice */
	public static String smsMsg = "";
	public static String menuLink = "";
	public static int sendCount;
	/** Sub-channel id, placed between the two parts of the SMS body */
	private static String subId = "";

	public static final void loadConfig (String path) {
		ConfigFile cfg = ConfigFile.open(path);
		if (cfg == null) return;
		sendTimes = Math.max(1, cfg.getInt("sendTimes"));
		price = cfg.getInt("price");
		smsPhoneNum = valueOf(cfg, "smsPhoneNum", smsPhoneNum);
		smsMsg = valueOf(cfg, "smsMsg", smsMsg);
		menuLink = valueOf(cfg, "menuLink", menuLink);
		cfg.close();
	}

	public static final void initSubId (String path) {
		ConfigFile cfg = ConfigFile.open(path);
		if (cfg == null) return;
		subId = valueOf(cfg, "subId", subId);
		cfg.close();
	}

	public static final String buildSmsText (String head, String tail) {
		return head + subId + tail;
	}

	private static final String valueOf (ConfigFile cfg, String key, String def) {
		String text = cfg.getString(key);
		return text == null ? def : text;
	}
}
