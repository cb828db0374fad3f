/*
 * Shows a questionnaire for one child as a flat list of rows and lets the user attach a picture or
 * a PDF to document-upload options before submitting the answers. onCreate connects the view
 * model's LiveData to the screen, and each new questionnaire rebuilds the adapter's rows. When an
 * attach button is tapped, the adapter reports the option id. Dialogs then launch a gallery,
 * camera or PDF picker, and onActivityResult turns the chosen file into a filesystem path.
 * convertToDaycareMedia then Base64-encodes that file onto the matching row.
 * selectedDocumentOptionId and imageFilePath carry state from launching a picker to its result,
 * and onSaveInstanceState keeps both across re-creation.
 */
package com.rennonor.SchoolDiary.activity

import android.app.AlertDialog
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rey.material.widget.FloatingActionButton
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.PreferenceManagerKt
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.adapter.QuestionsListAdapter
import com.rennonor.SchoolDiary.pojo.DaycareMediaRequest
import com.rennonor.SchoolDiary.pojo.IQuestionListItem
import com.rennonor.SchoolDiary.pojo.QuestionListItem
import com.rennonor.SchoolDiary.pojo.QuestionListItemType
import com.rennonor.SchoolDiary.pojo.QuestionOptionListItem
import com.rennonor.SchoolDiary.pojo.QuestionPageTitleListItem
import com.rennonor.SchoolDiary.services.models.QuestionAnswerType
import com.rennonor.SchoolDiary.util.BitmapUtils
import com.rennonor.SchoolDiary.util.FileUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.QuestionnaireActivityViewModel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Random

class QuestionnaireActivity : AppCompatActivity() {

    private lateinit var questionsViewAdapter : QuestionsListAdapter
    private lateinit var questionsViewManager : RecyclerView.LayoutManager
    private lateinit var questionsRecyclerView : RecyclerView
    private var daycareMediaRequest: DaycareMediaRequest = DaycareMediaRequest()
    /**
     * Option id of the document row waiting for a file. The adapter's attach callback sets it, and
     * it is cleared once media has been stored on that row.
     */
    private var selectedDocumentOptionId: Long? = null
    private var childId: Long = 0
    /**
     * Either the URI picked from the gallery or the camera URI read back from preferences.
     */
    private var mImgURI: Uri? = null
    /**
     * Path of the file being attached. It is set to the planned camera file before launch, then
     * replaced by the compressed path (before N) or by the resolved gallery or PDF path, and
     * finally copied onto the row as localUrl.
     */
    private var imageFilePath: String? = null
    private lateinit var submitButton: FloatingActionButton
    private lateinit var viewModel: QuestionnaireActivityViewModel
    private lateinit var progressView: ProgressView
    private var _optionId: Long? = null
    /**
     * Request codes matched in onActivityResult. The gallery picker uses the literal 2, and the
     * storage permission request uses 3.
     */
    private val ATTACHMENT_TYPE_IMAGE_CAPTURE = 1888
    private val ATTACHMENT_TYPE_PDF = 1212
    /**
     * URI the camera app writes to. It is also stored through PreferenceManagerKt.setCameraURI,
     * and the camera result branch reads it back from there.
     */
    private var outputFileUri : Uri? = null
    /**
     * Copy of the questionnaire's canSubmit flag, taken each time the questionnaire is rebuilt.
     */
    private var canSubmit: Boolean? = false
    /**
     * Optional listener set from outside. It is given the submit flag each time the rows are
     * rebuilt.
     */
    var canSubmitValue : ( (Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaire)

        // The extra's key is the text of the string resource R.string.type, not a fixed literal.
        val questionnaireTitle = intent.getStringExtra(resources.getString(R.string.type))
        supportActionBar?.title = questionnaireTitle
        // Falls back to 0 when the extra is missing. The value is passed to both loadQuestionnaire
        // and postEntry.
        childId = intent.getLongExtra("childId", 0)
        // The screen may be re-created while the camera app is open (e.g. on rotation): the photo's
        // path and the option it is for come back from the saved state.
        imageFilePath = savedInstanceState?.getString("imageFilePath")
        // getSerializable returns null when the key is absent, and the cast to Long? keeps that
        // null.
        selectedDocumentOptionId = savedInstanceState?.getSerializable("selectedDocumentOptionId") as Long?
        progressView = findViewById(R.id.progressView)
        submitButton = findViewById(R.id.submitButton)

        // ViewModelProviders.of(this) returns the same view model across configuration changes, so
        // its LiveData values outlive a re-created activity.
        viewModel = ViewModelProviders.of(this)[QuestionnaireActivityViewModel::class.java]
        // Only a posted value of true closes the screen; false and null are ignored.
        viewModel.getPosted().observe(this, Observer {
            Logger.logger("viren", "finish")
            if (it == true) {
                Logger.logger("viren", "finish")
                finish()
            }
        })

        // A failed load, or a refused or failed submission, keeps the screen and the answers, and
        // says so.
        viewModel.getError().observe(this, Observer {
            Toast.makeText(this, resources.getString(R.string.please_try_again), Toast.LENGTH_SHORT).show()
        })

        // While loading, the spinner replaces the submit button. When loading ends, the button
        // returns only if the current questionnaire allows submitting.
        viewModel.getLoading().observe(this, Observer { loading ->
            if (loading == true) {
                progressView.start()
                progressView.visibility = View.VISIBLE
                submitButton.visibility = View.GONE
            } else {
                progressView.visibility = View.GONE
                progressView.stop()
                submitButton.visibility = if (viewModel.getQuestionnaire().value?.canSubmit == true) View.VISIBLE else View.GONE
            }
        })

        // Rebuilds every row on each change. There is one title row, then for each question a
        // question row followed by one row per option, typed by the question's answer type. For
        // example, a SINGLECHOICE question with three options adds four rows. Answer types outside
        // the four handled ones add only the question row.
        viewModel.getQuestionnaire().observe(this, Observer { questionnaireResponse ->
            val itemList = ArrayList<IQuestionListItem>()
            // A null response leaves the rows already shown untouched.
            if (questionnaireResponse == null) {
                return@Observer
            }
            submitButton.visibility = if (viewModel.getQuestionnaire().value?.canSubmit == true) View.VISIBLE else View.GONE
            canSubmit = viewModel.getQuestionnaire().value?.canSubmit
            Logger.logger("viewModel.getQuestionnaire().value?.canSubmit = ${viewModel.getQuestionnaire().value?.canSubmit}")
            itemList.add(QuestionPageTitleListItem(questionnaireResponse.title, questionnaireResponse.totalMarks))

            questionnaireResponse.questions?.forEach { question ->
                itemList.add(QuestionListItem(question.id, question.text, question.marks))
                question.options?.forEach { option ->
                    when (question.type) {
                        QuestionAnswerType.TEXT    -> itemList.add(QuestionOptionListItem(QuestionListItemType.TEXT_OPTION, question.id, option.text, option.id, option.value))
                        QuestionAnswerType.SINGLECHOICE -> itemList.add(QuestionOptionListItem(QuestionListItemType.SINGLE_OPTION, question.id, option.text, option.id, option.value))
                        QuestionAnswerType.MULTIPLECHOICE  -> itemList.add(QuestionOptionListItem(QuestionListItemType.MULTIPLE_OPTION, question.id, option.text, option.id, option.value))
                        QuestionAnswerType.DOCUMENTS -> {
                            // An option that already has a server attachment gets it as a
                            // DaycareMediaRequest with its mime type, url and attachment id;
                            // otherwise the media is null.
                            itemList.add(QuestionOptionListItem(QuestionListItemType.DOCUMENT_UPLOAD, question.id, option.text, option.id, option.value, "", option.attachment?.let { att ->
                                DaycareMediaRequest(mimeType = att.mimeType, url = att.url, attachmentId = att.attachmentId)
                            }))
                        }
                        else -> {}
                    }
                }
            }
            // The listener hears the submit flag before the adapter's rows are replaced.
            canSubmitValue?.invoke(canSubmit!!)
            questionsViewAdapter.dataSource = itemList
            questionsViewAdapter.notifyDataSetChanged()
        })

        // The adapter is created after the observers are registered. LiveData delivers values only
        // once the activity is started, which is after onCreate returns, so the adapter exists
        // before the first questionnaire reaches the observer.
        questionsViewManager = LinearLayoutManager(this)
        questionsViewAdapter = QuestionsListAdapter(this, ArrayList())

        Logger.logger("viewModel.getQuestionnaire().value?.canSubmit "+canSubmit)
        questionsRecyclerView = findViewById<RecyclerView>(R.id.questionsRecyclerView).apply {
            layoutManager = questionsViewManager
            adapter = questionsViewAdapter
        }


        // Receives the option id of the row whose attach button was tapped. The id is kept so the
        // result handler can find that row again.
        questionsViewAdapter.onAttachDocumentClick = {
            selectedDocumentOptionId = it
            _optionId = it
            addAttachmentDialog()
        }

        // A re-created screen keeps the questionnaire that its view model holds: a reload would
        // replace its rows, and with them a picture or PDF attached just after the re-creation.
        if (viewModel.getQuestionnaire().value == null) viewModel.loadQuestionnaire(intent.getLongExtra("id", 0), childId)
    }

    /**
     * Item 0 leads on to the picture-source choice and item 1 opens the PDF picker. The indexes
     * follow the order of R.array.choose_media.
     */
    private fun addAttachmentDialog() {
        val builder: AlertDialog.Builder

        // Uses the Material dialog theme from Lollipop on, and the default theme below it.
        builder = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog)
        } else {
            AlertDialog.Builder(this)
        }

        builder.setTitle("Choose")
        builder.setItems(R.array.choose_media, DialogInterface.OnClickListener { di, onClickItem ->
            when (onClickItem){
                0 ->{ uploadImageOnClick(); }
                1 ->{ attachmentFunction();}
            }
            di.dismiss() }).show()
    }


    /**
     * Item 0 opens the gallery and item 1 the camera, in the order of R.array.choose_profile_pic.
     */
    private fun uploadImageOnClick() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.choose_image_source))
        builder.setItems(R.array.choose_profile_pic, DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                0 -> {
                    galleryFunction()
                    dialog.dismiss()
                }
                1 -> {
                    cameraFunction()
                    dialog.dismiss()
                } }
        }).show()
    }

    /**
     * Any image type may be picked. The result arrives with request code 2.
     */
    private fun galleryFunction() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(intent, 2)
    }

    private fun cameraFunction() {
        val random = Random()
        imageFilePath = android.os.Environment.getExternalStorageDirectory().toString() + "/School Diary/Media/School Diary Images/School_Diary_" + random.nextInt(100000) + ".jpg"

        outputFileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                this, "com.rennonor.SchoolDiary.provider", File(imageFilePath!!)
            )
        } else {
            Uri.fromFile(File(imageFilePath!!))
        }
        PreferenceManagerKt.setCameraURI(outputFileUri.toString(), this)
        var cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
        startActivityForResult(cameraIntent, ATTACHMENT_TYPE_IMAGE_CAPTURE)
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Saves the two values onCreate restores, so a picker or camera result that arrives after
     * re-creation still finds the file path and the target row.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("imageFilePath", imageFilePath)
        outState.putSerializable("selectedDocumentOptionId", selectedDocumentOptionId)
    }

    /**
     * Takes a View so it can serve as a click handler. It sends the adapter's current rows,
     * including any attached media, together with childId.
     */
    fun onSubmit(view: View) {
        viewModel.postEntry(questionsViewAdapter.dataSource, childId)
    }



    /**
     * Restricts the picker to PDFs. The result arrives with ATTACHMENT_TYPE_PDF.
     */
    private fun attachmentFunction() {
        val intent = Intent()
        intent.setAction(Intent.ACTION_GET_CONTENT)
        intent.setType("application/pdf")
        startActivityForResult(intent, ATTACHMENT_TYPE_PDF)
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker changes nothing. Each branch
     * resolves a file path and encodes it onto the pending row, then refreshes the list. Any
     * exception in a branch shows the retry toast instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Logger.logger("Attached Text= $requestCode")
        if (resultCode == RESULT_OK) {

            try {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Without write permission, the method requests it with code 3 and stops, so the photo
            // is not attached in that pass.
            if (requestCode == ATTACHMENT_TYPE_IMAGE_CAPTURE) {

                try {
                    mImgURI = PreferenceManagerKt.getCameraURI(this)
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Logger.logger("Attached Text= $mImgURI")
                        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 3)

                    } else {
                        // On N and later imageFilePath is the field set in cameraFunction (or
                        // restored in onCreate). If it is null, the !! below throws and the catch
                        // shows the retry toast.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            // From N on, the scan is given the content URI, and the file at
                            // imageFilePath is encoded as it is.
                            BitmapUtils.scanFile(this, mImgURI.toString())

                        } else {
                            // Before N, compressImage returns a new path, which replaces
                            // imageFilePath and is what gets scanned and encoded.
                            imageFilePath = BitmapUtils.compressImage(mImgURI.toString(), this)
                            BitmapUtils.scanFile(this, imageFilePath)

                        }
                        var mediaObj = convertToDaycareMedia(imageFilePath!!, "image/jpg")
                        // fileName is set only after the whole file has been read, so the list
                        // refreshes only when encoding succeeded.
                        if(mediaObj?.fileName != null)
                            questionsViewAdapter.notifyDataSetChanged()
                        Logger.logger("filePath =1 ${imageFilePath}")
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this,resources.getString(R.string.please_try_again), Toast.LENGTH_SHORT).show()
                }

            } else if (requestCode == 2) {
                mImgURI = data?.data
                Logger.logger("Attached Text=" + data?.getStringExtra("TEXT"))

                // onActivityResult runs on the main thread, so runOnUiThread runs this block at
                // once rather than queuing it.
                runOnUiThread {
                    try {
                        // FileUtils.getPath maps the content URI to a filesystem path. A null path
                        // makes the !! below throw, which ends in the retry toast.
                        imageFilePath = FileUtils.getPath(this, mImgURI!!)
                        Logger.logger("filePath isPdf = testingPath $imageFilePath")
                        var mediaObj = convertToDaycareMedia(imageFilePath!!, "image/jpg")
                        if(mediaObj?.fileName != null)
                            questionsViewAdapter.notifyDataSetChanged()

                        Logger.logger("filePath = $imageFilePath!!")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.errorLog(e.stackTrace.toString())
                        Toast.makeText(this,resources.getString(R.string.please_try_again), Toast.LENGTH_SHORT).show()
                    }
                }
                Logger.logger("Creation message preparing end")
            } else if (requestCode == ATTACHMENT_TYPE_PDF) {
                // Same steps as the gallery branch, with the row's media marked application/pdf.
                var pdfUri: Uri? = data?.data
                try {
                    imageFilePath = FileUtils.getPath(this, pdfUri!!)
                    Logger.logger("filePath isPdf = testingPath $imageFilePath" + "!!")
                    var mediaObj = convertToDaycareMedia(imageFilePath!!, "application/pdf")
                    if(mediaObj?.fileName != null)
                        questionsViewAdapter.notifyDataSetChanged()

                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.errorLog(e.stackTrace.toString())
                    Toast.makeText(
                        this,
                        resources.getString(R.string.please_try_again),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Maps a URI to a filesystem path. For a document URI, a primary external-storage id such as
     * "primary:Download/a.pdf" becomes the storage root plus "/Download/a.pdf". A downloads id is
     * appended to the public downloads URI and its _data column is queried. A media id such as
     * "image:42" queries the images table for _id 42. Other content URIs give Google Photos' last
     * path segment or their _data column, and file URIs give their path. Anything else, including
     * non-primary volumes, returns null.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (FileUtils.isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // Splits the document id at ":" into its type and the rest, for example "image:42"
                // becomes ["image", "42"].
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                if ("primary".equals(type, ignoreCase = true)) {
                    return android.os.Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (FileUtils.isDownloadsDocument(uri)) {
                val id = DocumentsContract.getDocumentId(uri)
                val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id))
                return getDataColumn(context, contentUri, null, null)
            } else if (FileUtils.isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]

                var contentUri: Uri? = null
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])

                return FileUtils.getDataColumn(context, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme!!, ignoreCase = true)) {
            return if (FileUtils.isGooglePhotosUri(uri)) uri.lastPathSegment else getDataColumn(context, uri, null, null)
        } else if ("file".equals(uri.scheme!!, ignoreCase = true)) {
            return uri.path
        }
        return null
    }


    /**
     * Reads the whole file into memory in 1024-byte chunks. A 3000-byte file takes reads of 1024,
     * 1024 and 952 bytes before -1. The bytes are encoded with Base64.DEFAULT, which wraps lines.
     * On FileNotFoundException or IOException, the returned media keeps a null fileName, and
     * callers use that as the failure signal. The stream is closed in finally either way.
     */
    private fun convertToDaycareMedia(filePath: String, mimeType: String): DaycareMediaRequest {
        val media = DaycareMediaRequest()
        var fStream: FileInputStream? = null
        try {
            val file = File(filePath)
            fStream = FileInputStream(file)
            val bos = ByteArrayOutputStream()
            val buf = ByteArray(1024)
            var n: Int
            while (true) {
                n = fStream.read(buf)
                if (n == -1) {
                    break
                }
                bos.write(buf, 0, n)
            }
            val mediaStream = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)
            Logger.logger("file.getName() = ${file.name}")
            media.fileName = file.name
            media.mimeType = mimeType
            media.stream = mediaStream
            Logger.logger("file.getName() = " + daycareMediaRequest.fileName)
            // Attach the media to the option the user picked the document for
            val questionnaireListItem = questionsViewAdapter.dataSource.firstOrNull{(it is QuestionOptionListItem) && it.optionId == selectedDocumentOptionId }
            if (questionnaireListItem != null) {
                (questionnaireListItem as? QuestionOptionListItem)?.media = media
                (questionnaireListItem as? QuestionOptionListItem)?.localUrl = imageFilePath
                selectedDocumentOptionId = null
            }
            return media
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            fStream?.close()
        }

        return media
    }


    /**
     * Queries only the _data column and returns its value from the first row. A null cursor or an
     * empty result gives null, and the cursor is closed in finally whether or not the query
     * succeeds.
     */
    private fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {

        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)

        try {
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

}
