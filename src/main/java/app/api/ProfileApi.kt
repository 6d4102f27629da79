/*
 * Declares three form-encoded POST endpoints for a user's profile. Each sends userId plus either a
 * JSON content string or a single key and value, and each emits a ProfileResponse that carries the
 * profile values and an error code.
 */
package app.api

import com.google.gson.annotations.SerializedName
import io.reactivex.Flowable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ProfileApi {
    class ProfileResponse(
        @SerializedName("values")
        val values: ProfileValues,
        @SerializedName("error")
        val error: Int
    ) {
        /**
         * Only an error of exactly 0 counts as success; any other value, positive or negative,
         * means failure.
         */
        val isSuccess get() = error == 0
    }

    @FormUrlEncoded
    @POST("/profile/batch/set")
    fun setBatch(@Field("userId") userId: String, @Field("content") json: String): Flowable<ProfileResponse>

    @FormUrlEncoded
    @POST("/profile/batch/get")
    fun getBatch(@Field("userId") userId: String, @Field("content") json: String): Flowable<ProfileResponse>

    @FormUrlEncoded
    @POST("/profile/text/set")
    fun setText(@Field("userId") userId: String, @Field("key") key: String, @Field("value") value: String): Flowable<ProfileResponse>

    /**
     * Maps the server's keys to fields; every field except exam defaults to an empty string in the
     * constructor.
     */
    class ProfileValues(
        @SerializedName("nickname")
        val nickName: String = "",
        @SerializedName("option_avatar")
        val avatarUrl: String = "",
        @SerializedName("option_courseworkIdentity")
        val identify: String = "",
        @SerializedName("option_grade")
        val grade: String = "",
        @SerializedName("option_focus")
        val exam: String,
        @SerializedName("option_country")
        val country: String = ""
    )
}
