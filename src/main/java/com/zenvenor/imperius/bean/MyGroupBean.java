/*
 * Groups two team listings, a MyTeam and a BelongTeam, each holding a count and a list of
 * BelongTeamItem, through plain accessors with no checks.
 */
package com.zenvenor.imperius.bean;

import java.util.ArrayList;

public class MyGroupBean {


    private MyTeam myTeam;

    public MyTeam getMyTeam() {
        return myTeam;
    }

    public void setMyTeam(MyTeam myTeam) {
        this.myTeam = myTeam;
    }

    public BelongTeam getBelongTeam() {
        return belongTeam;
    }

    public void setBelongTeam(BelongTeam belongTeam) {
        this.belongTeam = belongTeam;
    }

    private BelongTeam belongTeam;

    /**
     * A non-static inner class, so creating one needs an enclosing MyGroupBean, as in bean.new
     * MyTeam(); its count is set apart from its list and is not checked against the list's size.
     */
    public class MyTeam {
        private ArrayList<BelongTeamItem> myTeamList;

        public ArrayList<BelongTeamItem> getMyTeamList() {
            return myTeamList;
        }

        public void setMyTeamList(ArrayList<BelongTeamItem> myTeamList) {
            this.myTeamList = myTeamList;
        }

        public int getMyTeamCount() {
            return myTeamCount;
        }

        public void setMyTeamCount(int myTeamCount) {
            this.myTeamCount = myTeamCount;
        }

        private int myTeamCount;
    }
}
