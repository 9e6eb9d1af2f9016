/*
 * Maps the four fields of a Thrift record to their numeric ids and names so callers can look a
 * field up either way; a static block fills the name map once when the enum initializes.
 */
package com.ads.rpc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.thrift.TFieldIdEnum;

public enum RecordField implements TFieldIdEnum {
  UPDATE_SEQUENCE_NUM((short)1, "updateSequenceNum"),
  UPDATED((short)2, "updated"),
  SAVED((short)3, "saved"),
  TITLE((short)4, "title");

  /**
   * Keyed by the names given to the constructor, so "title" maps to TITLE; an unknown name gets
   * null.
   */
  private static final Map fieldsByName = new HashMap();
  private final short thriftFieldId;
  private final String fieldName;

  /**
   * Returns null for any id outside 1 to 4, such as 0 or 5.
   */
  public static RecordField findByThriftId(int fieldId) {
    switch (fieldId) {
      case 1:
        return UPDATE_SEQUENCE_NUM;
      case 2:
        return UPDATED;
      case 3:
        return SAVED;
      case 4:
        return TITLE;
      default:
        return null;
    }
  }

  public static RecordField findByFieldName(String name) {
    return (RecordField)fieldsByName.get(name);
  }

  /**
   * An unknown id such as 7 throws IllegalArgumentException here instead of yielding null.
   */
  public static RecordField getByThriftId(int fieldId) {
    RecordField fieldEnumValue = findByThriftId(fieldId);
    if (fieldEnumValue == null) {
      throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
    }
    return fieldEnumValue;
  }

  RecordField(short thriftFieldId, String fieldName) {
    this.thriftFieldId = thriftFieldId;
    this.fieldName = fieldName;
  }

  @Override
  public short getThriftFieldId() {
    return this.thriftFieldId;
  }

  @Override
  public String getFieldName() {
    return this.fieldName;
  }

  static {
    // Runs after the constants and the map exist, adding each constant under its field name.
    Iterator iterator = EnumSet.allOf(RecordField.class).iterator();

    while(iterator.hasNext()) {
      RecordField field = (RecordField)iterator.next();
      fieldsByName.put(field.getFieldName(), field);
    }

  }
}
