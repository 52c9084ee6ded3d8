/*
 * Read-only description of a game server entry: its id and name as strings and the role id as an
 * int.
 */
package com.belvitec.innotechgamesdk.model;

/**
 * 游戏服信息
 */
public class ServerInfoModel {
    private String id;//区服ID
    private String servername;//区服名
    private int roleid;//角色ID

    public String getId() {
        return id;
    }

    public String getServername() {
        return servername;
    }

    public int getRoleid() {
        return roleid;
    }
}
