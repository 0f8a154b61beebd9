/*
 * Builds paged help or info text for a Graphics screen: load picks a set of sections by mode,
 * fixes the panel size, and works out how many screens each section needs once its lines are
 * wrapped to the panel width. paint finds the section that holds the current screen, scrolls its
 * wrapped text into a clipped window and draws a screen counter, while handleKey moves between
 * screens with wraparound. load must run before paint or handleKey, and again after release, since
 * both read the arrays and counts it builds and it needs UiUtil.font.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPager {
	
	/**
	 * Each row is one section: element 0 is its heading, drawn centred, and the rest are
	 * paragraphs that get wrapped.
	 */
	private String[][] pages = null;
	
	/**
	 * Holds the number of screens, not text lines, that each section of pages needs.
	 */
	private int[] lineCounts = null;

    private int pageCount;
    
    private int textAreaHeight;
    
    private int lineHeight;
    
    private int linesPerPage;
    
    private int currentPage;
    
    private String[] gameTitleSection;
    
    private String[] storySection = null;
    
    private String[] basicControlsSection = null;
    
    private String[] spiritSection = null;
    
    private String[] forgingSection = null;
    
    private String[] inlaySection = null;
    
    private String[] synthesisSection = null;
    
    private String[] attributeSection = null;
    
    private String[] skillSection = null;
    
    private String[] flySection = null;
    
    private String[] setSection = null;
    
    private String[] herbSection = null;
    
    private String[] talismanSection = null;
    
    public int width;
    
    public int height;
    
    public int originX;
    
    public int originY;
    
    private int mode;

    
    public TextPager() {
	}
    
    /**
     * Mode 0 gives a single contact page, mode 1 the title, story and all help sections at
     * 320x240, and mode 2 the help sections without title or story in a 166x200 panel whose
     * originX and originY keep whatever they already held.
     */
    public final void load(int mode) {
    	this.mode = mode;
    	pageCount = 0;
    	currentPage = 0;
    	// The sections are only built for a positive mode, so mode 0 never allocates them.
    	if (mode > 0) {
	    	this.gameTitleSection = new String[] {"-游戏名称-", "传统仙侠扛鼎之作《圣教英雄传》"};
	    	if (mode == 1) {
	    	this.storySection = new String[] {"-背景故事-",
	    			"圣教？魔教？一念之间！",
	    			"弃文修武能否担起拯救天下的重任？",
	    			"误闯相亲，得生死好友，并肩天涯路上，两美人红颜薄命。",
	    			"揭露正道的丑恶嘴脸，重新定义是非黑白，情节曲折离奇，战斗别出心裁，画面立体真实，技能效果绚丽，一切尽在——《圣教英雄传》。"
	    			};
	    	}
	    	this.basicControlsSection = new String[] {"-基本操作-", 
					"行走界面：", 
					"“2”,“4”,“6”,“8”键或 “上”,“下”,“左”,“右”键控制人物行走。",
					"“确定键”或“5”键触发对话，打开宝箱，继续对话等。左软键打开菜单系统。",
					"“*”键可以切换开关“御剑凌空”法术",
					"系统、战斗界面:",
					"“2”,“4”,“6”,“8”键或 “上”,“下”,“左”,“右”键选择需要操作的选项。",
					" 左软键,“5”,“确定”键，确定选择。",
					"右软键返回上一层或退出选择。"};
	    	this.spiritSection = new String[] {"元神系统介绍：",
					"元神分为三种类型，包括：上丹田、下丹田、大周天。",
					"修练上丹田，灵力、速度会有大幅的提升，选择修炼下丹田的话，体力、暴击率将会提升很多，选择大周天的话，闪避和仙攻的提升会很大。",
					"元神修炼到达顶级人物可以到达一个新的境界，上丹田会练成技能【净衣咒】，下丹田会练成技能【摄魂】，大周天会练成技能【龙啸九天】。"
					};
	    	this.forgingSection = new String[] {"-锻造系统-",
					"锻造能够提升装备的属性。",
					"武器的初级锻造：武器+矿类+仙石类。其他装备的初级锻造：防具+鳞类+仙石类。最多可以锻造5次。",
					"初级锻造：",	
					"武器（防具）+（破碎的）矿石（鳞片）+（破碎的）仙石，可以提升武器（防具）的属性5%。",
					"中级锻造：",	
					"武器（防具）+（大块的）矿石（鳞片）+（大块的）仙石，可以提升武器（防具）属性10%。",
					"高级锻造：",	
					"武器（防具）+（完整的）矿石（鳞片）+（完整的）仙石，可以提升武器（防具）属性15%。"
					};
	    	this.inlaySection = new String[] {"-嵌入系统-",
					" 说明介绍：",
					"宝石包括：温润玉、空灵泉、狂风沙、猛虎丹。使用注入后的装备将对角色力量等属性进行影响。还有：不同的注入材料不能混用，否则装备只会记录最后一次使用的属性。",
					"若用不同材料注入只记录最后一次，如：【空灵七星剑+9】再用【温润玉】注入，则替换成为：【温润七星剑+1】不再具备【空灵】所添加的属性。",
					"如果想要更换前缀的名字，就要使用相对的宝石嵌入。"
					};
	    	this.synthesisSection = new String[] {"-合成系统-",
					"合成介绍:",
					"合成能提高材料的等级，同样名称等级的材料×3可以合成一个高一等的材料，高等级的材料在锻造装备时对属性的提高更大，所以合成非常重要哦。",
					"材料从低到高分为三个等级。",
					" 分别为破碎的，大块的，完整的。矿石，鳞片和仙石。"
					};
	    	this.attributeSection = new String[] {"-属性加点系统-",
					"属性加点介绍:",
					"控制角色通过完成任务，挑战BOSS，战斗怪物可以获得经验值。经验值满升级之后，会自动获得4个属性点。",
					"在角色的属性界面，可以使用属性点，添加人物的基本属性：力量，敏捷，智力，内功。"
					};
	    	this.skillSection = new String[] {"-技能升级系统-",
					"技能升级介绍:",
					"技能的获取：查看技能面板，如果达到学习新技能的条件，点亮新技能的图标，就可以获得新技能。",
					"技能的提升：获得的技能通过战斗中的使用增加熟练度，熟练度到达规定的次数，可以使技能升级，技能升级所爆发出的威力是升级之前无法比拟的。"
					};
	    	this.flySection = new String[] {"-御剑飞行系统-",
					"御剑飞行介绍:",
					"开启了御剑飞行的功能之后，可以按“*”键开关此功能。",
					"开启御剑飞行之后，可以浮于半空之中，飘然物外，不受地形限制以及一般妖物的侵扰。",
					"不过要想开启地上的宝箱，还是要落下云头才行。"
					};
	    	this.setSection = new String[] {"-套装系统-",
					"套装介绍:",
					"套装是必须五件前缀名字一致并且装备等级一致时才会起作用。",
					"装备套装后，会获得一个特定的BUFF效果",
					"装备可以合成出新的前缀，使用合成后的套装，会获得二个特定的BUFF效果"
					};
	    	this.herbSection = new String[] {"-草药系统-",
					"草药可以解除负面BUFF",
					"草药只能采集",
					"草药很不容易发现，要小心注意地面，不要错过了。"
					};
	    	this.talismanSection = new String[] {"-符咒系统-",
					"符咒只在打高级怪时机率掉落",
					"符咒可以攻击敌人，直接伤血，也可以造成BUFF影响敌人属性。",
					"如果技能攻击不强的角色，使用符咒攻击是个不错的选择"
					};
    	}
    	switch (mode) {
	    case 0:
	    	this.width = 320;
	    	this.height = 240;
	    	this.originX = 0;
	    	this.originY = 0;
	        pages = new String[][] {
	        		{"游戏关于", "公司全称：", "示例游戏工作室", "公司简称：", "示例游戏", "客服电话：", "000-00000000", "客服邮箱：", "support@mail.example"},
	        };
	        break;
	    case 1:
	        this.width = 320;
	        this.height = 240;
	        this.originX = 0;
	        this.originY = 0;
	       pages = new String[][] {gameTitleSection, storySection, basicControlsSection, spiritSection, forgingSection, inlaySection, synthesisSection, attributeSection, skillSection, flySection, setSection, herbSection, talismanSection};
	        break;
	    case 2:
	        this.width = 166;
	        this.height = 200;
	        pages = new String[][] {basicControlsSection, spiritSection, forgingSection, inlaySection, synthesisSection, attributeSection, skillSection, flySection, setSection, herbSection, talismanSection};
	        break;
	    default:
	        break;
	    }
    	// The 70 pixels taken off leave room for the heading and the counter. For example, height
    	// 240 with a line height of 14 gives 170 / 14 = 12 lines per screen.
    	textAreaHeight = height - 70;
        int textWidth = width - 20;
        int glyphWidth = UiUtil.font.stringWidth("啊");
        this.lineHeight = UiUtil.font.getHeight();
        // With width 320 the text is 300 pixels wide, so a 12 pixel glyph gives 25 characters per
        // line.
        int charsPerLine = textWidth / glyphWidth;
        linesPerPage = textAreaHeight / lineHeight;
        // count the screens each section needs, after wrapping every line
        lineCounts = new int[pages.length];
        for (int i = 0; i < pages.length; ++i) {
            int line = 0;
            lineCounts[i] = 0;
            // Starts at 1 so the heading is not counted. Each paragraph rounds up, so a 60
            // character paragraph at 25 per line takes 3 lines, while an empty one takes none.
            for (int j = 1; j < pages[i].length; ++j) {
                line += (pages[i][j].length() % charsPerLine == 0) ? (pages[i][j].length() / charsPerLine) : (pages[i][j].length() / charsPerLine + 1);
            }
            // Rounds lines up to whole screens, so 30 lines at 12 per screen need 3 screens.
            lineCounts[i] += ((line) % linesPerPage == 0) ? (line / linesPerPage) : (line / linesPerPage + 1);
            pageCount += lineCounts[i];
        }
    }

    public final void paint(final Graphics graphics) {
        if (mode == 2) {
        	graphics.setColor(0xfc9a00);
        }
        else {
    	graphics.setColor(0xffffff);
    }
        
        int offsetY;
        // The text window starts 24 pixels below the origin, under the heading drawn at originY +
        // 10.
        offsetY = 20 + 4 + originY;
        int tempSum = 0;
        int currentSection = 0;
        // find the section holding the current screen
        for (int i = 0; i < pages.length; ++i) {
        	tempSum += lineCounts[i];
        	// Stops at the first section whose running total reaches the current screen. With
        	// counts {1, 3} and currentPage 2 the total is 1 and then 4, so section 1 is chosen
        	// and tempSum falls back to 1, the screens that come before it.
        	if (tempSum >= this.currentPage + 1) { 
        		tempSum -= lineCounts[i];
        		currentSection = i;
        		break;
        	}
        }
        graphics.drawString(pages[currentSection][0], originX + ((width - UiUtil.font.stringWidth(pages[currentSection][0])) >> 1), originY + 10, 0);
        // The clip keeps drawing inside one screen of lines, so the whole section can be drawn and
        // only the current screen shows.
        graphics.setClip(originX, offsetY, width, linesPerPage * lineHeight);
        // Moves the text up by the screens already passed within the section, one screen in the
        // example above.
        offsetY -= (currentPage - tempSum) * linesPerPage * lineHeight;
        int charsPerLine = (width - 20) / graphics.getFont().stringWidth("上");
        for (int lineIndex = 1; lineIndex < pages[currentSection].length; lineIndex++) {
        	String text = pages[currentSection][lineIndex];            
            // An exact multiple is reduced by one because the loop below runs count + 1 times: 50
            // characters at 25 per line give 2 lines, and an empty string gives -1 and draws
            // nothing, which matches the line count in load.
            int textLineCount = text.length() / charsPerLine;
            if (text.length() % charsPerLine == 0) {
                textLineCount--;
            }
            for (int currentLine = 0; currentLine < textLineCount + 1; currentLine += 1) {
                // The end index is capped at the text length so the last, shorter chunk does not
                // run past the string.
                graphics.drawString((text.substring(currentLine * charsPerLine, (text.length() < currentLine * charsPerLine + charsPerLine) ? text.length() : currentLine * charsPerLine + charsPerLine)), 5 + originX, offsetY, 0);
                offsetY += lineHeight;
           }
        }
        // Resets the clip to the full panel so the counter at the bottom is not cut off.
        graphics.setClip(originX, originY, width, height);
        graphics.drawString(new StringBuffer().append(currentPage + 1).append("/").append(pageCount).toString(), originX + 30, originY + height - 5, Graphics.LEFT | Graphics.BOTTOM);
    }
    
    /**
     * After this the pages array is null, so load must run again before paint.
     */
    public final void release() {
    	pages = null;
    	lineCounts = null;
    	gameTitleSection = null;
    	storySection = null;
        basicControlsSection = null;
        spiritSection = null;
        forgingSection = null;
        inlaySection = null;
        synthesisSection = null;
        attributeSection = null;
        skillSection = null;
        flySection = null;
    	System.gc();
    }

    public final int handleKey(final int n) {
        switch (n) {
            // previous screen, wrapping to the last
            case 13:
            case 15: {
                if (currentPage == 0) {
                	currentPage = pageCount;
                }
                // Going back from screen 0 first sets it to pageCount, so the result is the last
                // screen, pageCount - 1.
                currentPage = (currentPage - 1) % pageCount;
                break;
            }
            // next screen, wrapping to the first
            case 14:
            case 16: {
                // Both moves divide by pageCount, so they depend on load having produced at least
                // one screen.
                currentPage = (currentPage + 1) % pageCount;
                break;
            }
            // Key 18 is handed back to the caller, and every other key returns -1.
            case 18: {
                return 18;
            }
            default:
                break;
        }
        return -1;
    }

    
}
