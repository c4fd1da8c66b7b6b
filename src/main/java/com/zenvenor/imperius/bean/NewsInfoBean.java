/*
 * Wraps one news article, typed as NewsList.NewsItem, in its news field.
 */
package com.zenvenor.imperius.bean;

import com.zenvenor.imperius.fragment.NewsList;

public class NewsInfoBean {
    private NewsList.NewsItem news;

    public NewsList.NewsItem getNews() {
        return news;
    }
}
