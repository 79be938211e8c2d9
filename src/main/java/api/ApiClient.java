/*
 * Builds Retrofit services for two groups of endpoints under one base URL, read from the system
 * property api.base.url with a localhost default. Status calls are GETs on status that differ only
 * in their query parameters. Maker calls POST a JSON body and get a reply wrapped in msg. Both
 * getters go through retrofit(), which reuses one instance until the property changes, so tests
 * can repoint the app between calls.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import com.gallerel.lyricalvideomaker.model.CategoryImg;
import com.gallerel.lyricalvideomaker.model.CategoryResponse;
import com.gallerel.lyricalvideomaker.model.VideoResponce;
import com.gallerel.lyricalvideomaker.videostatus.model.VideoStatus;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The two web APIs: the status API and the maker API, both under the base URL that the system
 * property "api.base.url" sets.
 */
public class ApiClient {
    public static final String BASE_URL_PROPERTY = "api.base.url";
    /**
     * Used only while the property is unset. Retrofit requires a base URL to end in a slash, so
     * any value set must end in one too.
     */
    public static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    /**
     * Shared by every caller. Reads and replacements happen only inside the synchronized
     * retrofit().
     */
    private static Retrofit retrofit;

    public interface StatusService {
        @GET("status")
        Call<ArrayList<VideoStatus>> getVideosList(@Query("page") int page, @Query("filter") String filter,
                                                   @Query("type") String type, @Query("cat") int cat);

        /**
         * All three status calls use the same path and are told apart only by their query
         * parameters. Here cat is an int in getVideosList and a String in getCategoriesVideos.
         */
        @GET("status")
        Call<List<CategoryImg>> getCategoriesList(@Query("type") String type);

        @GET("status")
        Call<ArrayList<VideoStatus>> getCategoriesVideos(@Query("page") int page, @Query("filter") String filter,
                                                         @Query("type") String type, @Query("cat") String cat);
    }

    public interface MakerService {
        @POST("maker/categories")
        Call<CategoryResponse> getAllCategory(@Body JsonObject params);

        @POST("maker/videos")
        Call<VideoResponce> getCatVideo(@Body JsonObject params);
    }

    /** Built again when the base URL setting changes; replies are handed to the main thread. */
    private static synchronized Retrofit retrofit() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        // Compares the property with the text of the URL the current instance was built with, so
        // changing the property between calls switches servers on the next getter.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                    .callbackExecutor(reply -> new Handler(Looper.getMainLooper()).post(reply))
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }

    public static StatusService getStatusService() {
        // Makes a new service on every call. A service obtained earlier stays bound to the
        // instance, and the base URL, that existed when it was made.
        return retrofit().create(StatusService.class);
    }

    public static MakerService getMakerService() {
        return retrofit().create(MakerService.class);
    }
}
