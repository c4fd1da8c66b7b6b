/*
 * Groups items under the first letter of their name's pinyin for an ExpandableListView. The
 * constructor copies the list and sorts it by the uppercase pinyin of getItemName. It then walks
 * the sorted list once, starting a new group whenever the letter differs from the last group's,
 * and any letter outside A-Z becomes "#". Finally it installs itself as the list's adapter and
 * routes child clicks to onItemClick. Groups are fixed after construction; subclasses supply
 * names, a ViewHolder for drawing each row, and the click action.
 */
package com.zenvenor.imperius.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenvenor.imperius.R;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按拼音首字母分组的列表。构造时分组并把自己设为 listView 的适配器。
 * Each group is one letter A-Z ("#" for names that do not start with a letter).
 */
public abstract class PingyinAdapter<T> extends BaseExpandableListAdapter {

    /**
     * The list this adapter attached itself to; expandGroup expands its groups.
     */
    private ExpandableListView listView;
    private int itemLayoutRes;
    /**
     * Filled once by the constructor so that types.get(i) is the letter of groups.get(i).
     */
    private KeyMapList keyMapList = new KeyMapList();

    public PingyinAdapter(ExpandableListView listView, List<T> list, int itemLayoutRes) {
        this.listView = listView;
        this.itemLayoutRes = itemLayoutRes;
        // Sorting a copy leaves the caller's list in its own order.
        List<T> sorted = new ArrayList<T>(list);
        // Both keys are rebuilt on every comparison. For example, "李四" gives "LI3SI4", which sorts
        // after "ANN" for "Ann".
        Collections.sort(sorted, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return pinyin(getItemName(a)).compareTo(pinyin(getItemName(b)));
            }
        });
        for (T item : sorted) {
            // getItemName must return a non-null, non-empty name, or pinyin or substring(0, 1)
            // throws. For example, "ZHANG1SAN1" gives "Z".
            String letter = pinyin(getItemName(item)).substring(0, 1);
            // The key is already uppercase, so a lowercase Latin initial has become A-Z and stays
            // a letter group.
            if (letter.charAt(0) < 'A' || letter.charAt(0) > 'Z') {
                letter = "#";
            }
            int last = keyMapList.types.size() - 1;
            // Items with the same letter are adjacent after sorting, so comparing with the last
            // group is enough to decide whether to open a new one.
            if (last < 0 || !keyMapList.types.get(last).equals(letter)) {
                keyMapList.types.add(letter);
                keyMapList.groups.add(new ArrayList<T>());
                // last now indexes the group just added.
                last++;
            }
            keyMapList.groups.get(last).add(item);
        }
        // The groups are complete before the list first asks this adapter for counts.
        listView.setAdapter(this);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // position here is the index within the group, not in the whole list; returning
                // true marks the click as handled.
                onItemClick(getChild(groupPosition, childPosition), v, childPosition);
                return true;
            }
        });
    }

    /**
     * Called from this class's constructor, before a subclass's own fields are assigned, so it
     * must not depend on them.
     */
    public abstract String getItemName(T object);

    /**
     * Called for each child row drawn; getHolder(row) is then called on the result, followed by
     * show().
     */
    public abstract ViewHolder getViewHolder(T object);

    public abstract void onItemClick(T object, View itemView, int position);

    /**
     * The letters returned by getTypes follow the group order.
     */
    public KeyMapList getKeyMapList() {
        return keyMapList;
    }

    /**
     * 展开全部分组
     */
    public void expandGroup() {
        // Only works once the constructor has set this adapter on the list.
        for (int i = 0; i < getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Builds the sort key by concatenating each character's first pinyin reading, or the character
     * itself when it has none, as with Latin letters, digits and punctuation.
     */
    private static String pinyin(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] p = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(p != null && p.length > 0 ? p[0] : String.valueOf(c));
        }
        // Uppercasing lets Latin and pinyin keys compare alike and lets the A-Z test accept
        // lowercase initials.
        return sb.toString().toUpperCase();
    }

    @Override
    public int getGroupCount() {
        return keyMapList.types.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return keyMapList.groups.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return keyMapList.types.get(groupPosition);
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        return keyMapList.groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of item_pingyin_group must be a TextView for the cast below.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pingyin_group, parent, false);
        }
        ((TextView) convertView).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
        }
        // A new holder is built for every call; rows keep no holder in their tag.
        getViewHolder(getChild(groupPosition, childPosition)).getHolder(convertView).show();
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is enabled, so taps reach the click listener set in the constructor.
        return true;
    }

    /**
     * 分组的字母，顺序与分组相同
     */
    public class KeyMapList {
        /**
         * Group letters, index-aligned with groups.
         */
        private List<String> types = new ArrayList<String>();
        private List<List<T>> groups = new ArrayList<List<T>>();

        public List<String> getTypes() {
            return types;
        }
    }

    /**
     * 一行的视图，getHolder 找出行里的控件，show 填充它们。
     */
    public abstract class ViewHolder {
        /**
         * The item this holder draws; show can read it through getItem.
         */
        private T item;

        public ViewHolder(T item) {
            this.item = item;
        }

        /**
         * Expected to find the row's child views in v and return the holder that show then fills.
         */
        public abstract ViewHolder getHolder(View v);

        public abstract void show();

        public T getItem() {
            return item;
        }
    }
}
