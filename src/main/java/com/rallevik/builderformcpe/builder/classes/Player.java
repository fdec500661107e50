/*
 * Holds a player's location, starting at the origin; the setter stores the given vector reference.
 */
package com.rallevik.builderformcpe.builder.classes;

public class Player {

    private Vector3f location = new Vector3f(0f, 0f, 0f);

    public Vector3f getLocation() {
        return location;
    }

    public void setLocation(Vector3f location) {
        this.location = location;
    }
}
