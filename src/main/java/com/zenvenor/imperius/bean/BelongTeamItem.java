/*
 * Read-only team member record holding a nick, a head image and a total count, all as strings.
 */
package com.zenvenor.imperius.bean;

public class BelongTeamItem {
    private String nick;
    private String headImage;
    private String totalCount;

    public String getNick() {
        return nick;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getTotalCount() {
        return totalCount;
    }
}
