/*
 * Describes a locally stored account record that the project's SugarRecord base class persists.
 * The username field carries @Unique, so the store allows only one record per username. The class
 * holds the credentials, the login result, the user type, a guest flag and a creation time, and
 * exposes plain getters and setters for each.
 */
package com.belvitec.innotechgamesdk.model;

import com.belvitec.innotechgamesdk.orm.SugarRecord;
import com.belvitec.innotechgamesdk.orm.dsl.Unique;

public class AccountModel extends SugarRecord {
    @Unique
    String username;
    String userpass;
    String loginresult;
    int usertype;
    int visitor;//是否为游客账号
    String displayname;

    long createtime;

    /**
     * Leaves every field at its default value: null for Strings and 0 for the numbers.
     */
    public AccountModel(){}

    /**
     * Sets only username, userpass and createtime. displayname and loginresult stay null, and
     * usertype and visitor stay 0, so the record reads as a non-guest account until setVisitor is
     * called.
     */
    public AccountModel(String username, String userpass, long createtime) {
        this.username = username;
        this.userpass = userpass;
        this.createtime = createtime;
    }

    /**
     * The parameter order is username, displayname, userpass, and so on, which differs from the
     * assignment order. displayname and userpass are both Strings, so swapping them at a call site
     * still compiles but stores the password as the display name.
     */
    public AccountModel(String username,String displayname, String userpass, int usertype, String loginresult, int visitor, long createtime) {
        this.username = username;
        this.userpass = userpass;
        this.usertype = usertype;
        this.loginresult = loginresult;
        this.visitor = visitor;
        this.createtime = createtime;
        this.displayname = displayname;
    }

    public String getUsername() {
        return username;
    }

    public String getUserpass() {
        return userpass;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserpass(String userpass) {
        this.userpass = userpass;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public String getLoginresult() {
        return loginresult;
    }

    public void setLoginresult(String loginresult) {
        this.loginresult = loginresult;
    }

    public int getVisitor() {
        return visitor;
    }

    public void setVisitor(int visitor) {
        this.visitor = visitor;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }
}
