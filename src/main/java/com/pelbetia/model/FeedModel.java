/*
 * Mutable holder for one feed post, with text fields plus a separate liked flag, all set through
 * setters. DBbookmark reads it to save a bookmark, taking the id as the entry key and most text
 * fields as columns.
 */
package com.pelbetia.model;

public class FeedModel {
    private String judul;
    private String content;
    private String image;
    private String createby;
    private String type;
    private String id;
    /**
     * Text count, as every field here is except voted; getVote reads it and DBbookmark saves it
     * under vote.
     */
    private String vote;
    private String time;
    private String tag;
    /**
     * Neither this nor idPublisher is among the fields DBbookmark saves, so a bookmarked entry
     * keeps no publisher image or id.
     */
    private String imgPublisher;
    private String idPublisher;

    public String getJudul() {
        return judul;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCreateby() {
        return createby;
    }

    public void setCreateby(String createby) {
        this.createby = createby;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVote() {
        return vote;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImgPublisher() {
        return imgPublisher;
    }

    public void setImgPublisher(String imgPublisher) {
        this.imgPublisher = imgPublisher;
    }

    public String getIdPublisher() {
        return idPublisher;
    }

    public void setIdPublisher(String idPublisher) {
        this.idPublisher = idPublisher;
    }

    // the liked flag, kept apart from the vote count
    private boolean voted;

    public boolean isVote() {
        return voted;
    }

    /**
     * Overloads setVote(String): a boolean goes to the liked flag read by isVote, a String to the
     * count read by getVote, so the argument type picks the field.
     */
    public void setVote(boolean voted) {
        this.voted = voted;
    }
}
