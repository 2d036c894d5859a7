/*
 * Extends Android Paint with three int fields (tool, mode, fill color) and makes it
 * Java-serializable. Default serialization covers those fields, while writeObject and readObject
 * add the Paint state the tools set (color, stroke width, style, cap, flags, text size) by hand.
 */
package app.draw;

import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DrawPaint extends Paint implements Serializable {
    /**
     * Tool defaults to 2 unless a constructor sets it; the one-argument constructor leaves
     * drawMode at 0 and every constructor leaves fillColor at 0.
     */
    private int drawTool = 2;
    private int drawMode = 0;
    private int fillColor = 0;

    public DrawPaint(int drawTool,int drawMode){
        this.drawTool = drawTool;
        this.drawMode = drawMode;
    }
    public DrawPaint(int drawTool){
        this.drawTool = drawTool;
    }

    public int getDrawMode() {
        return drawMode;
    }

    public int getDrawTool() {
        return drawTool;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    public void setDrawTool(int drawTool) {
        this.drawTool = drawTool;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Paint itself is not Serializable, so the state the tools set on it is written here too.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(getColor());
        out.writeFloat(getStrokeWidth());
        // Style and Cap are enums, so they serialize as their constants and read back as the same
        // values.
        out.writeObject(getStyle());
        out.writeObject(getStrokeCap());
        out.writeInt(getFlags());
        out.writeFloat(getTextSize());
    }

    /**
     * Reads values in exactly the order writeObject wrote them; adding a value to one method but
     * not the other shifts every later read.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        setColor(in.readInt());
        setStrokeWidth(in.readFloat());
        setStyle((Style) in.readObject());
        setStrokeCap((Cap) in.readObject());
        setFlags(in.readInt());
        setTextSize(in.readFloat());
    }
}
