/*
 * Holds a child in two shapes: one filled field by field through the no-argument constructor with
 * flat gradeId and parentId, or one built from the local database with nested Grade and Parent
 * objects. getGradeId and getParentId join the shapes: a flat id wins when set, otherwise the
 * nested object's id is used. The class is Serializable, so its nested Grade and Parent must be
 * too, or handing a Child between screens fails.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

/** A child of the school, handed between screens as the extra "child_details". */
public class Child implements Serializable {
    private long id;
    private String firstName;
    private String lastName;
    private String imageUrl;
    private Long gradeId;
    private Long parentId;
    private String dob;
    private int rollNumber;
    private Grade grade;
    private Parent parent;

    /**
     * Leaves every field at its default (0 or null) until something fills it.
     */
    public Child() {
    }

    /** A child as the local database keeps it, with its grade and its parent. */
    public Child(long id, String firstName, String lastName, String imageUrl, Grade grade, Parent parent) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.imageUrl = imageUrl;
        this.grade = grade;
        this.parent = parent;
    }

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * A missing name comes out as the text "null": firstName "A" with lastName null gives "A
     * null".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * gradeId 5 gives 5 even when grade has id 7; gradeId null with grade id 7 gives 7; both null
     * gives null.
     */
    public Long getGradeId() {
        return grade != null && gradeId == null ? grade.getId() : gradeId;
    }

    /**
     * Same rule as getGradeId: the flat parentId first, then parent's id, otherwise null.
     */
    public Long getParentId() {
        return parent != null && parentId == null ? parent.getId() : parentId;
    }

    /** The date of birth as the school API writes it, e.g. 2016-04-12T00:00:00. */
    public String getDob() {
        return dob;
    }

    public int getRollNumber() {
        return rollNumber;
    }

    public Grade getGrade() {
        return grade;
    }

    public Parent getParent() {
        return parent;
    }

    /** The child's grade (class and section). */
    public static class Grade implements Serializable {
        private Long id;
        private String displayText;

        public Grade(Long id, String displayText) {
            this.id = id;
            this.displayText = displayText;
        }

        public Long getId() {
            return id;
        }

        public String getDisplayText() {
            return displayText;
        }
    }

    /** The child's parent. */
    public static class Parent implements Serializable {
        private Long id;
        private String firstName;
        private String lastName;

        public Parent(Long id, String firstName, String lastName) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
        }

        public Long getId() {
            return id;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }
    }
}
