/*
 * Frame-sheet sprite: load reads a binary descriptor from a resource into frame size, grid column
 * count, an offset and per-frame records, and registers the sheet image with Render under the
 * sprite's file name. drawFrame maps a frame index through frameOrder to a grid cell and draws it
 * at once when given a Graphics, or queues it otherwise; with Settings.useImageCache it draws a
 * per-frame image from Render instead of a region of the sheet.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class Sprite {

    /**
     * Id from Render.registerImage; unload releases it.
     */
    public int imageId;
    int frameWidth;
    int frameHeight;
    int columns;
    int frameOffset;
    Frame[] frames;
    /**
     * Maps the index passed to drawFrame to a physical frame; identity after resetFrameOrder.
     */
    int[] frameOrder;

    public Sprite(int imgId, int w, int h, int cols, int offset, Frame[] frames){
        this.imageId = imgId;
        this.frameWidth = w;
        this.frameHeight = h;
        this.columns = cols;
        this.frameOffset = offset;
        this.frames = frames;
        // frames must not be null, since its length sizes frameOrder.
        this.frameOrder = new int[this.frames.length];
        this.resetFrameOrder();
    }

    public static Sprite load(String file){
        // Through a class of this program: on Java SE 9 and later, String finds only its own module.
        InputStream spriteStream = Sprite.class.getResourceAsStream(file);
        // Null for a missing resource, a failed image registration, an IOException, an unknown
        // format id or any version other than 1; once the stream is open, the finally block closes
        // it in each case.
        if(spriteStream == null){
            return null;
        }

        Sprite sprite = null;
        try {
            short imgId = Render.registerImage(file);
            if(imgId == -1){
                System.out.println("Lỗi chụp hình      " + file);
                return null;
            }
            // mã nhận dạng định dạng tệp
            int fileId = Util.readInt(spriteStream, 0);
            if(fileId == 1112753492) {
                int fileVersion = Util.readByte(spriteStream);
                switch(fileVersion) {
                    case 1:
                        // chiều rộng
                        int w = Util.readShort(spriteStream, 1);
                        
                        // chiều cao
                        int h = Util.readShort(spriteStream, 1);
                        
                        // số cột mỗi hàng
                        int cols = Util.readShort(spriteStream, 1);
                        
                        int offset = Util.readShort(spriteStream, 1);
                        int size = Util.readInt(spriteStream, 1);
                        // The frame count comes straight from the file; each record is six bytes
                        // followed by boxCount ints.
                        Frame[] frames = new Frame[size];
					
                        for(int i = 0; i < size; ++i) {
                            int sx = Util.readByte(spriteStream);
                            int sy = Util.readByte(spriteStream);
                            int sw = Util.readByte(spriteStream);
                            int sh = Util.readByte(spriteStream);
                            int layer = Util.readByte(spriteStream);
                            int boxCount = Util.readByte(spriteStream);
                            int[] pointArray = null;
                            // No boxes leaves the point array null rather than empty.
                            if(boxCount != 0) {
                                pointArray = new int[boxCount];

                                for(int j = 0; j < boxCount; ++j) {
                                    pointArray[j] = Util.readInt(spriteStream, 1);
                                }
                            }

                            frames[i] = new Frame(sx, sy, sw, sh, layer, pointArray);
                        }

                        sprite = new Sprite(imgId, w, h, cols, offset, frames);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                spriteStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sprite;
    }

    public void resetFrameOrder() {
        for(int i = 0; i < this.frameOrder.length; ++i) {
            this.frameOrder[i] = i;
        }

    }

    public final Frame getFrame(int i) {
        if(this.frames == null) {
            return null;
        } else {
            // Null for a negative or too large index and when there are no frames.
            return i >= 0 && i < this.frames.length ? this.frames[i] : null;
        }
    }

    public final void drawFrame(Graphics g, int x, int y, int frame, int modifier) {
        int i = frame;
        // Out-of-range indexes draw nothing.
        if(i > this.frameOrder.length - 1 || i < 0) {
            return;
        }

        i = this.frameOrder[i];
        // Cells run row by row: with 4 columns and 16x16 frames, physical frame 6 is at column 2,
        // row 1, so sx 32 and sy 16.
        int sx = i % this.columns * this.frameWidth;
        int sy = i / this.columns * this.frameHeight;
        // Without a Graphics, the frame is queued instead, with y + layer * frameHeight passed as
        // the queue key.
        if(g != null) {
            if(Settings.useImageCache) {
                Render.drawImageRegion(g, Render.getFrameImage(this.imageId, i, modifier, false), x, y, 0, 0, this.frameWidth, this.frameHeight, 20, modifier, false);
            } else {
                Render.drawRegion(g, this.imageId, x, y, sx, sy, this.frameWidth, this.frameHeight, 20, modifier);
            }
        } else if(Settings.useImageCache) {
            // The layer comes from the remapped frame, not the index passed in.
            Render.queueFrame(this.imageId, x, y, i, this.frameWidth, this.frameHeight, 20, modifier, y + this.frames[i].layer * this.frameHeight, false);
        } else {
            Render.queueRegion(this.imageId, x, y, sx, sy, this.frameWidth, this.frameHeight, 20, modifier, y + this.frames[i].layer * this.frameHeight);
        }

    }

    public void unload(){
        Render.unloadImage(this.imageId);
    }
}
