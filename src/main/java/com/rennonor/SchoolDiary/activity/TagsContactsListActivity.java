/*
 * Lets the user choose who receives a message, from a contacts tab and a broadcast-tag tab.
 * onCreate reads the user's role, builds the toolbar and routes search text to whichever tab is
 * showing. It then turns the launching intent into a WallResponse: a forwarded message, content
 * shared from another app, or an empty draft. Branch admins and teachers sharing files are sent to
 * ExternalShareChannelListActivity instead. TagsTask builds both fragments from the local database
 * and attaches the adapter, so wallResponse, paths and selectedChild must be set before it runs,
 * because each fragment receives them when it is built.
 */
package com.rennonor.SchoolDiary.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.ExternalShareChannelListActivity;
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.fragments.ContactFragment;
import com.rennonor.SchoolDiary.fragments.TagFragment;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ContactItem;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.FileUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TagsContactsListActivity extends BaseFragmentActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * True when the role is "user", compared without regard to case; such users see no tab strip.
     */
    private boolean isParent;
    private WallResponse wallResponse;
    /**
     * File paths from a multi-item share. It stays an empty list for every other launch and is
     * handed to both fragments as is.
     */
    private ArrayList<String> paths;
    private EditText searchBar;
    private Context context;
    private ArrayList<Fragment> fragments;
    private ViewPagerAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Roles whose contacts are dropped from the recipient list, taken from the current user's
     * profile.
     */
    List<String> ignoreRoleList;
    /**
     * Child passed in under "child_details", if any; it is forwarded to both fragments.
     */
    private Child selectedChild;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tags_contacts_activity);
        context=this;
        UserPreferenceManager upm = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        isParent = upm.getUserRole().equalsIgnoreCase("user");
        ignoreRoleList =upm.getCurrentUser().getIgnoreRoles();
        paths=new ArrayList<>();


        if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey("child_details"))
            selectedChild = (Child) getIntent().getSerializableExtra("child_details");

        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle(context.getResources().getString(R.string.recipients));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Only hides the tab strip for parents; the pages themselves are added later by TagsTask.
        setupViewPager(viewPager);


        searchBar=findViewById(R.id.searchBar);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any page that is not a ContactFragment is cast to TagFragment, so the adapter
                // must hold only these two kinds.
                if(adapter!=null && viewPager!=null) {
                    Fragment currentFragment=adapter.getItem(viewPager.getCurrentItem());
                    if(currentFragment instanceof ContactFragment){
                        ((ContactFragment)currentFragment).RefreshList(s.toString());
                    }else {
                        ((TagFragment)currentFragment).RefreshList(s.toString());
                    }
                }
            }
        });

        Intent intent = getIntent();
        // A message forwarded under the "forword" key; when it is present, all share-intent
        // handling below is skipped.
        wallResponse = (WallResponse) intent.getSerializableExtra("forword");
        if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey("child_details"))
            selectedChild = (Child) getIntent().getSerializableExtra("child_details");

        if (wallResponse == null) {
            String action = intent.getAction();
            String type = intent.getType();
            if (action!=null && action.equals(Intent.ACTION_SEND)) {
                // Branch admins and teachers pick a channel instead of recipients for a shared
                // file; shared text goes into a message as for other roles.
                if ((upm.getUserRole().equalsIgnoreCase("branchAdmin") ||
                        upm.getUserRole().equalsIgnoreCase("teacher")) && !type.startsWith("text/")) {
                    if (type.startsWith("application/pdf")) {
                        // The single shared URI is passed on as a string under a key naming its
                        // kind ("PDF", "Image" or "Audio"). finish() then removes this activity,
                        // because the channel list takes over.
                        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("PDF",fileUri.toString()));
                        finish();
                    } else if (type.startsWith("image/")) {
                        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("Image",imageUri.toString()));
                        finish();
                    } else if (type.startsWith("audio/")) {
                        Uri audioUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("Audio",audioUri.toString()));
                        finish();
                    }
                } else {
                    // Other roles, and shared text, pick recipients here, so the shared content is
                    // packed into a new message. Its type comes from the MIME prefix.
                    wallResponse = new WallResponse();
                    if (type.startsWith("text/")) {
                        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                        wallResponse.setText(text);
                        wallResponse.setMessageType("text/plain");

                    } else if (type.startsWith("image/")) {
                        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        String path = imageUri.toString();
                        // The stored media path is that of the compressed copy returned by
                        // BitmapUtils, not the shared URI.
                        String compressImagePath = BitmapUtils.compressImage(path, this);
                        wallResponse.setMediaPath(compressImagePath);
                        // Every image subtype is tagged "image/jpg"; for example, a shared
                        // "image/png" still goes out as "image/jpg".
                        wallResponse.setMessageType("image/jpg");

                    } else if (type.startsWith("application/pdf")) {
                        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        // From Android N on, the content URI is resolved to a file path through
                        // FileUtils; a URI it cannot resolve leaves no path, as getPathsFromUri
                        // skips it. Earlier versions use the URI's own path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                File file = new File(FileUtils.getPath(context, fileUri));
                                wallResponse.setMediaPath(file.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            wallResponse.setMediaPath(fileUri.getPath());
                        }
                        wallResponse.setMessageType("application/pdf");

                    } else if (type.startsWith("audio/")) {
                        Uri audioUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                File file = new File(FileUtils.getPath(context, audioUri));
                                wallResponse.setMediaPath(file.getPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            wallResponse.setMediaPath(audioUri.getPath());
                        }
                        // Every audio subtype is tagged "audio/mp3"; for example, "audio/ogg" also
                        // becomes "audio/mp3".
                        wallResponse.setMessageType("audio/mp3");
                    }
                }

            } else if (action!=null && action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                // For several items, branch admins and teachers hand the whole URI list to the
                // channel list. The extra key names the kind: "multiplePdfs", "multipleImages" or
                // "multipleAudios".
                if (upm.getUserRole().equalsIgnoreCase("branchAdmin") ||
                        upm.getUserRole().equalsIgnoreCase("teacher")) {
                    if (type.startsWith("application/pdf")) {
                        ArrayList<Uri> pdfUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putParcelableArrayListExtra("multiplePdfs",pdfUri));
                        finish();
                    } else if (type.startsWith("image/")) {
                        ArrayList<Uri> imageUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putParcelableArrayListExtra("multipleImages",imageUri));
                        finish();
                    } else if (type.startsWith("audio/")) {
                        ArrayList<Uri> audioUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        startActivity(new Intent(context, ExternalShareChannelListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putParcelableArrayListExtra("multipleAudios",audioUri));
                        finish();
                    }

                } else {
                    wallResponse = new WallResponse();
                    if (type.startsWith("image/")) {
                        // Here the WallResponse holds only the message type. The files travel
                        // separately in paths, which both fragments receive.
                        paths = getPathsFromUri(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                        wallResponse.setMessageType("image/jpg");

                    } else if (type.startsWith("application/pdf")) {
                        paths = getPathsFromUri(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                        wallResponse.setMessageType("application/pdf");

                    } else if (type.startsWith("audio/")) {
                        paths = getPathsFromUri(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                        wallResponse.setMessageType("audio/mp3");

                    }

                }
            } else if (action!=null && action.equals(Intent.ACTION_MAIN)) {
                // A plain launch from the launcher starts an empty draft message.
                wallResponse = new WallResponse();
            }

        }

        // Runs even after finish() in the hand-off branches above; TagsTask checks isFinishing
        // before it shows its dialog.
        TaskExecutor.execute(new TagsTask(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    private void setupViewPager(ViewPager viewPager) {
        if (isParent) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the recipient list in two blocks. Non-parents first get contact items made from all
     * stored children, sorted by name. Then every contact whose role is not 'user' follows, sorted
     * on its own, so children always come before other contacts. Each item whose role is in
     * ignoreRoleList is then dropped. For example, with ignoreRoleList ["teacher"], every contact
     * whose role is exactly "teacher" is left out.
     */
    private ArrayList<ContactItem> loadRecipientFromLocal()
    {
        ArrayList<ContactItem> show_contact_list=new ArrayList<>();
        ArrayList<ContactItem> contact_list=new ArrayList<>();
        ArrayList<ContactItem> contact_item_list=new ArrayList<>();

        UserPreferenceManager upm = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        // Recomputes the same role test as the isParent field, from a fresh preference lookup.
        boolean isParent=upm.getUserRole().equalsIgnoreCase("user");

        if(!isParent)
        {
            contact_item_list = IOUtils.getContactItemsFromChild(db.getAllChildren());
            sortArrayList(contact_item_list);
            contact_list.addAll(contact_item_list);
        }

        // The query leaves out 'user' rows, so parents never appear among the contacts.
        contact_item_list=IOUtils.getContactItemsFromContact(db.getAllContacts("SELECT  * FROM UserInfo WHERE role != 'user'"));

        sortArrayList(contact_item_list);

        contact_list.addAll(contact_item_list);
        Logger.logger("Contact show List = "+contact_list.size());

        for(ContactItem item:contact_list)
        {
            if(ignoreRoleList.isEmpty())
            {
                show_contact_list.add(item);
            }else {
                if(!checkIgnoreRoleList(item))
                    show_contact_list.add(item);
            }
        }
        return show_contact_list;
    }

    protected void sortArrayList(ArrayList<ContactItem> list) {

        // Sorts in place by name, ignoring case, so "alice" comes before "Bob".
        Collections.sort(list, new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem lhs, ContactItem rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
    }

    /**
     * Only the home arrow acts, by closing the screen. The method returns true for every item, so
     * no menu item is passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
        }
        return true;
    }

    /**
     * Returns true when the contact's role equals any ignored role. The match is exact and
     * case-sensitive, so "Teacher" does not match "teacher". A null or empty list returns false.
     */
    public boolean checkIgnoreRoleList(ContactItem contact)
    {
        if (ignoreRoleList!=null && ignoreRoleList.size()>0)
        {
            for(int i=0;i<ignoreRoleList.size();i++)
            {
                if(contact.getRole().equals(ignoreRoleList.get(i)))
                    return true;
            }
        }
        return false;
    }
    /**
     * From Android N on, each URI is resolved to a file path through FileUtils. A URI that fails
     * to resolve is logged and skipped, so the result can be shorter than the input: three URIs
     * with one failure give two paths. Earlier versions take each URI's own path.
     */
    private ArrayList<String> getPathsFromUri(ArrayList<Uri> uri) {
        ArrayList<String> paths = new ArrayList<>();

        for (int index = 0; index < uri.size(); index++) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    File file = new File(FileUtils.getPath(context, uri.get(index)));
                    paths.add(file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                paths.add(uri.get(index).getPath());
            }
        }
        return paths;
    }
    /**
     * Loads the recipient data and builds both tab fragments. The constructor ignores its
     * argument; the dialog uses the activity's context field.
     */
    public class TagsTask extends AsyncTask<Void, Void, Object> {
        public TagsTask(Context context) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Guards the hand-off branches in onCreate, where finish() has already been called; no
            // dialog is shown on a finishing activity.
            if (!isFinishing())
            {
                progressDialog=ProgressDialog.show(context, "",getResources().getString(R.string.loading_please_wait));
            }
        }

        @Override
        protected Object doInBackground(Void... voids) {
            // A fresh list is assigned, but the fragments are added to the adapter, not to this
            // list.
            fragments = new ArrayList<>();
            ArrayList<ContactItem> contact_list = loadRecipientFromLocal();
            List<Tag> tagList=db.getAllTag();
            // The contacts tab is added first, so it is page 0 and tags are page 1. This order
            // sets the tab order that the search listener dispatches on.
            ContactFragment contactFragment = new ContactFragment(TagsContactsListActivity.this, false, wallResponse, contact_list,selectedChild,paths,loggedInUserId);
            adapter.addFragment(contactFragment, getResources().getString(R.string.recipients));
            TagFragment tagFragment = new TagFragment(TagsContactsListActivity.this, wallResponse, tagList,paths,selectedChild);
            adapter.addFragment(tagFragment, getResources().getString(R.string.broadcast_list));
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The adapter is attached only here, once both fragments have been added in
            // doInBackground, and then the loading dialog is closed.
            viewPager.setAdapter(adapter);
            if (progressDialog!=null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }

}
