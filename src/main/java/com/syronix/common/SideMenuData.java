/*
 * Holds one side-menu entry: an id, a display name, an icon resource id, a URL, content text and
 * an app target, each stored in a private field and read or written through a getter or setter.
 */
package com.syronix.common;

public class SideMenuData {

    public int getUniqueueid() {
        return uniqueueid;
    }

    private void setUniqueueid(int uniqueueid) {
        this.uniqueueid = uniqueueid;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    private int uniqueueid = 0;
    private String name;
    private String Url;
    private String Content;

    private int icon;
    private String AppTarget;

    /**
     * Sets id, icon and name in one call. This is an ordinary method rather than a constructor, so
     * it runs on an existing instance. Because setUniqueueid is private, this is the only way
     * outside code can change the id, which otherwise stays 0.
     */
    public void SidemenuData(int uniqueId, String name, int icon) {
        this.setUniqueueid(uniqueId);
        this.setIcon(icon);
        this.setName(name);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return this.icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getAppTarget() {
        return AppTarget;
    }

    public void setAppTarget(String appTarget) {
        AppTarget = appTarget;
    }
}
