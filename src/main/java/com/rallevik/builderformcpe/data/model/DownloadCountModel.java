/*
 * Plain data holder for two counters, each with its own limit, plus two timestamps kept as
 * strings.
 */
package com.rallevik.builderformcpe.data.model;

public class DownloadCountModel {
    /**
     * Counts start at 0 and the time strings at null until set; the setters store values exactly
     * as given.
     */
    private int SubtractCount, SubtractCountLimit, downloadCount, downloadCountLimit;
    private String SubtractTime,uploadDateTime;

    public int getDownloadCount() {
        return downloadCount;
    }

    public int getDownloadCountLimit() {
        return downloadCountLimit;
    }

    public int getSubtractCount() {
        return SubtractCount;
    }

    public int getSubtractCountLimit() {
        return SubtractCountLimit;
    }

    public String getSubtractTime() {
        return SubtractTime;
    }
    public String getUploadDateTime() {
        return uploadDateTime;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setDownloadCountLimit(int downloadCountLimit) {
        this.downloadCountLimit = downloadCountLimit;
    }

    /**
     * Nothing here compares a count with its limit, so callers must enforce any cap themselves.
     */
    public void setSubtractCount(int subtractCount) {
        this.SubtractCount = subtractCount;
    }

    public void setSubtractCountLimit(int subtractCountLimit) {
        this.SubtractCountLimit = subtractCountLimit;
    }

    /**
     * Times are kept as raw strings with no format enforced or parsed in this class.
     */
    public void setSubtractTime(String subtractTime) {
        this.SubtractTime = subtractTime;
    }

    public void setUploadDateTime(String uploadDateTime) {
        this.uploadDateTime = uploadDateTime;
    }
}
