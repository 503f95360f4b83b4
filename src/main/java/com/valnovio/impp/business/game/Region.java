/*
 * Holds one game region and its servers, built either from explicit values or from a JSON object
 * in a response. The JSON constructor reads each field leniently and turns SERVER_LIST into Server
 * objects; createBill reads getRegionCode for REGION_CODE.
 */
package com.valnovio.impp.business.game;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Region {

  /** 地区 ID。 */
  private int regionId;

  /** 地区代码。 */
  private int regionCode;

  /** 地区名称。 */
  private String regionName;

  /** 地区值。 */
  private String regionValue;

  private List servers;

  public Region() {
  }

  public Region(int regionId, int regionCode, String regionName,
      String regionValue, List servers) {
    this.regionId = regionId;
    this.regionCode = regionCode;
    this.regionName = regionName;
    this.regionValue = regionValue;
    this.servers = servers;
  }

  public Region(JSONObject obj) {
    this.regionId = obj.optInt("REGION_ID");
    this.regionCode = obj.optInt("REGION_CODE");
    this.regionName = obj.optString("REGION_NAME");
    // REGION_VALUE is read as an int and stored as its decimal string, so a missing or non-numeric
    // value becomes "0".
    this.regionValue = obj.optInt("REGION_VALUE") + "";

    List servers = new ArrayList();
    // A missing SERVER_LIST is only logged and leaves an empty server list instead of failing the
    // region. Servers parsed before a bad entry are kept.
    try {
      JSONArray serverObjs = obj.getJSONArray("SERVER_LIST");
      for (int i = 0; i < serverObjs.length(); i++) {
        servers.add(new Server(serverObjs.getJSONObject(i)));
      }
    } catch (JSONException e) {
        e.printStackTrace();
    }
    this.servers = servers;
  }

  public int getRegionCode() {
    return regionCode;
  }
}
