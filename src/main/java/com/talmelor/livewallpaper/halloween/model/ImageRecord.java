/*
 * Flat carrier for one image's data, with a getter and setter per field; MainSetting reads subject
 * and message for its rows and passes the other fields to ItemDialog.
 */
package com.talmelor.livewallpaper.halloween.model;

/**
 * One row of the image list: a stored image's picture, texts and lock state.
 */
public class ImageRecord {
    private int id;
    private boolean show;
    private byte[] bytes;
    /**
     * In the debug list built by WallpaperImageManager this holds a resource URI string that the
     * content resolver can open, and the ids there run from 1.
     */
    private String picture;
    private String subject;
    private String message;
    private String status;
    private boolean locked;
    private boolean read;
    private boolean free;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public boolean getShow() { return show; }
    public void setShow(boolean show) { this.show = show; }

    public byte[] getBytes() { return bytes; }
    public void setBytes(byte[] bytes) { this.bytes = bytes; }

    public String getPicture() { return picture; }
    public void setPicture(String picture) { this.picture = picture; }

    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public boolean getLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }

    public void setRead(boolean read) { this.read = read; }

    public boolean getFree() { return free; }
    public void setFree(boolean free) { this.free = free; }
}
