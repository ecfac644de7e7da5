/*
 * Describes a support attachment only by its name, content type and size.
 */
package com.example.hawk_wallet.data.remote.model

data class SupportAttachmentDto(val name: String, val content_type: String, val size: Long)
