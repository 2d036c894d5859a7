/*
 * Holds one caption's text, ID and room ID, its visible, scrolling and top-placement flags, and
 * its font name, size and two colour values. resetAll supplies defaults for the no-arg
 * constructor. The ConfSubTitles constructor overwrites every field from the source with no
 * presence checks, turning three integer getters into booleans by comparing them with 1.
 */
package com.wh2007.expose.model;

import com.wh2007.include.info.ConfSubTitles;

import java.io.Serializable;

public class SubTitles implements Serializable {

    private long m_Id;
    private int m_RoomId;
    private String m_SubTitles;
    private boolean m_IsVisible;
    private boolean m_IsSlide;
    private boolean m_IsTopDisplay;
    private String m_FontName;
    private long m_FontSize;
    private long m_FontSlideColor;
    private long m_FontFillColor;

    /**
     * Calls resetAll, so a new instance has all three flags true, font size 66, colours 0XFFFFFF
     * and 0XFF, empty strings and zero IDs.
     */
    public SubTitles() {
        resetAll();
    }

    public long getFontFillColor() {
        return m_FontFillColor;
    }

    public String getFontName() {
        return m_FontName;
    }

    public long getFontSize() {
        return m_FontSize;
    }

    public long getFontSlideColor() {
        return m_FontSlideColor;
    }

    public long getID() {
        return m_Id;
    }

    public int getRoomID() {
        return m_RoomId;
    }

    public String getSubTitles() {
        return m_SubTitles;
    }

    public boolean isSlide() {
        return m_IsSlide;
    }

    public boolean isTopDisplay() {
        return m_IsTopDisplay;
    }

    public boolean isVisible() {
        return m_IsVisible;
    }

    /**
     * Can be called at any time to put every field back to these values.
     */
    public void resetAll() {
        m_Id = 0;
        m_RoomId = 0;
        m_SubTitles = "";
        m_IsVisible = true;
        m_IsSlide = true;
        m_IsTopDisplay = true;
        m_FontName = "";
        m_FontSize = 66;
        m_FontSlideColor = 0XFFFFFF;
        m_FontFillColor = 0XFF;
    }

    public void setFontFillColor(long m_FontFillColor) {
        this.m_FontFillColor = m_FontFillColor;
    }

    public void setFontName(String m_FontName) {
        this.m_FontName = m_FontName;
    }

    public void setFontSize(long m_FontSize) {
        this.m_FontSize = m_FontSize;
    }

    public void setFontSlideColor(long m_FontSlideColor) {
        this.m_FontSlideColor = m_FontSlideColor;
    }

    public void setID(long m_Id) {
        this.m_Id = m_Id;
    }

    public void setIsSlide(boolean m_IsSlide) {
        this.m_IsSlide = m_IsSlide;
    }

    public void setIsTopDisplay(boolean m_IsTopDisplay) {
        this.m_IsTopDisplay = m_IsTopDisplay;
    }

    public void setIsVisible(boolean m_IsVisible) {
        this.m_IsVisible = m_IsVisible;
    }

    public void setRoomID(int m_RoomId) {
        this.m_RoomId = m_RoomId;
    }

    public void setSubTitles(String m_SubTitles) {
        this.m_SubTitles = m_SubTitles;
    }

    /**
     * Sets all ten fields unconditionally, so a null text or font name from the source replaces
     * the "" default. A null subTitles throws NullPointerException at the first getter. Pairings
     * follow the getter names as written (getTimestamp to ID, getFontSize to room ID, getPosX to
     * font size, getPosY to slide colour, getDuration to fill colour), so any change must keep
     * them in step.
     */
    public SubTitles(ConfSubTitles subTitles) {
        resetAll();
        setID(subTitles.getTimestamp());
        setRoomID(subTitles.getFontSize());
        setSubTitles(subTitles.getText());
        // Only the exact value 1 gives true: getAlign() returning 1 makes the caption visible,
        // while 0 or 2 hides it. The next two lines apply the same rule to the slide and
        // top-display flags.
        setIsVisible(subTitles.getAlign() == 1);
        setIsSlide(subTitles.getColorIndex() == 1);
        setIsTopDisplay(subTitles.getOpacity() == 1);
        setFontName(subTitles.getFontName());
        setFontSize(subTitles.getPosX());
        setFontSlideColor(subTitles.getPosY());
        setFontFillColor(subTitles.getDuration());
    }

}
