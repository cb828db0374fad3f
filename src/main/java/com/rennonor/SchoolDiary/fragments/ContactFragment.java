/*
 * Supplies RecipientsPageFragment with the items, the name used for search, and the object each
 * row shows; the base class builds and filters the list. Once the list exists, the adapter gets
 * the activity, and a long-press handler reads the row from shown so the position matches what is
 * on screen.
 */
package com.rennonor.SchoolDiary.fragments;

import android.text.TextUtils;
import android.widget.ListView;

import com.rennonor.SchoolDiary.activity.TagsContactsListActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ContactItem;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.WallResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipients page of the picker: children and contacts, narrowed by the search text. A long press on a
 * contact with a phone number offers to call it.
 */
public class ContactFragment extends RecipientsPageFragment<ContactItem> {
    private final boolean selectable;
    private final WallResponse wallResponse;
    private final ArrayList<ContactItem> contacts;
    private final Child selectedChild;
    private final ArrayList<String> paths;
    private final long forUserId;

    public ContactFragment(TagsContactsListActivity activity, boolean selectable, WallResponse wallResponse,
                           ArrayList<ContactItem> contacts, Child selectedChild, ArrayList<String> paths, long forUserId) {
        super(activity);
        this.selectable = selectable;
        this.wallResponse = wallResponse;
        this.contacts = contacts;
        this.selectedChild = selectedChild;
        this.paths = paths;
        this.forUserId = forUserId;
    }

    @Override
    protected List<ContactItem> items() {
        return contacts;
    }

    @Override
    protected String nameOf(ContactItem item) {
        return item.getName();
    }

    @Override
    protected Object rowOf(ContactItem item) {
        // The row object is the wrapped child or contact, which is why the long-press handler
        // tests its type.
        return item.getItem();
    }

    @Override
    protected void onListCreated(ListView list) {
        adapter.setActivity(activity);
        list.setOnItemLongClickListener((parent, row, position, id) -> {
            // The row is taken from shown rather than contacts, so the position still holds when
            // the search has narrowed the list.
            Object item = shown.get(position);
            // A row that is not a contact, or one with a null or empty phone number, falls through
            // to false.
            if (item instanceof MyContact && !TextUtils.isEmpty(((MyContact) item).getPhoneNumber())) {
                adapter.callOn(((MyContact) item).getPhoneNumber());
                // Returning true consumes the long press; false lets the list handle it as usual.
                return true;
            }
            return false;
        });
    }
}
