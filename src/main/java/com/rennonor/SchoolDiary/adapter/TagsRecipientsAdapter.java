/*
 * Renders a mixed list of Child, MyContact and Tag objects as rows, each with a name line, a
 * details line and a round avatar, and can show a confirmation dialog that opens the phone dialer.
 * getView picks the row layout from the type of the hosting activity and draws an initials avatar
 * at once. When an image URL exists, getView lets Picasso replace that avatar with the downloaded
 * picture. callOn relies on setActivity having been called first, because the dial intent is
 * started from the stored activity rather than from the adapter's context.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.TagsContactsListActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;

public class TagsRecipientsAdapter extends ArrayAdapter<Object> {
    private Context context;
    /**
     * The same list instance that is passed to the superclass; getView reads rows from it by
     * position.
     */
    private ArrayList<Object> items;
    private LayoutInflater inflater;
    public int PERMISSION_CALL_PHONE = 0;
    /**
     * Set only through setActivity. The dialog's Call button starts its intent on this field, so
     * it must be non-null before the user taps Call.
     */
    private Activity activity;

    public TagsRecipientsAdapter(Context context, int textViewResourceId, ArrayList<Object> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        // The cast means the context must be an Activity; any other Context throws
        // ClassCastException here.
        inflater = ((Activity) context).getLayoutInflater();

    }

    /**
     * A new row is inflated and a fresh ViewHolder is built on every call. convertView is not
     * reused and the holder is not stored as a tag, so each row owns its views, and each Picasso
     * callback writes only to the row it was created for.
     */
    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        final Object obj = items.get(position);
        final ViewHolder holder = new ViewHolder();
        View rowView = null;
        // Rows inside TagsContactsListActivity use tags_contacts_list_item and every other host
        // gets the _new layout. Both layouts must define txtTagName, txtUserDetails and
        // imgProfile, or the lookups below return null.
        if (context instanceof TagsContactsListActivity){
            rowView = inflater.inflate(R.layout.tags_contacts_list_item, parent, false);
        }else{
            rowView = inflater.inflate(R.layout.tags_contacts_list_item_new, parent, false);
        }

        holder.txtName = rowView.findViewById(R.id.txtTagName);
        holder.txtUserDetails = rowView.findViewById(R.id.txtUserDetails);
        FontUtils.setFont(context, holder.txtName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, holder.txtUserDetails, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        holder.imgProfile = rowView.findViewById(R.id.imgProfile);

        if (Child.class.isInstance(obj)) {
            Child child = (Child) obj;
            // The initials avatar is drawn first, so the row has an image even when there is no
            // URL or the download fails. The same rounding value, 200, is used for downloaded
            // images, so both kinds of avatar look alike.
            holder.imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context, IOUtils.getShortName(child.getFirstName() + " " + child.getLastName()), position), 200));
            String displayText = "";

            // Name parts are appended only when non-null. For example, first "A", last null and
            // grade "G" gives "A - G".
            if (child.getFirstName() != null)
                displayText = displayText + child.getFirstName();
            if (child.getLastName() != null)
                displayText = displayText + " " + child.getLastName();
            // Only the display text is null-checked; getGrade() itself is dereferenced
            // unconditionally, so every Child shown here needs a grade object.
            if (child.getGrade().getDisplayText() != null)
                displayText = displayText + " - " + child.getGrade().getDisplayText();
            holder.txtName.setText(displayText);
            String imagePath = child.getImageUrl();

            // Only onBitmapLoaded acts. On failure, or while the image loads, the initials avatar
            // stays in place.
            if (imagePath != null) {
                Picasso.get()
                        .load(imagePath)
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                holder.imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 200));
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        });
            }

            // The details line shows the parent's first and last name, so getParent() must not
            // return null for a Child in this list.
            holder.txtUserDetails.setText(child.getParent().getFirstName() + " " + child.getParent().getLastName());

        } else if (MyContact.class.isInstance(obj)) {
            MyContact contact = (MyContact) obj;
            // When the last name is null, only the first name is shown.
            if (contact.getLastName () != null)
                holder.txtName.setText(contact.getFirstName() + " " + contact.getLastName());
            else
                holder.txtName.setText(contact.getFirstName());
            String imagePath = contact.getImageUrl();
            holder.imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context, IOUtils.getShortName(contact.getFirstName() + " " + contact.getLastName()), position), 200));

            if (imagePath != null) {
                Picasso.get()
                        .load(imagePath)
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                holder.imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 200));
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        });
            }
            // Details fall back from the children details to the role. When both are null or
            // empty, the details line collapses to zero height instead of showing blank text.
            if (contact.getChildrenDetails() != null && !TextUtils.isEmpty(contact.getChildrenDetails())) {
                holder.txtUserDetails.setText(contact.getChildrenDetails());
            } else if (contact.getRole() != null && !TextUtils.isEmpty(contact.getRole())) {
                holder.txtUserDetails.setText(contact.getRole());
            } else
                holder.txtUserDetails.setHeight(0);

        } else if (Tag.class.isInstance(obj)) {
            Tag tag = (Tag) obj;
            holder.txtName.setText(tag.getName());
            // The resource image is replaced two lines later by the first-letter bitmap, so the
            // letter avatar is what ends up shown.
            holder.imgProfile.setImageResource(R.drawable.ic_contacts);
            holder.txtUserDetails.setText("");
            // Takes the first character of the tag name, so the name needs at least one character
            // or charAt throws.
            holder.imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context, tag.getName().toString().charAt(0)+ "", position), 200));

        }
        // Objects of any other type come back as the inflated layout with only the fonts set.
        return rowView;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows a Call/Cancel dialog whose title and message come from string resources. Call fires
     * ACTION_DIAL with a tel: URI, which opens the dialer with the number filled in rather than
     * placing the call; Cancel just dismisses the dialog.
     */
    public void callOn(final String phoneNumber) {
        String call = context.getResources().getString(R.string.call);
        String cancel = context.getResources().getString(R.string.cancel);
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setPositiveButton(call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                        activity.startActivity(i);
                    }
                }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();


        alertDialog.setTitle(context.getResources().getString(R.string.phone_call));

        alertDialog.setMessage(context.getResources().getString(R.string.do_you_want_to_call_on)
                + " " + phoneNumber);

        alertDialog.show();
    }

    /**
     * Holds the three views of one row. getView creates a new holder for each row it builds.
     */
    static class ViewHolder {
        TextView txtName;
        TextView txtUserDetails;
        ImageView imgProfile;



        /**
         * Clears only the avatar's background drawable; the bitmap set by getView stays.
         */
        public void resetView() {
            imgProfile.setBackgroundDrawable(null);
        }
    }

}
