package com.zenvenor.imperius.utils;

import com.zenvenor.imperius.bean.AppUser;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class SqlUtil {

    // Created by ImperiusApplication.
    public static DbManager db;

    /**
     * The user stored at login, or null when no one is logged in.
     */
    public static AppUser getUser() {
        try {
            return db.findFirst(AppUser.class);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }
}
