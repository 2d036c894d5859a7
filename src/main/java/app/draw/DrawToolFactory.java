/*
 * Creates drawing tools from integer type codes and gives each a move ID, taken either from a
 * sequential static counter or from random bits. Unknown codes return null. create also accepts 4
 * for IndicatorTool, while createWithNextId does not.
 */
package app.draw;

import java.util.Random;

public class DrawToolFactory {

    private static Random random = new Random();
    /**
     * This counter is shared by all callers and starts at 0, so the first nextId call returns 1.
     */
    private static int idCounter = 0;

    private static int nextId() {
        return ++idCounter;
    }

    private static int randomId() {
        // Four random bytes are packed from high to low and cover the whole int range. A top byte
        // of 128 or more makes the ID negative.
        return (random.nextInt(256) << 24) +
                (random.nextInt(256) << 16) +
                (random.nextInt(256) << 8) +
                (random.nextInt(256));
    }

    // The counter only advances when the type is known
    public static DrawTool createWithNextId(int type) {
        switch (type) {
            case 2:
                return new PenTool(nextId());
            case 1:
                return new AlphaPenTool(nextId());
            case 18:
                return new TextTool(nextId());
            case 15:
                return new IndicatorTool(nextId());
            case 8:
                return new RectangleTool(nextId());
            case 12:
                return new OvalTool(nextId());
            case 13:
                return new CircleTool(nextId());
            case 3:
                return new LineTool(nextId());
            default:
                break;
        }
        return null;
    }

    public static DrawTool createWithRandomId(int type) {
        return create(randomId(), type);
    }

    /**
     * Takes the ID as given, with no uniqueness check.
     */
    public static DrawTool create(int nextId, int type) {
        switch (type) {
            case 2:
                return new PenTool(nextId);
            case 1:
                return new AlphaPenTool(nextId);
            case 18:
                return new TextTool(nextId);
            case 4:
            case 15:
                return new IndicatorTool(nextId);
            case 8:
                return new RectangleTool(nextId);
            case 12:
                return new OvalTool(nextId);
            case 13:
                return new CircleTool(nextId);
            case 3:
                return new LineTool(nextId);
            default:
                break;
        }
        return null;
    }

}
