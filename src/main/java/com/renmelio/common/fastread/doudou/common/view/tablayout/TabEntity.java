/*
 * Describes one tab: a label plus either normal/selected icons with normal/selected colors, or a
 * tab id, an image id and a path. The two constructors fill disjoint sets of fields, so callers
 * read only the getters that match the constructor they used. The other fields keep Java defaults:
 * 0 for the ints and null for the path.
 */
package com.renmelio.common.fastread.doudou.common.view.tablayout;

public class TabEntity {
    private int mIcon;
    private int mIconSelect;
    private String mText;
    private String mPath;
    private int mColorSelect;
    private int mColorNormal;
    private int mTabId;
    private int tabImgId;

    public TabEntity(int icon, int iconSelect, String text, int colorSelect, int colorNormal) {
        mIcon = icon;
        mText = text;
        mColorSelect = colorSelect;
        mColorNormal = colorNormal;
        mIconSelect = iconSelect;
    }

    /**
     * Leaves both icons and both colors at 0, so getIcon, getIconSelect and the color getters
     * return 0 for tabs built this way.
     */
    public TabEntity(int tabId, int tabImgId, String text, String url) {
        mTabId = tabId;
        this.tabImgId = tabImgId;
        mText = text;
        mPath = url;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getColorSelect() {
        return mColorSelect;
    }

    public int getColorNormal() {
        return mColorNormal;
    }

    public void setColorSelect(int colorSelect) {
        mColorSelect = colorSelect;
    }

    public void setColorNormal(int colorNormal) {
        mColorNormal = colorNormal;
    }

    public int getIconSelect() {
        return mIconSelect;
    }

    public int getTabId() {
        return mTabId;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public int getTabImgId() {
        return tabImgId;
    }
}
