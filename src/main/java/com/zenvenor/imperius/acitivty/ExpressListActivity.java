/*
 * Lists the express entries passed in by the starting intent and opens ExpressMessageActivity for
 * a tapped entry; the back icon closes the screen.
 */
package com.zenvenor.imperius.acitivty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.adapter.ExpressListAdapter2;
import com.zenvenor.imperius.bean.Express;

import java.util.ArrayList;

public class ExpressListActivity extends BaseActivity {
    private ListView mListView;
    private ExpressListAdapter2 mExpressListAdapter2;
    private ArrayList<Express> list;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_list);
        ImageView back = (ImageView) this.findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("快递信息");
        mListView = (ListView) findViewById(R.id.listview);

        // Expects the intent's extras to hold an ArrayList of Express under list; the cast checks
        // only the ArrayList type, not the element type.
        list = (ArrayList<Express>) getIntent().getExtras().get("list");
        mExpressListAdapter2 = new ExpressListAdapter2(this, list);
        mListView.setAdapter(mExpressListAdapter2);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                // No header is added here, so position indexes the adapter directly. The express
                // number is sent under name and the company name under comname, alongside code.
                intent.putExtra("code", mExpressListAdapter2.getItem(position).getCode());
                intent.putExtra("name", mExpressListAdapter2.getItem(position).getExpressNum());
                intent.putExtra("comname", mExpressListAdapter2.getItem(position).getName());
                intent.setClass(ExpressListActivity.this, ExpressMessageActivity.class);
                // Started without a request code, so no result comes back to this list.
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            default:
                break;
        }
    }
}
