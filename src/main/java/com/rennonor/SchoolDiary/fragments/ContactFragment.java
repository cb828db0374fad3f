package com.rennonor.SchoolDiary.fragments;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.rennonor.SchoolDiary.pojo.ContactItem;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.WallResponse;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The recipients page of the picker: children and contacts, narrowed by the search text. A long press on a
 * contact with a phone number offers to call it.
 */
public class ContactFragment extends Fragment {
    private final TagsContactsListActivity activity;
    private final boolean selectable;
    private final WallResponse wallResponse;
    private final ArrayList<ContactItem> contacts;
    private final Child selectedChild;
    private final ArrayList<String> paths;
    private final long forUserId;
    private final ArrayList<Object> shown = new ArrayList<>();
    private String searchText = "";
    private TagsRecipientsAdapter adapter;
    private TextView emptyText;

    public ContactFragment(TagsContactsListActivity activity, boolean selectable, WallResponse wallResponse,
                           ArrayList<ContactItem> contacts, Child selectedChild, ArrayList<String> paths, long forUserId) {
        this.activity = activity;
        this.selectable = selectable;
        this.wallResponse = wallResponse;
        this.contacts = contacts;
        this.selectedChild = selectedChild;
        this.paths = paths;
        this.forUserId = forUserId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipients, container, false);
        ListView list = view.findViewById(R.id.recipientsList);
        emptyText = view.findViewById(R.id.emptyText);
        adapter = new TagsRecipientsAdapter(activity, R.layout.tags_contacts_list_item, shown);
        adapter.setActivity(activity);
        list.setAdapter(adapter);
        list.setOnItemLongClickListener((parent, row, position, id) -> {
            Object item = shown.get(position);
            if (item instanceof MyContact && !TextUtils.isEmpty(((MyContact) item).getPhoneNumber())) {
                adapter.callOn(((MyContact) item).getPhoneNumber());
                return true;
            }
            return false;
        });
        RefreshList(searchText);
        return view;
    }

    /** Shows the recipients whose name holds the text, in any case; an empty text shows them all. */
    public void RefreshList(String text) {
        searchText = text == null ? "" : text.trim();
        if (adapter == null) {
            return;
        }
        String wanted = searchText.toLowerCase(Locale.getDefault());
        adapter.clear();
        for (ContactItem item : contacts) {
            if (item.getName() != null && item.getName().toLowerCase(Locale.getDefault()).contains(wanted)) {
                adapter.add(item.getItem());
            }
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
