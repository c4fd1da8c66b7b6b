/*
 * Shows a pull-to-refresh list whose first row can be a banner strip and whose other rows are
 * goods, loaded page by page from two HTTP endpoints. A fresh load starts with the banner request:
 * its success clears the rows, adds a banner row if banners came, then requests the current goods
 * page, whose success appends goods rows. page and pageTotal carry paging across calls: a header
 * pull resets them and restarts the chain, a footer pull asks for the next page only while page is
 * below pageTotal.
 */
package com.zenvenor.imperius.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.acitivty.GoodsInfoActivity;
import com.zenvenor.imperius.adapter.GoodsPageAdapter;
import com.zenvenor.imperius.bean.BannerEntity;
import com.zenvenor.imperius.bean.BannerItem;
import com.zenvenor.imperius.bean.Goods;
import com.zenvenor.imperius.bean.GoodsPagerBean;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.ToastUtils;
import com.zenvenor.imperius.utils.Tool;
import com.zenvenor.imperius.view.UpToRefreshView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class MainFragment extends Fragment implements UpToRefreshView.OnHeaderRefreshListener,
        UpToRefreshView.OnFooterRefreshListener {
    private ListView mListView;

    private GoodsPageAdapter goodsPageAdapter;

    /**
     * Row models handed to goodsPageAdapter; the callbacks change this list and then call
     * notifyDataSetChanged so the list redraws.
     */
    private List<GoodsPagerBean> goodsPagerBeens = new ArrayList<>();

    private UpToRefreshView upToRefreshView;
    /**
     * Last goods page requested, starting at 1; pageTotal is the page count from the latest goods
     * reply and stays 0 until one arrives.
     */
    private int page = 1;
    private int pageTotal = 0;


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls Tool's status bar helper on the host activity as soon as the fragment is created,
        // before its view exists.
        Tool.translucentStatusBar(getActivity(), false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_layout, container, false);
        upToRefreshView = (UpToRefreshView) view.findViewById(R.id.upToRefreshView);
        upToRefreshView.setOnHeaderRefreshListener(this);
        upToRefreshView.setOnFooterRefreshListener(this);
        mListView = (ListView) view.findViewById(R.id.can_content_view);
        goodsPageAdapter = new GoodsPageAdapter(getActivity(), goodsPagerBeens);
        mListView.setAdapter(goodsPageAdapter);

        // The first load sends the JSON body {"count":"10"} to the banner endpoint, with the
        // number as a string.
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("count", "10");
        String jsonLogin = new Gson().toJson(mapLogin);
        // getBanner chains into getGoodsList on success, so goods page 1 loads only after the
        // banner reply.
        getBanner(jsonLogin);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The click position i indexes goodsPagerBeens directly, so the rows shown must match that
        // list one to one.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The banner row, at position 0 when banners came, opens no goods.
                if (!goodsPagerBeens.get(i).isBanner()) {
                    Intent intent = new Intent();
                    intent.putExtra("id", goodsPagerBeens.get(i).getGoodsItem().getId());
                    intent.setClass(getActivity(), GoodsInfoActivity.class);
                    startActivity(intent);

                }
            }
        });
    }


    @Override
    public void onHeaderRefresh(UpToRefreshView view) {

        // Resetting to page 1 and pageTotal 0 makes the banner success handler request page 1
        // again after it clears the rows.
        page = 1;
        pageTotal = 0;
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("count", "10");
        String jsonLogin = new Gson().toJson(mapLogin);
        getBanner(jsonLogin);

    }

    @Override
    public void onFooterRefresh(UpToRefreshView view) {
        // Example: page 2 with pageTotal 3 goes on to request page 3; page 3 with pageTotal 3 only
        // stops the indicator and shows the no-more-data toast. Before any goods reply pageTotal
        // is 0, so every pull-up ends here.
        if (page >= pageTotal) {
            upToRefreshView.onRefreshComplete();
            Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_LONG).show();
        } else {
            // The page is incremented before the request; a failed request steps it back.
            page++;
            Map<String, String> map = new HashMap<>();
            map.put("page", page + "");
            getGoodsList(new Gson().toJson(map));
        }

    }


    private void getBanner(String jsonString) {
        x.http().post(Tool.getParams2(jsonString, getActivity(), "http://203.0.113.10:8080/yprs/rest/advimg/getPageList.shtml"), new
                Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        upToRefreshView.onRefreshComplete();
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        upToRefreshView.onRefreshComplete();
                        // Page 1 of the goods follows, so the rows are cleared whether or not
                        // banners arrive.
                        goodsPagerBeens.clear();
                        ResultBean resultBean = new ResultBean();
                        resultBean = resultBean.praseJSONObject(result);
                        // ret equal to 1 marks success; on a null result or any other ret no
                        // banner row is added, but the goods request still goes out below.
                        if (resultBean != null && resultBean.getRet() == 1) {
                            BannerEntity bannerEntity = new Gson().fromJson(resultBean.getData(), BannerEntity.class);
                            if (bannerEntity != null) {
                                ArrayList<BannerItem> advimglist = bannerEntity.getAdvimglist();
                                // A banner row is added only for a non-empty list, and since the
                                // rows were just cleared it always lands at position 0.
                                if (advimglist != null && advimglist.size() > 0) {
                                    GoodsPagerBean goodsPagerBean = new GoodsPagerBean();
                                    goodsPagerBean.setBannerItemList(advimglist);
                                    goodsPagerBean.setBanner(true);
                                    goodsPagerBeens.add(goodsPagerBean);

                                }
                            }
                        }
                        // Redraws now so the emptied list, or the lone banner row, shows before
                        // the goods reply arrives.
                        goodsPageAdapter.notifyDataSetChanged();
                        Map<String, String> map = new HashMap<>();
                        map.put("page", page + "");
                        getGoodsList(new Gson().toJson(map));
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        upToRefreshView.onRefreshComplete();
                        ToastUtils.showToast("服务器连接失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        upToRefreshView.onRefreshComplete();
                    }

                    @Override
                    public void onFinished() {
                        upToRefreshView.onRefreshComplete();
                    }


                });
    }

    private void getGoodsList(String jsonString) {
        x.http().post(Tool.getParams2(jsonString, getActivity(), "http://203.0.113.10:8080/yprs/rest/goods/getPageList.shtml"), new
                Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        upToRefreshView.onRefreshComplete();
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        upToRefreshView.onRefreshComplete();
                        ResultBean resultBean = new ResultBean();
                        resultBean = resultBean.praseJSONObject(result);
                        if (resultBean != null && resultBean.getRet() == 1) {
                            Goods goodsList = new Gson().fromJson(resultBean.getData(), Goods.class);
                            if (goodsList != null) {
                                // pageTotal is refreshed from each successful goods reply, so
                                // onFooterRefresh compares against the latest count.
                                pageTotal = goodsList.getPageTotal();
                                ArrayList<Goods.GoodsItem> goodsItems = goodsList.getResultList();
                                if (goodsItems != null && goodsItems.size() > 0) {
                                    // Goods rows are appended after the banner row and earlier
                                    // pages; null items are skipped, so a page of 10 with one null
                                    // adds 9 rows.
                                    for (Goods.GoodsItem goodsItem : goodsItems) {
                                        if (goodsItem != null) {
                                            GoodsPagerBean goodsPagerBean = new GoodsPagerBean();
                                            goodsPagerBean.setGoodsItem(goodsItem);
                                            goodsPagerBean.setBanner(false);
                                            goodsPagerBeens.add(goodsPagerBean);
                                        }

                                    }
                                    // The redraw happens only when the page had items; an empty
                                    // page leaves the rows and page as they are.
                                    goodsPageAdapter.notifyDataSetChanged();
                                }
                            }
                        } else if (page > 1) {
                            page--;
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Example: after a failed request for page 3, page returns to 2 and the
                        // next footer pull requests page 3 again.
                        if (page > 1) {
                            page--;
                        }
                        upToRefreshView.onRefreshComplete();
                        ToastUtils.showToast("服务器连接失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        upToRefreshView.onRefreshComplete();
                    }

                    @Override
                    public void onFinished() {
                        upToRefreshView.onRefreshComplete();
                    }


                });
    }

}
