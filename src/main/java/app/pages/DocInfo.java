/*
 * Serializable holder for a document's owner id, document id, blank flag and title, with plain
 * getters and setters and no locking.
 */
package app.pages;

import java.io.Serializable;

public class DocInfo implements Serializable{
    long userID = 0;
    long docID = 0;
    boolean bBlank = false;
    String title = "";

    private DocInfo(DocInfo other) {
        this.userID = other.userID;
        this.docID = other.docID;
        this.bBlank = other.bBlank;
        this.title = other.title;
    }

    /**
     * Builds a new DocInfo through the private copy constructor with the same four field values;
     * the title reference is shared with this object.
     */
    public DocInfo getCopy() {
        return new DocInfo(this);
    }

    public long getDocID() {
        return this.docID;
    }

    public String getTitle() {
        return this.title;
    }

    public long getUserID() {
        return this.userID;
    }

    public boolean isbBlank() {
        return this.bBlank;
    }

    public void setDocID(long docID) {
        this.docID = docID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void setbBlank(boolean bBlank) {
        this.bBlank = bBlank;
    }

    /**
     * Any title passed here is stored as given, null included, replacing the empty default.
     */
    public DocInfo(long userId, long docId, boolean isBlank, String title) {
        this.userID = userId;
        this.docID = docId;
        this.bBlank = isBlank;
        this.title = title;
    }
}
