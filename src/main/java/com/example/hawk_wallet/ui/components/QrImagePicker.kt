package com.example.hawk_wallet.ui.components

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Remembers an image picker; the returned function opens it and [onPicked] gets the picked Uri as a String. */
@Composable
fun rememberQrImagePicker(onPicked: (String) -> Unit): () -> Unit {
    val currentOnPicked by rememberUpdatedState(onPicked)
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) currentOnPicked(uri.toString())
    }
    return remember(launcher) { { launcher.launch("image/*") } }
}

/** QR image slot: shows the picked image, offers pick / replace / remove, and reports an image it can't decode. */
@Composable
fun QrUploadSection(
    imageUri: String?,
    onPick: () -> Unit,
    onRemove: () -> Unit,
    onUnreadable: () -> Unit,
    errorMessage: String?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val currentOnUnreadable by rememberUpdatedState(onUnreadable)
    val state by produceState<QrImageState>(QrImageState.Loading, imageUri) {
        value = QrImageState.Loading
        if (imageUri == null) return@produceState
        val bitmap = withContext(Dispatchers.IO) {
            runCatching {
                context.contentResolver.openInputStream(Uri.parse(imageUri))?.use { BitmapFactory.decodeStream(it) }
            }.getOrNull()
        }
        value = bitmap?.let { QrImageState.Loaded(it.asImageBitmap()) } ?: QrImageState.Failed
        if (bitmap == null) currentOnUnreadable()
    }
    val shape = RoundedCornerShape(16.dp)
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("QR code", style = MaterialTheme.typography.labelLarge)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .background(MaterialTheme.colorScheme.surfaceVariant, shape)
                .border(
                    BorderStroke(
                        1.dp,
                        if (errorMessage != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline
                    ),
                    shape
                ),
            contentAlignment = Alignment.Center
        ) {
            val loaded = state
            when {
                imageUri == null -> Icon(
                    Icons.Filled.QrCode2,
                    contentDescription = null,
                    modifier = Modifier.size(64.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
                loaded is QrImageState.Loaded -> Image(
                    bitmap = loaded.image,
                    contentDescription = "Selected QR code",
                    modifier = Modifier.padding(12.dp).fillMaxWidth(),
                    contentScale = ContentScale.Fit
                )
                loaded is QrImageState.Failed -> Text(
                    "Couldn't read this image",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
                else -> CircularProgressIndicator(modifier = Modifier.size(32.dp))
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedButton(onClick = onPick) {
                Text(if (imageUri == null) "Upload QR" else "Replace QR")
            }
            if (imageUri != null) {
                TextButton(onClick = onRemove) { Text("Remove") }
            }
        }
        if (errorMessage != null) {
            Text(errorMessage, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}
