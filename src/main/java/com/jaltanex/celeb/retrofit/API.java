/*
 * Declares, through Retrofit annotations, each HTTP call the app makes to its backend; Retrofit
 * builds the implementation at runtime, so a method only describes a request and returns a Call
 * that the caller runs with execute or enqueue. ApiClient and PostApiClient both create an
 * instance from this interface, each with its own base URL and header interceptor, so the same
 * method can reach either server depending on whose getApi is used. Paths have no leading slash,
 * so they resolve under the base URL's path. Most calls pass the app version as query "v", and
 * replies are parsed into the declared models by the Gson converter both clients install.
 */
package com.jaltanex.celeb.retrofit;

import com.jaltanex.celeb.models.AskPojo;
import com.jaltanex.celeb.models.Comment;
import com.jaltanex.celeb.models.ContentPurchase.PurchaseResponse;
import com.jaltanex.celeb.models.CustomerBucket;
import com.jaltanex.celeb.models.GetLikes;
import com.jaltanex.celeb.models.GreetingsList;
import com.jaltanex.celeb.models.GreetingsQuota;
import com.jaltanex.celeb.models.HelpSupport.CaptureConfigData;
import com.jaltanex.celeb.models.HelpSupport.HelpSupport;
import com.jaltanex.celeb.models.HomeModel;
import com.jaltanex.celeb.models.HomePageResponse;
import com.jaltanex.celeb.models.Likes;
import com.jaltanex.celeb.models.Login;
import com.jaltanex.celeb.models.MenuBucket;
import com.jaltanex.celeb.models.MenuBucket2;
import com.jaltanex.celeb.models.MobileVerify;
import com.jaltanex.celeb.models.Notification;
import com.jaltanex.celeb.models.PrivateCallListModel;
import com.jaltanex.celeb.models.PurchaseContentHistory;
import com.jaltanex.celeb.models.PurchaseRewardHistory;
import com.jaltanex.celeb.models.RequestGreeting;
import com.jaltanex.celeb.models.RequestPrivateCallModel;
import com.jaltanex.celeb.models.ResponseBean;
import com.jaltanex.celeb.models.TopFanBean;
import com.jaltanex.celeb.models.UserStats;
import com.jaltanex.celeb.models.WardrobeResponse;
import com.jaltanex.celeb.models.agoramodel.AgoraMain;
import com.jaltanex.celeb.models.coinpackages.Coins;
import com.jaltanex.celeb.models.coinpackages.CoinsAllPackages;
import com.jaltanex.celeb.models.coinpackages.InAppOrderStatus;
import com.jaltanex.celeb.models.gifts.GiftsAllPackages;
import com.jaltanex.celeb.models.ledger.Ledger;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * A token argument is sent unchanged as the Authorization header, and Retrofit leaves out a header
 * or query parameter whose value is null.
 */
public interface API {

     /**
      * Needs no token; with ApiClient's base URL this resolves to the base path plus
      * "getconfigdata?v=" and the version.
      */
     @GET("getconfigdata")
     Call<CaptureConfigData> getConfigData(@Query("v") String version);

     /**
      * Each partMap entry becomes a form-data part named by its key, and uploaded_file carries
      * whatever name and file name the caller gave it; no version query is sent.
      */
     @Multipart
     @POST("customers/updateprofilev2")
     Call<Login> updateProfileV2(@Header("Authorization") String token,
                                  @PartMap() Map<String, RequestBody> partMap,
                                  @Part MultipartBody.Part uploaded_file);

     /**
      * Each profile field goes as its own named part and the image part brings its own headers,
      * while the version stays in the URL query.
      */
     @Multipart
     @POST("customers/updateprofile?")
     Call<Login> updateProfile(@Header("Authorization") String token,
                               @Part("first_name") RequestBody firstName,
                               @Part("last_name")  RequestBody lastName,
                               @Part("platform")   RequestBody platform,
                               @Part("mobile")     RequestBody mobile,
                               @Part("gender")     RequestBody gender,
                               @Part MultipartBody.Part image,
                               @Query("v")      String version);


     /**
      * Map entries become URL-encoded form fields; Retrofit throws IllegalArgumentException if the
      * map, a key or a value is null.
      */
     @FormUrlEncoded
     @POST("customers/register?")
     Call<Login> register(@FieldMap HashMap<String, String> body,
                          @Query("v")      String version);


     /**
      * Same form-encoded body shape as register, sent without an Authorization header.
      */
     @FormUrlEncoded
     @POST("customers/sociallogin?")
     Call<Login> socialLogin(@FieldMap HashMap<String, String> body,
                             @Query("v")      String version);

     /**
      * Takes no token; the reply uses the same Login model as register and the profile calls.
      */
     @FormUrlEncoded
     @POST("customers/auth/login?")
     Call<Login> login(@FieldMap HashMap<String, String> body,
                       @Query("v")      String version);


     /**
      * The email is a query parameter, so it is URL-encoded into the request line of a POST with
      * no form body.
      */
     @POST("customers/forgetpassword?")
     Call<ResponseBean> forgotPassword(@Query("email")  String email,
                                       @Query("v")      String version);


     /**
      * Needs no token; the quota is looked up by artist, platform and version only.
      */
     @GET("shoutouts/greetings/usage")
     Call<GreetingsQuota> getGreetingsQuota(@Query("artist_id")  String artist_id,
                                             @Query("platform") String platform,
                                             @Query("v")        String version);

     /**
      * Token-scoped profile fetch; getProfile below sends the same parameters to
      * customers/profile.
      */
     @GET("customers/profilev2")
     Call<Login> getProfileV2(@Header("Authorization") String token,
                              @Query("v")  String version);

     /**
      * page goes as a plain integer, e.g. page=2, and a null txn_type is dropped from the URL so
      * no type filter is sent.
      */
     @GET("customers/passbook?")
     Call<Ledger> getPassbook(@Header("Authorization") String token,
                              @Query("artist_id") String artistId,
                              @Query("page")      int page,
                              @Query("platform")  String platform,
                              @Query("v")         String version,
                              @Query("txn_type")  String txn_type);



     /**
      * Same parameters and response type as getCoinPackages; only the path differs.
      */
     @GET("paytmpackages/lists?")
     Call<CoinsAllPackages> getPaytmPackages(@Query("artist_id") String artistId,
                                             @Query("platform") String platform,
                                             @Query("v")        String version);

     @GET("packages/lists?")
     Call<CoinsAllPackages> getCoinPackages(@Query("artist_id") String artistId,
                                            @Query("platform") String platform,
                                            @Query("v")        String version);

     /**
      * type and live_type narrow the list, and either one left null is omitted from the query.
      */
     @GET("gifts/lists?")
     Call<GiftsAllPackages> getGiftsPackages(@Query("artist_id")  String artistId,
                                             @Query("platform") String platform,
                                             @Query("type") String type,
                                             @Query("live_type") String live_type,
                                             @Query("v")        String version);

     /**
      * page and perpage are sent as plain integers, e.g. page=3&perpage=10, with the token for the
      * customer.
      */
     @GET("customers/purchases?")
     Call<Coins> getCoinPurchases(@Header("Authorization") String token,
                                  @Query("page") int page,
                                  @Query("perpage") int perPage,
                                  @Query("v") String version);

     /**
      * Needs the token plus artist and platform, unlike the purchase histories, which are paged
      * instead.
      */
     @GET("customers/metaids?")
     Call<UserStats> getUserStats(@Header("Authorization") String token,
                                  @Query("artist_id") String artistId,
                                  @Query("platform") String platform,
                                  @Query("v")        String version);

     /**
      * Same paging parameters as getCoinPurchases and getSpendingHistory, each parsed into its own
      * model.
      */
     @GET("customers/rewards?")
     Call<PurchaseRewardHistory> getRewardHistory(@Header("Authorization") String token,
                                                  @Query("page") int page,
                                                  @Query("perpage") int perPage,
                                                  @Query("v") String version);

     @GET("customers/spendings?")
     Call<PurchaseContentHistory> getSpendingHistory(@Header("Authorization") String token,
                                                     @Query("page") int page,
                                                     @Query("perpage") int perPage,
                                                     @Query("v") String version);

     /**
      * Sends only the token and version and reuses the Coins model of getCoinPurchases.
      */
     @GET("customers/getcoinsxp?")
     Call<Coins> getCoinsXp(@Header("Authorization") String token,
                            @Query("v") String version);

     /**
      * No version query; everything besides the token goes in the form body.
      */
     @POST("customers/passbook/purchaselive")
     @FormUrlEncoded
     Call<HomePageResponse> purchaseLive(@Header("Authorization") String token,
                                   @FieldMap HashMap<String, String> body);

     /**
      * Unlike purchaseLive, this adds the version query and parses the reply into
      * PurchaseResponse.
      */
     @POST("customers/passbook/purchasecontent?")
     @FormUrlEncoded
     Call<PurchaseResponse> purchaseContent(@Header("Authorization") String token,
                                    @FieldMap HashMap<String, String> body,
                                    @Query("v") String version);

     /**
      * The reply is parsed into GiftsAllPackages, the same type getGiftsPackages returns.
      */
     @POST("customers/passbook/sendgift?")
     @FormUrlEncoded
     Call<GiftsAllPackages> sendGift(@Header("Authorization") String token,
                                        @FieldMap HashMap<String, String> body,
                                        @Query("v") String version);

     /**
      * The email and both passwords are query parameters, URL-encoded into the request URL of a
      * POST with no form body.
      */
     @POST("customers/changepassword?")
     Call<ResponseBean> changePassword(@Header("Authorization") String token,
                                       @Query("email") String email,
                                       @Query("old_password") String old_password,
                                       @Query("new_password") String new_password,
                                       @Query("v") String version);

     /**
      * Sends only the token and the version.
      */
     @POST("customers/passbook/puchasestickers?")
     Call<ResponseBean> purchaseStickers(@Header("Authorization") String token,
                                         @Query("v") String version);

     /**
      * Needs no token, yet the reply is parsed into the Login model.
      */
     @GET("customers/artistconfig?")
     Call<Login> getArtistConfig(@Query("artist_id")  String artistId,
                                 @Query("platform") String platform,
                                 @Query("v")        String version);

     /**
      * Sends only a page number, no perpage, with artist_id last among the query values.
      */
     @GET("homepage")
     Call<HomeModel> getHomePage(@Query("page")  int page,
                                 @Query("platform") String platform,
                                 @Query("v")        String version,
                                 @Query("artist_id")String artist_id);

     /**
      * artist_id fills the {artist_id} segment and is URL-encoded, so a space becomes %20;
      * platform, page and version go in the query.
      */
     @GET("customers/asktoartist/{artist_id}")
     Call<AskPojo> getAskToArtist(@Path("artist_id") String artist_id,
                                  @Query("platform") String platform,
                                  @Query("page") int page,
                                  @Query("v") String version);

     /**
      * The leaderboards argument fills the path segment that selects which board is returned.
      */
     @GET("artists/leaderboards/{leaderboards}?")
     Call<TopFanBean> getLeaderboard(@Path("leaderboards") String leaderboards,
                                     @Query("platform") String platform,
                                     @Query("v") String version);

     /**
      * Token-scoped greetings list filtered by txn_type; getPublicGreetings below needs no token
      * and puts the artist in the path.
      */
     @GET("shoutouts/greetings")
     Call<GreetingsList> getShoutoutGreetings(@Header("Authorization") String token,
                                              @Query("artist_id") String artistId,
                                              @Query("platform") String platform,
                                              @Query("v") String version,
                                              @Query("txn_type")  String txn_type,
                                              @Query("page") int page);

     @GET("celebyte/artist/public/greetings/{artist_id}")
     Call<GreetingsList> getPublicGreetings(@Path("artist_id") String artistId,
                                            @Query("platform") String platform,
                                            @Query("v") String version,
                                            @Query("page") int page);

     /**
      * All five identifiers plus the token travel in the query and header; the key comes back
      * inside AgoraMain.
      */
     @GET("accounts/agora/dynamickey?")
     Call<AgoraMain> getAgoraKey(@Header("Authorization") String token,
                            @Query("channel") String channel,
                            @Query("customer_id") String customerId,
                            @Query("artist_id") String artistId,
                            @Query("platform")  String platform,
                            @Query("v") String version);


     /**
      * Sends no platform or version, only the token, the status filter and page.
      */
     @GET("videocall/list")
     Call<PrivateCallListModel> getPrivateCallList(@Header("Authorization") String token,
                                                   @Query("txn_type") String txn_type,
                                                   @Query("page") int page);


     /**
      * Sends lang instead of a version and no token.
      */
     @GET("lives/upcoming")
     Call<HomePageResponse> getUpcomingLives(@Query("artist_id") String artistId,
                                             @Query("platform") String platform,
                                             @Query("lang")     String lang);

     /**
      * Path segments are filled by name, e.g. customer "c1" and artist "a9" give
      * "customers/bucket/c1/a9".
      */
     @GET("customers/bucket/{customer_id}/{artist_id}?")
     Call<CustomerBucket> getCustomerBucket(@Path("customer_id") String customer_id,
                                            @Path("artist_id") String artist_id,
                                            @Header("Authorization") String token,
                                            @Query("platform") String platform,
                                            @Query("v") String version);

     /**
      * comment_id picks the parent comment; replies come back in the same Comment model as
      * getComments.
      */
     @GET("commentreplies/lists?")
     Call<Comment> getCommentReplies(@Query("artist_id") String artistId,
                             @Query("platform") String platform,
                             @Query("comment_id")  String comment_id,
                             @Query("page") int page,
                             @Query("perpage") int perPage,
                             @Query("v") String version);

     /**
      * content_id and option_id go as query parameters of a POST with no form body.
      */
     @POST("polls/submitresult?")
     Call<ResponseBean> submitPollResult(@Header("Authorization") String token,
                             @Query("content_id") String content_id,
                             @Query("option_id") String option_id,
                             @Query("v") String version);

     /**
      * Same paging and identifiers as getComments, parsed into GetLikes.
      */
     @GET("customers/content/likes?")
     Call<GetLikes> getContentLikes(@Query("artist_id") String artistId,
                                             @Query("platform") String platform,
                                             @Query("content_id")  String content_id,
                                             @Query("page") int page,
                                             @Query("perpage") int perPage,
                                             @Query("v") String version);


     /**
      * Paged by page and perpage; getCommentReplies swaps content_id for comment_id.
      */
     @GET("comments/lists?")
     Call<Comment> getComments(@Query("artist_id") String artistId,
                             @Query("platform") String platform,
                             @Query("content_id")  String content_id,
                             @Query("page") int page,
                             @Query("perpage") int perPage,
                             @Query("v") String version);


     /**
      * The comment fields go in the form body; saveComment and replyOnComment differ only in path.
      */
     @POST("customers/savecomment?")
     @FormUrlEncoded
     Call<ResponseBean> saveComment(@Header("Authorization") String token,
                                    @FieldMap HashMap<String, String> body,
                                    @Query("v")      String version);


     @POST("customers/replyoncomment?")
     @FormUrlEncoded
     Call<ResponseBean> replyOnComment(@Header("Authorization") String token,
                                       @FieldMap HashMap<String, String> body,
                                       @Query("v")      String version);


     /**
      * Same form-body pattern as saveComment, but the reply is parsed into Comment.
      */
     @POST("customers/asktoartist?")
     @FormUrlEncoded
     Call<Comment> askArtist(@Header("Authorization") String token,
                                   @FieldMap HashMap<String, String> body,
                                   @Query("v")      String version);


     /**
      * content_id fills the path segment; artist, platform and version go in the query.
      */
     @GET("content/detail/{content_id}?")
     Call<Notification> getContentDetail(@Path("content_id") String content_id,
                                         @Query("artist_id") String artistId,
                                         @Query("platform") String platform,
                                         @Query("v") String version);


     /**
      * No version is sent; the view is posted through query parameters alone.
      */
     @POST("customers/content/view")
     Call<HomePageResponse> recordContentView(@Header("Authorization") String token,
                                              @Query("artist_id") String artistId,
                                              @Query("platform") String platform,
                                              @Query("content_id") String content_id);

     /**
      * One of three methods on contents/lists; this one sends is_story, written as true or false,
      * and no paging values.
      */
     @GET("contents/lists?")
     Call<MenuBucket> getContentsListByStory(@Query("artist_id") String artistId,
                                            @Query("platform") String platform,
                                            @Query("v")        String version,
                                            @Query("bucket_id") String bucket_id,
                                            @Query("is_story")  boolean is_story);

     /**
      * Adds parent_id and paging; with a null parent_id the request matches getBucketContents.
      */
     @GET("contents/lists?")
     Call<MenuBucket> getContentsList(@Query("artist_id") String artistId,
                                            @Query("platform") String platform,
                                            @Query("bucket_id") String bucket_id,
                                            @Query("parent_id") String parent_id,
                                            @Query("page") int page,
                                            @Query("perpage") int perPage,
                                            @Query("v") String version);

     /**
      * Same as getContentsList without parent_id.
      */
     @GET("contents/lists?")
     Call<MenuBucket> getBucketContents(@Query("artist_id") String artistId,
                                      @Query("platform") String platform,
                                      @Query("bucket_id") String bucket_id,
                                      @Query("page") int page,
                                      @Query("perpage") int perPage,
                                      @Query("v") String version);

     /**
      * Lists buckets per artist and platform into MenuBucket2, not MenuBucket.
      */
     @GET("buckets/lists?")
     Call<MenuBucket2> getBuckets(@Query("artist_id") String artistId,
                               @Query("platform") String platform,
                               @Query("v") String version);


     /**
      * The version goes as a request header named "v", not as a query; the other directline calls
      * and purchaseProduct do the same.
      */
     @POST("directline/createroom")
     Call<HomeModel> createDirectLineRoom(@Header("Authorization") String token,
                                          @Header("v") String version);

     /**
      * Each map entry becomes a query parameter, and Retrofit throws if a key or value is null; no
      * Authorization header is sent.
      */
     @GET("directline/messagehistory/{room_id}")
     Call<HomeModel> getMessageHistory(@Path("room_id") String room_id,
                                       @QueryMap HashMap<String, String> body);


     /**
      * Form-encoded with a token but no version.
      */
     @FormUrlEncoded
     @POST("lives/video/request")
     Call<Login> requestLiveVideo(@Header("Authorization") String token,
                                  @FieldMap HashMap<String, String> body);

     /**
      * Map values are Objects, converted to strings with toString, so an Integer 5 is sent as "5".
      */
     @POST("shoutouts/greetings/request")
     @FormUrlEncoded
     Call<RequestGreeting> requestGreeting(@Header("Authorization") String token,
                                                       @FieldMap HashMap<String, Object> body);

     /**
      * Sticker reply and sticker comment share the form-body shape and both parse into
      * GiftsAllPackages.
      */
     @FormUrlEncoded
     @POST("passbook/sendsticker/replyoncomment?")
     Call<GiftsAllPackages> replyStickerOnComment(@Header("Authorization") String token,
                                                  @FieldMap HashMap<String, String> body);

     @FormUrlEncoded
     @POST("passbook/sendsticker/comment?")
     Call<GiftsAllPackages> sendStickerComment(@Header("Authorization") String token,
                                                  @FieldMap HashMap<String, String> body);

     /**
      * Three feedback paths take the same token, form body and version; this one parses into
      * ResponseBean, the other two into HomePageResponse.
      */
     @FormUrlEncoded
     @POST("support/customer/feedback")
     Call<ResponseBean> submitFeedback(@Header("Authorization") String token,
                                                        @FieldMap HashMap<String, String> body,
                                       @Query("v") String version);

     @FormUrlEncoded
     @POST("support/customer/feedback/live")
     Call<HomePageResponse> submitLiveFeedback(@Header("Authorization") String token,
                                                 @FieldMap HashMap<String, String> body,
                                       @Query("v") String version);

     @FormUrlEncoded
     @POST("support/customer/feedback/general")
     Call<HomePageResponse> submitGeneralFeedback(@Header("Authorization") String token,
                                               @FieldMap HashMap<String, String> body,
                                               @Query("v") String version);


     /**
      * Sends no token, only the form body and the version.
      */
     @FormUrlEncoded
     @POST("captures")
     Call<HelpSupport> postCapture(@FieldMap HashMap<String, String> body,
                                   @Query("v") String version);

     /**
      * The MobileVerify object is written as a JSON body by the Gson converter; verifyLoginOtp
      * below does the same on the login path.
      */
     @POST("customers/verifyotp")
     Call<Login> verifyOtp(@Header("Authorization") String token,
                           @Body MobileVerify body);

     @POST("customers/login/verifyotp")
     Call<Login> verifyLoginOtp(@Header("Authorization") String token,
                                @Body MobileVerify body);

     /**
      * The OTP request sends its fields as a form body, unlike the JSON bodies of the two verify
      * calls.
      */
     @FormUrlEncoded
     @POST("customers/requestotp")
     Call<Login> requestOtp(@Header("Authorization") String token,
                            @FieldMap HashMap<String, String> body);


     /**
      * Same parameters as getProfileV2 on the customers/profile path.
      */
     @GET("customers/profile?")
     Call<Login> getProfile(@Header("Authorization") String token,
                            @Query("v")  String version);


     /**
      * Form body plus version; the reply is parsed into HomePageResponse.
      */
     @FormUrlEncoded
     @POST("customers/deactivate")
     Call<HomePageResponse>deactivateAccount(@Header("Authorization") String token,
                                                         @FieldMap HashMap<String, String> body,
                                                         @Query("v") String version);


     /**
      * Device details go in the form body; the reply reuses the Likes model.
      */
     @FormUrlEncoded
     @POST("customers/updatedeviceinfo?")
     Call<Likes> updateDeviceInfo(@Header("Authorization") String token,
                                                 @FieldMap HashMap<String, String> body,
                                                 @Query("v") String version);

     /**
      * like is written as true or false, so one method serves both liking and unliking.
      */
     @POST("customers/like?")
     Call<Likes> likeContent(@Header("Authorization") String token,
                             @Query("content_id") String content_id,
                             @Query("like") boolean like,
                             @Query("v")    String version);

     /**
      * Object map values are converted with toString, as in requestGreeting.
      */
     @FormUrlEncoded
     @POST("customers/passbook/capturepaytmorder?")
     Call<InAppOrderStatus> capturePaytmOrder(@Header("Authorization") String token,
                                @FieldMap HashMap<String, Object> body,
                                @Query("v") String version);

     /**
      * Same shape as the other order capture call, posted to the v2 path.
      */
     @FormUrlEncoded
     @POST("customers/passbook/captureandroidorder/v2?")
     Call<InAppOrderStatus> captureAndroidOrder(@Header("Authorization") String token,
                                                @FieldMap HashMap<String, Object> body,
                                                @Query("v") String version);


     /**
      * Object values are converted with toString; no version is sent.
      */
     @FormUrlEncoded
     @POST("videocall/request")
     Call<RequestPrivateCallModel> requestPrivateCall(@Header("Authorization") String token,
                                                                    @FieldMap HashMap<String, Object> objectHashMap);


     /**
      * Paged by page alone, with a type filter that is omitted when null.
      */
     @GET("products/lists?")
     Call<WardrobeResponse> getProductList(@Query("artist_id") String artistId,
                                           @Query("platform") String platform,
                                           @Query("v") String version,
                                           @Query("page") int page,
                                           @Query("type") String type);

     /**
      * Token-scoped order list, paged by page alone.
      */
     @GET("products/store/orders?")
     Call<WardrobeResponse> getStoreOrders(@Header("Authorization") String token,
                                           @Query("artist_id") String artistId,
                                           @Query("platform") String platform,
                                           @Query("v") String version,
                                           @Query("page") int page);

     @POST("directline/sendmessage")
     @FormUrlEncoded
     Call<HomeModel> sendDirectLineMessage(@Header("Authorization") String token,
                                           @Header("v") String version,
                                           @FieldMap HashMap<String, String> body);

     /**
      * Same path as sendDirectLineMessage, but sent as multipart so a file part can go with the
      * fields.
      */
     @Multipart
     @POST("directline/sendmessage")
     Call<HomeModel> sendDirectLineMultipart(@Header("Authorization") String token,
                                             @Header("v") String version,
                                             @PartMap Map<String, RequestBody> partMap,
                                             @Part MultipartBody.Part uploaded_file);

     /**
      * Version goes as a "v" header, and the purchase fields travel in the form body.
      */
     @FormUrlEncoded
     @POST("products/store/purchase")
     Call<WardrobeResponse> purchaseProduct(@Header("Authorization") String token,
                                            @Header("v") String version,
                                            @FieldMap HashMap<String, String> body);

}
