/*
 * Maps UserInfo objects to rows of the SQLite table `UserInfo` and back for DBFlow, keyed by
 * serveruserid. The Property fields name the eleven columns for query building, and getProperty
 * resolves a column name to one of them. The bind methods fill statement parameters in the same
 * column order as the INSERT, UPDATE and DELETE strings, and loadFromCursor reads the columns back
 * by name. Every column but serveruserid is TEXT and bound as a string, so no type converter is
 * involved and the constructor takes only the database definition.
 */
package com.rennonor.SchoolDiary.dbflow;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class UserInfo_Table extends ModelAdapter<UserInfo> {
  /**
   * Primary Key
   */
  public static final Property<Long> serveruserid = new Property<Long>(UserInfo.class, "serveruserid");

  public static final Property<String> firstname = new Property<String>(UserInfo.class, "firstname");

  public static final Property<String> lastname = new Property<String>(UserInfo.class, "lastname");

  public static final Property<String> child_details = new Property<String>(UserInfo.class, "child_details");

  public static final Property<String> role = new Property<String>(UserInfo.class, "role");

  public static final Property<String> imageurl = new Property<String>(UserInfo.class, "imageurl");

  public static final Property<String> phonenumber = new Property<String>(UserInfo.class, "phonenumber");

  public static final Property<String> emailaddress = new Property<String>(UserInfo.class, "emailaddress");

  /**
   * birthday is a plain String column stored as TEXT; this adapter does no date conversion.
   */
  public static final Property<String> birthday = new Property<String>(UserInfo.class, "birthday");

  public static final Property<String> userCategory = new Property<String>(UserInfo.class, "userCategory");

  public static final Property<String> gradeSubjects = new Property<String>(UserInfo.class, "gradeSubjects");

  /**
   * Same column order as the creation query and the insert SQL; getAllColumnProperties returns
   * this array itself.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{serveruserid,firstname,lastname,child_details,role,imageurl,phonenumber,emailaddress,birthday,userCategory,gradeSubjects};

  public UserInfo_Table(DatabaseDefinition databaseDefinition) {
    // No converters are fetched because every column maps directly to a Long or String.
    super(databaseDefinition);
  }

  @Override
  public final Class<UserInfo> getModelClass() {
    return UserInfo.class;
  }

  @Override
  public final UserInfo newInstance() {
    return new UserInfo();
  }

  @Override
  public final Property getProperty(String name) {
    // Backticks are added only when absent, so "role" and "`role`" both resolve to role; the match
    // is case-sensitive, so "Role" falls to the exception.
    String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`serveruserid`": {
        return serveruserid;
      }
      case "`firstname`": {
        return firstname;
      }
      case "`lastname`": {
        return lastname;
      }
      case "`child_details`": {
        return child_details;
      }
      case "`role`": {
        return role;
      }
      case "`imageurl`": {
        return imageurl;
      }
      case "`phonenumber`": {
        return phonenumber;
      }
      case "`emailaddress`": {
        return emailaddress;
      }
      case "`birthday`": {
        return birthday;
      }
      case "`userCategory`": {
        return userCategory;
      }
      case "`gradeSubjects`": {
        return gradeSubjects;
      }
      // A name that is not a column of this table ends here with an exception rather than a null
      // result.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes running this again against an existing table do nothing; serveruserid is
    // the only key and no column is declared NOT NULL.
    return "CREATE TABLE IF NOT EXISTS `UserInfo`(`serveruserid` INTEGER, `firstname` TEXT, `lastname` TEXT, `child_details` TEXT, `role` TEXT, `imageurl` TEXT, `phonenumber` TEXT, `emailaddress` TEXT, `birthday` TEXT, `userCategory` TEXT, `gradeSubjects` TEXT, PRIMARY KEY(`serveruserid`))";
  }

  @Override
  public final String getTableName() {
    return "`UserInfo`";
  }

  @Override
  public final void bindToInsertValues(ContentValues values, UserInfo instance) {
    // Keys carry backticks like the column names in the SQL strings; a null field is put as a null
    // value.
    values.put("`serveruserid`", instance.serveruserid);
    values.put("`firstname`", instance.firstname);
    values.put("`lastname`", instance.lastname);
    values.put("`child_details`", instance.child_details);
    values.put("`role`", instance.role);
    values.put("`imageurl`", instance.imageurl);
    values.put("`phonenumber`", instance.phonenumber);
    values.put("`emailaddress`", instance.emailaddress);
    values.put("`birthday`", instance.birthday);
    values.put("`userCategory`", instance.userCategory);
    values.put("`gradeSubjects`", instance.gradeSubjects);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, UserInfo instance,
      int start) {
    // start shifts all 11 placeholders; with start 0, serveruserid binds to 1 and gradeSubjects to
    // 11, matching the column order of getCompiledStatementQuery.
    sqLiteStatement.bindNumberOrNull(1 + start, instance.serveruserid);
    sqLiteStatement.bindStringOrNull(2 + start, instance.firstname);
    sqLiteStatement.bindStringOrNull(3 + start, instance.lastname);
    sqLiteStatement.bindStringOrNull(4 + start, instance.child_details);
    sqLiteStatement.bindStringOrNull(5 + start, instance.role);
    sqLiteStatement.bindStringOrNull(6 + start, instance.imageurl);
    sqLiteStatement.bindStringOrNull(7 + start, instance.phonenumber);
    sqLiteStatement.bindStringOrNull(8 + start, instance.emailaddress);
    sqLiteStatement.bindStringOrNull(9 + start, instance.birthday);
    sqLiteStatement.bindStringOrNull(10 + start, instance.userCategory);
    sqLiteStatement.bindStringOrNull(11 + start, instance.gradeSubjects);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, UserInfo instance) {
    // Parameters 1 to 11 fill the SET list of getUpdateStatementQuery in column order.
    sqLiteStatement.bindNumberOrNull(1, instance.serveruserid);
    sqLiteStatement.bindStringOrNull(2, instance.firstname);
    sqLiteStatement.bindStringOrNull(3, instance.lastname);
    sqLiteStatement.bindStringOrNull(4, instance.child_details);
    sqLiteStatement.bindStringOrNull(5, instance.role);
    sqLiteStatement.bindStringOrNull(6, instance.imageurl);
    sqLiteStatement.bindStringOrNull(7, instance.phonenumber);
    sqLiteStatement.bindStringOrNull(8, instance.emailaddress);
    sqLiteStatement.bindStringOrNull(9, instance.birthday);
    sqLiteStatement.bindStringOrNull(10, instance.userCategory);
    sqLiteStatement.bindStringOrNull(11, instance.gradeSubjects);
    // Parameter 12 feeds WHERE `serveruserid`=?, so the row is found by the same key value the SET
    // list writes back; the 12 binds must match the 12 placeholders.
    sqLiteStatement.bindNumberOrNull(12, instance.serveruserid);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, UserInfo instance) {
    // Fills the single placeholder of getDeleteStatementQuery.
    sqLiteStatement.bindNumberOrNull(1, instance.serveruserid);
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `UserInfo` SET `serveruserid`=?,`firstname`=?,`lastname`=?,`child_details`=?,`role`=?,`imageurl`=?,`phonenumber`=?,`emailaddress`=?,`birthday`=?,`userCategory`=?,`gradeSubjects`=? WHERE `serveruserid`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `UserInfo` WHERE `serveruserid`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, UserInfo instance) {
    // The explicit null default makes a missing or NULL key column load as null instead of a
    // number.
    instance.serveruserid = cursor.getLongOrDefault("serveruserid", null);
    instance.firstname = cursor.getStringOrDefault("firstname");
    instance.lastname = cursor.getStringOrDefault("lastname");
    instance.child_details = cursor.getStringOrDefault("child_details");
    instance.role = cursor.getStringOrDefault("role");
    instance.imageurl = cursor.getStringOrDefault("imageurl");
    instance.phonenumber = cursor.getStringOrDefault("phonenumber");
    instance.emailaddress = cursor.getStringOrDefault("emailaddress");
    instance.birthday = cursor.getStringOrDefault("birthday");
    instance.userCategory = cursor.getStringOrDefault("userCategory");
    instance.gradeSubjects = cursor.getStringOrDefault("gradeSubjects");
  }

  @Override
  public final boolean exists(UserInfo instance, DatabaseWrapper db) {
    // Counts rows whose serveruserid equals instance.serveruserid, so only the key decides the
    // result.
    return SQLite.selectCountOf()
    .from(UserInfo.class).where(getPrimaryConditionClause(instance)).hasData(db);
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `UserInfo`(`serveruserid`,`firstname`,`lastname`,`child_details`,`role`,`imageurl`,`phonenumber`,`emailaddress`,`birthday`,`userCategory`,`gradeSubjects`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(UserInfo instance) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only serveruserid forms the key, so update, delete and exists all address the row by this
    // one column.
    clause.and(serveruserid.eq(instance.serveruserid));
    return clause;
  }
}
