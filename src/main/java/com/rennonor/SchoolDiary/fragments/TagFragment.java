/*
 * Serves the school's tags to the shared recipients page: items() hands back the list given at
 * construction and nameOf() gives each tag's name, so the base RefreshList keeps the tags whose
 * name holds the search text, in any case. rowOf is left as is, so each row is the Tag itself.
 */
package com.rennonor.SchoolDiary.fragments;

import com.rennonor.SchoolDiary.activity.TagsContactsListActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.pojo.WallResponse;

import java.util.ArrayList;
import java.util.List;

/** The broadcast-list page of the picker: the school's tags, narrowed by the search text. */
public class TagFragment extends RecipientsPageFragment<Tag> {
    private final WallResponse wallResponse;
    private final List<Tag> tags;
    private final ArrayList<String> paths;
    private final Child selectedChild;

    public TagFragment(TagsContactsListActivity activity, WallResponse wallResponse, List<Tag> tags,
                       ArrayList<String> paths, Child selectedChild) {
        super(activity);
        this.wallResponse = wallResponse;
        this.tags = tags;
        this.paths = paths;
        this.selectedChild = selectedChild;
    }

    @Override
    protected List<Tag> items() {
        // The same list object the constructor got, so tags added to it by the caller show on the
        // next RefreshList.
        return tags;
    }

    @Override
    protected String nameOf(Tag tag) {
        // A tag whose name is null is never listed, since RefreshList skips null names.
        return tag.getName();
    }
}
