/*
 * Plain holder for a fee-info lookup result: location fields plus the list of par values.
 * RechargeService.parseFeeInfo fills it and AreaHandler reads it.
 */
package com.valnovio.impp.business.phonecharge;

import java.util.List;

public class AreaInfo {
    /**
     * Raw list; parseFeeInfo fills it with LabelValue items, and AreaHandler casts them back when
     * reading.
     */
    private List parValues;
    private String city;
    /**
     * areaCode and zipCode are set but have no getter in this class.
     */
    private String areaCode;
    private String zipCode;
    private String type;
    private String province;

    public String getProvince() {
	return province;
    }

    public void setProvince(String province) {
	this.province = province;
    }

    public void setParValues(List parValues) {
	this.parValues = parValues;
    }

    public String getCity() {
	return city;
    }

    public void setCity(String city) {
	this.city = city;
    }

    public String getType() {
	return type;
    }

    public void setAreaCode(String areaCode) {
	this.areaCode = areaCode;
    }

    public List getParValues() {
	return parValues;
    }

    public void setZipCode(String zipCode) {
	this.zipCode = zipCode;
    }

    public void setType(String type) {
	this.type = type;
    }
}
