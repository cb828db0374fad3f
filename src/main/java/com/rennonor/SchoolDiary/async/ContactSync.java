package com.rennonor.SchoolDiary.async;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps the signed-in user's contacts, tags and (for staff) the school's children in the local database,
 * where the recipients picker reads them. The home screen starts it. The first sync of a user, or of
 * another user than the one whose contacts are stored, fetches everything and replaces what is stored;
 * later ones fetch only what changed since the stored time.
 */
public class ContactSync implements CustomListener.ContactFetchListener {
    private static final String PREFS = "contact_sync";
    private static final String STORED_USER = "stored_user";
    private final boolean full;

    private ContactSync(boolean full) {
        this.full = full;
    }

    public static void start(long userId) {
        boolean full = prefs().getLong(STORED_USER, 0) != userId
                || UserPreferenceManager.Companion.forUser(userId).getContactTimeNewerThan().isEmpty();
        ContactSync sync = new ContactSync(full);
        TaskExecutor.execute(full ? new ContactHandlerTask.ContactFetch(sync, userId)
                : new ContactHandlerTask.ContactUpdateFetch(sync, userId));
    }

    private static SharedPreferences prefs() {
        return AppRennonor.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void onSuccess(ArrayList<MyContact> contacts, ArrayList<Tag> tags, long userId) {
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(userId).mOpenHelper;
        db.addContacts(contacts, full);
        db.addTags(tags, full);
        prefs().edit().putLong(STORED_USER, userId).apply();
        if (!"user".equalsIgnoreCase(UserPreferenceManager.Companion.forUser(userId).getUserRole())) {
            TaskExecutor.execute(new AttendanceTask.GetChilds(new CustomListener.ResponseListener() {
                @Override
                public void onSuccess(String body, long forUserId) {
                    JsonElement json = new JsonParser().parse(body);
                    if (json.isJsonObject()) json = json.getAsJsonObject().get("children");
                    db.addChildren(Arrays.asList(new Gson().fromJson(json, Child[].class)));
                }

                @Override
                public void onError(String errorReason, long forUserId) {
                    Logger.logger("Children sync failed: " + errorReason);
                }
            }, "/", userId));
        }
    }

    @Override
    public void onError(String errorReason, long userId) {
        Logger.logger("Contact sync failed: " + errorReason);
    }
}
