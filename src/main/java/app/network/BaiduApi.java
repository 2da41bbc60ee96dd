/*
 * Declares the Retrofit calls the plant scan uses: an OAuth token request, a plant classification
 * POST and a text translation GET. Each returns the JSON body as a Map, so callers read fields by
 * key.
 */
package app.network;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.Map;

public interface BaiduApi {

    //百度翻译
    @GET("trans/vip/translate")
    Call<Map<String, Object>> translate(@Query("q") String q, @Query("from") String from, @Query("to") String to,
                                       @Query("salt") String salt, @Query("appid") String appid, @Query("sign") String sign);

    @GET("oauth/2.0/token")
    Call<Map<String, Object>> getAccessToken(@Query("grant_type") String grantType,
                         @Query("client_id") String clientId,
                         @Query("client_secret") String clientSecret);

    /**
     * The image and any other form fields go in the encoded body, while the token and baike_num
     * travel in the query string.
     */
    @Headers({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/plant")
    Call<Map<String, Object>> classifyPlant(@FieldMap Map<String, String> params,
                                     @Query("access_token") String accessToken,
                                     @Query("baike_num") int baikeNum);
}
