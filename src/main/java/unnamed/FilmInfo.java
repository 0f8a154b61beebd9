/*
 * Film records are loaded one per id from the text file /res/film/film<id>.txt through ConfigFile
 * and held in public fields for other code to read, with rect and goods kept as whole int arrays.
 */
package unnamed;

/**
 * 电影数据类
 */
public final class FilmInfo
{
	// 电影ID
	public int id;
	//场景ID
	public int senceId;
	//等级
	public int level;
	//阵法ID
	public int trickId;
	//购买游戏ID
	public int buyGame;
	//脚本ID
	public int scriptId;
	//接取任务ID
	public int getMissionId;
	//完成任务ID
	public int completeId;
	//物品
	public int[] goods;	
	//场景内矩形坐标
	public int[] rect;

	/**
	 * 构造函数
	 */
	public FilmInfo(int type, int scriptId, int specificId, int senceId, int getMissionId, int completeId, int[] rect, int level, int id, int[] goods, int trickId, int buyGame)
	{
		this.scriptId = scriptId;
		this.getMissionId = getMissionId;
		this.completeId = completeId;
		this.senceId = senceId;
		this.rect = rect;
		this.level = level;
		this.id = id;
		this.goods = goods;
		this.trickId = trickId;
		this.buyGame = buyGame;
	}

	/**
	 * 加载电影数据
	 */
	public static final FilmInfo load(int id)
	{
		// The id passed in is used both to build the resource path and as the record's id, so film
		// 7 reads /res/film/film7.txt and gets id 7.
		ConfigFile file = ConfigFile.open("/res/film/film" + id + ".txt");
		return new FilmInfo(file.getInt("type"), file.getInt("scriptID"), file.getInt("specificID"),
				file.getInt("senceID"), file.getInt("getMissionID"), file.getInt("completeID"),
				file.getInts("rect"), file.getInt("level"), id, file.getInts("goods"),
				file.getInt("trickID"), file.getInt("buyGame"));
	}
}
