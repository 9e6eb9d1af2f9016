package com.example.cache.fields;

public enum MapFetchOption implements org.apache.thrift.TFieldIdEnum {
  KEYS_ONLY((short) 1, "keysOnly"),
  FULL_MAP((short) 2, "fullMap");

  private static final java.util.Map<String, MapFetchOption> fieldsByName = new java.util.HashMap<String, MapFetchOption>();
  private final short thriftFieldId;
  private final String fieldName;

  static {
    for (MapFetchOption field : java.util.EnumSet.allOf(MapFetchOption.class)) {
      fieldsByName.put(field.getFieldName(), field);
    }
  }

  MapFetchOption(short thriftFieldId, String fieldName) {
    this.thriftFieldId = thriftFieldId;
    this.fieldName = fieldName;
  }

  /**
   * Lookup a 'field' by its Thrift field ID.
   *
   * @return either a 'field', or null if no such field exists.
   */
  public static MapFetchOption findByThriftId(int fieldId) {
    // These ids must match the constants' Thrift ids, which are the wire numbers rather than
    // ordinals. Any other id, including 0, returns null.
    switch (fieldId) {
      case 1:
        return KEYS_ONLY;
      case 2:
        return FULL_MAP;
      default:
        return null;
    }
  }

  /**
   * Lookup a 'field' by name.
   */
  public static MapFetchOption findByName(String name) {
    // Keys are the declared names such as "keysOnly", not the constant names like KEYS_ONLY; an
    // unknown or null name returns null.
    return fieldsByName.get(name);
  }

  /**
   * Lookup a 'field' by its Thrift field ID, and throws an exception if no
   * such field exists.
   */
  public static MapFetchOption findByThriftIdOrThrow(int fieldId) {
    final MapFetchOption fld = findByThriftId(fieldId);
    if (fld == null) throw new java.lang.IllegalArgumentException("Field " + fieldId + " doesn't exist!");
    return fld;
  }

  /**
   * Get the field's name.
   */
  @Override
  public String getFieldName() {
    return fieldName;
  }

  /**
   * Get the field's Thrift field ID.
   */
  @Override
  public short getThriftFieldId() {
    return thriftFieldId;
  }
}
