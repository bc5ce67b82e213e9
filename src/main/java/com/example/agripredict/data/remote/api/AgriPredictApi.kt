/*
 * Declares the Retrofit endpoints the app calls. They cover OTP login, uplink of the farmer
 * profile and diagnoses, downlink of knowledge base and update bundles, model file download and
 * push settings. Every method suspends. Methods that return a decoded body throw HttpException on
 * a non-2xx status. checkUpdates and downloadUpdates return Response instead, so callers can read
 * the status code, such as 304 after If-None-Match, without catching. All paths are relative and
 * resolve against the base URL given to Retrofit in AppContainer.
 */
package com.example.agripredict.data.remote.api

import com.example.agripredict.data.remote.dto.ConfirmActionRequest
import com.example.agripredict.data.remote.dto.ConfirmActionResponse
import com.example.agripredict.data.remote.dto.MessageResponse
import com.example.agripredict.data.remote.dto.RequestOtpRequest
import com.example.agripredict.data.remote.dto.VerifyOtpRequest
import com.example.agripredict.data.remote.dto.VerifyOtpResponse
import com.example.agripredict.data.remote.dto.downlink.CheckUpdatesResponseDTO
import com.example.agripredict.data.remote.dto.downlink.KnowledgeBaseDTO
import com.example.agripredict.data.remote.dto.downlink.UpdatesBundleDTO
import com.example.agripredict.data.remote.dto.push.PushDeviceTokenResponseDTO
import com.example.agripredict.data.remote.dto.push.PushPreferenceResponseDTO
import com.example.agripredict.data.remote.dto.push.RegisterPushTokenRequest
import com.example.agripredict.data.remote.dto.push.UpdatePushPreferenceRequest
import com.example.agripredict.data.remote.dto.uplink.DiagnosticUploadDTO
import com.example.agripredict.data.remote.dto.uplink.DiagnosticUploadResponseDTO
import com.example.agripredict.data.remote.dto.uplink.UserSyncDTO
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * API REST du backend AgriPredict. A null etag sends no If-None-Match header, and a null
 * hardwareId no query parameter.
 */
interface AgriPredictApi {

    // ============ AUTH / OTP ============

    @POST("api/auth/request-otp")
    suspend fun requestOtp(@Body body: RequestOtpRequest): MessageResponse

    /**
     * The token in its response is what confirmAction later sends, so this call must succeed
     * first.
     */
    @POST("api/auth/verify-otp")
    suspend fun verifyOtp(@Body body: VerifyOtpRequest): VerifyOtpResponse

    @POST("api/auth/confirm-action")
    suspend fun confirmAction(@Body body: ConfirmActionRequest): ConfirmActionResponse

    // ============ UPLINK ============

    @PUT("api/farmers/{id}")
    suspend fun syncUser(@Path("id") id: String, @Body body: UserSyncDTO): MessageResponse

    /**
     * JSON-only upload of a diagnosis; uploadDiagnosticWithImage sends the same target as
     * multipart with a photo.
     */
    @POST("api/farmers/{userId}/diagnostics")
    suspend fun uploadDiagnostic(
        @Path("userId") userId: String,
        @Body dto: DiagnosticUploadDTO
    ): DiagnosticUploadResponseDTO

    /**
     * The "data" part carries the diagnosis as a RequestBody that the caller has already
     * serialized. file is an unnamed MultipartBody.Part, so its form name and filename come from
     * how the caller built it.
     */
    @Multipart
    @POST("api/farmers/{userId}/diagnostics/upload")
    suspend fun uploadDiagnosticWithImage(
        @Path("userId") userId: String,
        @Part("data") data: RequestBody,
        @Part file: MultipartBody.Part
    ): DiagnosticUploadResponseDTO

    // ============ DOWNLINK ============

    @GET("api/sync/check-updates")
    suspend fun checkUpdates(
        @Header("If-None-Match") etag: String?,
        @Query("knowledgeBaseVersion") knowledgeBaseVersion: String,
        @Query("modelVersion") modelVersion: String,
        @Query("language") language: String,
        @Query("appVersion") appVersion: String
    ): Response<CheckUpdatesResponseDTO>

    /**
     * Both the ETag and hardwareId may be null. With a Response return type, a 304 reaches the
     * caller as a result whose body is null, not as an exception.
     */
    @GET("api/sync/download-updates")
    suspend fun downloadUpdates(
        @Header("If-None-Match") etag: String?,
        @Query("hardwareId") hardwareId: String?,
        @Query("language") language: String,
        @Query("appVersion") appVersion: String
    ): Response<UpdatesBundleDTO>

    /**
     * Sends no If-None-Match, so each call asks for the language's whole knowledge base.
     */
    @GET("api/knowledge-base/{language}")
    suspend fun downloadKnowledgeBase(
        @Path("language") language: String,
        @Query("appVersion") appVersion: String
    ): KnowledgeBaseDTO

    @Streaming
    @GET
    suspend fun downloadModelFile(@Url url: String): ResponseBody

    // ============ PUSH ============

    @POST("api/farmers/{uuid}/push-token")
    suspend fun registerPushToken(
        @Path("uuid") uuid: String,
        @Body body: RegisterPushTokenRequest
    ): PushDeviceTokenResponseDTO

    /**
     * Returns the farmer's push settings as the server stores them.
     */
    @GET("api/farmers/{uuid}/push-preferences")
    suspend fun getPushPreferences(@Path("uuid") uuid: String): PushPreferenceResponseDTO

    /**
     * Replaces the push settings and returns what the server now holds.
     */
    @PUT("api/farmers/{uuid}/push-preferences")
    suspend fun updatePushPreferences(
        @Path("uuid") uuid: String,
        @Body body: UpdatePushPreferenceRequest
    ): PushPreferenceResponseDTO
}
