/*
 * Runs the startup sequence as a small state machine driven by update() and handleEvent(). It
 * shows a centred logo for two seconds, then the logo with a sound prompt, then a table-driven
 * logo animation that holds its last frame before setting finished. paint() draws whichever stage
 * the flags select, checking showingLogo before showingAsk and animating. Each frameTable row
 * holds three column pairs of (image code, vertical value) plus a duration in milliseconds at
 * index 6. drawFrame and update both index the table by the static frameIndex. All images load
 * once in the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//首界面
public final class SplashScreen
{

    public boolean showingLogo = true;
    public boolean showingAsk;
    public Image logoImage, bgTile, soundAskImage;
    public int screenWidth = 320;
    public int screenHeight = 240;
    private MusicPlayer music;
    public long startTime;
    public boolean finished;
    public boolean animating;
    public long frameStartTime = 0;
    /**
     * This is static, so every instance shares it. It serves as the default row duration and as
     * the minimum gap update enforces between frames.
     */
    public static int frameDelay = 40;
    public Image titleImage=null;
    public Image subtitleImage=null;
    public Image backgroundImage=null;
    public Image[] logoFrames;
    /**
     * Static and never reset here, so a second SplashScreen continues from wherever the previous
     * one stopped.
     */
    public static int frameIndex = 0;
    /**
     * Left x of the three animated columns; drawFrame adds 72 (or 75) to reach the drawing centre.
     */
    public int[] columnX = { 35, 88, 140 };
    public int[] offsets = { 16, 14, 5, 1, - 3, - 2, 2 };
    /**
     * These values carry special meaning in cells with code 5: keyRow[0] draws the title,
     * keyRow[1] draws logo frame 5, keyRow[2] draws the subtitle and keyRow[3] draws nothing.
     */
    public int[] keyRow = { 18, 15, - 2, 0 };
    public int[][] frameTable;

    public SplashScreen(){
        frameTable = new int[][] 
        {
          //每帧: 左0 左1 中0 中1 右0 右1 帧持续时间
        {2, offsets[6], 0, offsets[6], 1, offsets[6], 500},
        {2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay},
        {2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay},
        {2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2},
        {- 1,                keyRow[0], - 1,                keyRow[0], - 1,                keyRow[0], frameDelay},
        {- 1,                keyRow[0], 5,                keyRow[0], - 1,                keyRow[0], frameDelay},
        {- 1,                keyRow[0], 5,                keyRow[1], - 1,                keyRow[0], frameDelay},
        {- 1,                keyRow[0], 5,                keyRow[2], - 1,                keyRow[0], frameDelay},
        {- 1,                keyRow[0], 5,                keyRow[3], - 1,                keyRow[0], frameDelay},
        {- 1,                keyRow[0], 5,                keyRow[0], - 1,                keyRow[0], frameDelay},
        {- 1,                keyRow[0], 5,                keyRow[1], 5,                keyRow[0], frameDelay, 1},
        {- 1,                keyRow[0], 5,                keyRow[2], 5,                keyRow[1], frameDelay},
        {5,                keyRow[0], 5,                keyRow[3], 5,                keyRow[2], frameDelay},
        {5,                keyRow[1], 5,                keyRow[0], 5,                keyRow[3], frameDelay},
        {5,                keyRow[2], 5,                keyRow[1], 5,                keyRow[0], frameDelay},
        {5,                keyRow[3], 5,                keyRow[2], 5,                keyRow[1], frameDelay},
        {5,                keyRow[0], 5,                keyRow[3], 5,                keyRow[2], frameDelay},
        {5,                keyRow[1], 5,                keyRow[0], 5,                keyRow[3], frameDelay},
        {5,                keyRow[2], 2,                offsets[0], 5,                keyRow[0], frameDelay},
        {5,                keyRow[3], 2,                offsets[1], 5,                keyRow[1], frameDelay},
        {5,                keyRow[0], 2,                offsets[2], 5,                keyRow[2], frameDelay},
        {5,                keyRow[1], 2,                offsets[3], 5,                keyRow[3], frameDelay},
        {5,                keyRow[2], 2,                offsets[4], 5,                keyRow[0], frameDelay},
        {5,                keyRow[3], 2,                offsets[5], 5,                keyRow[1], frameDelay},
        {3,                offsets[0], 2,                offsets[6], 5,                keyRow[2], frameDelay},
        {3,                offsets[1], 2,                offsets[6], 5,                keyRow[3], frameDelay},
        {3,                offsets[2], 2,                offsets[6], 5,                keyRow[0], frameDelay},
        {3,                offsets[3], 2,                offsets[6], 5,                keyRow[1], frameDelay},
        {3,                offsets[4], 2,                offsets[6], 5,                keyRow[2], frameDelay},
        {3,                offsets[5], 2,                offsets[6], 5,                keyRow[3], frameDelay},
        {4,                offsets[0], 2,                offsets[6], 3,                offsets[6], frameDelay},
        {4,                offsets[1], 2,                offsets[6], 3,                offsets[6], frameDelay},
        {4,                offsets[2], 2,                offsets[6], 3,                offsets[6], frameDelay},
        {4,                offsets[6], 2,                offsets[6], 3,                offsets[6], 1000}
        };
        // Loading also stamps startTime, which the two-second logo timer in update measures from.
        loadImages();

    }

    public final void paint( Graphics g ){
        g.setClip( 0, 0, screenWidth, screenHeight );
        if ( showingLogo ){
            g.setColor( 0x000000 );
            g.fillRect( 0, 0, screenWidth, screenHeight );
            g.drawImage( logoImage, (screenWidth - logoImage.getWidth())/2,
                    (screenHeight - logoImage.getHeight())/2, 0 );
        }else if (showingAsk ){
            g.setColor( 0x000000 );
            g.fillRect( 0, 0, screenWidth, screenHeight );
            g.drawImage( logoImage, (screenWidth - logoImage.getWidth())/2,
                    (screenHeight - logoImage.getHeight())/2, 0 );
            // The prompt sits flush with the bottom edge of the screen.
            g.drawImage( soundAskImage, 0, screenHeight - soundAskImage.getHeight(), 0);
        }else if ( animating ){
            drawFrame( g );
        }else{
            g.setColor( 0 );
            g.fillRect( 0, 0, g.getClipWidth(), g.getClipHeight() );
        }
    }

    private final void loadImages() {
        startTime = System.currentTimeMillis();
        try {
            music = new MusicPlayer("/bin/s.mp3", "audio/mpeg", 1);
            logoImage = Image.createImage( "/bin/gameLogo.png" );
            soundAskImage = Image.createImage( "/bin/soundAsk.png" );
            backgroundImage = Image.createImage("/bin/bg.png");
            bgTile = Image.createImage( "/bin/bg1.png");
            logoFrames = new Image[6];
            for (int i = 0; i < 6; i++) {
                logoFrames[i] = Image.createImage( "/bin/logo" + i + ".png" );
            }
            
            this.titleImage = Image.createImage("/bin/logo51.png" );
            subtitleImage = Image.createImage("/bin/logo52.png" );
        } catch ( Exception e ) {
            // A failure stops loading at that image, and every image assigned after it stays null.
            System.out.println( "there is a error when init");
        }
    }
    public final void drawFrame( Graphics g ){
        g.translate( 0, 0 );
        g.setClip( 0, 0, screenWidth, screenHeight );
        g.setColor( 0x1B1B1B );
        g.fillRect( 0, 0, screenWidth, screenHeight );
        // One extra tile covers the remainder. A 320-pixel width with a 100-pixel tile draws 4
        // tiles, reaching 400, and the clip trims the excess at 320.
        for (int i = 0; i < (screenWidth/bgTile.getWidth()) + 1; i++) {
            g.drawImage(bgTile, i * bgTile.getWidth(), (screenHeight - backgroundImage.getHeight())/2, 0 );
        }
        g.drawImage(backgroundImage, ( screenWidth - backgroundImage.getWidth() )/2, (screenHeight - backgroundImage.getHeight())/2, 0 );
        int x;
        for ( int i = 0; i < 3; i++ ){
             // Code -1 leaves the column empty for this frame.
             if (frameTable[frameIndex][i * 2] != -1) {
                  x = columnX[ i ];
                  // Codes 3 and 4 draw their logo frame in the first or last column instead of
                  // this one, so one cell can place an image in another column.
                  if (frameTable[frameIndex][i *2] == 3 ) {
                     x =columnX[0];
                  } 
                  else if (frameTable[frameIndex][i *2] == 4) {
                     x =columnX[2];
                  }
                    if (frameTable[frameIndex][i *2] == 5) {
                        // The title and subtitle drawn in the middle and right columns shift one
                        // pixel left.
                        int shift[] = {0 ,-1, -1};
                        if (frameTable[frameIndex][i *2 + 1] == keyRow[0]) {
                            g.drawImage(titleImage, x + shift[i] + 72, 78, Graphics.TOP | Graphics.HCENTER );

                        } else if (frameTable[frameIndex][i * 2 + 1] == keyRow[1]) {
                            g.drawImage( logoFrames[frameTable[frameIndex][i * 2]], x + 75, 112, Graphics.HCENTER | Graphics.VCENTER );
                        
                        } else if (frameTable[frameIndex][i * 2 + 1] == keyRow[2]) {
                            g.drawImage(subtitleImage, x + shift[i] + 72, 87, Graphics.TOP | Graphics.HCENTER );
                        }
                    } else { 
                        // Ordinary codes index logoFrames directly and add the cell's value to a
                        // base y of 115. For example, code 2 with offsets[2] = 5 in column 0 draws
                        // frame 2 centred at (107, 120).
                        g.drawImage( logoFrames[frameTable[frameIndex][i * 2]], x + 72, frameTable[frameIndex][i * 2 + 1] + 115, Graphics.HCENTER | Graphics.VCENTER );
                    }
                }
            }
        }

    public final void update()  {
         // After action 17 turns music on, showingAsk is still true, so the next update starts the
         // animation here, with the end-of-animation hold timer not yet started, as after 18.
         if ( showingAsk && GameManager.musicOn){
             animating = true;
             showingAsk = false;
             startTime = 0;
             return;
         }
         if ( showingLogo ){
             long elapsed = System.currentTimeMillis() - startTime;
             if ( elapsed >= 2000 )  {
                 showingLogo = false;
                 showingAsk = true;
                 // Zeroing startTime marks the end-of-animation hold timer as not yet started.
                 startTime = 0;
                 return;
             }
         }else if ( animating ){
            try {
                // Each update sleeps for the current row's duration before advancing. Row 0
                // therefore shows for 500 ms, and the last row's 1000 ms applies on every update
                // while the index is clamped on it.
                Thread.sleep( frameTable[frameIndex][6] );
                    frameIndex++;
                if ( frameStartTime == 0 ) {frameStartTime = System.currentTimeMillis();}
                else{
                    long sinceLast;
                // This also pads the gap since the previous frame to at least frameDelay. The
                // first animated frame only records the time.
                if( (sinceLast= System.currentTimeMillis() - frameStartTime) < frameDelay ) {
                    try {
                        Thread.sleep( frameDelay - sinceLast );
                    } catch ( InterruptedException ex ) {
                        ex.printStackTrace();
                    }
                }
                    frameStartTime = System.currentTimeMillis();
                }
                if ( frameIndex >= frameTable.length ){
                    // Clamping to the last row keeps drawFrame showing it. The first arrival
                    // starts a two-second timer if startTime is 0, and a later update past two
                    // seconds sets finished.
                    frameIndex = frameTable.length-1;
                if ( startTime == 0 ) {startTime = System.currentTimeMillis();}
                else if ( System.currentTimeMillis() - startTime > 2000 ){
                    animating = false;
                    finished = true;
                    }
                }
             } catch ( InterruptedException ex) {
                    ex.printStackTrace();
                }
        }
    }

    public final void handleEvent( int action ) {
        switch (action) {
            case 17:
                // Starts the music and restarts startTime. showingAsk stays set, so update moves
                // on to the animation.
                GameManager.musicOn = true; music.play(); startTime = System.currentTimeMillis();
                break;
            case 18:
                // Skips the music and starts the animation at once.
                animating = true; GameManager.musicOn = false;
                showingAsk = false;
                break;
       }
    }
}
