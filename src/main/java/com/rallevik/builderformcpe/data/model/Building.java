/*
 * Model for one downloadable build, whose constructor turns a pack and position number into two
 * image URLs, one on a primary host and one on a mirror, each host overridable by a system
 * property. Name, id, priority, size and favourite flag are filled in later through setters. The
 * pack and position getters parse the id string, not the constructor arguments, so setId must be
 * called first.
 */
package com.rallevik.builderformcpe.data.model;

public class Building {

    private String id,name,image,image_2;
    private Integer mPack,mPosition,mPriority;
    private Integer[] size;
    private Boolean favourite;
    // Image names pad the pack to 2 digits and the position to 3 digits, e.g. img_01_066
    public Building(Integer pack,Integer position) {
        this.mPack = pack;
        this.mPosition = position;
        // Pack is padded only below 10, so 7 becomes "07" while 12 stays "12".
        String p = pack.toString();
        if(this.mPack < 10){
            p = "0" + this.mPack.toString();
        }
        // Position 66 takes the first branch and becomes "066", 5 takes the second and becomes
        // "005", and 100 or more is left as is.
        String pos = this.mPosition.toString();
        if(this.mPosition > 9 && this.mPosition < 100){
            pos = "0" + this.mPosition.toString();
        }
        if(this.mPosition < 10){
            pos = "00" + this.mPosition.toString();
        }
        this.image = System.getProperty("builds.host", "https://builds.example") + "/builder/images/img_" +  p + "_" + pos + ".jpg";
        this.image_2 = System.getProperty("builds.mirror", "https://builds-mirror.example") + "/builder/images/img_" +  p + "_" + pos + ".jpg";
    }

    public Boolean getFavourite() {
        return favourite;
    }

    public String getImage() {
        return image;
    }

    public String getImage_2() {
        return image_2;
    }

    public String getName() {
        return name;
    }
    /**
     * Expects an id such as "3_45"; a null id, one without an underscore or a non-numeric part
     * throws.
     */
    public Integer getPack() {
        return Integer.parseInt(id.split("_")[0]);
    }
    public Integer getPosition() {
        return Integer.parseInt(id.split("_")[1]);
    }
    public Integer getPriority() {
        return mPriority;
    }
    public Integer[] getSize() {
        return size;
    }

    public void setFavourite(Boolean favourite) {
        this.favourite = favourite;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
    public void setPriority(Integer priority) {
        mPriority = priority;
    }
    public void setSize(Integer[] size) {
        this.size = size;
    }
}
