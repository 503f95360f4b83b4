/*
 * Holds one game server's id, code, name and value, read leniently from JSON: missing numeric
 * fields become 0 and a missing name becomes an empty string. createBill sends its code as
 * SERVER_CODE.
 */
package com.valnovio.impp.business.game;

import org.json.JSONObject;

/**
 * 服务器。
 */
public class Server {

  /** 服务器 ID。 */
  private int serverId;

  /** 服务器代码。 */
  private int serverCode;

  /** 服务器名称。 */
  private String serverName;

  /** 服务器值。 */
  private String serverValue;

  public Server() {
  }

  public Server(int serverId, int serverCode, String serverName,
      String serverValue) {
    this.serverId = serverId;
    this.serverCode = serverCode;
    this.serverName = serverName;
    this.serverValue = serverValue;
  }

  public Server(JSONObject obj) {
    serverId = obj.optInt("SERVER_ID");
    serverCode = obj.optInt("SERVER_CODE");
    serverName = obj.optString("SERVER_NAME");
    serverValue = obj.optInt("SERVER_VALUE") + "";
  }

  public int getServerCode() {
    return serverCode;
  }
}
