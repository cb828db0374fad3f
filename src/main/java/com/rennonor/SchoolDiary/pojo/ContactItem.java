package com.rennonor.SchoolDiary.pojo;

/** A row of the recipients list: a Child or a MyContact, with the name and role it is sorted and filtered by. */
public class ContactItem {
    private final String name;
    private final String role;
    private final Object item;

    public ContactItem(String name, String role, Object item) {
        this.name = name;
        this.role = role;
        this.item = item;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public Object getItem() {
        return item;
    }
}
