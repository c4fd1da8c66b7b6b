/*
 * Holds a count of BelongTeamItem entries beside the list itself, through plain accessors; the
 * count is stored apart from the list, so nothing keeps it equal to the list's size.
 */
package com.zenvenor.imperius.bean;

import java.util.ArrayList;

public class BelongTeam {
    private int belongTeamCount;

    public int getBelongTeamCount() {
        return belongTeamCount;
    }

    public void setBelongTeamCount(int belongTeamCount) {
        this.belongTeamCount = belongTeamCount;
    }

    public ArrayList<BelongTeamItem> getBelongTeamList() {
        return belongTeamList;
    }

    public void setBelongTeamList(ArrayList<BelongTeamItem> belongTeamList) {
        this.belongTeamList = belongTeamList;
    }

    private ArrayList<BelongTeamItem> belongTeamList;
}
