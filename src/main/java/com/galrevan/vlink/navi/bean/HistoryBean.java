/*
 * Holds one row of the HISTORY_BEAN table, which HistoryBeanDao reads and writes through these
 * constructors and accessors.
 */
package com.galrevan.vlink.navi.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A search history entry (greenDAO entity): a place with its point, or, with latitude 0, a
 * keyword only.
 */
@Entity
public class HistoryBean {
    /**
     * Null until the entry is inserted; the DAO leaves a null id unbound so SQLite assigns the
     * next key, and then writes that key back into this field.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * A primitive, so it is never null and maps to a NOT NULL column; if it is never set it is
     * saved as 0.
     */
    private int style;
    private String name;
    private String address;
    private double longitude;
    private double latitude;
    private String text;

    /**
     * Passes a null id so that the entry is inserted as a new row.
     */
    public HistoryBean(int style, String name, String address, double longitude, double latitude, String text) {
        this(null, style, name, address, longitude, latitude, text);
    }

    /**
     * Parameter order matches column order 0 to 6, which the DAO's readEntity relies on when it
     * builds an entity from a cursor.
     */
    public HistoryBean(Long id, int style, String name, String address, double longitude, double latitude,
            String text) {
        this.id = id;
        this.style = style;
        this.name = name;
        this.address = address;
        this.longitude = longitude;
        this.latitude = latitude;
        this.text = text;
    }

    public HistoryBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getStyle() {
        return this.style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
