/*
 * Lists exam reports by term and sub-term in a RecyclerView and opens a report's PDF when its
 * button is tapped. The tap records the position in selectedPosition and builds a report URL from
 * the child, academic year, term and sub-term ids. fetchAttachment then either opens the stored
 * file or starts a WallTask.FetchAttachment download. pdfListener writes the downloaded bytes to
 * external storage, saves the path and the download and published dates to the database, and opens
 * the file through showPdfFile. selectedPosition is the only link between the tap and the download
 * callback.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.Button;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v2.MyPDFViewerActivity;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.datalayer.ExamReportQueries;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ExamReport;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ExamReportAdapter extends RecyclerView.Adapter<ExamReportAdapter.Holder> {
    List<ExamReport> examReportList;
    private ExamReport report;
    private Context context;
    private Child selectedChild;
    private ExamReportQueries db = new ExamReportQueries();

    /**
     * Ids of the last tapped report, overwritten on each tap and used only to build the request
     * URL.
     */
    private long childId, academicYearId, termId, subtermId;
    private String mediaPath;
    private long loggedInUserId;
    /**
     * Index of the last tapped report; pdfListener reads it to name the file and to pick the
     * record to update, so it must be set before any download starts.
     */
    private int selectedPosition;

    public ExamReportAdapter(Context context, List<ExamReport> examReportList, Child selectedChild, long loggedInUserId) {
        this.context = context;
        this.examReportList = examReportList;
        this.selectedChild = selectedChild;
        this.loggedInUserId = loggedInUserId;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against
        // the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.examreport_list_adapter, null, false);

        return new Holder(view, context, examReportList);
    }

    @Override
    public int getItemCount() {
        return examReportList.size();
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Button btnExamReport = holder.btnExamReport;
        holder.txtTerms.setText(examReportList.get(position).getTerm());
        holder.txtSubTerms.setText(examReportList.get(position).getSubTerm());
        // The handler captures the bound position, and all report fields are read from the list at
        // that index at tap time.
        btnExamReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                childId = selectedChild.getId();
                academicYearId = examReportList.get(position).getAcademicYearId();
                termId = examReportList.get(position).getTermId();
                subtermId = examReportList.get(position).getSubTermId();

                Logger.logger("termId =" + termId);
                Logger.logger("termIdS =" + subtermId);

                String url = "https://reports.example/app/api/PerformanceReport/PDF/?childId=" + childId + "&academicYearId=" + academicYearId + "&termId=" + termId + "&subtermId=" + subtermId;
                Logger.logger("PDF URL =" + url);

                // The stored path may be null or point to a deleted file; fetchAttachment then
                // downloads instead.
                mediaPath = examReportList.get(position).getMediaPath();
                fetchAttachment(url, mediaPath, examReportList.get(selectedPosition));

            }
        });

    }


    /**
     * Looks up the views and applies fonts once per created holder; onBindViewHolder only sets the
     * texts and the click handler.
     */
    public class Holder extends RecyclerView.ViewHolder {
        Context context;
        Button btnExamReport;
        TextView txtTerms, txtSubTerms;
        List<ExamReport> examReportList;

        public Holder(View view, Context context, List<ExamReport> examReportList) {
            super(view);
            txtTerms = view.findViewById(R.id.txtTerms);
            txtSubTerms = view.findViewById(R.id.txtSubTerms);
            btnExamReport = view.findViewById(R.id.btnExamReport);

            FontUtils.setFont(context, txtTerms, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);
            FontUtils.setFont(context, txtSubTerms, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
            FontUtils.setFont(context, btnExamReport, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
        }
    }

    /**
     * A local file is used as long as it exists and the published date is not after the stored
     * download date, or there is no connection to fetch the newer one.
     */
    private void fetchAttachment(String reportUrl, String mediaPath, ExamReport report) {
        if (mediaPath != null && new File(mediaPath).exists()) {
            // Re-download only if the report was published after the local copy was saved
            Date fromMediaDate = DateUtils.getMediaDate(examReportList.get(selectedPosition).getPublishedDate());
            Logger.logger("Modified Date One :- " + fromMediaDate);
            Logger.logger("LOgger imp :- " + report);
            // The downloaded date is the UTC timestamp pdfListener stored on the last successful
            // download, read back per report and user.
            String downloadedDate = db.getDownloadedDate(report, loggedInUserId);
            Date fromDb = DateUtils.getMediaDate(downloadedDate);
            Logger.logger("Modified Date Two :- " + fromDb);
            Logger.logger("Modified Date T :- " + downloadedDate);

            // after() is strict, so equal dates open the local copy. Without a connection the
            // local copy opens too, as the newer one can't be fetched.
            if (fromMediaDate.after(fromDb) && IOUtils.isConnectingToInternet(context)) {
                new WallTask.FetchAttachment(new WeakReference<Context>(context), pdfListener, loggedInUserId).execute(reportUrl);
            } else {
                showPdfFile(mediaPath);
            }
        } else {
            // With no local file and no connection, the user is only warned through
            // checkNetworkConnection and nothing opens.
            if (!IOUtils.isConnectingToInternet(context)) {
                AppRennonor.checkNetworkConnection(context);
            } else {
                new WallTask.FetchAttachment(new WeakReference<Context>(context), pdfListener, loggedInUserId).execute(reportUrl);
            }
        }
    }

    /**
     * Runs once WallTask.FetchAttachment returns the PDF bytes. The file name comes from the
     * report at selectedPosition, so child 12, year 3 and sub-term 7 give "Report_12_3_7.pdf", and
     * downloading the same report again overwrites that file.
     */
    CustomListener.GetRecordedVWeetListener pdfListener = new CustomListener.GetRecordedVWeetListener() {

        @Override
        public void onSuccess(byte[] respByteArray, long loggedInUserId) {
            try {
                File TempRoot = new File(Environment.getExternalStorageDirectory().getPath());
                File SdCardRoot = new File(TempRoot.getPath() + "/School Diary/Media/School Diary Attachments/");
                // mkdirs() also creates "School Diary/Media" when it does not exist yet.
                if (!SdCardRoot.exists()) {
                    SdCardRoot.mkdirs();
                }

                String pdf_filePath = Environment.getExternalStorageDirectory().getPath() + "/School Diary/Media/School Diary Attachments/" + "Report_" + examReportList.get(selectedPosition).getChildId() + "_" + examReportList.get(selectedPosition).getAcademicYearId() + "_" + examReportList.get(selectedPosition).getSubTermId() + ".pdf";
                File sdCardFile = new File(pdf_filePath);
                // try-with-resources closes the stream even if write fails; a failure jumps to the
                // outer catch, which shows the error toast and opens nothing.
                try (FileOutputStream fOut = new FileOutputStream(sdCardFile)) {
                    fOut.write(respByteArray);
                    fOut.flush();
                }

                // The database steps sit in their own try, so a failure here is only logged and
                // the new file still opens below.
                try {
                    SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
                    ExamReport report = examReportList.get(selectedPosition);
                    report.setMediaPath(pdf_filePath);
                    Date date = Calendar.getInstance().getTime();
                    report.setCreatedOn(DateUtils.localToGMT(date));

                    ExamReportQueries exq = new ExamReportQueries();
                    // Pattern with a literal 'Z' plus the UTC zone, so the stored downloaded date
                    // is UTC; fetchAttachment later compares it with the published date to decide
                    // whether to download again.
                    SimpleDateFormat p = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    p.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String formatted_date = p.format(date);
                    exq.updateDownloadedDate(formatted_date, report, loggedInUserId);
                    // Stores the published date seen at download time next to the new path.
                    exq.updatePublishedDate(examReportList.get(selectedPosition).getPublishedDate(), report, loggedInUserId);

                    Logger.logger("Exam Date =" + report.getCreatedOn());

                    // Passes the new path to BitmapUtils.scanFile, then writes the report with its
                    // path and GMT creation time through updateExamReport.
                    BitmapUtils.scanFile(context, pdf_filePath);
                    db.updateExamReport(report);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showPdfFile(pdf_filePath);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.oops_something_went_wrong_please_try_again_later, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError() {

        }
    };


    /**
     * Opens the file in an external PDF viewer, shows a toast if the file is missing, and only
     * logs other failures.
     */
    private void showPdfFile(String pdfPath) {
        File fileInd = new File(pdfPath);
        try {
            if (fileInd.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", fileInd);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(photoURI, "application/pdf");
                    context.startActivity(intent);
                } else {
                    // Older versions accept a plain file Uri, so no permission grant is needed.
                    Uri pdfFile = Uri.fromFile(fileInd);
                    Intent it2 = new Intent(Intent.ACTION_VIEW);
                    it2.setDataAndType(pdfFile, "application/pdf");
                    it2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(it2);
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            // No external PDF viewer installed, fall back to the in-app viewer
            try {
                // The path goes to MyPDFViewerActivity as a string extra; if this launch fails
                // too, the error is only logged.
                Intent intent = new Intent(context, MyPDFViewerActivity.class);
                intent.putExtra("net.sf.andpdf.extra.PDFFILENAME", pdfPath);
                Logger.logger("PDF PATH=" + pdfPath);
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

}
