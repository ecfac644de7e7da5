/*
 * An exception that carries only a message; nothing in these files throws or catches it.
 */
package com.example.hawk_wallet.data.repository

class SupportAttachmentException(message: String) : Exception(message)
