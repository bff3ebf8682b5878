package com.calleDex.reversevideosmaker.magic.ModelClasses;

/**
 * One video file of the result list, and whether it is the one marked as playing.
 */
public class Movie {
    private String path;
    private boolean isseleced;

    public Movie(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean getIsseleced() {
        return isseleced;
    }

    public void setIsseleced(boolean isseleced) {
        this.isseleced = isseleced;
    }
}
