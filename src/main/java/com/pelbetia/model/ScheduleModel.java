/*
 * Mutable holder for one schedule entry, every field text set through setters. DBAgenda saves its
 * id as id_entry plus name, about, start and end time, image, venue, host and ticket; the
 * publisher image, creator, time and kode are not saved, so an agenda row keeps none of them.
 */
package com.pelbetia.model;

public class ScheduleModel {
    /**
     * DBAgenda stores this as id_entry, the key its lookups use.
     */
    private String id;
    private String name;
    private String about;
    private String kode;
    /**
     * Kept as text like endTime; nothing here parses it or checks it against endTime, so any
     * string is accepted.
     */
    private String startTime;
    private String endTime;
    private String image;
    /**
     * Reached only through getPlace and setPlace, and stored by DBAgenda in the venue column.
     */
    private String venue;
    private String ticket;
    private String host;
    private String imgPublisher;
    private String createdby;
    private String time;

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

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setKode(String kode) {
        this.kode = kode;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPlace() {
        return venue;
    }

    public void setPlace(String venue) {
        this.venue = venue;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getImgPublisher() {
        return imgPublisher;
    }

    public void setImgPublisher(String imgPublisher) {
        this.imgPublisher = imgPublisher;
    }

    public String getCreatedby() {
        return createdby;
    }

    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
