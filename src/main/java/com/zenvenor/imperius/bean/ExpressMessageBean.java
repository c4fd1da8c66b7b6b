/*
 * Holds tracking steps in list. Each ExpressMessageItem carries the step's text in context, a
 * String rather than an Android Context, and its time as a string.
 */
package com.zenvenor.imperius.bean;

import java.util.ArrayList;

/**
 * A parcel's tracking steps, newest first.
 */
public class ExpressMessageBean {
    private ArrayList<ExpressMessageItem> list;

    public ArrayList<ExpressMessageItem> getList() {
        return list;
    }

    public static class ExpressMessageItem {
        private String context;
        private String time;

        public String getContext() {
            return context;
        }

        public String getTime() {
            return time;
        }
    }
}
