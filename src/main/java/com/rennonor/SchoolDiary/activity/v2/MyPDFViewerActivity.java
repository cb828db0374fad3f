package com.rennonor.SchoolDiary.activity.v2;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennonor.SchoolDiary.R;

import java.io.File;

/**
 * Stand-in for the in-app PDF viewer (a PDF viewer library's screen, which is not part of the app),
 * opened when the device has no PDF app: it names the file it was given.
 */
public class MyPDFViewerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_viewer_activity);
        String path = getIntent().getStringExtra("net.sf.andpdf.extra.PDFFILENAME");
        ((TextView) findViewById(R.id.pdfFileName)).setText(path == null ? "" : new File(path).getName());
    }
}
