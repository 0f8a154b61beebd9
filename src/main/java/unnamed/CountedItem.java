/*
 * Stackable equipment of kind 3 that carries three extra int fields and shows its count in its
 * label.
 */
package unnamed;

public final class CountedItem extends Equipment{
	public int active=0;
	public int reversed=0;
	public int damage=0;

	public CountedItem(){
		//设置物品类别
		this.kind=3;
	}

	/**
	 * return物品名称和个数
	 */
	public final String getLabel(){
		// A count of zero or less gives only the name; name "Potion" with count 5 gives
		// "PotionX5".
		return name+(count>0?"X"+count:"");
	}

	/**
	 * 复制物品并设置数量
	 * @param count 物品数量
	 * @return 新的物品
	 */
	public final Equipment withCount(int count){
		CountedItem item=new CountedItem();
		item.code = this.code;
		item.cost = this.cost;
		item.count = count;
		item.name = this.name;
		item.tier = this.tier;
		item.kind = this.kind;
		item.status = this.status;
		item.power = this.power;
		item.quality = this.quality;
		// textColor is set to 0xFFFFFF rather than copied from this item.
		item.textColor = 0xFFFFFF;
		item.description = this.description;
		item.active = this.active;
		item.reversed = this.reversed;
		item.damage = this.damage;
		return item;
	}
}
