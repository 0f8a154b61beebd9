/*
 * Plays a sprite-sheet animation. The constructor divides the image into col by row cells, and
 * paint draws one cell at (x, y) through a clip rectangle, advancing the frame first when both
 * ticking and playing are set. Frames advance at most once per delay milliseconds. With a
 * frameSequence they follow its entries; without one they step through rows on a multi-row sheet,
 * or through columns when rows is 0. A loopCount of -1 wraps forever, and any other value stops
 * playback after one pass and returns to frame 0. A nonzero loop sets playing in the constructor,
 * but advancing also needs start, which sets ticking.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FrameAnimation extends BaseSprite{
    private Image image;
    /**
     * Column of the cell drawn next; multiplied by frameWidth to offset the image.
     */
    public  int column;
    private int row;
    private int cols;
    private int rows;
    /**
     * Minimum milliseconds between advances; the check is strictly greater, so a delay of 0 still
     * needs at least 1 ms to pass.
     */
    public  int delay;
    /**
     * Cursor into frameSequence for column, and in advanceGrid the counter that walks the rows or
     * columns.
     */
    private int colIndex;
    private int rowIndex;
    /**
     * Starts at 0, so the first ticking paint always advances.
     */
    private long lastTime;
    private int loopCount;
    private int[] frameSequence;
    private boolean playing;
    private boolean ticking;
    private boolean mirrored;

    /**
     * Integer division drops the remainder: a 100-pixel-wide image with col 3 gives frameWidth 33.
     * A col or row of 0 makes one frame span that whole dimension.
     */
    public FrameAnimation(Image image, int col, int row, int loop) {
        if(image != null){
            //将图片保存至动画的图片中
            this.image=image;
            if(col!=0){
                //如果设置了列数，则设置帧宽度为图片宽度除以列数
                this.frameWidth=this.image.getWidth()/col;
            }else{
                //没有设置列数，则帧宽度为图片宽度
                this.frameWidth=this.image.getWidth();
            }

            if(row!=0){
                //如果设了行数，则设置动画高度为图片高度除以行数
                this.frameHeight=this.image.getHeight()/row;
            }else{
                //没有设置行数，则帧高度为图片高度
                this.frameHeight=this.image.getHeight();
            }

            //设置动画的循环次数
            this.loopCount=loop;
            //循环次数不为0，则动画开始播放
            if(this.loopCount!=0){
                //设置动画播放
                this.playing=true;
            }

            //保存动画的行列数
            this.cols=col;
            this.rows=row;
        }else{
            // A null image is rejected here, so paint's null check only matters for the
            // no-argument constructor.
            throw new NullPointerException("图片不存在！");
        }
    }
    public FrameAnimation(){

    }
    /**
     * 将动画设置到某一行
     * @param row 目标帧行
     */
    public final void setFrame(int row){
        //动画为一维并且需要设置的行大于0，则将此行设置为列
        if(this.rows==1&&row>0){
            // On a single-row sheet a positive value picks a column instead, so setFrame(2) with
            // rows 1 sets column to 2 and leaves row unchanged.
            this.column=row;
        }else{
            this.row=row;
        }
    }

    /**
     * 如果动画根据帧序列播放
     */
    private final void advanceSequence(){
        //距上次更新的时间超过设置的延迟时，进行动画播放
        if(System.currentTimeMillis()-lastTime> delay){
            //设为当前系统时间为基准，进行运算
            lastTime=System.currentTimeMillis();
            if(frameSequence== null){
                //不是按帧序列播放，就按正常序列播放
                advanceGrid();
            }else {
                // With both cols and rows nonzero, the same sequence drives column and row, each
                // through its own cursor.
                if(cols!=0&&colIndex<frameSequence.length){
                    //动画的列在帧序列列表中
                    //将当前动画列设为序列列表中当前帧的列
                    column=frameSequence[colIndex];
                    colIndex++;
                }
                if(rows!=0&&rowIndex<frameSequence.length){
                    //动画的行在帧序列列表中，将当前动画行设为序列列表中当前帧的行
                    row=frameSequence[rowIndex];
                    rowIndex++;
                }
                // Reaching the end of the sequence either wraps the cursor (loopCount -1) or stops
                // playback and resets that axis to frame 0.
                if(rowIndex==frameSequence.length){
                    //动画的行数达到最大值时，如果无限循环需要重置动画索引，如果不需要则停止动画
                    if(loopCount==-1){
                        rowIndex=0;
                    }else{
                        ticking=false;
                        playing=false;
                        row=0;
                        rowIndex=0;
                    }
                }
                if(colIndex==frameSequence.length){
                    //动画的列数达到最大值时，如果无限循环需要重置动画索引，如果不需要则停止动画
                    if(loopCount==-1){
                        colIndex=0;
                    }else{
                        ticking=false;
                        playing=false;
                        column=0;
                        colIndex=0;
                    }
                }
            }
        }

    }
    /**
     * With rows set, colIndex walks the rows and column is pinned to rowIndex, which this method
     * never advances. With rows 3, row goes 0, 1, 2, then colIndex reaches 3 and either wraps or
     * stops.
     */
    private final void advanceGrid() {
        if (this.rows != 0) {
            // 多行动画的情况
            if (colIndex < rows) {
                row = colIndex;
                colIndex++;
                if (rowIndex < cols) {
                    column = rowIndex;
                }
            }
        } else {
            // 只有一行动画的情况
            if (colIndex < cols) {
                column = colIndex;
                colIndex++;
            }
        }
        if (this.rows != 0) {
            // 多行动画结束条件
            if (colIndex == rows) {
                if (loopCount == -1) {
                    colIndex = 0;
                } else {
                    ticking = false;
                    playing = false;
                    row = 0;
                    colIndex = 0;
                }
            }
        } else {
            // 单行动画结束条件
            if (colIndex == cols) {
                if (loopCount == -1) {
                    colIndex = 0;
                } else {
                    ticking = false;
                    playing = false;
                    column = 0;
                    colIndex = 0;
                }
            }
        }
    }

    public final void setPosition2(int x,int y){
        this.x=x;
        this.y=y;
    }
    private final void drawFrame(Graphics g) {
        // 设置剪裁区域
        g.setClip(x, y, frameWidth, frameHeight);

        // 计算图像显示位置
        int destX = x - column * frameWidth;
        // Drawing the whole image shifted by the cell offset lets the clip expose only that cell;
        // x 10, column 2 and frameWidth 32 give destX -54.
        int destY = y - row * frameHeight;
        g.drawImage(image, destX, destY, Graphics.TOP | Graphics.LEFT);

        // 镜像绘制
        if (mirrored) {
            // The mirrored copy goes in the cell-sized area to the right and is always taken from
            // image row 0 of the current column.
            g.setClip(x + frameWidth, y, frameWidth, frameHeight);
            g.drawRegion(image, column * frameWidth, 0, frameWidth, frameHeight,
                    Sprite.TRANS_MIRROR, x + frameWidth, y, Graphics.TOP | Graphics.LEFT);
        }

        // 恢复剪裁区域
        g.setClip(0, 0, 320, 240);
    }

    public final void paint(Graphics graphics) {
        if(visible){
            if(image!=null){
                // Advancing comes before drawing, so a time step shows on this same paint.
                if(ticking&&playing){
                    advanceSequence();
                }
                drawFrame(graphics);
            }
        }
    }


    /**
     * Setting both flags also restarts an animation that stopped after its last pass, or one built
     * with loop 0.
     */
    public final void start(){
        ticking=true;
        playing=true;
    }
}
