/*
 * Wraps two RPC handlers so the app can call remote model/method pairs and get back either raw
 * response strings or typed ListResponse/ObjectResponse wrappers parsed with Gson. The constructor
 * applies any saved server settings to the static ServerComman fields, builds the handlers and
 * restores a saved session, and login or login1 later saves the uid and password that the
 * constructor reads back on the next start. Several calls also write results locally: user
 * details, states, countries and languages go to SharedPref, while models and order history go to
 * SQLite through db. Public fields hold the shared helpers that screens reach through one Api
 * instance.
 */
package com.zenvarel.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvarel.R;
import com.zenvarel.brand.Brand;
import com.zenvarel.database.SQLiteFunction;
import com.zenvarel.illustration.FilterInputPojo;
import com.zenvarel.illustration.GetIllustrationPartNoResponse;
import com.zenvarel.illustration.Illustration;
import com.zenvarel.illustration.IllustrationResponse;
import com.zenvarel.illustration.Illustration_part;
import com.zenvarel.illustration.SparePartResponse;
import com.zenvarel.illustration.Spareparts;
import com.zenvarel.model.BlogBean;
import com.zenvarel.model.Model;
import com.zenvarel.model.ModelResponse;
import com.zenvarel.model.ModelResponseVehicle;
import com.zenvarel.net.pojo.ListResponse;
import com.zenvarel.net.pojo.LoginResponse;
import com.zenvarel.net.pojo.ObjectResponse;
import com.zenvarel.user.Country;
import com.zenvarel.user.ForgotPasswordResponse;
import com.zenvarel.user.Language;
import com.zenvarel.user.OrderHistory;
import com.zenvarel.user.ProductBySearch;
import com.zenvarel.user.State;
import com.zenvarel.user.UserDetail;
import com.zenvarel.utils.AlertUtils;
import com.zenvarel.utils.AppAlertDialog;
import com.zenvarel.utils.InternetUtil;
import com.zenvarel.utils.SharedPref;
import com.zenvarel.widget.AppProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class Api {
    /**
     * Handler behind nearly every call here; its uid and password fields are set by the
     * constructor on session restore or by execCommon during login.
     */
    public RPCHandler rpc;
    /**
     * Second handler, used only by GetAfterMarketCategoryList, which reads its Response1 type.
     */
    public RPCHandler1 rpc1;
    private Context context;
    /**
     * Stores the session keys (uid, password, login_email, isLogin), the cached user_detail JSON,
     * the lang code and the raw get_state, get_country and get_lang responses.
     */
    public SharedPref pref;
    public Gson gson;
    /**
     * Set from the saved preference in the constructor, set true by login or login1, and cleared
     * in memory when the saved uid or password is unusable.
     */
    public boolean isLogin = false;
    public ArrayList<Brand> brands = null;
    public ArrayList<BlogBean> blogs = null;
    public ArrayList<Model> models = null;
    public ArrayList<String> years = null;
    public ArrayList<Illustration> illustrations = null;
    public ArrayList<Illustration_part> illustrations_part = null;
    public FilterInputPojo filterInputPojo;

    public ArrayList<Spareparts> sparepartses;
    public Brand brand;
    public Brand filterBrand = null;
    public Illustration illustration;
    public Model model;
    public Model modelO = null;
    public Model filterModel;
    public Illustration_part illustratPart;
    public int positionclick = 0;
    public int modelid = 0;
    public int lastid = 0;
    public String MLName = "";
    public String ILListName = "";
    public boolean isFilterApplied = false;

    public AppProgressDialog pDialog;
    public AlertUtils alertUtils;
    public InternetUtil internetUtil;
    public AppAlertDialog alertDialog;
    public UserDetail userDetail = null;

    public SQLiteFunction db;
    /**
     * Remembers that the no-internet toast has already been shown, so checkInternet shows it once
     * per outage instead of on every call.
     */
    public boolean isShowInternetAlert = false;

    /**
     * Saved server settings are written into the static ServerComman and ServerComman1 fields
     * before the handlers are created; those fields are static, so they are shared by every Api
     * instance in the process.
     */
    public Api(Context context) {
        this.context = context;
        this.gson = new Gson();
        this.pref = new SharedPref(context);
        this.alertDialog = new AppAlertDialog(context);
        if(pref.load("isServer",false)){
            ServerComman.url = "http://" + pref.load("server_ip", "") + ":" + pref.load("server_port", "");
            ServerComman.db = pref.load("server_db", "");
            ServerComman1.url = ServerComman.url;
            ServerComman1.db = ServerComman.db;
        }
        this.rpc = new RPCHandler();
        this.rpc1 = new RPCHandler1();

        this.isLogin = pref.load("isLogin", false);
        // A session is restored only when the saved uid is above 0 and a password was saved;
        // otherwise only the in-memory flag is cleared and the isLogin preference is left as
        // stored.
        if (isLogin) {
            int uid = pref.load("uid", 0);
            String password = pref.load("password", null);
            if (uid > 0 && password != null) {
                rpc.setUid(uid, password);
            } else {
                isLogin = false;
            }
        }
        pDialog = new AppProgressDialog(context);
        alertUtils = new AlertUtils();
        internetUtil = new InternetUtil(context);

        db = new SQLiteFunction(context);
    }


    /**
     * Returns whether a network is available. The toast appears on the first failed check, is
     * suppressed on later failures, and the flag resets once a check succeeds, so the next outage
     * shows it again.
     */
    public boolean checkInternet() {
        if (internetUtil.isNetworkAvailable()) {
            isShowInternetAlert = false;
            return true;
        }
        if (!isShowInternetAlert) {
            alertUtils.showToast(context, R.string.internet_not_available, Toast.LENGTH_SHORT);
            isShowInternetAlert = true;
        }
        return false;
    }


    /**
     * Copies the password saved in preferences into rpc so later calls use it; the caller has to
     * save the new password first, and with nothing saved rpc gets an empty string.
     */
    public void afterChangePassword() {
        String password = pref.load("password", "");
        this.rpc.password = password;
    }

    /**
     * Reads the user_detail JSON saved by getUserDetails and keeps the first entry; a missing key,
     * an empty list or a parse error leaves userDetail unchanged.
     */
    public void getUserDetailsLocal() {
        try {
            String detail = pref.load("user_detail", null);
            if (detail != null) {
                ArrayList<UserDetail> list = gson.fromJson(detail, new TypeToken<ArrayList<UserDetail>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    this.userDetail = list.get(0);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Status is true only when the call succeeds and the reply text equals "true" ignoring case;
     * any other reply or an exception returns a LoginResponse with its default status.
     */
    public LoginResponse signup(String login) {
        LoginResponse lres = new LoginResponse();
        try {
            RPCHandler.Response res = rpc.signup(Arrays.asList(login));

            if (res.status && res.response.equalsIgnoreCase("true")) {
                lres.status = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lres;
    }


    /**
     * The record is an empty ForgotPasswordResponse unless a non-"true" reply parses into one; an
     * exception before the record is assigned leaves it unset.
     */
    public ObjectResponse<ForgotPasswordResponse> forgotPassword(String login) {
        ObjectResponse<ForgotPasswordResponse> response = new ObjectResponse<ForgotPasswordResponse>();
        try {
            ForgotPasswordResponse object = new ForgotPasswordResponse();
            RPCHandler.Response res = rpc.forgotPassword(Arrays.asList(login));

            // Both successful branches set status true. A reply of "true" keeps the empty record.
            // Any other reply first gets the "User has No email" message, and a parse that
            // succeeds replaces the whole object, so the message then comes from the reply.
            if (res.status) {
                if (res.response.equalsIgnoreCase("true")) {
                    response.status = true;                }
                else
                {
                    response.status = true;
                    object.message="User has No email";
                    try{
                        object = gson.fromJson(res.response, ForgotPasswordResponse.class);
                    }catch (Exception e){

                    }

                }

            }
            response.record=object;

        } catch (Exception e) {

        }
        return response;
    }


    /**
     * Success is judged from rpc's uid and password after execCommon returns, not from the reply
     * body. On success the uid, password, login email and isLogin flag are saved, which lets the
     * constructor restore the session on the next start.
     */
    public LoginResponse login(String login, String password) {
        LoginResponse lres = new LoginResponse();
        try {
            RPCHandler.Response res = rpc.execCommon(login, password);

            if (res.status && rpc.password != null && rpc.uid > 0) {
                pref.save("uid", rpc.uid);
                pref.save("password", rpc.password);
                pref.save("login_email", login);
                isLogin = true;
                pref.save("isLogin", isLogin);
                lres.status = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lres;
    }

    /**
     * Same steps as login, but exceptions are swallowed without a stack trace.
     */
    public LoginResponse login1(String login, String password) {
        LoginResponse lres = new LoginResponse();
        try {
            RPCHandler.Response res = rpc.execCommon(login, password);

            if (res.status && rpc.password != null && rpc.uid > 0) {
                pref.save("uid", rpc.uid);
                pref.save("password", rpc.password);
                pref.save("login_email", login);
                isLogin = true;
                pref.save("isLogin", isLogin);
                lres.status = true;
            }

        } catch (Exception e) {

        }
        return lres;
    }

    /**
     * Like the other string-returning calls below, this returns the raw reply text on success and
     * an empty string when the call fails or throws, so callers must handle "".
     */
    public String getPaymentInfo() {
        String response = "";
        try {
            RPCHandler.Response res = rpc.execMethod("res.company", "get_payment_gateways",
                    Arrays.asList());
            if (res.status) {
                response = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Sends rpc.uid ahead of the order and transaction ids, so it depends on the uid set by login
     * or session restore.
     */
    public String getPaymentOrder(String order_id, String transaction_id) {
        String response = "";
        try {
            RPCHandler.Response res = rpc.execMethod("sale.order", "get_payment_order",
                    Arrays.asList(rpc.uid, order_id, transaction_id));
            if (res.status) {
                response = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Like the other list calls, a server failure puts the reply text in msg and an exception puts
     * the exception's text in msg; records and status are set only after the reply parses.
     */
    public ListResponse<Brand> getBrands() {
        ListResponse<Brand> response = new ListResponse<Brand>();
        try {
            RPCHandler.Response res = rpc.execMethod("vehicle.brand", "get_vehicle_brand",
                    Arrays.asList());
            if (res.status) {
                response.records = gson.fromJson(res.response, new TypeToken<ArrayList<Brand>>() {
                }.getType());
                response.status = true;
            } else {
                response.msg = res.response;
            }
        } catch (Exception e) {
            response.msg = "" + e;
        }
        return response;
    }

    /**
     * Failures are swallowed without logging and return an empty string.
     */
    public String getBlog() {
        String response = "";
        try {
            RPCHandler.Response res = rpc.execMethod("blog.blog", "get_blog_data",
                    Arrays.asList());
            if (res.status) {
                response = res.response;
            }
        } catch (Exception e) {

        }
        return response;
    }


    /**
     * Arguments go out in the positional order last_id, sort, category_id, part_no, which the
     * server method has to expect in that order.
     */
    public String getPriceHighLow(int last_id, String sort, int category_id, String part_no) {
        String response = "";
        try {
            RPCHandler.Response res = rpc.execMethod("product.template", "get_accessories_product_with_by_price",
                    Arrays.asList(last_id, sort, category_id, part_no));
            if (res.status) {
                response = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Sends id and record_per_page in that order; the reply text comes back unparsed.
     */
    public String getAccessories(int id, int record_per_page) {
        String response = "";
        try {
            RPCHandler.Response res = rpc.execMethod("product.template", "get_accessories_product_data",
                    Arrays.asList(id, record_per_page));
            if (res.status) {
                response = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public String getAftermarketSparepart(int id, int record_per_page) {
        String response = "";
        try {
            RPCHandler.Response res = rpc.execMethod("product.template", "get_after_market_product_data",
                    Arrays.asList(id, record_per_page));
            if (res.status) {
                response = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Same argument order as getPriceHighLow, sent to the after-market price method.
     */
    public String getPriceAfterMarketSparpart(int last_id, String sort, int category_id, String part_no) {

        String response = "";
        try {
            RPCHandler.Response res = rpc.execMethod("product.template", "get_market_product_with_by_price",
                    Arrays.asList(last_id, sort, category_id, part_no));
            if (res.status) {
                response = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public String getAfterMarketByPart(String part_no) {
        String response = "";
        try {
            RPCHandler.Response res = rpc.execMethod("product.template", "get_after_market_product_bypart",
                    Arrays.asList(part_no));

            if (res.status) {
                response = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Goes through execMethod1 with no arguments, while GetAfterMarketCategoryList names the same
     * server method but calls it through rpc1 with company and amount arguments.
     */
    public String GetAfterMatketCategoryList() {
        String result = "";
        try {
            RPCHandler.Response res = rpc.execMethod1("product.public.category", "get_aftermarkter_category_list",
                    Arrays.asList());
            if (res.status) {
                result = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String GetAccessoryCategoryList() {
        String result = "";
        try {
            RPCHandler.Response res = rpc.execMethod1("product.public.category", "get_accessories_category_list",
                    Arrays.asList());
            // Logs the whole response object before checking status, and logs the reply text again
            // on success.
            Log.i("Response==>", "Accessories==>" + res.toString());
            if (res.status) {
                result = res.response;
                Log.i("Response==>", "Accessories==>" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only call here that uses rpc1; the company id and amount_total string are sent in that
     * order.
     */
    public String GetAfterMarketCategoryList(int Company, String amount_total) {
        String result = "";
        try {
            RPCHandler1.Response1 res = rpc1.execMethod1("product.public.category", "get_aftermarkter_category_list",
                    Arrays.asList(Company, amount_total));
            if (res.status) {
                result = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses execMethod1 like the two category-list calls above.
     */
    public String GetPayPalGetWay() {
        String result = "";
        try {
            RPCHandler.Response res = rpc.execMethod1("res.company", "get_paypal_gateways",
                    Arrays.asList());
            if (res.status) {
                result = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends country, company_id and type in that order to the gateway lookup.
     */
    public String GetSmsGetWay(int country, int company_id, String type) {
        String result = "";
        try {
            RPCHandler.Response res = rpc.execMethod("res.company", "get_sms_gateways",
                    Arrays.asList(country, company_id, type));
            if (res.status) {
                result = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public String getAccessoryByPart(String part_no) {
        String response = "";
        try {
            RPCHandler.Response res = rpc.execMethod("product.template", "get_accessories_product_bypart",
                    Arrays.asList(part_no));

            if (res.status) {
                response = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Exceptions are swallowed without logging.
     */
    public String getProductdata(int id, int record_per_page) {
        String response = "";
        try {
            RPCHandler.Response res = rpc.execMethod("product.template", "get_product_data",
                    Arrays.asList(id, record_per_page));

            if (res.status) {
                response = res.response;
            }
        } catch (Exception e) {

        }
        return response;
    }


    /**
     * Filters posts by a single tag id; failures return "" silently.
     */
    public String getFilterAllBlogPost(int tag_id) {
        String response = "";
        try {
            RPCHandler.Response res = rpc.execMethod("blog.blog", "filter_all_blog_post",
                    Arrays.asList(tag_id));
            if (res.status) {
                response = res.response;
            }
        } catch (Exception e) {

        }
        return response;
    }

    //vechicel model

    public ObjectResponse<ModelResponseVehicle> getModels(int brand_id, int year) {
        // A server failure puts the reply text in msg; an exception puts the exception text in
        // msg.
        ObjectResponse<ModelResponseVehicle> response = new ObjectResponse<ModelResponseVehicle>();
        try {
            RPCHandler.Response res = rpc.execMethod("vehicle.model", "filter_year_vehicle_model",
                    Arrays.asList(brand_id, year));
            if (res.status) {
                response.record = gson.fromJson(res.response, ModelResponseVehicle.class);
                response.status = true;
            } else {
                response.msg = res.response;
            }
        } catch (Exception e) {
            response.msg = "" + e;
        }
        return response;
    }


    // Filter vechicel model

    public ObjectResponse<ModelResponse> getModelsFilter(int brandId) {
        // After parsing, the models for brandId are written to the local database through
        // db.updateModels. If the body parses to null, the log line throws, the catch sets msg to
        // the exception text, and neither the database nor status is changed.
        ObjectResponse<ModelResponse> response = new ObjectResponse<ModelResponse>();
        try {
            RPCHandler.Response res = rpc.execMethod("vehicle.model", "filter_vehicle_model",
                    Arrays.asList(brandId));
            if (res.status) {
                response.record = gson.fromJson(res.response, ModelResponse.class);
                Log.i("Responce==>","getModelsFilter==>"+response.record.toString());
                db.updateModels(brandId, response.record.model);
                response.status = true;
            } else {
                response.msg = res.response;
            }
        } catch (Exception e) {
            response.msg = "" + e;
        }
        return response;
    }

    // Get Model group by

    public ObjectResponse<ModelResponse> getModelGroupByYear(int id, int brand_id, int year) {
        // Sends id, brand_id and year in that order; results are not cached locally.
        ObjectResponse<ModelResponse> response = new ObjectResponse<ModelResponse>();
        try {
            RPCHandler.Response res = rpc.execMethod("vehicle.model", "get_model_groupby_year",
                    Arrays.asList(id, brand_id, year));
            if (res.status) {
                response.record = gson.fromJson(res.response, ModelResponse.class);
                response.status = true;
            } else {
                response.msg = res.response;
            }
        } catch (Exception e) {
            response.msg = "" + e;
        }
        return response;
    }

   /**
    * Arguments go out as brand_id, last_id, year, model_id.
    */
   public ObjectResponse<ModelResponse> getModelGroupByYearModel(int brand_id, int last_id,int year,int model_id) {
        ObjectResponse<ModelResponse> response = new ObjectResponse<ModelResponse>();
        try {
            RPCHandler.Response res = rpc.execMethod("vehicle.model", "get_year_model_groupby",
                    Arrays.asList(brand_id, last_id,year,model_id));
            if (res.status) {
                response.record = gson.fromJson(res.response, ModelResponse.class);
                response.status = true;
            } else {
                response.msg = res.response;
            }
        } catch (Exception e) {
            response.msg = "" + e;
        }
        return response;
    }


    /**
     * Stores a brand and model, then every illustration of the model, then each illustration's
     * spare parts. A failed spare-part fetch marks the result false but the loop continues, so
     * with three illustrations and a failure on the second, parts for the first and third are
     * still stored and false is returned. Rows already inserted stay when a later step fails or
     * throws.
     */
    public boolean saveModelOffline(Brand brand, Model model) {
        boolean status = false;
        try {
            db.insertBrand(brand);
            db.insertModel(brand.id, model);

            ListResponse<Illustration> lres = getIllustrationAll(model.id);
            if (lres.status) {
                db.insertIllustrations(lres.records);

                for (Illustration obj : lres.records) {
                    ObjectResponse<SparePartResponse> spare_res = getSparepart(obj.id);
                    if (spare_res.status) {
                        db.insertSpareparts(obj.id, spare_res.record.parts);
                    } else {
                        lres.status = false;
                    }
                }
            }
            status = lres.status;
        } catch (Exception e) {

        }
        return status;
    }


    /**
     * Fetches every illustration for the given model id as a list.
     */
    public ListResponse<Illustration> getIllustrationAll(int id) {
        ListResponse<Illustration> response = new ListResponse<Illustration>();
        try {
            RPCHandler.Response res = rpc.execMethod("vehicle.illustration", "get_vehicle_illustration",
                    Arrays.asList(id));
            if (res.status) {
                response.records = gson.fromJson(res.response, new TypeToken<ArrayList<Illustration>>() {
                }.getType());
                response.status = true;
            } else {
                response.msg = res.response;
            }
        } catch (Exception e) {
            response.msg = "" + e;
        }
        return response;
    }

    /**
     * Sends the model id and group id and parses one IllustrationResponse.
     */
    public ObjectResponse<IllustrationResponse> getIllustration(int id, int group_id) {
        ObjectResponse<IllustrationResponse> response = new ObjectResponse<IllustrationResponse>();
        try {
            RPCHandler.Response res = rpc.execMethod("vehicle.illustration", "get_vehicle_illustration_bygroup",
                    Arrays.asList(id, group_id));
            if (res.status) {
                response.record = gson.fromJson(res.response, IllustrationResponse.class);
                response.status = true;
            } else {
                response.msg = res.response;
            }
        } catch (Exception e) {
            response.msg = "" + e;
        }
        return response;
    }

    /**
     * Passes the part number to execMethod4 as a bare string rather than a list.
     */
    public ObjectResponse<GetIllustrationPartNoResponse> getIllustrationPartNo(String part_no) {
        ObjectResponse<GetIllustrationPartNoResponse> response = new ObjectResponse<GetIllustrationPartNoResponse>();
        try {
            RPCHandler.Response res = rpc.execMethod4("vehicle.spareparts", "get_illustration_bypart", part_no);
            if (res.status) {
                response.record = gson.fromJson(res.response, GetIllustrationPartNoResponse.class);
                response.status = true;
            } else {
                response.msg = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.msg = "" + e;
        }
        return response;
    }


    /**
     * Status is true whenever the call succeeds, even when the reply is "false" and the record
     * stays null. A reply such as {"order":"S1","id":42} gives record "S1", id 42, and sets the
     * static ServerComman.sale_id to 42 for later use.
     */
    public ObjectResponse<String> checkOut(String data) {
        ObjectResponse<String> response = new ObjectResponse<String>();
        try {
            response.record = null;
            RPCHandler.Response res = rpc.execMethod2("sale.order", "commite_oncart",
                    data);
            if (res.status) {
                response.status = true;
                try {
                    if (!res.response.equalsIgnoreCase("false")) {
                        JSONObject obj = new JSONObject(res.response);
                        response.record = obj.getString("order");
                        // If "order" is missing, getString throws first, so neither id nor sale_id
                        // is updated.
                        response.id = obj.getInt("id");

                        ServerComman.sale_id = response.id;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        return response;
    }

    /**
     * Returns the response text of rpc.signup1 for the number, or "" when it throws.
     */
    public String GetOtp(String number) {
        String response = "";
        try {
            response = rpc.signup1(number).response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * The raw reply is logged before its status is checked.
     */
    public ObjectResponse<SparePartResponse> getSparepart(int id) {
        ObjectResponse<SparePartResponse> response = new ObjectResponse<SparePartResponse>();
        try {
            RPCHandler.Response res = rpc.execMethod("vehicle.illustration", "get_vehicle_spareparts",
                    Arrays.asList(id));

            Log.e("Bmac", "get_vehicle_spareparts===>" + res.response);
            if (res.status) {
                response.record = gson.fromJson(res.response, SparePartResponse.class);
                response.status = true;
            } else {
                response.msg = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.msg = "" + e;
        }
        return response;
    }

    /**
     * On success, the local order_history table is emptied and refilled with the parsed records;
     * if the insert fails after the delete, the table stays empty and msg carries the error.
     */
    public ListResponse<OrderHistory> getOrderHistory() {
        ListResponse<OrderHistory> response = new ListResponse<OrderHistory>();
        try {
            RPCHandler.Response res = rpc.execMethod("sale.order", "get_order_history",
                    Arrays.asList());
            if (res.status) {
                response.records = gson.fromJson(res.response, new TypeToken<ArrayList<OrderHistory>>() {
                }.getType());

                db.execSQL("delete from order_history");
                db.insertOrderHistorys(response.records);

                response.status = true;
            } else {
                response.msg = res.response;
            }
        } catch (Exception e) {
            response.msg = "" + e;
        }
        return response;
    }

    /**
     * On success, the first record becomes userDetail, the reply is saved as user_detail, and the
     * lang preference is derived from it.
     */
    public ListResponse<UserDetail> getUserDetails() {
        ListResponse<UserDetail> response = new ListResponse<UserDetail>();
        try {
            RPCHandler.Response res = rpc.execMethod("res.users", "get_user_detail",
                    Arrays.asList());
            if (res.status) {
                try {
                    // replaceAll rewrites each match of the text false to null, so fields the
                    // server sends as JSON false parse as null.
                    res.response = res.response.replaceAll("false", "null");
                } catch (Exception e) {

                }
                response.records = gson.fromJson(res.response, new TypeToken<ArrayList<UserDetail>>() {
                }.getType());
                if (response.records != null && response.records.size() > 0) {
                    this.userDetail = response.records.get(0);
                }
                // Saves the rewritten text, so getUserDetailsLocal later parses the same form.
                pref.save("user_detail", res.response);

                try {
                    // A lang of "th_TH" in any case gives "th" and any other value gives "en"; a
                    // null lang or an empty list throws here, and the lang preference keeps its
                    // old value.
                    String lang = (response.records.get(0)).lang.equalsIgnoreCase("th_TH") ? "th" : "en";
                    pref.save("lang", lang);
                } catch (Exception e) {

                }

                response.status = true;
            } else {
                response.msg = res.response;
            }
        } catch (Exception e) {
            response.msg = "" + e;
        }
        return response;
    }

    /**
     * The raw reply is saved under get_state before parsing, so the cache updates even if parsing
     * then throws; getCountry and getLang follow the same order.
     */
    public ListResponse<State> getState() {
        ListResponse<State> response = new ListResponse<State>();
        try {
            RPCHandler.Response res = rpc.execMethod("res.country.state", "get_state",
                    Arrays.asList());
            if (res.status && res.response != null) {
                pref.save("get_state", res.response);
                response.records = gson.fromJson(res.response, new TypeToken<ArrayList<State>>() {
                }.getType());
                response.status = true;
            } else {
                response.msg = res.response;
            }
        } catch (Exception e) {
            response.msg = "" + e;
        }
        return response;
    }

    public ListResponse<Country> getCountry() {
        ListResponse<Country> response = new ListResponse<Country>();
        try {
            RPCHandler.Response res = rpc.execMethod("res.country", "get_country",
                    Arrays.asList());
            if (res.status && res.response != null) {
                pref.save("get_country", res.response);
                response.records = gson.fromJson(res.response, new TypeToken<ArrayList<Country>>() {
                }.getType());
                response.status = true;
            } else {
                response.msg = res.response;
            }
        } catch (Exception e) {
            response.msg = "" + e;
        }
        return response;
    }

    public ListResponse<Language> getLang() {
        ListResponse<Language> response = new ListResponse<Language>();
        try {
            RPCHandler.Response res = rpc.execMethod("res.lang", "get_lang",
                    Arrays.asList());
            if (res.status && res.response != null) {
                pref.save("get_lang", res.response);
                response.records = gson.fromJson(res.response, new TypeToken<ArrayList<Language>>() {
                }.getType());
                response.status = true;
            } else {
                response.msg = res.response;
            }
        } catch (Exception e) {
            response.msg = "" + e;
        }
        return response;
    }

    /**
     * Sends rpc.uid with the data string; only a reply of "true", ignoring case, returns true.
     */
    public boolean updateUserDetails(String data) {
        boolean status = false;
        try {
            RPCHandler.Response res = rpc.execMethod("res.users", "update_user",
                    Arrays.asList(rpc.uid, data));
            if (res.status && res.response.equalsIgnoreCase("true")) {
                status = true;
            }

        } catch (Exception e) {

        }
        return status;
    }

    /**
     * Changes the password only on the server; neither the saved password nor rpc.password is
     * updated here, and afterChangePassword copies the saved one into rpc once the caller has
     * stored it.
     */
    public boolean changePassword(String oldPass, String newPass) {
        boolean status = false;
        try {
            RPCHandler.Response res = rpc.execMethod("res.users", "reset_passwords",
                    Arrays.asList(oldPass, newPass));
            if (res.status && res.response.equalsIgnoreCase("true")) {
                status = true;
            }

        } catch (Exception e) {

        }
        return status;
    }

    /**
     * Returns the offline illustration reply text for the id, or "" on failure.
     */
    public String getOfflineIllustration(int id) {
        String result = "";
        try {
            RPCHandler.Response res = rpc.execMethod("vehicle.illustration", "get_offline_illustration_data",
                    Arrays.asList(id));
            if (res.status) {
                result = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The accessories flag and search text go out in that order; unlike the other list calls, an
     * exception only prints a stack trace and leaves msg unset.
     */
    public ListResponse<ProductBySearch> getSparepartBySearch(boolean accessories, String search) {
        ListResponse<ProductBySearch> response = new ListResponse<ProductBySearch>();
        try {
            RPCHandler.Response res = rpc.execMethod("product.template", "get_product_bypartno",
                    Arrays.asList(accessories, search));
            if (res.status) {
                response.records = gson.fromJson(res.response, new TypeToken<ArrayList<ProductBySearch>>() {
                }.getType());
                response.status = true;
            } else {
                response.msg = res.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Status is true whenever the call succeeds; record holds attachment_url only when the reply
     * is not "false" and parses, and parse errors are swallowed.
     */
    public ObjectResponse<String> getSaleReceipt(int sale_id) {
        ObjectResponse<String> response = new ObjectResponse<String>();
        try {
            response.record = null;
            RPCHandler.Response res = rpc.execMethod("sale.order", "get_sale_receipt",
                    Arrays.asList(sale_id));
            if (res.status) {
                response.status = true;

                try {
                    if (!res.response.equalsIgnoreCase("false")) {
                        JSONObject obj = new JSONObject(res.response);
                        response.record = obj.getString("attachment_url");
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
        }
        return response;
    }

}
