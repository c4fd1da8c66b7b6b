/*
 * Holds a top group name and an AppUser, set and read through plain accessors with no checks; each
 * stays null until set.
 */
package com.zenvenor.imperius.bean;

public class AppUserBean {

    private  String topGroupName;

    public String getTopGroupName() {
        return topGroupName;
    }

    public void setTopGroupName(String topGroupName) {
        this.topGroupName = topGroupName;
    }

    private AppUser appUser;
    public void setAppUser(AppUser appUser) {
        this.appUser = appUser;
    }
    public AppUser getAppUser() {
        return appUser;
    }
}
