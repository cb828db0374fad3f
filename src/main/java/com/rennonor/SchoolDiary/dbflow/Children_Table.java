/*
 * Maps Children objects to rows of the SQLite table `Children` and back for DBFlow, which calls
 * these ModelAdapter overrides to create, insert, update, delete, load or check a row. The static
 * Property fields name the fifteen columns for query building, ALL_COLUMN_PROPERTIES lists them in
 * table order, and getProperty finds one by name. Each bind method writes the instance's fields as
 * statement parameters in the same order as the matching SQL string, so the columns, binders, SQL
 * strings and loadFromCursor must change together. The dob Date is stored as an INTEGER through a
 * DateConverter that the constructor takes from the DatabaseHolder and that the dob property
 * reaches through the registered adapter instance.
 */
package com.rennonor.SchoolDiary.dbflow;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

public final class Children_Table extends ModelAdapter<Children> {
  /**
   * Primary Key
   */
  public static final Property<Long> id = new Property<Long>(Children.class, "id");

  public static final Property<String> firstname = new Property<String>(Children.class, "firstname");

  public static final Property<String> lasttname = new Property<String>(Children.class, "lasttname");

  public static final Property<String> fullname = new Property<String>(Children.class, "fullname");

  /**
   * The converter getter looks up the Children_Table instance registered with FlowManager for the
   * given table and returns its DateConverter, so the converter is read from that adapter when
   * needed, not when this static field is initialised.
   */
  public static final TypeConvertedProperty<Long, Date> dob = new TypeConvertedProperty<Long, Date>(Children.class, "dob", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> table) {
      return ((Children_Table)FlowManager.getInstanceAdapter(table)).global_typeConverterDateConverter;
    }
  });

  public static final Property<Long> gradeid = new Property<Long>(Children.class, "gradeid");

  public static final Property<Long> inRouteId = new Property<Long>(Children.class, "inRouteId");

  public static final Property<Long> outRouteId = new Property<Long>(Children.class, "outRouteId");

  public static final Property<Long> parentid = new Property<Long>(Children.class, "parentid");

  public static final Property<String> imageurl = new Property<String>(Children.class, "imageurl");

  public static final Property<String> allergy = new Property<String>(Children.class, "allergy");

  public static final Property<String> status = new Property<String>(Children.class, "status");

  public static final Property<String> enrollmentNumber = new Property<String>(Children.class, "enrollmentNumber");

  public static final Property<String> externalReferenceStatus = new Property<String>(Children.class, "externalReferenceStatus");

  public static final Property<Integer> rollNumber = new Property<Integer>(Children.class, "rollNumber");

  /**
   * Same column order as getCreationQuery and getCompiledStatementQuery; getAllColumnProperties
   * returns this array itself.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,firstname,lasttname,fullname,dob,gradeid,inRouteId,outRouteId,parentid,imageurl,allergy,status,enrollmentNumber,externalReferenceStatus,rollNumber};

  /**
   * Converts between Date and the long stored in `dob`; used by all three bind methods and
   * loadFromCursor, and by the dob property through this adapter instance.
   */
  private final DateConverter global_typeConverterDateConverter;

  public Children_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The cast expects the holder's converter for Date to be a DateConverter; any other converter
    // type fails here with a ClassCastException.
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<Children> getModelClass() {
    return Children.class;
  }

  @Override
  public final Children newInstance() {
    return new Children();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded adds backticks only when they are missing, so getProperty("dob") and
    // getProperty("`dob`") both become "`dob`" and return dob; the switch is case-sensitive, so
    // "DOB" matches nothing.
    String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`id`": {
        return id;
      }
      case "`firstname`": {
        return firstname;
      }
      case "`lasttname`": {
        return lasttname;
      }
      case "`fullname`": {
        return fullname;
      }
      case "`dob`": {
        return dob;
      }
      case "`gradeid`": {
        return gradeid;
      }
      case "`inRouteId`": {
        return inRouteId;
      }
      case "`outRouteId`": {
        return outRouteId;
      }
      case "`parentid`": {
        return parentid;
      }
      case "`imageurl`": {
        return imageurl;
      }
      case "`allergy`": {
        return allergy;
      }
      case "`status`": {
        return status;
      }
      case "`enrollmentNumber`": {
        return enrollmentNumber;
      }
      case "`externalReferenceStatus`": {
        return externalReferenceStatus;
      }
      case "`rollNumber`": {
        return rollNumber;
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
    // IF NOT EXISTS makes running this again against an existing table do nothing; only `id` is
    // the key, and no column carries a NOT NULL constraint.
    return "CREATE TABLE IF NOT EXISTS `Children`(`id` INTEGER, `firstname` TEXT, `lasttname` TEXT, `fullname` TEXT, `dob` INTEGER, `gradeid` INTEGER, `inRouteId` INTEGER, `outRouteId` INTEGER, `parentid` INTEGER, `imageurl` TEXT, `allergy` TEXT, `status` TEXT, `enrollmentNumber` TEXT, `externalReferenceStatus` TEXT, `rollNumber` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getTableName() {
    return "`Children`";
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Children instance) {
    // Keys carry backticks like the column names in the SQL strings; a null field is put as a null
    // value.
    values.put("`id`", instance.id);
    values.put("`firstname`", instance.firstname);
    values.put("`lasttname`", instance.lasttname);
    values.put("`fullname`", instance.fullname);
    // A null dob is put as null without calling the converter; otherwise the Date becomes the long
    // the converter returns.
    values.put("`dob`", instance.dob != null ? global_typeConverterDateConverter.getDBValue(instance.dob) : null);
    values.put("`gradeid`", instance.gradeid);
    values.put("`inRouteId`", instance.inRouteId);
    values.put("`outRouteId`", instance.outRouteId);
    values.put("`parentid`", instance.parentid);
    values.put("`imageurl`", instance.imageurl);
    values.put("`allergy`", instance.allergy);
    values.put("`status`", instance.status);
    values.put("`enrollmentNumber`", instance.enrollmentNumber);
    values.put("`externalReferenceStatus`", instance.externalReferenceStatus);
    values.put("`rollNumber`", instance.rollNumber);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, Children instance,
      int start) {
    // Placeholders are numbered 1 to 15 after the offset start, in the column order of
    // getCompiledStatementQuery; with start 0, id binds to 1 and rollNumber to 15.
    sqLiteStatement.bindNumberOrNull(1 + start, instance.id);
    sqLiteStatement.bindStringOrNull(2 + start, instance.firstname);
    sqLiteStatement.bindStringOrNull(3 + start, instance.lasttname);
    sqLiteStatement.bindStringOrNull(4 + start, instance.fullname);
    sqLiteStatement.bindNumberOrNull(5 + start, instance.dob != null ? global_typeConverterDateConverter.getDBValue(instance.dob) : null);
    sqLiteStatement.bindNumberOrNull(6 + start, instance.gradeid);
    sqLiteStatement.bindNumberOrNull(7 + start, instance.inRouteId);
    sqLiteStatement.bindNumberOrNull(8 + start, instance.outRouteId);
    sqLiteStatement.bindNumberOrNull(9 + start, instance.parentid);
    sqLiteStatement.bindStringOrNull(10 + start, instance.imageurl);
    sqLiteStatement.bindStringOrNull(11 + start, instance.allergy);
    sqLiteStatement.bindStringOrNull(12 + start, instance.status);
    sqLiteStatement.bindStringOrNull(13 + start, instance.enrollmentNumber);
    sqLiteStatement.bindStringOrNull(14 + start, instance.externalReferenceStatus);
    // rollNumber goes through bindLong rather than a null-aware binder, widening the value to a
    // long.
    sqLiteStatement.bindLong(15 + start, instance.rollNumber);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, Children instance) {
    // Parameters 1 to 15 fill the SET list of getUpdateStatementQuery in column order.
    sqLiteStatement.bindNumberOrNull(1, instance.id);
    sqLiteStatement.bindStringOrNull(2, instance.firstname);
    sqLiteStatement.bindStringOrNull(3, instance.lasttname);
    sqLiteStatement.bindStringOrNull(4, instance.fullname);
    sqLiteStatement.bindNumberOrNull(5, instance.dob != null ? global_typeConverterDateConverter.getDBValue(instance.dob) : null);
    sqLiteStatement.bindNumberOrNull(6, instance.gradeid);
    sqLiteStatement.bindNumberOrNull(7, instance.inRouteId);
    sqLiteStatement.bindNumberOrNull(8, instance.outRouteId);
    sqLiteStatement.bindNumberOrNull(9, instance.parentid);
    sqLiteStatement.bindStringOrNull(10, instance.imageurl);
    sqLiteStatement.bindStringOrNull(11, instance.allergy);
    sqLiteStatement.bindStringOrNull(12, instance.status);
    sqLiteStatement.bindStringOrNull(13, instance.enrollmentNumber);
    sqLiteStatement.bindStringOrNull(14, instance.externalReferenceStatus);
    sqLiteStatement.bindLong(15, instance.rollNumber);
    // Parameter 16 is the WHERE `id`=? of the update, so the row is located by the same id it
    // writes back; the 16 binds here must match the 16 placeholders of that query.
    sqLiteStatement.bindNumberOrNull(16, instance.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, Children instance) {
    // Fills the single placeholder of getDeleteStatementQuery.
    sqLiteStatement.bindNumberOrNull(1, instance.id);
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Children` SET `id`=?,`firstname`=?,`lasttname`=?,`fullname`=?,`dob`=?,`gradeid`=?,`inRouteId`=?,`outRouteId`=?,`parentid`=?,`imageurl`=?,`allergy`=?,`status`=?,`enrollmentNumber`=?,`externalReferenceStatus`=?,`rollNumber`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Children` WHERE `id`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Children instance) {
    // The explicit null default makes a missing or NULL id column load as null instead of a
    // number.
    instance.id = cursor.getLongOrDefault("id", null);
    instance.firstname = cursor.getStringOrDefault("firstname");
    instance.lasttname = cursor.getStringOrDefault("lasttname");
    instance.fullname = cursor.getStringOrDefault("fullname");
    // getColumnIndex gives -1 when the cursor lacks the column, as with a projection that leaves
    // out dob; that case and a NULL value both hand null to the converter.
    int index_dob = cursor.getColumnIndex("dob");
    if(index_dob != -1 && !cursor.isNull(index_dob)) {
      instance.dob = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_dob));
    } else {
      instance.dob = global_typeConverterDateConverter.getModelValue(null);
    }
    instance.gradeid = cursor.getLongOrDefault("gradeid", null);
    instance.inRouteId = cursor.getLongOrDefault("inRouteId", null);
    instance.outRouteId = cursor.getLongOrDefault("outRouteId", null);
    instance.parentid = cursor.getLongOrDefault("parentid", null);
    instance.imageurl = cursor.getStringOrDefault("imageurl");
    instance.allergy = cursor.getStringOrDefault("allergy");
    instance.status = cursor.getStringOrDefault("status");
    instance.enrollmentNumber = cursor.getStringOrDefault("enrollmentNumber");
    instance.externalReferenceStatus = cursor.getStringOrDefault("externalReferenceStatus");
    instance.rollNumber = cursor.getIntOrDefault("rollNumber");
  }

  @Override
  public final boolean exists(Children instance, DatabaseWrapper db) {
    // Counts rows matching getPrimaryConditionClause, that is `id` equal to instance.id, so only
    // the key decides the result and the other fields are ignored.
    return SQLite.selectCountOf()
    .from(Children.class).where(getPrimaryConditionClause(instance)).hasData(db);
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Children`(`id`,`firstname`,`lasttname`,`fullname`,`dob`,`gradeid`,`inRouteId`,`outRouteId`,`parentid`,`imageurl`,`allergy`,`status`,`enrollmentNumber`,`externalReferenceStatus`,`rollNumber`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Children instance) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only id forms the key, so update, delete and exists all address the row by this one column.
    clause.and(id.eq(instance.id));
    return clause;
  }
}
