/*
 * Models one skill as an Item with mana cost, range, power, proficiency and a link to the next
 * skill, and builds its display text. A static table gives, per role, the level at which each
 * skill is learned. copyWithProficiency makes per-owner instances whose name holds the full level
 * text, which describe appends last. getNextSkill looks up the follow-on skill through Inventory
 * once proficiency reaches its maximum.
 */
package unnamed;

public final class Skill extends Item {
   public int rank;
   public int range = 0;
   public int power;
   public int extra = 0;
   public int baseEffect;
   public int manaCost;
   public int nextSkillId;
   public int flagA = 0;
   public int flagB = 0;
   public int maxProficiency;
   public int proficiency;
   public int[][] levelTable;
   public int level;
   public static int maxLevel = 3;
   // Per role: pairs of skill code and the level at which the skill is learned.
   public static int[][][] learnTable = new int[][][]{{{29, 1}, {69, -1000}, {79, -1000}, {74, -1000}, {84, -1000}, {89, 40}}, {{34, 1}, {116, 1}, {95, 70}, {100, 50}, {0, 0}, {0, 0}}, {{39, 1}, {106, 15}, {111, 35}, {64, 25}, {105, 45}, {0, 0}}, {{44, 1}, {90, 1}, {59, 50}, {54, 25}, {49, 15}, {24, 70}}};

   /**
    * Role ids are 1-based, so only roles 1 to 4 are valid and any other id throws
    * ArrayIndexOutOfBoundsException. It returns the level of the first matching code, or 0 if
    * there is none; for example, role 3 with code 111 gives 35, and role 1 with code 69 gives
    * -1000.
    */
   private static final int findLearnLevel(int roleId, int skillCode) {
      for(int i = 0; i < learnTable[roleId - 1].length; ++i) {
         if (skillCode == learnTable[roleId - 1][i][0]) {
            return learnTable[roleId - 1][i][1];
         }
      }

      return 0;
   }

   /**
    * Ranges 0 to 2 and kinds 1 to 3 map to fixed labels; any other value yields an empty string.
    */
   public static final String rangeName(int range) {
      switch(range) {
      case 0:
         return "单体。";
      case 1:
         return "群体。(两个)";
      case 2:
         return "全体。";
      default:
         return "";
      }
   }

   public static final String typeName(int kind) {
      switch(kind) {
      case 1:
         return "攻击型技能。";
      case 2:
         return "辅助型技能。";
      case 3:
         return "攻击辅助型技能。";
      default:
         return "";
      }
   }

   public static final String levelName(int level) {
      return new StringBuffer().append(level).append("级").toString();
   }

   /**
    * For a skill the role lacks, a positive learn level gives a line naming that level, while 0 or
    * a negative value such as -1000 gives the hint line instead. For a known skill below level 5
    * with a nonzero maximum, the role's own proficiency is shown via findSkill. Type, range, cost
    * and any positive base effect follow, and name comes last.
    */
   public final String describe(Role role) {
      String text = new StringBuffer().append(this.description).append("\n").toString();
      if (!role.isSkillKnown(this.code)) {
         int learnLevel;
         if ((learnLevel = findLearnLevel(role.roleId, this.code)) > 0) {
            text = new StringBuffer().append(text).append("获得技能：当升级到").append(learnLevel).append("级自动获得！").append("\n").toString();
         } else {
            text = new StringBuffer().append(text).append("提示：如果图标没点亮，将不会获得熟练度\n").toString();
         }
      } else if (this.level < 5 && this.maxProficiency > 0) {
         text = new StringBuffer().append(text).append("熟练度:").append(role.findSkill(this.code).proficiency).append("/").append(this.maxProficiency).append("\n").toString();
      }

      text = new StringBuffer().append(text).append("类型:").append(typeName(this.kind)).append("\n").toString();
      text = new StringBuffer().append(text).append("范围:").append(rangeName(this.range)).append("\n").toString();
      text = new StringBuffer().append(text).append("消耗灵力:").append(this.manaCost).append("\n").toString();
      if (this.baseEffect > 0) {
         text = new StringBuffer().append(text).append("基本效果值:").append(this.baseEffect).append("\n").toString();
      }

      return text = new StringBuffer().append(text).append(this.name).toString();
   }

   /**
    * Like describe, but it adds the level label, uses the given proficiency, and has no type line;
    * from level 5 up, or with a zero maximum, the proficiency line is left out.
    */
   private final String describeWithLevel(int currentProficiency) {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(new StringBuffer().append(this.description).append("(").append(levelName(this.level)).append(")").append("\n").toString());
      if (this.level < 5 && this.maxProficiency > 0) {
         buffer.append(new StringBuffer().append("熟练度:").append(currentProficiency).append("/").append(this.maxProficiency).append("\n").toString());
      }

      buffer.append(new StringBuffer().append("范围:").append(rangeName(this.range)).append("\n").toString());
      buffer.append(new StringBuffer().append("消耗灵力:").append(this.manaCost).append("\n").toString());
      if (this.baseEffect > 0) {
         buffer.append(new StringBuffer().append("基本效果值:").append(this.baseEffect).append("\n").toString());
      }

      buffer.append(this.name);
      return buffer.toString();
   }

   /**
    * A skill with level 0 or below has no power.
    */
   public final int getPower() {
      return this.level <= 0 ? 0 : this.power;
   }

   public final int getBaseEffect(Role role) {
      return this.baseEffect;
   }

   public final Skill getNextSkill() {
      // Returns null when there is no next id or proficiency is below the maximum. Otherwise it
      // returns a fresh copy at 0 proficiency; for example, proficiency 100 of 100 with next id 70
      // gives skill 70 at 0. With a maximum of 0, any non-negative proficiency qualifies.
      return this.nextSkillId != 0 && this.proficiency >= this.maxProficiency ? Inventory.getTrickById(this.nextSkillId).copyWithProficiency(0) : null;
   }

   /**
    * levelTable is shared by reference, not copied, and flagA and flagB stay 0. name must be set
    * before describeWithLevel runs, because the level text ends with it, and the result then
    * replaces name.
    */
   public final Skill copyWithProficiency(int newProficiency) {
      Skill copy;
      (copy = new Skill()).code = this.code;
      copy.description = this.description;
      copy.kind = this.kind;
      copy.proficiency = newProficiency;
      copy.extra = this.extra;
      copy.quality = this.quality;
      copy.textColor = this.textColor;
      copy.levelTable = this.levelTable;
      copy.level = this.level;
      copy.manaCost = this.manaCost;
      copy.baseEffect = this.baseEffect;
      copy.maxProficiency = this.maxProficiency;
      copy.range = this.range;
      copy.power = this.power;
      copy.nextSkillId = this.nextSkillId;
      copy.rank = this.rank;
      copy.range = this.range;
      copy.name = this.name;
      copy.name = copy.describeWithLevel(newProficiency);
      return copy;
   }
}
