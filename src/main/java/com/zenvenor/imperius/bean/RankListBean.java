/*
 * Holds ranking rows in resultList. Each RankItem has src, name and count, all strings and all
 * read-only.
 */
package com.zenvenor.imperius.bean;

import java.util.ArrayList;

public class RankListBean {
    private ArrayList<RankItem> resultList;

    public ArrayList<RankItem> getResultList() {
        return resultList;
    }

    public static class RankItem {
        private String src;
        private String name;
        private String count;

        public String getSrc() {
            return src;
        }

        public String getName() {
            return name;
        }

        public String getCount() {
            return count;
        }
    }
}
