/*
 * Plain holder for one pre-opened page's status and index, both starting at -1 until a setter
 * assigns them; WhiteboardManager builds lists of these per session.
 */
package app.pages;

public class PreOpenPage {
    int status = -1;
    int index = -1;

    public int getStatus() {
        return this.status;
    }

    public int getIndex() {
        return this.index;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLocked(boolean locked) {
    }

    public void setHidden(boolean hidden) {
    }
}
