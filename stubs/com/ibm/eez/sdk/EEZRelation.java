package com.ibm.eez.sdk;

/**
 * Stand-in for the automation framework's relation between two resources: relation name (e.g.
 * "StartAfter"), relation type (e.g. "typeResourceToResource"), source key, target key and
 * properties.
 */
public class EEZRelation {

  private String ivRelationName;
  private String ivRelationType;
  private EEZResourceKey ivSourceKey;
  private EEZResourceKey ivTargetKey;
  private EEZPropertyList ivProperties;

  public EEZRelation(String relationName, String relationType, EEZResourceKey sourceKey,
      EEZResourceKey targetKey, EEZPropertyList properties) {
    ivRelationName = relationName;
    ivRelationType = relationType;
    ivSourceKey = sourceKey;
    ivTargetKey = targetKey;
    ivProperties = (properties == null) ? new EEZPropertyList() : properties;
  }

  public String getRelationName() {
    return ivRelationName;
  }

  public void setRelationName(String relationName) {
    ivRelationName = relationName;
  }

  public String getRelationType() {
    return ivRelationType;
  }

  public void setRelationType(String relationType) {
    ivRelationType = relationType;
  }

  public EEZResourceKey getSourceKey() {
    return ivSourceKey;
  }

  public void setSourceKey(EEZResourceKey sourceKey) {
    ivSourceKey = sourceKey;
  }

  public EEZResourceKey getTargetKey() {
    return ivTargetKey;
  }

  public void setTargetKey(EEZResourceKey targetKey) {
    ivTargetKey = targetKey;
  }

  public EEZPropertyList getProperties() {
    return ivProperties;
  }

  public void setProperties(EEZPropertyList properties) {
    ivProperties = properties;
  }

  public String toString() {
    return "EEZRelation[name=" + ivRelationName + ", type=" + ivRelationType + ", source="
        + ivSourceKey + ", target=" + ivTargetKey + ", properties=" + ivProperties + "]";
  }
}
