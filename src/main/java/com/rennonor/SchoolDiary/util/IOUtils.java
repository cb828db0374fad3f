package com.rennonor.SchoolDiary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ContactItem;
import com.rennonor.SchoolDiary.pojo.MyContact;

import java.util.ArrayList;
import java.util.List;

/** Device input and output helpers. */
public class IOUtils {
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Recipients rows for children, named by their full name, with the role "student". */
    public static ArrayList<ContactItem> getContactItemsFromChild(List<Child> children) {
        ArrayList<ContactItem> items = new ArrayList<>();
        for (Child child : children) {
            items.add(new ContactItem(child.getFullName(), "student", child));
        }
        return items;
    }

    /** Recipients rows for contacts, named by first and last name, with the contact's role. */
    public static ArrayList<ContactItem> getContactItemsFromContact(List<MyContact> contacts) {
        ArrayList<ContactItem> items = new ArrayList<>();
        for (MyContact contact : contacts) {
            String name = contact.getLastName() != null ? contact.getFirstName() + " " + contact.getLastName() : contact.getFirstName();
            items.add(new ContactItem(name, contact.getRole(), contact));
        }
        return items;
    }

    /** The initials of a name: the first letters of its first two words, e.g. "Asha Rao" gives "AR". */
    public static String getShortName(String name) {
        StringBuilder initials = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty() && initials.length() < 2) initials.append(Character.toUpperCase(word.charAt(0)));
        }
        return initials.toString();
    }
}
