package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.remote.api.PayoutMethodApi
import com.example.hawk_wallet.data.remote.model.PayoutMethodListItemDto
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Payout method calls to [PayoutMethodApi]; QR images are read through [QrImageReader]. */
class PayoutMethodRepository(
    private val api: PayoutMethodApi,
    private val qrImageReader: QrImageReader,
) {

    // Unwraps the `methods` list from the response and keeps its message. Errors pass through
    // unchanged.
    suspend fun list(): ApiResult<List<PayoutMethodListItemDto>> =
        when (val result = safeApiCall { api.list() }) {
            is ApiResult.Success -> ApiResult.Success(result.data.methods, result.message)
            is ApiResult.Error -> result
        }

    /**
     * Reads the picked QR image through [QrImageReader] and uploads it with the other fields as a
     * multipart form. A read failure is returned as an error on the `qr_image` field.
     */
    suspend fun add(
        providerCode: String,
        upiId: String,
        label: String,
        qrImageUri: String,
    ): ApiResult<Unit> {
        // The image is read before any network call, so a failed read returns early and the API is
        // never called.
        val upload = try {
            qrImageReader.read(qrImageUri)
        } catch (e: QrImageException) {
            // Falls back to a fixed text when the exception has no message. The same text is the
            // overall error and the `qr_image` field error, so the form can show it under the
            // image field.
            val friendly = e.message ?: "We couldn't read that image."
            return ApiResult.Error(friendly, mapOf("qr_image" to listOf(friendly)))
        }
        val image = MultipartBody.Part.createFormData(
            name = "qr_image",
            filename = upload.fileName,
            body = upload.bytes.toRequestBody(upload.mimeType.toMediaType()),
        )
        return safeApiCall {
            api.add(
                providerCode = providerCode.toRequestBody(TEXT),
                upiId = upiId.toRequestBody(TEXT),
                label = label.toRequestBody(TEXT),
                qrImage = image,
            )
        }.toUnit()
    }

    /** Makes the method the default payout method. */
    suspend fun setDefault(id: Long): ApiResult<Unit> = safeApiCall { api.setDefault(id) }.toUnit()

    /** Deactivates the method. */
    suspend fun deactivate(id: Long): ApiResult<Unit> = safeApiCall { api.deactivate(id) }.toUnit()

    /** Re-tags a success result to [Unit]; errors pass through unchanged. */
    private fun <T> ApiResult<T>.toUnit(): ApiResult<Unit> = when (this) {
        is ApiResult.Success -> ApiResult.Success(Unit, message)
        is ApiResult.Error -> this
    }
}
