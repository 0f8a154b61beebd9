/*
 * Loads one quest definition from /res/data/mission/task<id>.txt into a Mission, an Equipment
 * whose label is its description. Scalar fields are read first. Then each optional list is read as
 * a flat int list and regrouped into rows of three or five, with the text "false" marking a list
 * that is absent and stays null.
 */
package unnamed;

public final class Mission extends Equipment {
   public int loop;
   public int missType;
   public int[][] needGoods;
   public int[][] taskGoods;
   public int money;
   public int exp;
   public int[][] prizeGoods;
   public int[][] needEquipment;
   public int npcId;
   public int finishNpcId;

   public static final Mission load(int taskId) {
      ConfigFile file = ConfigFile.open(new StringBuffer().append("/res/data/mission/task").append(taskId).append(".txt").toString());
      Mission mission;
      (mission = new Mission()).kind = file.getInt("type");
      mission.missType = file.getInt("missType");
      String[] names = file.getStrings("name");
      // The name key holds two strings: the first becomes description, which getLabel returns, and
      // the second becomes name.
      mission.description = names[0];
      mission.name = names[1];
      mission.code = file.getInt("id");
      file.getInt("talk");
      mission.exp = file.getInt("exp");
      mission.money = file.getInt("money");
      mission.loop = file.getInt("loop");
      // Only missions of kind other than 0 carry an npc pair, giving the start NPC first and the
      // finishing NPC second; without the key both stay 0.
      if (mission.kind == 0) {
         file.getInt("filmID");
         file.getInt("taskID");
      } else {
         int[] npc;
         if ((npc = file.getInts("npc")) != null) {
            mission.npcId = npc[0];
            mission.finishNpcId = npc[1];
         }
      }

      // Groups the flat list into rows of three: values {5,1,2,7,3,4} become rows {5,1,2} and
      // {7,3,4}. Integer division drops any trailing values that do not fill a row.
      if (!file.getString("taskGoods").equals("false")) {
         int[] values = file.getInts("taskGoods");
         mission.taskGoods = new int[values.length / 3][3];

         for(int i = 0; i < mission.taskGoods.length; ++i) {
            mission.taskGoods[i][0] = values[i * 3 + 0];
            mission.taskGoods[i][1] = values[i * 3 + 1];
            mission.taskGoods[i][2] = values[i * 3 + 2];
         }
      }

      if (!file.getString("needGoods").equals("false")) {
         int[] values = file.getInts("needGoods");
         mission.needGoods = new int[values.length / 3][3];

         for(int i = 0; i < mission.needGoods.length; ++i) {
            mission.needGoods[i][0] = values[i * 3 + 0];
            mission.needGoods[i][1] = values[i * 3 + 1];
            mission.needGoods[i][2] = values[i * 3 + 2];
            System.out.println(new StringBuffer().append("mission.needGoods[i][0]").append(mission.code).append(mission.needGoods[i][0]).append(mission.needGoods[i][1]).append(mission.needGoods[i][2]).toString());
         }
      }

      if (!file.getString("needEQMent").equals("false")) {
         int[] values = file.getInts("needEQMent");
         // Same regrouping in rows of five; for example, 10 values give 2 rows and 12 values still
         // give 2.
         mission.needEquipment = new int[values.length / 5][5];

         for(int i = 0; i < mission.needEquipment.length; ++i) {
            mission.needEquipment[i][0] = values[i * 5 + 0];
            mission.needEquipment[i][1] = values[i * 5 + 1];
            mission.needEquipment[i][2] = values[i * 5 + 2];
            mission.needEquipment[i][3] = values[i * 5 + 3];
            mission.needEquipment[i][4] = values[i * 5 + 4];
         }
      }

      if (!file.getString("prizeGoods").equals("false")) {
         int[] values = file.getInts("prizeGoods");
         mission.prizeGoods = new int[values.length / 3][3];

         for(int i = 0; i < mission.prizeGoods.length; ++i) {
            mission.prizeGoods[i][0] = values[i * 3 + 0];
            mission.prizeGoods[i][1] = values[i * 3 + 1];
            mission.prizeGoods[i][2] = values[i * 3 + 2];
         }
      }

      switch(mission.missType) {
      case 0:
         file.getInt("talkNpcId");
         break;
      case 5:
         file.getInt("bossId");
         break;
      case 6:
         file.getInt("foundNpcID");
         break;
      case 7:
         file.getInt("screenId");
         break;
      case 8:
         file.getInts("dressEQMent");
         break;
      case 10:
         file.getInts("skill");
         break;
      default:
         break;
      }

      return mission;
   }

   public final String getLabel() {
      return this.description;
   }

   /**
    * Ignores the count and returns this same mission.
    */
   public final Equipment withCount(int count) {
      return this;
   }
}
