/*
 * Describes one saved world for display: paths, folder name, thumbnail, title and file, plus a
 * last-played date. Setting that date also fills a localized relative-age label, which needs the
 * Context passed to the constructor. Items sort by the date, oldest first.
 */
package com.rallevik.builderformcpe.data.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.rallevik.builderformcpe.R;

import java.io.File;
import java.util.Date;

public class MapItem implements Comparable<MapItem> {
    private String Tittle;
    private String Time;
    private String thumbnail;
    private String mapPath;
    private String levelDatPath;
    private String folderName;
    private Date dateTime;
    private File mFile;
    private Context mContext;

    public MapItem(Context context) {
        mContext = context;
    }

    /**
     * Compares the dates directly, so setDateTime must have been called on both items or a
     * NullPointerException is thrown.
     */
    @Override
    public int compareTo(@NonNull MapItem mapItem) {
        return getDateTime().compareTo(mapItem.getDateTime());
    }

    public Date getDateTime() {
        return dateTime;
    }
    /**
     * Throws if setFile was never called.
     */
    public String getFile() {
        return mFile.toString();
    }
    public String getFolderName() {
        return folderName;
    }
    public String getLevelDatPath() {
        return levelDatPath;
    }
    public String getMapPath() {
        return mapPath;
    }
    public String getThumbnail() {
        return thumbnail;
    }
    public String getTime() {
        return Time;
    }
    public String getTittle() {
        return Tittle;
    }

    public void setDateTime(Date dateTime) {
        // The difference is split into whole days, remaining hours (mod 24) and remaining minutes
        // (mod 60); for 3 h 5 min, days is 0 and hour is 3, so the label becomes "3 " plus
        // last_game_c_b.
        long diff = System.currentTimeMillis() - dateTime.getTime();
        int minute = (int) ((diff / (60 * 1000)) % 60);
        int hour = (int) ((diff / (60 * 60 * 1000)) % 24);
        int days = (int) (diff / (1000 * 60 * 60 * 24));
        // Under one hour only minutes count; 0 minutes falls to the last else, giving "0 " plus
        // last_game_b.
        if(days == 0 && hour == 0){
            if(minute == 1){
                Time = minute + " " + mContext.getString(R.string.last_game_b_a);
            }else if(minute == 2 || minute == 3 || minute == 4){
                Time = minute + " " +  mContext.getString(R.string.last_game_b_b);
            }else{
                Time = minute + " " + mContext.getString(R.string.last_game_b);
            }

        }else if(days == 0){
            // In every unit, a count of 1, a count of 2 to 4 and any other count each pick a
            // different string resource.
            if(hour == 1){
                Time = hour + " " + mContext.getString(R.string.last_game_c_a);
            }else if(hour == 2 || hour == 3 || hour == 4){
                Time = hour + " " + mContext.getString(R.string.last_game_c_b);
            }else{
                Time = hour + " " + mContext.getString(R.string.last_game_c);
            }
        }else{
            // A date in the future makes the difference negative, so the values are zero or
            // negative and reach one of the else branches.
            if(days == 1){
                Time = days + " " + mContext.getString(R.string.last_game_d_a);
            }else if(days == 2 || days == 3 || days == 4){
                Time = days + " " +  mContext.getString(R.string.last_game_d_b);
            }else{
                Time = days + " " +  mContext.getString(R.string.last_game_d);
            }
        }
        // Stored only after the label is built, so the label always reflects the date being set.
        this.dateTime = dateTime;
    }
    public void setFile(File file) {
        mFile = file;
    }
    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
    public void setLevelDatPath(String levelDatPath) {
        this.levelDatPath = levelDatPath;
    }
    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
    public void setTittle(String tittle) {
        Tittle = tittle;
    }

}
