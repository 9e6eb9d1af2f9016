package com.example.cache.fields;

public enum CacheBodyField implements org.apache.thrift.TFieldIdEnum {
  BODY_HASH((short) 1, "bodyHash"),
  SIZE((short) 2, "size"),
  BODY((short) 3, "body");

  private static final java.util.Map<String, CacheBodyField> fieldsByName = new java.util.HashMap<String, CacheBodyField>();
  private final short thriftFieldId;
  private final String fieldName;

  static {
    // This runs after every constant is built. The constructor cannot fill the map itself because
    // static fields are still null while the constants are created.
    for (CacheBodyField field : java.util.EnumSet.allOf(CacheBodyField.class)) {
      fieldsByName.put(field.getFieldName(), field);
    }
  }

  CacheBodyField(short thriftFieldId, String fieldName) {
    this.thriftFieldId = thriftFieldId;
    this.fieldName = fieldName;
  }

  /**
   * Lookup a 'field' by its Thrift field ID.
   *
   * @return either a 'field', or null if no such field exists.
   */
  public static CacheBodyField findByThriftId(int fieldId) {
    // The cases repeat the ids given to the constants, so adding or renumbering a constant means
    // updating this switch too; any id outside 1 to 3 returns null.
    switch (fieldId) {
      case 1:
        return BODY_HASH;
      case 2:
        return SIZE;
      case 3:
        return BODY;
      default:
        return null;
    }
  }

  /**
   * Lookup a 'field' by name.
   */
  public static CacheBodyField findByName(String name) {
    return fieldsByName.get(name);
  }

  /**
   * Lookup a 'field' by its Thrift field ID, and throws an exception if no
   * such field exists.
   */
  public static CacheBodyField findByThriftIdOrThrow(int fieldId) {
    final CacheBodyField fld = findByThriftId(fieldId);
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
