package com.rennonor.SchoolDiary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.TagsContactsListActivity;
import com.rennonor.SchoolDiary.adapter.TagsRecipientsAdapter;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.pojo.WallResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The broadcast-list page of the picker: the school's tags, narrowed by the search text. */
public class TagFragment extends Fragment {
    private final TagsContactsListActivity activity;
    private final WallResponse wallResponse;
    private final List<Tag> tags;
    private final ArrayList<String> paths;
    private final Child selectedChild;
    private final ArrayList<Object> shown = new ArrayList<>();
    private String searchText = "";
    private TagsRecipientsAdapter adapter;
    private TextView emptyText;

    public TagFragment(TagsContactsListActivity activity, WallResponse wallResponse, List<Tag> tags,
                       ArrayList<String> paths, Child selectedChild) {
        this.activity = activity;
        this.wallResponse = wallResponse;
        this.tags = tags;
        this.paths = paths;
        this.selectedChild = selectedChild;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipients, container, false);
        ListView list = view.findViewById(R.id.recipientsList);
        emptyText = view.findViewById(R.id.emptyText);
        adapter = new TagsRecipientsAdapter(activity, R.layout.tags_contacts_list_item, shown);
        list.setAdapter(adapter);
        RefreshList(searchText);
        return view;
    }

    /** Shows the tags whose name holds the text, in any case; an empty text shows them all. */
    public void RefreshList(String text) {
        searchText = text == null ? "" : text.trim();
        if (adapter == null) {
            return;
        }
        String wanted = searchText.toLowerCase(Locale.getDefault());
        adapter.clear();
        for (Tag tag : tags) {
            if (tag.getName() != null && tag.getName().toLowerCase(Locale.getDefault()).contains(wanted)) {
                adapter.add(tag);
            }
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
