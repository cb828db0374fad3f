package com.rennonor.SchoolDiary.activity.v2;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennonor.SchoolDiary.R;

import java.util.ArrayList;

/**
 * Where a branch admin's or teacher's share goes on from the recipients picker: it lists the shared files,
 * one uri as "PDF", "Image" or "Audio", or several as "multiplePdfs", "multipleImages" or "multipleAudios".
 */
public class ExternalShareChannelListActivity extends AppCompatActivity {
    private static final String[] SINGLE = {"PDF", "Image", "Audio"};
    private static final String[] MULTIPLE = {"multiplePdfs", "multipleImages", "multipleAudios"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_share);
        ArrayList<String> shared = new ArrayList<>();
        for (String key : SINGLE) {
            if (getIntent().hasExtra(key)) shared.add(getIntent().getStringExtra(key));
        }
        for (String key : MULTIPLE) {
            ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra(key);
            if (uris != null) for (Uri uri : uris) shared.add(uri.toString());
        }
        ((ListView) findViewById(R.id.sharedList)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, shared));
    }
}
