/*
 * A request passed from AudioCapture's public methods to its worker thread: type selects the
 * action, arg holds a node id, flag marks a main node and param a node handle.
 */
package app.audio.capture;

public class Command {
    public Long arg;
    public boolean flag;
    public int param;
    public int type;

    public Command(int type) {
        this.type = type;
    }

    public Command(int type, Long arg, Long param, boolean flag) {
        this.flag = flag;
        this.type = type;
        this.arg = arg;
    }

    public Command(int type, Long arg, int param) {
        this.type = type;
        this.arg = arg;
        this.param = param;
    }
}
