/*
 * Script trigger files are parsed through ConfigFile into a table of states, each a list of
 * actions stored as parallel arrays of target id, three integer parameters and a text. load reads
 * the file's type key and sends it to one of three parsers. Counted and timed files take their
 * state count from the file, while mission files always have six states and also carry mission
 * ids. Any of the three may add a stateTable parsed from the optional toState text.
 */
package unnamed;

/**
 * 脚本触发器类
 */
public final class ScriptTrigger
{
	/** 触发器类型: 计数型 */
	public static final int TYPE_COUNTED = 0;
	/** 触发器类型: 时间型 */
	public static final int TYPE_TIMED = 1;
	/** 触发器类型: 任务型 */
	public static final int TYPE_MISSION = 2;
	/**
	 * These two types have no parser of their own: load sends type 3 to parseCounted and type 4 to
	 * parseTimed.
	 */
	public static final int TYPE_NON_MISSION = 3;
	public static final int TYPE_FIGHT = 4;
	/** 状态数量 */
	public int count;
	/** 台词数组 */
	public String[][] texts;
	/**
	 * Indexed [state][action] in step with paramA, paramB, paramC and texts; all five share the
	 * same shape.
	 */
	public int[][] targetIds;
	public int[][] paramA;
	public int[][] paramB;
	public int[][] paramC;
	public int mId, getMId, completeMId;
	/**
	 * Records which parser built the trigger, so a type 3 file ends up as TYPE_COUNTED and a type
	 * 4 file as TYPE_TIMED.
	 */
	public int kind;
	/**
	 * Indexed [state][command][field], built from the toState text by parseStates.
	 */
	public String[][][] stateTable;
	
	/**
	 * 构造函数
	 */
	public ScriptTrigger()
	{
		// -1 marks a mission id the file left out, since parseMission only overwrites these when
		// the key is not the text false.
		completeMId = -1;
		getMId = -1;
	}

	/**
	 * 加载触发器数据
	 */
	public static final ScriptTrigger load(String filePath)
	{
		ConfigFile file = ConfigFile.open(filePath);
		// Any type value outside 0 to 4 falls through the switch.
		switch (file.getInt("type"))
		{
			case TYPE_NON_MISSION:
			case TYPE_COUNTED:
				return parseCounted(file);
			case TYPE_FIGHT:
			case TYPE_TIMED:
				return parseTimed(file);
			case TYPE_MISSION:
				return parseMission(file);
		}
		// An unknown type gives null, which callers must check.
		return null;
	}
	/**
	 * Splits three levels deep: ',' separates states, '&' separates the commands of a state and
	 * '|' separates the fields of a command.
	 */
	private static final void parseStates(String text, ScriptTrigger scriptTrigger) {
		String[] states;
			states = UiUtil.split(text, ",");
			scriptTrigger.stateTable = new String[states.length][][];
			for (int i = 0; i < states.length; i++) {
				String[] commands = UiUtil.split(states[i], "&");
				scriptTrigger.stateTable[i] = new String[commands.length][];
				for (int j = 0; j < scriptTrigger.stateTable[i].length; j++) 
					scriptTrigger.stateTable[i][j] = UiUtil.split(commands[j], "|");
			}
		
	}
	/**
	 * Expects a count key, then for each state i a key t<i> giving its action count, then one key
	 * per action.
	 */
	public static final ScriptTrigger parseCounted( ConfigFile cfgFile ) {
		final int count = cfgFile.getInt("count"); 
		final ScriptTrigger scriptTrigger = new ScriptTrigger();
		scriptTrigger.kind = TYPE_COUNTED;
		scriptTrigger.count = count;
		scriptTrigger.targetIds  = new int[count][];
		scriptTrigger.paramA  = new int[count][];
		scriptTrigger.paramB  = new int[count][];
		scriptTrigger.paramC  = new int[count][];
		scriptTrigger.texts  = new String[count][];
		// The literal text false means the file has no state table, and stateTable stays null.
		if (!cfgFile.getString("toState").equals("false")) {
			parseStates(cfgFile.getString("toState"), scriptTrigger);
		}
		for (int i = 0; i < count; i++) {
			// Keys are t0, t1 and so on up to count - 1; a state with t<i> equal to 0 gets empty
			// arrays.
			int actionCount = cfgFile.getInt( "t" + i );
			scriptTrigger.targetIds[i] = new int[actionCount];
			scriptTrigger.targetIds[i] = new int[actionCount];
			scriptTrigger.paramA[i] = new int[actionCount];
			scriptTrigger.paramB[i] = new int[actionCount];
			scriptTrigger.paramC[i] = new int[actionCount];
			scriptTrigger.texts[i] = new String[actionCount];
			for (int j = 0; j < actionCount; j++) {
				// Action keys join the state and action numbers with nothing between them, so
				// state 1, action 2 reads key 12. Each entry must hold at least five fields: four
				// integers then a text. Integer.parseInt throws NumberFormatException on a
				// non-numeric field.
				String[] temp = cfgFile.getStrings("" + i + j);
				scriptTrigger.targetIds[i][j] = Integer.parseInt (temp[0]);
				scriptTrigger.paramA[i][j] = Integer.parseInt (temp[1]);
				scriptTrigger.paramB[i][j] = Integer.parseInt (temp[2]);
				scriptTrigger.paramC[i][j] = Integer.parseInt (temp[3]);
				scriptTrigger.texts[i][j] = temp[4];
			}
		}
		return scriptTrigger;
	}
	/**
	 * Reads the same layout as parseCounted and differs only in the kind it records.
	 */
	public static final ScriptTrigger parseTimed( ConfigFile cfgFile ) {
		final int count = cfgFile.getInt("count"); 
		final ScriptTrigger scriptTrigger = new ScriptTrigger();
		scriptTrigger.kind = TYPE_TIMED;
		scriptTrigger.count = count;
		scriptTrigger.targetIds  = new int[count][];
		scriptTrigger.paramA  = new int[count][];
		scriptTrigger.paramB  = new int[count][];
		scriptTrigger.paramC  = new int[count][];
		scriptTrigger.texts  = new String[count][];
		if (!cfgFile.getString("toState").equals("false")) {
			parseStates(cfgFile.getString("toState"), scriptTrigger);
		}
		for (int i = 0; i < count; i++) {
			int actionCount = cfgFile.getInt( "t" + i );
			scriptTrigger.targetIds[i] = new int[actionCount];
			scriptTrigger.targetIds[i] = new int[actionCount];
			scriptTrigger.paramA[i] = new int[actionCount];
			scriptTrigger.paramB[i] = new int[actionCount];
			scriptTrigger.paramC[i] = new int[actionCount];
			scriptTrigger.texts[i] = new String[actionCount];
			for (int j = 0; j < actionCount; j++) {
				String[] temp = cfgFile.getStrings("" + i + j);
				scriptTrigger.targetIds[i][j] = Integer.parseInt (temp[0]);
				scriptTrigger.paramA[i][j] = Integer.parseInt (temp[1]);
				scriptTrigger.paramB[i][j] = Integer.parseInt (temp[2]);
				scriptTrigger.paramC[i][j] = Integer.parseInt (temp[3]);
				scriptTrigger.texts[i][j] = temp[4];
			}
		}
		return scriptTrigger;
	}
	/**
	 * Reads mID, the optional completeMID and getMID, and toState before the states. Unlike the
	 * other parsers it reads no count key.
	 */
	public static final ScriptTrigger parseMission( ConfigFile cfgFile ) {
		final ScriptTrigger scriptTrigger = new ScriptTrigger();
		scriptTrigger.mId = cfgFile.getInt("mID");
		if (!cfgFile.getString("completeMID").equals("false")) {
			scriptTrigger.completeMId = cfgFile.getInt("completeMID");
		}
		if (!cfgFile.getString("getMID").equals("false")) {
			scriptTrigger.getMId = cfgFile.getInt("getMID");
		}
		if (!cfgFile.getString("toState").equals("false")) {
			parseStates(cfgFile.getString("toState"), scriptTrigger);
		}
		scriptTrigger.kind = TYPE_MISSION;
		// Six states are fixed here, so the file must provide keys t0 to t5.
		scriptTrigger.count = 6;
		scriptTrigger.targetIds  = new int[6][];
		scriptTrigger.paramA  = new int[6][];
		scriptTrigger.paramB  = new int[6][];
		scriptTrigger.paramC  = new int[6][];
		scriptTrigger.texts  = new String[6][];
		for (int i = 0; i < 6; i++) {
			int actionCount = cfgFile.getInt( "t" + i );
			scriptTrigger.targetIds[i] = new int[actionCount];
			scriptTrigger.targetIds[i] = new int[actionCount];
			scriptTrigger.paramA[i] = new int[actionCount];
			scriptTrigger.paramB[i] = new int[actionCount];
			scriptTrigger.paramC[i] = new int[actionCount];
			scriptTrigger.texts[i] = new String[actionCount];
			for (int j = 0; j < actionCount; j++) {
				String[] temp = cfgFile.getStrings("" + i + j);
				scriptTrigger.targetIds[i][j] = Integer.parseInt (temp[0]);
				scriptTrigger.paramA[i][j] = Integer.parseInt (temp[1]);
				scriptTrigger.paramB[i][j] = Integer.parseInt (temp[2]);
				scriptTrigger.paramC[i][j] = Integer.parseInt (temp[3]);
				scriptTrigger.texts[i][j] = temp[4];
			}
		}
		return scriptTrigger;
	}
}
