/*
 * Plain data holder for one world entry. Every field is a string, date and capacity included, so
 * no parsing or formatting happens here.
 */
package com.rallevik.builderformcpe.data.model;

public class World {

    private String name;
    private String date;
    private String capacity;
    private String folder_name;
    private String world_icon;
    private String backup_building_name;

    /**
     * Leaves every field null until its setter is called.
     */
    public World() {
    }

    /**
     * Fills five fields; backup_building_name stays null until setBackup_building_name is called.
     */
    public World(String name, String date, String capacity, String folder_name, String world_icon) {
        this.name = name;
        this.date = date;
        this.capacity = capacity;
        this.folder_name = folder_name;
        this.world_icon = world_icon;
    }

    public String getBackup_building_name() {
        return backup_building_name;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getDate() {
        return date;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public String getName() {
        return name;
    }

    public String getWorld_icon() {
        return world_icon;
    }

    /**
     * The only way to set this field, since neither constructor takes it.
     */
    public void setBackup_building_name(String backup_building_name) {
        this.backup_building_name = backup_building_name;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFolder_name(String folder_name) {
        this.folder_name = folder_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWorld_icon(String world_icon) {
        this.world_icon = world_icon;
    }
}
