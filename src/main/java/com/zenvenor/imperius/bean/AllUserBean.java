/*
 * Carries users in resultList. UserItem holds an id and a nick and is Serializable, so a chosen
 * user can be put into an Intent or Bundle.
 */
package com.zenvenor.imperius.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AllUserBean {
    private ArrayList<UserItem> resultList;

    public ArrayList<UserItem> getResultList() {
        return resultList;
    }

    public static class UserItem implements Serializable {
        private int id;
        private String nick;

        public int getId() {
            return id;
        }

        public String getNick() {
            return nick;
        }
    }
}
