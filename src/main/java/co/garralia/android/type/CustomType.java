package co.garralia.android.type;

import com.apollographql.apollo.api.ScalarType;

// Custom GraphQL scalars, each mapped to the Java type used for its values.
public enum CustomType implements ScalarType {
  /**
   * Each typeName must match the schema's scalar name exactly; both scalars are carried as plain
   * String values.
   */
  ISO8601DATETIME {
    @Override
    public String typeName() {
      return "ISO8601DateTime";
    }

    @Override
    public Class javaType() {
      return String.class;
    }
  },
  ID {
    @Override
    public String typeName() {
      return "ID";
    }

    @Override
    public Class javaType() {
      return String.class;
    }
  },
  ;
}
