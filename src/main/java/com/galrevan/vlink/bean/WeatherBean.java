/*
 * Serializable carrier for one weather reading, with every value, temperatures included, kept as a
 * String so callers do any formatting or parsing. The full constructor takes its arguments in the
 * order date, weather, picture id, current, highest, lowest, which differs from the field order,
 * so positional calls must follow the parameter list. The empty constructor leaves every field
 * null for filling through the setters.
 */
package com.galrevan.vlink.bean;

import java.io.Serializable;

public class WeatherBean implements Serializable {
    private String weather;
    private String picId;// 天气代表图对应数据库中id(yahoo也改变pic值对应数据库id)
    private String temp;// 当前温度
    private String heightestTemp;// 最高温度
    private String lowestTemp;// 最低温度
    private String date;//当前日期
    public WeatherBean(String date, String weather, String pictureId, String currentTemp, String higestTemp, String lowestTemp) {
        this.date=date;
        this.weather = weather;
        this.picId = pictureId;
        this.temp = currentTemp;
        this.heightestTemp = higestTemp;
        this.lowestTemp = lowestTemp;
    }
    public WeatherBean() { }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getHeightestTemp() {
        return heightestTemp;
    }

    public void setHeightestTemp(String heightestTemp) {
        this.heightestTemp = heightestTemp;
    }

    public String getLowestTemp() {
        return lowestTemp;
    }

    public void setLowestTemp(String lowestTemp) {
        this.lowestTemp = lowestTemp;
    }
}
