package com.example.hawk_wallet.data.repository

/** Only an image or a document can be attached. */
enum class SupportAttachmentKind(val apiType: String) {
    /**
     * apiType is the value sent to the API, so renaming a constant does not change the request.
     */
    IMAGE("IMAGE"),
    FILE("FILE"),
}
