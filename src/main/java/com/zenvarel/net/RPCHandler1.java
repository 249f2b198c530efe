/*
 * Repeats RPCHandler's login, execute, signup and password-reset flow with a Response1 result
 * type. It builds endpoint URLs from ServerComman1.url but still names the database
 * ServerComman.db in every call. The client starts on the common endpoint; execCommon1 stores uid
 * and password and switches to the object endpoint, which execMethod1 needs.
 */
package com.zenvarel.net;

import com.github.underscore.lodash.$;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class RPCHandler1 {

    /**
     * A non-Integer reply makes the cast throw, and the catch then leaves uid, password and the
     * endpoint unchanged.
     */
    public Response1 execCommon1(String u, String p) {
        Response1 response = new Response1();
        try {
            uid = (Integer) client.execute(
                    "authenticate", Arrays.asList(ServerComman.db, u, p, Collections.emptyMap()));
            setUid(uid, p);
        } catch (Exception e) {
            response.status = false;
            response.response = "" + e;
        }
        return response;

    }

    /**
     * Calls execute with model m, method o and list a, using the credentials from setUid. Before a
     * login it sends uid 0 and a null password.
     */
    public Response1 execMethod1(String m, String o, List<Object> a) {
        Response1 response = new Response1();
        try {

            Object obj = client.execute(
                    "execute", Arrays.asList(ServerComman.db, uid, password, m, o, a));
            response.response = toJson(obj);
        } catch (Exception e) {
            response.status = false;
            response.response = "" + e;
        }
        return response;
    }

    /**
     * Authenticates as default_user on the common endpoint, switches to object, then calls
     * new_signup with that id; uid and password stay untouched.
     */
    public Response1 signup(List<Object> a) {
        Response1 response = new Response1();
        try {
            client.setConfig(getCommonConfig());
            Integer id = (Integer) client.execute(
                    "authenticate", Arrays.asList(ServerComman.db, default_user, default_password, Collections.emptyMap()));

            setModuleConfig();
            Object obj = client.execute(
                    "execute_kw", Arrays.asList(ServerComman.db, id, default_password, "res.users", "new_signup", a));
            response.response = toJson(obj);
        } catch (Exception e) {
            response.status = false;
            response.response = "" + e;
        }
        return response;
    }


    /**
     * Renders replies the same way as RPCHandler.toJson: arrays and HashMaps become JSON, other
     * replies use toString, and null throws into the caller's catch.
     */
    public String toJson(Object o) {
        if (o instanceof Object[]) {
            return $.toJson(Arrays.asList((Object[]) o));
        } else if (o instanceof HashMap) {
            return $.toJson((HashMap) o);
        } else return o.toString();
    }



    /**
     * status turns false only in a catch block, where response gets the exception text.
     */
    public class Response1 {
        public boolean status = true;
        public String response = "";
    }


    /**
     * Reads ServerComman1.url afresh on each call. A malformed URL is swallowed and leaves no
     * server URL, so the next call fails into Response1.
     */
    private XmlRpcClientConfigImpl getCommonConfig() {
        XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
        try {
            common_config.setServerURL(
                    new URL(String.format("%s/xmlrpc/2/common", ServerComman1.url)));
        } catch (Exception ex) {
        }
        return common_config;
    }

    private XmlRpcClientConfigImpl getModuleConfig() {
        XmlRpcClientConfigImpl models_config = new XmlRpcClientConfigImpl();
        try {
            models_config.setServerURL(
                    new URL(String.format("%s/xmlrpc/2/object", ServerComman1.url)));
        } catch (Exception ex) {
        }
        return models_config;
    }

    /**
     * Uses the same flow as signup, but calls forgot_passwords.
     */
    public Response1 forgotPassword(List<Object> a) {
        Response1 response = new Response1();
        try {
            client.setConfig(getCommonConfig());
            Integer id = (Integer) client.execute(
                    "authenticate", Arrays.asList(ServerComman.db, default_user, default_password, Collections.emptyMap()));

            setModuleConfig();
            Object obj = client.execute(
                    "execute_kw", Arrays.asList(ServerComman.db,
                            id, default_password, "res.users", "forgot_passwords", a));
            response.response = toJson(obj);
        } catch (Exception e) {
            response.status = false;
            response.response = "" + e;
        }
        return response;
    }


    // -------------vars--------------------

    public String password = null;

    public int uid = 0;

    String default_user = "app_user";

    String default_password = "APP_PASSWORD_PLACEHOLDER";

    /**
     * A single client whose config is replaced in place by each switch.
     */
    private XmlRpcClient client = new XmlRpcClient();

    public void setModuleConfig() {
        client.setConfig(getModuleConfig());
    }

    public void setCommanConfig() {
        client.setConfig(getCommonConfig());
    }

    /**
     * Credentials are stored before the switch so execMethod1 can use them at once.
     */
    public void setUid(int id, String p) {
        uid = id;
        password = p;
        setModuleConfig();
    }


    public RPCHandler1() {
        client.setConfig(getCommonConfig());
    }
}
