/*
 * Mutable holder for a topic's name, boolean status and image, which is an int here rather than
 * the text the other models keep.
 */
package com.pelbetia.model;

public class TopicModel {
    private int image;
    private String name;
    private boolean status;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
