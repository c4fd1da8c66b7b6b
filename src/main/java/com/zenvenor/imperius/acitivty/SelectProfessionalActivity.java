/*
 * Shows a fixed list of profession names in an expandable list grouped by the adapter, lets a side
 * letter index jump to the matching group, and returns the tapped name to the caller. The adapter
 * is built from the type array in onCreate, its group keys drive the index lookup, and a tap on a
 * row sets result code 1 with the name in the "name" extra and closes the screen.
 */
package com.zenvenor.imperius.acitivty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.adapter.PingyinAdapter;
import com.zenvenor.imperius.bean.ProfessionalBean;
import com.zenvenor.imperius.view.FancyIndexer;

import java.util.ArrayList;
import java.util.List;

public class SelectProfessionalActivity extends BaseActivity {
    private ExpandableListView mListView;
    private PingyinAdapter<ProfessionalBean> mProfessionalListAdapter;
    /**
     * Source of every list entry; each string becomes one ProfessionalBean, in this order, before
     * the adapter groups them.
     */
    private String[] type = new String[]{"公司管理人员", "研发人员", "文职人员", "IT", "柜面人员", "教师", "设计师", "财务人员", "法官", "律师", "书记员", "警卫行政", "内勤人员", "医生", "销售",};

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_professional);
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("选择职业");
        back.setOnClickListener(this);

        mListView = (ExpandableListView) findViewById(R.id.listview);
        FancyIndexer mFancyIndexer = (FancyIndexer) findViewById(R.id.bar);
        // The listener reads the adapter field, which is only assigned further down in onCreate; a
        // touch that arrives while it is still null fails inside the try and is absorbed by the
        // catch.
        mFancyIndexer.setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener() {
            @Override
            public void onTouchLetterChanged(final String s) {
                System.out.println("===========" + s);
                try {
                    // Walks the adapter's group keys and compares each with the touched letter
                    // after upper-casing both, so "a" and "A" select the same group index.
                    int j = mProfessionalListAdapter.getKeyMapList().getTypes().size();
                    for (int i = 0; i < j; i++) {
                        String str = mProfessionalListAdapter.getKeyMapList().getTypes().get(i);
                        if (s.toUpperCase().equals(str.toUpperCase())) {
                            mListView.setSelectedGroup(i);
                        }
                    }

                } catch (Exception e) {

                }
            }
        });



        List<ProfessionalBean> list = new ArrayList<ProfessionalBean>();
        for (int i = 0;i<type.length;i++){
            ProfessionalBean professionalBean = new ProfessionalBean();
            professionalBean.setName(type[i]);
            list.add(professionalBean);
        }

        // getItemName supplies the text the adapter groups on, and getViewHolder gives each bean
        // its own holder, which binds the row and handles the tap.
        mProfessionalListAdapter = new PingyinAdapter<ProfessionalBean>(mListView,list,R.layout.professional_item){
            @Override
            public String getItemName(ProfessionalBean object) {
                return object.getName();
            }

            @Override
            public ViewHolder getViewHolder(ProfessionalBean object) {
                return new DataViewHolder(object);
            }

            @Override
            public void onItemClick(ProfessionalBean object, View itemView, int position) {

            }

            class DataViewHolder extends ViewHolder implements View.OnClickListener {
                public TextView tv_name;

                public DataViewHolder(ProfessionalBean item) {
                    super(item);
                }


                @Override
                public ViewHolder getHolder(View v) {
                    tv_name = (TextView) v.findViewById(R.id.name);
                    v.setOnClickListener(this);
                    return this;
                }

                @Override
                public void show() {

                    tv_name.setText(getItem().getName());
                }
                @Override
                public void onClick(View view) {
                    // Result code 1 with the "name" extra is what the calling screen receives, and
                    // finish hands control back to it.
                    Intent intent = new Intent();
                    intent.putExtra("name",getItem().getName());
                    setResult(1,intent);
                    finish();
                }
            }
        };

        // Called only after the adapter has been given every bean built above.
        mProfessionalListAdapter.expandGroup();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
