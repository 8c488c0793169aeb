package com.adventnet.me.opmanager.service.tpiservice.relationship;

/**
 * One end of a relationship in the integrated product: the CI's id and its CI type (category),
 * with the CI type's id where the product needs it.
 */
public class RelationshipNode {

    private String id;
    private String category;
    /**
     * Stays 0 until setCitypeId is called, because neither constructor sets it.
     */
    private long citypeId;

    public RelationshipNode(String id) {
        this.id = id;
    }

    public RelationshipNode(String id, String category) {
        this.id = id;
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public long getCitypeId() {
        return citypeId;
    }

    public void setCitypeId(long citypeId) {
        this.citypeId = citypeId;
    }

    @Override
    public String toString() {
        // citypeId is left out of the text.
        return "RelationshipNode [id=" + id + ", category=" + category + "]";
    }
}
