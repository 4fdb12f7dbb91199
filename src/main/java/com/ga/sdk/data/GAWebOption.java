/*
 * Holds four web display options with the defaults openBrowser false, needLoginStatus true,
 * hideToolBar false and an empty title. The fields are public, so setting them directly has the
 * same effect as calling the setters.
 */
package com.ga.sdk.data;

public class GAWebOption {
    public boolean openBrowser = false;
    public boolean needLoginStatus = true;
    public boolean hideToolBar = false;
    public String title = "";

    public boolean isOpenBrowser() {
        return openBrowser;
    }

    public void setOpenBrowser(boolean openBrowser) {
        this.openBrowser = openBrowser;
    }

    public boolean isNeedLoginStatus() {
        return needLoginStatus;
    }

    public void setNeedLoginStatus(boolean needLoginStatus) {
        this.needLoginStatus = needLoginStatus;
    }

    public boolean isHideToolBar() {
        return hideToolBar;
    }

    public void setHideToolBar(boolean hideToolBar) {
        this.hideToolBar = hideToolBar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
