/*
 * Mutable holder for a publisher's id, name, image, username and boolean status, filled through
 * setters; no constructor sets anything, so each string reads null and status reads false until
 * its setter is called.
 */
package com.pelbetia.model;

public class PublisherModel {
    private String id;
    private String name;
    private String image;
    private String username;
    private boolean status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
