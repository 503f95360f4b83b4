/*
 * Holds one merchant as parsed from a merchant-list reply: text fields for id, name, phone,
 * address parts and bus line, plus two coordinates. The accessors only store and return values
 * with no checks, so strings stay null and coordinates stay 0.0 until set.
 */
package com.valnovio.impp.business.membercard;

public class Merchant {
    private String merchantId;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String area;
    private String street;
    private String streetNumber;
    private String busLine;
    /**
     * Coordinates default to 0.0, which parseMerchantList also stores when the reply gives empty
     * text, so 0.0 cannot be told apart from a missing value.
     */
    private double latitude;
    private double longitude;

    public String getMerchantId() {
        return merchantId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getName() {
        return name;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getBusLine() {
        return busLine;
    }

    public void setBusLine(String busLine) {
        this.busLine = busLine;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

}
