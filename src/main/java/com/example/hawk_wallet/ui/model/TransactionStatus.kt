/*
 * Lists the five outcome states a transaction row can carry.
 */
package com.example.hawk_wallet.ui.model

enum class TransactionStatus { SUCCESS, PENDING, FAILED, REJECTED, CANCELLED }
