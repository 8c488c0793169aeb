// Stand-in for the maker's help-desk connector library (com.me.helpdesk): where the console keeps the CMDB relationships it synced.
package com.me.helpdesk.interfaces;

public interface ConsoleCMDBDAO {

    void addOrUpdateRelationship(String source, String target, String itsmRelationshipId, String itsmRelationshipName, boolean relationshipExists);

    void deleteRelationship(String source, String target);
}
