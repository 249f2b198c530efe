/*
 * Sends XML-RPC calls through one Apache XmlRpcClient to ServerComman.url, and names the database
 * ServerComman.db in each call. The client's config is swapped between two endpoints:
 * /xmlrpc/2/common for authenticate, and /xmlrpc/2/object for execute and execute_kw. It starts on
 * common, and setUid moves it to object. So execCommon must succeed before the exec methods, which
 * send the uid and password it stored. Each public call returns a Response: status true with the
 * reply text from toJson, or status false with the exception text.
 */
package com.zenvarel.net;

import android.util.Log;

import com.github.underscore.lodash.$;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class RPCHandler {

    /**
     * Expects the common endpoint, as set at construction; on success setUid keeps p and moves to
     * the object endpoint. A non-Integer reply makes the cast throw, so the catch reports it and
     * uid, password and endpoint keep their earlier values. On success the response text stays
     * empty.
     */
    public Response execCommon(String u, String p) {
        Response response = new Response();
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
     * Needs the object endpoint set by setUid. A null reply throws at the first log line, and the
     * logging after toJson happens only on success.
     */
    public Response execMethod(String m, String o, List<Object> a) {
        Response response = new Response();
        try {
            Object obj = client.execute(
                    "execute_kw", Arrays.asList(ServerComman.db, uid, password, m, o, a));
            Log.i("OBJ", obj.toString());
            response.response = toJson(obj);
            Log.i("OBJ", "execute_kw==>");
            Log.i("OBJ", "REQUEST==>" + ServerComman.db);
            Log.i("OBJ", "uid==>" + uid);
            Log.i("OBJ", "model==>" + m);
            Log.i("OBJ", "method==>" + o);
            Log.i("OBJ", "arg==>" + a);

        } catch (Exception e) {
            response.status = false;
            response.response = "" + e;
        }
        return response;
    }


    /**
     * Sends the same parameters as execMethod, but the remote call is named execute.
     */
    public Response execMethod1(String m, String o, List<Object> a) {
        Response response = new Response();
        try {
            Object obj = client.execute(
                    "execute", Arrays.asList(ServerComman.db, uid, password, m, o, a));
            response.response = toJson(obj);
            Log.i("OBJ", "execute==>");
            Log.i("OBJ", "REQUEST==>" + ServerComman.db);
            Log.i("OBJ", "uid==>" + uid);
            Log.i("OBJ", "model==>" + m);
            Log.i("OBJ", "method==>" + o);
            Log.i("OBJ", "arg==>" + a);
        } catch (Exception e) {
            response.status = false;
            response.response = "" + e;
        }
        return response;
    }

    /**
     * Works like execMethod1, but a is sent as one string, and the stack trace is printed on
     * failure.
     */
    public Response execMethod4(String m, String o, String a) {
        Response response = new Response();
        try {
            Object obj = client.execute(
                    "execute", Arrays.asList(ServerComman.db, uid, password, m, o, a));
            response.response = toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
            response.status = false;
            response.response = "" + e;
        }
        return response;
    }

    /**
     * Sends exactly what execMethod1 sends, without its logging, and prints the stack trace on
     * failure.
     */
    public Response execMethodList(String m, String o, List<Object> a) {
        Response response = new Response();
        try {
            Object obj = client.execute(
                    "execute", Arrays.asList(ServerComman.db, uid, password, m, o, a));
            response.response = toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
            response.status = false;
            response.response = "" + e;
        }
        return response;
    }


    /**
     * Sends seven parameters: uid appears twice, the second time just ahead of a.
     */
    public Response execMethod2(String m, String o, String a) {
        Response response = new Response();
        try {
            Object obj = client.execute(
                    "execute", Arrays.asList(ServerComman.db, uid, password, m, o, uid, a));
            response.response = toJson(obj);
        } catch (Exception e) {
            response.status = false;
            response.response = "" + e;
        }
        return response;
    }

    /**
     * Needs no login: it authenticates as default_user on the common endpoint, then calls
     * new_signup on res.users with the id it got. Once that first call succeeds the client stays
     * on the object endpoint, while the uid and password fields are left untouched.
     */
    public Response signup(List<Object> a) {
        Response response = new Response();
        try {
            client.setConfig(getCommonConfig());
            Integer id = (Integer) client.execute(
                    "authenticate", Arrays.asList(ServerComman.db, default_user, default_password, Collections.emptyMap()));

            // authenticate and execute_kw live on different endpoints, so this switch must sit
            // between the two calls.
            setModuleConfig();
            Object obj = client.execute(
                    "execute_kw", Arrays.asList(ServerComman.db, id, default_password, "res.users", "new_signup", a));
            response.response = toJson(obj);
        } catch (Exception e) {
            response.status = false;
            response.response = "" + e;
            Log.e("new_signup", "" + e);
        }
        return response;
    }


    /**
     * Skips authentication and sends a fixed user id and password literal, with a passed as one
     * string.
     */
    public Response signup1(String a) {
        Response response = new Response();

        try {
            client.setConfig(getCommonConfig());

            Integer id = 62;

            setModuleConfig();
            Object obj = client.execute(
                    "execute", Arrays.asList(ServerComman.db, id, "APP_PASSWORD_PLACEHOLDER", "res.users", "new_signup", a));
            response.response = toJson(obj);
        } catch (Exception e) {
            response.status = false;
            response.response = "" + e;

        }
        return response;
    }


    /**
     * An Object[] reply is wrapped as a list and a HashMap reply is serialized directly, both to
     * JSON. Anything else uses toString, so an Integer 42 becomes "42". A null reply throws into
     * the caller's catch.
     */
    public String toJson(Object o) {
        if (o instanceof Object[]) {
            return $.toJson(Arrays.asList((Object[]) o));
        } else if (o instanceof HashMap) {
            return $.toJson((HashMap) o);
        } else return o.toString();
    }



    public class Response {
        public boolean status = true;
        public String response = "";
    }

    public void setModuleConfig() {
        client.setConfig(getModuleConfig());
    }

    public void setCommanConfig() {
        client.setConfig(getCommonConfig());
    }

    /**
     * Reads ServerComman.url afresh each time, so a changed url applies at the next switch. A
     * malformed URL is swallowed and leaves no server URL, so the next call fails and is reported
     * through Response.
     */
    private XmlRpcClientConfigImpl getCommonConfig() {
        XmlRpcClientConfigImpl common_config = new XmlRpcClientConfigImpl();
        try {
            common_config.setServerURL(
                    new URL(String.format("%s/xmlrpc/2/common", ServerComman.url)));
        } catch (Exception ex) {
        }
        return common_config;
    }

    private XmlRpcClientConfigImpl getModuleConfig() {
        XmlRpcClientConfigImpl models_config = new XmlRpcClientConfigImpl();
        try {
            models_config.setServerURL(
                    new URL(String.format("%s/xmlrpc/2/object", ServerComman.url)));
            Log.i("URL ALEX RPCH ==> ", String.format("%s/xmlrpc/2/object", ServerComman.url));
        } catch (Exception ex) {
        }
        return models_config;
    }

    /**
     * Uses the same two-step flow as signup, but calls forgot_passwords.
     */
    public Response forgotPassword(List<Object> a) {
        Response response = new Response();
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

    /**
     * Stays 0 until execCommon succeeds; every exec method sends it as the caller id.
     */
    public int uid = 0;

    String default_user = "app_user";

    String default_password = "APP_PASSWORD_PLACEHOLDER";

    /**
     * Shared by every method, and its config is replaced in place, so the last switch decides the
     * endpoint.
     */
    private XmlRpcClient client = new XmlRpcClient();


    /**
     * Credentials are stored before the switch so the exec methods can use them at once.
     */
    public void setUid(int id, String p) {
        uid = id;
        password = p;
        setModuleConfig();
    }


    public RPCHandler() {
        client.setConfig(getCommonConfig());
    }
}
