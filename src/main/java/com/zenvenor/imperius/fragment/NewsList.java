package com.zenvenor.imperius.fragment;

import java.util.ArrayList;

public class NewsList {
    private ArrayList<NewsItem> resultList;

    public ArrayList<NewsItem> getResultList() {
        return resultList;
    }

    /**
     * type 1: content is a web address; 2: content is a video address; else content is a
     * ';'-separated list of pictures.
     */
    public static class NewsItem {
        private int type;
        private String title;
        private String content;
        private String src;
        private long createTime;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getSrc() {
            return src;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}
