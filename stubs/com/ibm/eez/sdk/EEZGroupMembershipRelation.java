package com.ibm.eez.sdk;

/**
 * Stand-in for the automation framework's group membership relation: a relation of type
 * "typeGroupMembership" from a group (source) to one of its members (target).
 */
public class EEZGroupMembershipRelation extends EEZRelation {

  public static final String TYPE_GROUP_MEMBERSHIP = "typeGroupMembership";

  public EEZGroupMembershipRelation(EEZResourceKey groupKey, EEZResourceKey memberKey,
      EEZPropertyList properties) {
    super("GroupMembership", TYPE_GROUP_MEMBERSHIP, groupKey, memberKey, properties);
  }
}
