package app.network;

import i.b_2;
import i.s.c_2;
import i.s.d_2;
import i.s.e_2;
import i.s.i_2;
import i.s.l;
import i.s.q;

import java.util.Map;

/**
 * Paths are relative, so the base URL must end in "/". RecognizeCallback sends translate to the
 * fanyi-api base and classifyPlant to aip.baidubce.com.
 */
public interface BaiduApi {

    //百度翻译
    @e_2("trans/vip/translate")
    b_2<Map<String, Object>> translate(@q("q") String q, @q("from") String from, @q("to") String to,
                                       @q("salt") String salt, @q("appid") String appid, @q("sign") String sign);

    @e_2("oauth/2.0/token")
    b_2<Map<String, Object>> getAccessToken(@q("grant_type") String grantType,
                         @q("client_id") String clientId,
                         @q("client_secret") String clientSecret);

    /**
     * params carries the image under "image"; RecognizeCallback passes baike_num 1.
     */
    @i_2({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @d_2
    @l("rest/2.0/image-classify/v1/plant")
    b_2<Map<String, Object>> classifyPlant(@c_2 Map<String, String> params,
                                     @q("access_token") String access_token,
                                     @q("baike_num") int baike_num);
}
