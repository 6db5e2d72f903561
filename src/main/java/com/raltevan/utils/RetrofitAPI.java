/*
 * Retrofit service interface in which each method is one POST to a path resolved against the base
 * URL of the Retrofit that creates it. Most methods take a map of form fields and the caller's key
 * for the Auth header. Results come back wrapped in BaseRetroResponse or GlobalRetroResponse
 * around the model type. A returned Call sends nothing until it is executed or enqueued.
 * getRefreshmentData and getBankDetails are the two exceptions to the usual shape.
 */
package com.raltevan.utils;

import com.raltevan.model.Bank;
import com.raltevan.model.BaseRetroResponse;
import com.raltevan.model.DealerName;
import com.raltevan.model.Expenses;
import com.raltevan.model.FarmerDetails;
import com.raltevan.model.GlobalRetroResponse;
import com.raltevan.model.Leave;
import com.raltevan.model.OutletDetails;
import com.raltevan.model.ProductCategory;
import com.raltevan.model.ProductMaster;
import com.raltevan.model.RefreshAllowData;
import com.raltevan.model.Vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RetrofitAPI {

    @FormUrlEncoded
    @POST("Mobile_app_for_businessplus/placeOrder")
    Call<BaseRetroResponse<String>> placeOrder(@FieldMap Map<String,String> params,
                                               @Header("Auth")String authKey);

    /**
     * The response payload is parsed into a list of Vehicle objects.
     */
    @FormUrlEncoded
    @POST("Mobile_app_for_businessplus/getVehicleType")
    Call<BaseRetroResponse<ArrayList<Vehicle> > > getVehicleType(@FieldMap Map<String,String> params,
                                                                                  @Header("Auth")String authKey);

    /**
     * This call and getNearByOutlets use the GlobalRetroResponse wrapper rather than
     * BaseRetroResponse.
     */
    @FormUrlEncoded
    @POST("Mobile_app_for_businessplus/getExpenses")
    Call<GlobalRetroResponse<Expenses>> getExpenses(@FieldMap Map<String, String> params,
                                                    @Header("Auth") String authKey);


    @FormUrlEncoded
    @POST("Mobile_app_for_businessplus/getNearByOutlets")
    Call<GlobalRetroResponse<List<OutletDetails>>> getNearByOutlets(@FieldMap Map<String, String> params,
                                                                    @Header("Auth") String authKey);


    /**
     * This call has no Auth header, and its path sits directly under the base URL rather than
     * under Mobile_app_for_businessplus.
     */
    @FormUrlEncoded
    @POST("getSoftwareParameterField")
    Call<BaseRetroResponse<List<RefreshAllowData>>> getRefreshmentData(@FieldMap Map<String, String> params);

    /**
     * The raw BaseRetroResponse type declares no payload type, so only the wrapper's own fields
     * are meaningful to callers.
     */
    @FormUrlEncoded
    @POST("Mobile_app_for_businessplus/addExistingDealerLocation")
    Call<BaseRetroResponse> addExistingDealerLocation(@FieldMap Map<String, String> params,
                                                      @Header("Auth") String authKey);


    /**
     * The method getFramerList posts to the getFarmerDetails path.
     */
    @FormUrlEncoded
    @POST("Mobile_app_for_businessplus/getFarmerDetails")
    Call<GlobalRetroResponse<List<FarmerDetails>>> getFramerList(@FieldMap Map<String, String> params,
                                                                 @Header("Auth") String authKey);

    @FormUrlEncoded
    @POST("Mobile_app_for_businessplus/getProducts")
    Call<BaseRetroResponse<ArrayList<ProductCategory>>> getProductsForOrder(@FieldMap Map<String, String> params,
                                                                            @Header("Auth") String authKey);

    @FormUrlEncoded
    @POST("Mobile_app_for_businessplus/getProductDetailRates")
    Call<BaseRetroResponse<ArrayList<ProductMaster>>> getProductDetailRates(@FieldMap Map<String, String> params,
                                                                            @Header("Auth") String authKey);


    /**
     * The method get_dealer_details_new posts to getTalukaWiseOutletForOrder and returns
     * DealerName items.
     */
    @FormUrlEncoded
    @POST("Mobile_app_for_businessplus/getTalukaWiseOutletForOrder")
    Call<BaseRetroResponse<ArrayList<DealerName>>> get_dealer_details_new(@FieldMap Map<String, String> params,
                                                                          @Header("Auth") String authKey);

    /**
     * Like the add calls below, this returns the untyped wrapper, so callers read only its status
     * fields.
     */
    @FormUrlEncoded
    @POST("Mobile_app_for_businessplus/userLoggedOut")
    Call<BaseRetroResponse> userLoggedOut(@FieldMap Map<String, String> params,
                                          @Header("Auth") String authKey);

    @FormUrlEncoded
    @POST("Mobile_app_for_businessplus/addDealerPinTroubleShootDetails")
    Call<BaseRetroResponse<String>> addDealerPinTroubleShootDetails(@FieldMap Map<String, String> params,
                                          @Header("Auth") String authKey);

    /**
     * There is no form encoding and no field map, so the POST carries an empty body and only the
     * Auth header.
     */
    @POST("Mobile_app_for_businessplus/getBankDetails")
    Call<BaseRetroResponse<ArrayList<Bank>>> getBankDetails(@Header("Auth") String authKey);

    @FormUrlEncoded
    @POST("Mobile_app_for_businessplus/getLeaveDetails")
    Call<BaseRetroResponse<ArrayList<Leave>> > getLeaveDetails( @FieldMap Map<String, String> params,
                                                                @Header("Auth") String authKey);
    @FormUrlEncoded
    @POST("Mobile_app_for_businessplus/addLeaveDetails")
    Call<BaseRetroResponse> addLeaveDetails( @FieldMap Map<String, String> params,
                                                                @Header("Auth") String authKey);
    @FormUrlEncoded
    @POST("Mobile_app_for_businessplus/addExpenseDetails")
    Call<BaseRetroResponse> addExpenseDetails( @FieldMap Map<String, String> params,
                                                                @Header("Auth") String authKey);



}
