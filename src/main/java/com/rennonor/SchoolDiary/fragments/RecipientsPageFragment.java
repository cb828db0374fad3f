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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A page of the recipients picker: its items whose name holds the search text, with a note when none does. */
public abstract class RecipientsPageFragment<T> extends Fragment {
    protected final TagsContactsListActivity activity;
    protected final ArrayList<Object> shown = new ArrayList<>();
    private String searchText = "";
    protected TagsRecipientsAdapter adapter;
    private TextView emptyText;

    protected RecipientsPageFragment(TagsContactsListActivity activity) {
        this.activity = activity;
    }

    /** Everything that the page can list. */
    protected abstract List<T> items();

    /** The name that the search text is matched against. */
    protected abstract String nameOf(T item);

    /** What the list shows for the item: the item itself unless a page says otherwise. */
    protected Object rowOf(T item) {
        return item;
    }

    /** Lets a page set up its list and adapter before the list is filled. */
    protected void onListCreated(ListView list) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipients, container, false);
        ListView list = view.findViewById(R.id.recipientsList);
        emptyText = view.findViewById(R.id.emptyText);
        adapter = new TagsRecipientsAdapter(activity, R.layout.tags_contacts_list_item, shown);
        onListCreated(list);
        list.setAdapter(adapter);
        RefreshList(searchText);
        return view;
    }

    /** Shows the items whose name holds the text, in any case; an empty text shows them all. */
    public void RefreshList(String text) {
        searchText = text == null ? "" : text.trim();
        if (adapter == null) {
            return;
        }
        String wanted = searchText.toLowerCase(Locale.getDefault());
        adapter.clear();
        for (T item : items()) {
            String name = nameOf(item);
            if (name != null && name.toLowerCase(Locale.getDefault()).contains(wanted)) {
                adapter.add(rowOf(item));
            }
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
