/*
 * Plays a transition to the next scene. First it draws a black wipe animation, then a random tip
 * with an animated loading label, while a background thread loads the pending scene step by step.
 * paint runs the wipe through paintWipe, and when the wipe completes, showingTip switches painting
 * to the tip. That tip paint calls startLoading, and the loadStarted flag keeps it to one thread.
 * The thread writes loadStep and loadDone; update polls loadDone to hand control back through
 * ActionRunner.restoreScene and then calls reset so the instance can be reused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Scene
{
    /**
     * Frames elapsed in the current wipe; each cell grows to 2 * wipeFrame pixels, so the wipe
     * finishes on frame 8 and this returns to 0.
     */
    private int wipeFrame;
    
    private boolean wipeDone;
    
    /**
     * Selects which case of paintWipe draws the wipe.
     */
    private int wipeMode;
    
    /**
     * Step number passed to pendingScene.startLoading by the loader thread.
     */
    private int loadStep;
    
    private boolean loadDone;
    
    /**
     * False while the wipe plays, true once it completes; paint branches on it.
     */
    private boolean showingTip;
    
    private String[] tips = new String[]
                                       {
    		"随时#保存进度$，是一个好习惯。可以防止杯具发生。",
    		"装备可以#锻造$，#嵌入$，增加人物属性，#威力强大$。",
    		"三个相同的低品级的材料可以#合成$成一个高品级材料，用来与装备锻造效果更强。",
    		"角色升级会获得属性点，赶快加到角色身上吧！",
    		"按“7”键可以快速浏览任务",
    		"套装是必须装备五件相同前缀并且等级时才算是套装",
    		"根据角色等级的提升可以获得新技能，不过新技能想升级就必须要多次的使用。",
    		"#技能$升级之后，威力翻天覆地。#使用越多次，升级越快$。",
    		"轻流萤#上丹田$提升到10级可以练成技能【净衣咒】",
    		"铁未销#下丹田$提升到10级可以练成技能【闪魂】",
    		"独孤残雪#大周天$提升到10级可以练成技能【龙啸九天】",
    		"更多的提高独孤残雪的内功，会使战斗更加容易。",
    		"铁未销使用物理攻击，才会激发闪魂效果。",
    		"轻流萤抢先攻击，才能更好的掌握局事。",
    		"#草药$很不容易发现，要小心注意地面，不要错过了。",
    		"#符咒$只有在打高级怪时机率掉落，威力巨大，十分珍贵。"
                                       };
    
    private int tipIndex;
 
    /**
     * Guards against a second loader thread, because paint calls startLoading on every frame while
     * the tip is shown.
     */
    private boolean loadStarted = false;
    
    public LoadingScreen()
    {
        this.wipeMode = UiUtil.random(3);
        
        this.tipIndex = UiUtil.randomRange(0, this.tips.length - 1);
    }
    
    /**
     * Returns false if loading has already begun; otherwise it starts the loader thread and
     * returns true at once, before loading completes.
     */
    public final boolean startLoading( int id )
    {
        if( this.loadStarted )
        {
            return false;
        }
        
        this.loadStarted = true;
        
        new Thread()
        {
            public final void run()
            {
            	// Releases the previous scene and drops the reference before System.gc, so its
            	// memory can be reclaimed before the new scene loads.
            	if( ActionRunner.previousScene != null )
                {
                    ActionRunner.previousScene.reset();
                }
                
                ActionRunner.previousScene = null;
                
                System.gc();
                
                // Mode 1 restarts from step 0 and mode 2 clears gameData; other modes leave both
                // as they are.
                switch( ActionRunner.mapMode )
                {
                    case 1:
                    {
                        LoadingScreen.this.loadStep = 0;
                    }
                    break;
                    case 2:
                    {
                        ActionRunner.gameData = null;
                    }
                    break;
                }
                
                // load step by step until the next scene reports completion
                while ( !ActionRunner.pendingScene.startLoading(LoadingScreen.this.loadStep ) )
                {
                	// Each false return advances one step; a scene that returns true on step 3 is
                	// called with 0, 1, 2 and 3.
                	LoadingScreen.this.loadStep++;
                }
                
                // Read by update on the main loop to finish the transition.
                LoadingScreen.this.loadDone = true;
            }
        }
        .start();
        
        return true;
    }
    
    /**
     * Advances on every second update call and drives the dot animation in paint.
     */
    private int tickCount;
    private int frameCount;
    
    public final void update()
    {
        this.frameCount ++;
        
        if ( this.frameCount % 2 == 0 )
        {
            this.tickCount ++;
        }
        
        if ( this.loadDone )
        {
            // Restores the scene first, then resets so the next transition gets a fresh wipe and
            // tip.
            ActionRunner.restoreScene();
            this.reset();
        }
    }
    
    public final void paint( Graphics g )
    {
        if ( !this.showingTip )
        {
            this.paintWipe( g );
        }
        else
        {
            g.fillRect( 0, 0, 320, 240 );
            
            UiUtil.drawWrappedText( g, this.tips[this.tipIndex], 10, 50, 310, 240, 16777215, 1, 0);
            
            g.setFont( UiUtil.font );
            
            // clip reveals the trailing dots one by one
            g.setClip( ( 320 - 6 * UiUtil.charWidth ) >> 1, 200, UiUtil.charWidth * 4 + this.tickCount % 3 * UiUtil.charWidth, UiUtil.fontHeight );
            
            // The x value centres the six-character label on the 320-pixel screen. With the clip
            // above, 4, 5 and then 6 characters show as tickCount % 3 goes 0, 1, 2.
            g.drawString( "加载中。。。", ( 320 - 6 * UiUtil.charWidth ) >> 1, 200, Graphics.TOP|Graphics.LEFT );
            
            // Only the first call after a reset starts the loader; later frames return false.
            this.startLoading( 0 );
        }
    }
    
    /**
     * wipeFrame is not cleared here because paintWipe already sets it to 0 when a wipe completes.
     */
    public final void reset()
    {
        this.wipeMode     = UiUtil.random(3);
        this.tipIndex     = UiUtil.random(this.tips.length);
        this.loadStep     = 0;
        this.loadDone     = false;
        this.loadStarted  = false;
        this.tickCount    = 0;
        this.wipeDone     = false;
        this.showingTip   = false;
    }
    
    
    /**
     * Key input is ignored during loading.
     */
    public final boolean keyPressed(int keyCode) {
        return false;
    }

   
    public final boolean keyReleased(int keyCode) {
        return false;
    }
    
    /**
     * Each call advances wipeFrame while the wipe runs. It then draws a 21 by 16 grid of cells
     * centred on (col * 16 + 8, row * 16 + 8), so each cell grows two pixels per frame.
     */
    public final void paintWipe( Graphics g )
    {
        g.setColor( 0x000000 );
        
        if ( !this.wipeDone )
        {
            this.wipeFrame ++;
        }
        
        switch ( this.wipeMode )
        {
            // Squares of side 2 * wipeFrame; at frame 8 they are 16 pixels wide, and the 336 by
            // 256 grid covers the 320 by 240 screen.
            case 0:
            {
                if ( !this.wipeDone )
                {
                    for ( int row = 15; row >=0; row-- )
                    {
                        for ( int col = 20; col >=0; col-- )
                        {
                            g.fillRect( ( col * 16 + 8 - this.wipeFrame ),
                                        ( row * 16 + 8 - this.wipeFrame ),
                                        this.wipeFrame << 1,
                                        this.wipeFrame << 1 );
                        }
                    }
                    
                    if ( ( this.wipeFrame << 1 ) >=  16 )
                    {
                        this.wipeFrame  = 0;
                        this.wipeDone   = true;
                        this.showingTip = true;
                    }
                }
            }
            break;
            // Vertical bars 240 pixels tall that widen each frame.
            case 1:
            {
                if ( !this.wipeDone )
                {
                    for ( int row = 15; row >=0; row-- )
                    {
                        for ( int col = 20; col >=0; col-- )
                        {
                            g.fillRect( ( col * 16 + 8 - this.wipeFrame ),
                                        ( row * 16 + 8 - this.wipeFrame ),
                                        this.wipeFrame << 1,
                                        240 );
                        }
                    }
                    
                    if ( ( this.wipeFrame << 1 ) >=  16 )
                    {
                        this.wipeFrame  = 0;
                        this.wipeDone   = true;
                        this.showingTip = true;
                    }
                    
                }
            }
            break;
            // Horizontal bars 640 pixels wide that thicken each frame.
            case 2:
            {
                if ( !this.wipeDone )
                {
                    for ( int row = 15; row >=0; row-- )
                    {
                        for ( int col = 20; col >=0; col-- )
                        {
                            g.fillRect( ( col * 16 + 8 - this.wipeFrame ),
                                        ( row * 16 + 8 - this.wipeFrame ),
                                        640,
                                        this.wipeFrame << 1 );
                        }
                    }
                    
                    if ( ( this.wipeFrame << 1 ) >=  16 )
                    {
                        this.wipeFrame  = 0;
                        this.wipeDone   = true;
                        this.showingTip = true;
                    }
                    
                }
            }
            break;
        }
        
        // Runs on every paint after the wipe ends, including frames that show the tip.
        if ( this.wipeDone )
        {
            ActionRunner.setUpdateEnabled( true );
        }
    }

 }
