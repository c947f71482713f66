/*
 * Serves an ordered list of header strings, plus a map from each header to its child strings, to
 * an ExpandableListView. A group position indexes the list, and the header found there is the key
 * into the map for that group's children. Both collections are held by reference, not copied.
 */
package com.veldato.signals.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.veldato.signals.R;

import java.util.HashMap;
import java.util.List;

/**
 * FAQ list: each question is a group and its answers, one in practice, are the group's children.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    Context context;
    List<String> lHeaders;
    HashMap<String, List<String>> mChildren;

    public ExpandableListAdapter(Context context, List<String> lHeaders,
            HashMap<String, List<String>> mChildren) {
        this.context = context;
        this.lHeaders = lHeaders;
        this.mChildren = mChildren;
    }

    @Override
    public int getGroupCount() {
        return lHeaders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every header needs an entry in the map, or get() returns null and this line throws.
        // Duplicate headers share one child list.
        return mChildren.get(lHeaders.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return lHeaders.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(lHeaders.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so they are unique only within a group.
        // hasStableIds returning false tells the list not to rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

        // A recycled view is reused as it is, and only its text is reset. Inflating with
        // attachToRoot false lets the list attach the view itself, while the parent still supplies
        // the layout params.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_faq_group, parent, false);
        }

        TextView tv_question = (TextView) convertView.findViewById(R.id.tv_faq_question);
        tv_question.setText((String) getGroup(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_faq_child, parent, false);
        }

        TextView tv_answer = (TextView) convertView.findViewById(R.id.tv_faq_answer);
        tv_answer.setText((String) getChild(groupPosition, childPosition));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers are display-only, so taps on a child are not reported as child clicks.
        return false;
    }
}
