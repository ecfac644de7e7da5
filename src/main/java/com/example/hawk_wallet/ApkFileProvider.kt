package com.example.hawk_wallet

import androidx.core.content.FileProvider

/** FileProvider for downloaded update APKs; its own class so it can sit beside the attachments provider. */
class ApkFileProvider : FileProvider()
