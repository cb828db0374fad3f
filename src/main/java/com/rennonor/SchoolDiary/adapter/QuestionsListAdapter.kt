/*
 * Shows a questionnaire as a flat RecyclerView list in which page titles, questions and their
 * answer options are each separate rows, and writes the user's answers back into the dataSource
 * items. Each item's type ordinal selects one of six layouts and holders. onCreateViewHolder
 * attaches input listeners once per holder, and onBindViewHolder fills the holder from the item at
 * its position. Answers live on QuestionOptionListItem.value: "checked" marks a selected radio or
 * checkbox, and a text option holds the typed string. Whether rows accept input depends on
 * canSubmit, which the hosting QuestionnaireActivity sets through a callback, and document
 * attachment is handed back to the caller through onAttachDocumentClick.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rey.material.widget.Button
import com.squareup.picasso.Picasso
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.QuestionnaireActivity
import com.rennonor.SchoolDiary.pojo.IQuestionListItem
import com.rennonor.SchoolDiary.pojo.QuestionListItem
import com.rennonor.SchoolDiary.pojo.QuestionListItemType
import com.rennonor.SchoolDiary.pojo.QuestionOptionListItem
import com.rennonor.SchoolDiary.pojo.QuestionPageTitleListItem
import com.rennonor.SchoolDiary.util.Logger

import java.io.File

/**
 * dataSource is kept by reference and its items are changed in place as answers are given, so a
 * caller holding the same list sees the answers. context must be a QuestionnaireActivity, because
 * init casts it to one.
 */
class QuestionsListAdapter(var context: Context, var dataSource: ArrayList<IQuestionListItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Called with the optionId of the document row whose button or preview image was tapped; while
     * it is null, those taps do nothing.
     */
    var onAttachDocumentClick: ((optionId: Long) -> Unit)? = null
    /**
     * Read when each holder is created and each time a document row is bound; a holder keeps the
     * listener choice made from its value at creation.
     */
    private var canSubmit: Boolean = false
    /**
     * This flag and isImageDoc are overwritten on every document bind from that row's mimeType and
     * are read only by the log line, so they describe the last bound row.
     */
    private var isPdfDoc = false
    private var isMediaAttached = false
    private var isImageDoc = false
    /**
     * Registers the callback through which the activity turns submission on or off; the cast
     * throws if context is any other class.
     */
    init {
        (context as QuestionnaireActivity).canSubmitValue = { value->
            canSubmit = value
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The enum ordinal serves as the view type, and onCreateViewHolder compares against the
        // same ordinals.
        return dataSource[position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == QuestionListItemType.TITLE.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.questions_list_item_title, parent, false)
            return TitleViewHolder(view)

        } else if (viewType == QuestionListItemType.QUESTION.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.questions_list_item_question, parent, false)
            return QuestionViewHolder(view)

        } else if (viewType == QuestionListItemType.TEXT_OPTION.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.questions_list_item_text_option, parent, false)
            val optionViewHolder = TextOptionViewHolder(view)
            // Without submission the field is made unclickable and no watcher is added, so nothing
            // typed reaches the item.
            if(!canSubmit){
               optionViewHolder.text.isClickable =false
            }else{
                optionViewHolder.text.addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Blank input, including spaces only, is stored as null, so an emptied
                        // field counts as unanswered.
                        val item = dataSource[optionViewHolder.adapterPosition] as QuestionOptionListItem
                        item.value = if (s.isNullOrBlank()) null else s.toString()
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                })
            }
            return optionViewHolder
        }
        else if (viewType == QuestionListItemType.SINGLE_OPTION.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.questions_list_item_single_option, parent, false)
            val optionViewHolder = SingleOptionViewHolder(view)
            if(!canSubmit){
                optionViewHolder.option.isClickable =false
            }else{
                optionViewHolder.option.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        val optionView = v as RadioButton
                        // adapterPosition is -1 (NO_POSITION) while the row is being laid out or
                        // removed; getOrNull then yields null and the click is ignored.
                        val item = dataSource.getOrNull(optionViewHolder.adapterPosition) as QuestionOptionListItem? ?: return

                        //This is a radio button, not checkbox. Make other checked buttons as unchecked
                        dataSource
                                .filter { it.questionId == item.questionId && it is QuestionOptionListItem && it.optionId != item.optionId && it.value == "checked" }
                                .forEach {
                                    (it as QuestionOptionListItem).value = null
                                    // Each cleared sibling row is rebound so its radio shows
                                    // unchecked. Example: options A (checked) and B of one
                                    // question; tapping B sets A's value to null, refreshes A's
                                    // row, then marks B checked.
                                    notifyItemChanged(dataSource.indexOf(it))
                                }

                        // The tapped option's state is read from the view, which the click has
                        // already toggled.
                        item.value = if (optionView.isChecked) "checked" else null
                    }
                })
            }
            return optionViewHolder
        }
        else if (viewType == QuestionListItemType.MULTIPLE_OPTION.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.questions_list_item_multiple_option, parent, false)
            val optionViewHolder = MultipleOptionViewHolder(view)
            if(!canSubmit){
                optionViewHolder.option.isClickable =false
            }else{
                optionViewHolder.option.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        val optionView = v as CheckBox
                        // Uses the same position guard as the single option, but no sibling
                        // options are touched.
                        val item = dataSource.getOrNull(optionViewHolder.adapterPosition) as QuestionOptionListItem? ?: return
                        //This is a checkbox, can select all options
                        item.value = if (optionView.isChecked) "checked" else null
                    }
                })
            }
            return optionViewHolder

        }else if(viewType == QuestionListItemType.DOCUMENT_UPLOAD.ordinal){
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.questions_list_document_upload, parent, false)
            val documentViewHolder = DocumentViewHolder(view)
            // In read-only mode the upload button is hidden here, and it is hidden again on every
            // bind.
            if(!canSubmit){
                documentViewHolder.uploadDocument.visibility=View.GONE
                documentViewHolder.uploadDocument.isClickable =false
                documentViewHolder.imageDocument.isClickable =false
            }else{
            // The button and the preview image both start the same attach flow for this row's
            // option, so tapping an existing preview lets the user attach another document.
            documentViewHolder.uploadDocument.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val item = dataSource.getOrNull(documentViewHolder.adapterPosition) as QuestionOptionListItem? ?: return
                    onAttachDocumentClick?.invoke(item.optionId)
                }
            })
            documentViewHolder.imageDocument.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val item = dataSource.getOrNull(documentViewHolder.adapterPosition) as QuestionOptionListItem? ?: return
                    onAttachDocumentClick?.invoke(item.optionId)
                }
            })
            if(isMediaAttached){
                documentViewHolder.imageDocument.visibility=View.VISIBLE
                documentViewHolder.uploadDocument.visibility=View.INVISIBLE
            }
            }
            return documentViewHolder
        }

        // Reached for any viewType that matches none of the known ordinals.
        throw Exception("Unsupported view type")
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each branch casts both the holder and the item to the types used for that ordinal, so an
        // item whose class does not match its type throws ClassCastException.
        val item = dataSource[position]
        when (item.type) {
            QuestionListItemType.TITLE -> {
                val viewHolder = holder as TitleViewHolder
                val questionPageTitleItem = item as QuestionPageTitleListItem
                viewHolder.title.text = questionPageTitleItem.text
                // A null total hides the line; for example, 20 shows "TOTAL MARKS: 20".
                if (questionPageTitleItem.totalMarks == null) {
                    viewHolder.totalMarks.visibility = View.GONE
                } else {
                    viewHolder.totalMarks.text = "TOTAL MARKS: " + questionPageTitleItem.totalMarks
                    viewHolder.totalMarks.visibility = View.VISIBLE
                }
            }
            QuestionListItemType.QUESTION -> {
                val viewHolder = holder as QuestionViewHolder
                val questionItem = item as QuestionListItem
                viewHolder.question.text = questionItem.text
                // Null, zero or negative marks show nothing; 5 shows "(5)".
                viewHolder.marks.text = if ((questionItem.marks ?: 0) > 0) "(" + questionItem.marks +")" else ""
            }
            QuestionListItemType.TEXT_OPTION -> {
                val viewHolder = holder as TextOptionViewHolder
                val optionItem = item as QuestionOptionListItem
                // Setting the text also runs the watcher added in onCreateViewHolder, which writes
                // an equivalent answer back, since null shows as empty and empty is stored as
                // null.
                viewHolder.text.text = optionItem.value ?: ""
            }
            QuestionListItemType.SINGLE_OPTION -> {
                val viewHolder = holder as SingleOptionViewHolder
                viewHolder.option.text = item.text
                val optionItem = item as QuestionOptionListItem
                // Set from value on every bind, because a recycled radio may still show the
                // previous row's state.
                viewHolder.option.isChecked = (optionItem.value == "checked")
            }
            QuestionListItemType.MULTIPLE_OPTION -> {
                val viewHolder = holder as MultipleOptionViewHolder
                viewHolder.option.text = item.text
                val optionItem = item as QuestionOptionListItem
                viewHolder.option.isChecked = (optionItem.value == "checked")
            }
            QuestionListItemType.DOCUMENT_UPLOAD -> {
                val viewHolder = holder as DocumentViewHolder
                val optionItem = item as QuestionOptionListItem
                // A row counts as attached when its server media has an id or a local path is set;
                // only then is the preview shown instead of the upload button.
                if(optionItem.media?.attachmentId != null || !optionItem.localUrl.isNullOrBlank()){
                    viewHolder.imageDocument.visibility = View.VISIBLE
                    viewHolder.uploadDocument.visibility = View.GONE
                    // A recycled row may still show, or still be loading, the picture of the row it
                    // showed before; it is cleared first, so a row with nothing to load shows none.
                    Picasso.get().cancelRequest(viewHolder.imageDocument)
                    viewHolder.imageDocument.setImageDrawable(null)

                    // mimeType comes only from media, so a local file without media gets neither
                    // flag. Only exactly "image/jpg" and "application/pdf" are recognised; any
                    // other type, or a missing local file, leaves the cleared preview empty.
                    isPdfDoc = optionItem.media?.mimeType == "application/pdf"
                    isImageDoc= optionItem.media?.mimeType == "image/jpg"

                    // A local path takes priority over media.url; the server URL is tried only
                    // when localUrl is blank.
                    if(!optionItem.localUrl.isNullOrBlank()){
                       val file = File(optionItem.localUrl)
                       if(file.exists()){
                           if(isImageDoc){
                               Picasso.get().load(file).into(viewHolder.imageDocument)
                           }
                           else if(isPdfDoc){
                               viewHolder.imageDocument.setImageResource(R.drawable.pdficon)
                           }
                       }
                   }else{
                    val optionServerUrl = optionItem.media?.url

                    if(!optionServerUrl.isNullOrBlank()){
                        if(isImageDoc){
                        // ic_contacts is shown while the remote image downloads.
                        Picasso.get().load(optionServerUrl)
                            .placeholder(R.drawable.ic_contacts)
                            .into(viewHolder.imageDocument)
                        }else if(isPdfDoc){
                          viewHolder.imageDocument.setImageResource(R.drawable.pdficon)
                          }
                    }

                   }
                }else{
                    viewHolder.imageDocument.visibility = View.GONE
                    viewHolder.uploadDocument.visibility = View.VISIBLE
                }

                // Applied after the attachment branch, so read-only mode hides the upload button
                // on rows both with and without a document.
                if(!canSubmit){
                    viewHolder.uploadDocument.visibility=View.GONE
                }
                Logger.logger("_optionId isPdfDoc "+isPdfDoc+" isImageDoc "+isImageDoc+" "+optionItem.localUrl + " canSubmit = "+canSubmit)


            }
        }
    }

    override fun getItemCount(): Int {
        // One row per item, so titles, questions and options are all counted.
        return dataSource.size
    }

    /**
     * The holders only look up their views by id. Listeners are set in onCreateViewHolder, and
     * content is set in onBindViewHolder.
     */
    class TitleViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val totalMarks: TextView = view.findViewById(R.id.totalMarks)

    }

    class QuestionViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        val question: TextView = view.findViewById(R.id.question)
        val marks: TextView = view.findViewById(R.id.marks)
    }

    class TextOptionViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.text)
    }

    class SingleOptionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val option: RadioButton = view.findViewById(R.id.option)
    }

    class MultipleOptionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val option: CheckBox = view.findViewById(R.id.option)
    }


    class DocumentViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
      val uploadDocument: Button = view.findViewById(R.id.uploadDocument)
      val imageDocument: ImageView = view.findViewById(R.id.imageDocument)
    }
}
