/*
 * A checked-style exception that carries only a message and is declared on QrImageReader.read.
 */
package com.example.hawk_wallet.data.repository

class QrImageException(message: String) : Exception(message)
