package com.rallevik.builderformcpe.data.model;

/**
 * One page of the shop: a title, a description and a drawable id.
 */
public class ShopItem {
    private final String title;
    private final String description;
    private final int image;

    public ShopItem(String title, String description, int image) {
        this.title = title;
        this.description = description;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImage() {
        return image;
    }
}
