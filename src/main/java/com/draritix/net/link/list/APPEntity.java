/*
 * Mutable holder for one app's package name, display label and icon text. APPUtil fills the icon
 * with Base64-encoded PNG data, and APPList2Json writes out all three fields. The constructor
 * takes the label before the package name.
 */
package com.draritix.net.link.list;

public class APPEntity {

    private String packagename;
    private String appname;
    private String appIcon;

    public APPEntity(String appname, String packagename, String appIcon) {
        this.appname = appname;
        this.packagename = packagename;
        this.appIcon = appIcon;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getAppname() {
        return appname;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }
}
