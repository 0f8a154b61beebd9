/*
 * Static pricing rules for moving items against an Inventory's money: buy charges money
 * and adds items, and sell refunds money and removes them. Both take the unit price from
 * price.
 */
package unnamed;

public final class Formula {

	private Formula()
	{
	}

	public static final byte buy(Equipment item, int count, Inventory inventory, int attr0, int roleLevel)
	{
		// When wouldOverflow is true this returns 1 without charging anything. Otherwise 2 means money
		// is short and 0 means the cost was charged and the items added.
		if (inventory.wouldOverflow(item, count)) {
			return 1;
		}
		int cost = multiply(price(item.cost, false, attr0, roleLevel), count);
		
		if (inventory.money >= cost) {
			inventory.addMoney(-cost);
			switch (item.kind)
			{
			case 1:
				for (int i = 0; i < count; i++)
				{
					inventory.addItem(item, 0);
				}
				
				break;
			default:
				inventory.addItem(item, count);
			}
			return 0;
		}
		return 2;
	}

	public static final byte sell(Equipment item, int count,
			Inventory inventory, int attr0)
	{
		switch (item.status)
		{
		case 0:
		case 1:
		case 4:
		case 5:
			// The refund is half the cost per item, so cost 30 and count 2 adds 30 back. Status 2,
			// status 3 and any other status return 1 and change nothing.
			inventory.addMoney(multiply(price(item.cost, true, attr0, 100), count));
			inventory.removeItem(item, count);
			return 0;
		case 2:
		case 3:
		}
		return 1;
	}

	public static final int price(int baseValue,
			boolean reverse, int attrType, int roleLevel)
	{
		switch (attrType)
		{
		case 0:
			if (reverse) {
				return baseValue * 50 / 100;
			}else{
				// roleLevel / 100 is integer division, so roleLevel 250 gives a factor of 2 and
				// anything below 100 gives 0.
				return baseValue * 1 * (roleLevel /100);
			}
		case 1:
			if (reverse) {
				return baseValue * 50 / 100;
			}else{
				return baseValue * 0 * (roleLevel /100);
			}
		}
		
		return 0;
	}

	public static final int multiply(int a, int b)
	{
		return a * b;
	}
}
