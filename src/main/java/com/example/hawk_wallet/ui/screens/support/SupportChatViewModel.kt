/*
 * Drives a support chat screen by loading the conversation through a SupportChatSource and keeping
 * the whole screen in one immutable SupportChatUiState published as a StateFlow. One-off requests
 * such as opening a file go out through an event channel. Loading runs from load or
 * startConversation into applyConversation and then loadLatest; after that the screen keeps
 * pollWhileVisible running to fetch newer pages. Messages from every path pass through merge, so
 * the timeline stays unique by id and ordered by timestamp. Attachments are staged through
 * SupportChatRepository in pendingUpload until send delivers or drops them, and failed calls pass
 * through handleActionError, where a 401 stops polling.
 */
package com.example.hawk_wallet.ui.screens.support

import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.SupportAttachmentKind
import com.example.hawk_wallet.data.repository.SupportChatRepository
import com.example.hawk_wallet.data.repository.SupportUpload
import com.example.hawk_wallet.ui.screens.orders.HTTP_UNAUTHORIZED
import com.example.hawk_wallet.ui.screens.orders.userMessage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex

/**
 * Single chat screen for either side of a support conversation, decided by
 * the injected [SupportChatSource]:
 *  - only one poll ([pollLock]) and one mark-read run at a time;
 *  - the read marker is sent to the server only when it newly covers
 *    incoming messages;
 *  - 401 ends the session and stops polling.
 */
class SupportChatViewModel(
    private val source: SupportChatSource,
    private val repository: SupportChatRepository,
) : ViewModel() {

    /**
     * Every change goes through update with copy, so coroutines running at the same time each
     * apply their change to the latest value rather than overwriting one another.
     */
    private val _uiState = MutableStateFlow(SupportChatUiState())
    val uiState: StateFlow<SupportChatUiState> = _uiState

    /**
     * One-shot requests for the screen: the buffered channel holds events until the screen
     * collects them, and receiveAsFlow hands each event to a single collector once.
     */
    private val _events = Channel<SupportChatEvent>(Channel.BUFFERED)
    val events: Flow<SupportChatEvent> = _events.receiveAsFlow()

    /** Allows only one poll at a time. */
    private val pollLock = Mutex()

    /** Id of the newest message known to be read. */
    private var readUpToId: String? = null
    /**
     * True while a markRead request is running; onMessagesSeen ignores calls until it is cleared,
     * so at most one such request is in flight.
     */
    private var markReadInFlight = false

    /**
     * The staged upload behind state.pendingAttachment; send reads it, and among its outcomes only
     * Delivered and UploadFailed clear it.
     */
    private var pendingUpload: SupportUpload? = null
    /**
     * Kept as a field because applyConversation recomputes readOnly from it on every conversation
     * refresh.
     */
    private var viewerIsSuperAdmin = false

    /** A Super Admin viewer only reads the conversation. */
    fun setViewerIsSuperAdmin(isSuperAdmin: Boolean) {
        viewerIsSuperAdmin = isSuperAdmin
        // OR-ing keeps readOnly set even when false is passed; it only returns to false on the
        // next applyConversation.
        _uiState.update { it.copy(readOnly = it.readOnly || isSuperAdmin) }
    }

    /**
     * Counts polls that finished without an error; every fourth one also refreshes the
     * conversation summary.
     */
    private var pollCount = 0

    /**
     * Loading starts as soon as the ViewModel is created, so the screen needs no separate call for
     * the first load.
     */
    init {
        load()
    }

    // ── Lifecycle ────────────────────────────────────────────────────

    fun load() {
        // Clearing loadError means a retry from the failed state shows loading instead of the old
        // message.
        _uiState.update { it.copy(phase = SupportChatPhase.LOADING, loadError = null) }
        viewModelScope.launch {
            // A null conversation means there is none yet.
            when (val result = source.conversation()) {
                is ApiResult.Success -> {
                    val conversation = result.data
                    if (conversation == null) {
                        _uiState.update {
                            it.copy(phase = SupportChatPhase.NO_CONVERSATION, conversation = null)
                        }
                    } else {
                        applyConversation(conversation)
                        // READY is set before loadLatest runs, because loadOlder, pollWhileVisible
                        // and pollOnceLocked do nothing outside READY.
                        _uiState.update { it.copy(phase = SupportChatPhase.READY) }
                        loadLatest()
                    }
                }
                is ApiResult.Error -> {
                    if (result.statusCode == HTTP_UNAUTHORIZED) {
                        // sessionExpired also ends the pollWhileVisible loop; the phase still
                        // becomes LOAD_FAILED below so the screen shows the error.
                        _uiState.update { it.copy(sessionExpired = true) }
                    }
                    _uiState.update {
                        it.copy(phase = SupportChatPhase.LOAD_FAILED, loadError = result.userMessage())
                    }
                }
            }
        }
    }

    /** Starts a new conversation or opens the existing one. */
    fun startConversation() {
        // Stops a second tap from sending another start request while the first is running.
        if (_uiState.value.isStarting) return
        _uiState.update { it.copy(isStarting = true, startError = null) }
        viewModelScope.launch {
            when (val result = source.start()) {
                is ApiResult.Success -> {
                    // A different conversation id starts from an empty
                    // timeline and no read marker.
                    val startedFresh =
                        result.data.id != _uiState.value.conversation?.id
                    // With no conversation loaded the current id is null, so any returned
                    // conversation counts as fresh. Example: showing conversation a, start returns
                    // b, so the timeline, hasOlder and cached images are cleared before b is
                    // applied.
                    if (startedFresh) {
                        readUpToId = null
                        _uiState.update {
                            it.copy(
                                messages = emptyList(),
                                messagesError = null,
                                hasOlder = false,
                                images = emptyMap(),
                            )
                        }
                    }
                    applyConversation(result.data)
                    _uiState.update {
                        it.copy(
                            phase = SupportChatPhase.READY,
                            isStarting = false,
                            attachmentError = null,
                        )
                    }
                    // When the same conversation came back, merge keeps the messages already shown
                    // and only adds the latest page.
                    loadLatest()
                }
                is ApiResult.Error ->
                    _uiState.update {
                        it.copy(
                            isStarting = false,
                            startError = result.userMessage(),
                            sessionExpired = it.sessionExpired || result.statusCode == HTTP_UNAUTHORIZED,
                        )
                    }
            }
        }
    }

    fun closeConversation() {
        val state = _uiState.value
        // canClose and isClosing together stop a close request while one is already running.
        if (!state.canClose || state.isClosing) return
        // Because notice is cleared here, a notice present in the error branch was set by
        // handleActionError, and it wins over the generic message.
        _uiState.update { it.copy(isClosing = true, notice = null) }
        viewModelScope.launch {
            when (val result = source.close()) {
                is ApiResult.Success -> {
                    // The returned conversation replaces the local one, so its open state and
                    // read-only flag follow the server.
                    applyConversation(result.data)
                    _uiState.update {
                        it.copy(
                            isClosing = false,
                            notice = "Conversation closed.",
                        )
                    }
                }
                is ApiResult.Error -> {
                    handleActionError(result)
                    _uiState.update {
                        it.copy(isClosing = false, notice = it.notice ?: result.userMessage())
                    }
                }
            }
        }
    }

    fun dismissNotice() = _uiState.update { it.copy(notice = null) }

    private fun applyConversation(conversation: SupportConversationUi) {
        // Read-only for a Super Admin viewer and for conversations assigned
        // to someone else.
        _uiState.update {
            // This is the only place readOnly can go back to false; the other writers only set it.
            it.copy(
                conversation = conversation,
                readOnly = viewerIsSuperAdmin || !conversation.isAssignedToMe,
            )
        }
    }

    // ── Messages ─────────────────────────────────────────────────────

    /** Latest page of up to 50 messages. */
    fun loadLatest() {
        // A load already running makes this a no-op; pollOnceLocked also does nothing while this
        // flag is set.
        if (_uiState.value.isLoadingMessages) return
        _uiState.update { it.copy(isLoadingMessages = true, messagesError = null) }
        viewModelScope.launch {
            when (val result = source.messages(limit = 50)) {
                is ApiResult.Success -> {
                    val page = result.data
                    _uiState.update {
                        it.copy(
                            isLoadingMessages = false,
                            messages = merge(it.messages, page.messages),
                            hasOlder = if (it.messages.isEmpty()) page.hasMore else it.hasOlder,
                        )
                    }
                    // Runs after the merge so the read marker is computed against the messages
                    // just stored.
                    initReadMarker()
                }
                is ApiResult.Error -> {
                    handleActionError(result)
                    _uiState.update {
                        it.copy(isLoadingMessages = false, messagesError = result.userMessage())
                    }
                }
            }
        }
    }

    /** Page before the earliest loaded message. */
    fun loadOlder() {
        val state = _uiState.value
        // An empty timeline has no cursor to page back from, so nothing happens.
        val earliest = state.messages.firstOrNull() ?: return
        if (!state.hasOlder || state.isLoadingOlder || state.phase != SupportChatPhase.READY) return
        _uiState.update { it.copy(isLoadingOlder = true) }
        viewModelScope.launch {
            // The cursor is the id of the earliest loaded message; the page's hasMore then tells
            // whether still older pages exist.
            when (val result = source.messages(before = earliest.id, limit = 50)) {
                is ApiResult.Success ->
                    _uiState.update {
                        it.copy(
                            isLoadingOlder = false,
                            messages = merge(it.messages, result.data.messages),
                            hasOlder = result.data.hasMore,
                        )
                    }
                is ApiResult.Error -> {
                    handleActionError(result)
                    _uiState.update {
                        it.copy(isLoadingOlder = false, messagesError = result.userMessage())
                    }
                }
            }
        }
    }

    /**
     * Polls every 2500 ms for as long as the caller keeps this running.
     * Polls are skipped while sending or when the conversation is closed.
     */
    suspend fun pollWhileVisible() {
        // 401 is terminal: polling stops for good.
        while (!_uiState.value.sessionExpired) {
            // A fresh snapshot each round, so a send or close that began during the delay is seen.
            val state = _uiState.value
            if (state.phase == SupportChatPhase.READY &&
                !state.isSending &&
                !state.isClosed
            ) pollOnce()
            // delay is cancellable, so cancelling the calling coroutine ends the loop here; a
            // skipped poll still waits the full 2500 ms.
            delay(2500)
        }
    }

    /** Polls immediately. */
    fun refreshNow() {
        // Uses the same lock as the timer, so a refresh during a running poll is dropped rather
        // than queued.
        viewModelScope.launch { pollOnce() }
    }

    private suspend fun pollOnce() {
        // tryLock does not suspend: a second caller returns at once instead of waiting.
        if (!pollLock.tryLock()) return // a poll is already in flight
        try {
            pollOnceLocked()
        } finally {
            pollLock.unlock()
        }
    }

    /**
     * Fetches everything newer than the latest known message in forward
     * pages (at most five), plus the conversation summary on every fourth
     * poll.
     */
    private suspend fun pollOnceLocked() {
        val state = _uiState.value
        // Polling waits while loadLatest is running; the next round continues from its result.
        if (state.phase != SupportChatPhase.READY || state.isLoadingMessages) return
        if (state.messages.isEmpty()) {
            // An empty timeline has no newest id to page from. loadLatest launches its own
            // coroutine, so the lock is released before that load finishes.
            loadLatest()
        } else {
            // Forward pages from the newest loaded id.
            var after = state.messages.last().id
            var loops = 0
            while (true) {
                when (val result = source.messages(after = after, limit = 50)) {
                    is ApiResult.Success -> {
                        val newer = result.data.messages
                        _uiState.update {
                            it.copy(
                                messages = merge(it.messages, newer),
                                messagesError = null,
                            )
                        }
                        // An empty page with hasMore set would leave the cursor unchanged, so it
                        // also ends the loop.
                        if (!result.data.hasMore || newer.isEmpty()) break
                        after = newer.last().id
                        // Trace: the first request runs with loops at 0; after the fifth
                        // successful page with hasMore, loops reaches 5 and the loop stops, so one
                        // poll fetches at most five pages of 50, that is 250 messages, and the
                        // rest come on the next poll.
                        if (++loops >= 5) break
                    }
                    is ApiResult.Error -> {
                        handleActionError(result)
                        _uiState.update { it.copy(messagesError = result.userMessage()) }
                        // Returning skips the pollCount increment, so failed polls do not count
                        // toward the summary refresh.
                        return
                    }
                }
            }
        }
        // Example: the summary is fetched after the 4th, 8th and 12th counted polls, and only when
        // source.pollsConversation is true.
        pollCount++
        if (source.pollsConversation && pollCount % 4 == 0) {
            when (val result = source.conversation()) {
                is ApiResult.Success ->
                    result.data?.let {
                        // A summary for another conversation, for instance one replaced by
                        // startConversation meanwhile, is ignored.
                        if (it.id == _uiState.value.conversation?.id) applyConversation(it)
                    }
                is ApiResult.Error -> Unit // summary-only; messages keep polling
            }
        }
    }

    /**
     * First load only: everything before the first of the server's unread
     * incoming messages counts as read.
     */
    private fun initReadMarker() {
        // Once the marker is set, later loads leave it alone; while it stays null, each loadLatest
        // tries again.
        if (readUpToId != null) return
        val state = _uiState.value
        val unread = state.conversation?.unreadCount ?: 0
        val messages = state.messages
        if (messages.isEmpty()) return
        // With nothing unread on the server, the whole loaded timeline counts as read.
        if (unread <= 0) {
            readUpToId = messages.last().id
            return
        }
        val incoming = messages.indices.filter { messages[it].isFromOtherSide }
        // Example: six messages with incoming ones at indices 1, 3, 4 and 5 and unreadCount 2;
        // takeLast gives [4, 5], the first unread is index 4, and the marker becomes the id at
        // index 3. If unreadCount exceeds the incoming count, takeLast returns all of them.
        val firstUnreadIdx = incoming.takeLast(unread).firstOrNull()
        if (firstUnreadIdx != null) {
            // When the first unread message is at index 0, getOrNull(-1) gives null and the marker
            // stays unset.
            readUpToId = messages.getOrNull(firstUnreadIdx - 1)?.id
        }
    }

    /**
     * Called with the newest visible message. Moves the read marker up to
     * it; the server is only told when incoming messages are newly covered.
     */
    fun onMessagesSeen(newestVisibleId: String) {
        val state = _uiState.value
        // Read-only viewers and expired sessions never send read receipts.
        if (state.readOnly || state.sessionExpired || state.phase != SupportChatPhase.READY) {
            return
        }
        // Calls during a running request are dropped, not queued; a later visible change calls
        // again.
        if (markReadInFlight) return
        val messages = state.messages
        val visibleIdx = messages.indexOfFirst { it.id == newestVisibleId }
        if (visibleIdx < 0) return
        // A marker whose message is not in the loaded list maps to -1, so the range below starts
        // at index 0.
        val alreadyTo = readUpToId?.let { id -> messages.indexOfFirst { it.id == id } } ?: -1
        if (visibleIdx <= alreadyTo) return
        // Without incoming messages in between, the marker moves locally only.
        val coversUnseenIncoming = (alreadyTo + 1..visibleIdx).any { messages[it].isFromOtherSide }
        if (!coversUnseenIncoming) {
            readUpToId = newestVisibleId
            return
        }

        markReadInFlight = true
        viewModelScope.launch {
            when (val result = source.markRead(newestVisibleId)) {
                is ApiResult.Success -> {
                    // The marker moves only after the server confirms; zeroing unreadCount shows
                    // that without waiting for the next summary poll.
                    readUpToId = newestVisibleId
                    _uiState.update {
                        it.copy(
                            conversation = it.conversation?.copy(unreadCount = 0),
                        )
                    }
                }
                is ApiResult.Error -> handleActionError(result) // failure leaves the marker
            }
            // Cleared after either outcome; since an error leaves readUpToId unchanged, the same
            // range is sent again on the next call.
            markReadInFlight = false
        }
    }

    // ── Attachments ──────────────────────────────────────────────────

    fun onDraftChange(value: String) {
        // Drafts are silently capped at 4000 characters.
        _uiState.update { it.copy(draft = value.take(4_000), attachmentError = null) }
    }

    fun onAttachmentPicked(uri: String, kind: SupportAttachmentKind) {
        // Picking is ignored when the state does not allow composing.
        if (!_uiState.value.canCompose) return
        _uiState.update { it.copy(isProcessingAttachment = true, attachmentError = null) }
        viewModelScope.launch {
            // An error here keeps any earlier pending attachment and shows the repository's
            // message as the attachment error.
            when (val result = repository.readAttachment(uri, kind)) {
                is ApiResult.Error ->
                    _uiState.update {
                        it.copy(isProcessingAttachment = false, attachmentError = result.message)
                    }
                is ApiResult.Success -> {
                    val upload = result.data
                    // Only images get a preview, decoded off the main thread.
                    val thumbnail = if (kind == SupportAttachmentKind.IMAGE) {
                        // The preview uses a maxSide of 480, smaller than the 2048 used for full
                        // message images.
                        decodeFile(upload.file, maxSide = 480)
                    } else {
                        null
                    }
                    // A new selection replaces the old one, which is discarded.
                    pendingUpload?.let { repository.discardAttachment(it) }
                    pendingUpload = upload
                    _uiState.update {
                        it.copy(
                            isProcessingAttachment = false,
                            pendingAttachment = PendingAttachmentUi(
                                kind = kind,
                                name = upload.fileName,
                                sizeBytes = upload.size,
                                preview = thumbnail,
                            ),
                        )
                    }
                }
            }
        }
    }

    fun removePendingAttachment() {
        pendingUpload?.let {
            // Discarding runs in its own coroutine while the field and state are cleared at once,
            // so a send started right after no longer sees the attachment.
            viewModelScope.launch { repository.discardAttachment(it) }
        }
        pendingUpload = null
        _uiState.update {
            it.copy(pendingAttachment = null, attachmentError = null)
        }
    }

    // ── Send ─────────────────────────────────────────────────────────

    fun send() {
        val state = _uiState.value
        if (!state.canSend) return
        val body = state.draft.trim()
        // The upload is captured before the coroutine starts, so the send uses the attachment
        // staged at the time of the tap.
        val upload = pendingUpload
        _uiState.update { it.copy(isSending = true, attachmentError = null) }
        viewModelScope.launch {
            val hadAttachment = upload != null
            val result = if (upload != null) {
                // An attachment-only send passes null text instead of an empty string.
                source.sendWithAttachment(upload, text = body.ifEmpty { null })
            } else {
                source.send(body)
            }
            when (result) {
                is SupportSendResult.Delivered -> {
                    // Append to the timeline and clear the composer only on
                    // success.
                    pendingUpload = null
                    _uiState.update {
                        it.copy(
                            isSending = false,
                            messages = merge(it.messages, listOf(result.message)),
                            draft = "",
                            pendingAttachment = null,
                        )
                    }
                    // Own replies are never unread.
                    readUpToId = result.message.id
                }
                is SupportSendResult.NeedsUpload -> {
                    // Keep draft and attachment for a manual retry.
                    _uiState.update {
                        it.copy(isSending = false, attachmentError = result.message)
                    }
                }
                is SupportSendResult.SendFailed -> {
                    handleActionError(result.error)
                    // The draft and attachment stay for a retry.
                    _uiState.update {
                        it.copy(isSending = false, notice = it.notice ?: result.message)
                    }
                }
                is SupportSendResult.UploadFailed -> {
                    // hadAttachment decides whether the failure belongs to the attachment or to a
                    // plain text send.
                    if (hadAttachment) {
                        // The failed attachment is dropped.
                        pendingUpload?.file?.delete()
                        pendingUpload = null
                        _uiState.update {
                            it.copy(
                                isSending = false,
                                attachmentError = result.message,
                                pendingAttachment = null,
                            )
                        }
                    } else {
                        // Without an attachment the failure is handled the same way as SendFailed.
                        handleActionError(result.error)
                        _uiState.update {
                            it.copy(isSending = false, notice = it.notice ?: result.message)
                        }
                    }
                }
            }
        }
    }

    // ── Images & files ───────────────────────────────────────────────

    /**
     * Downloads and decodes the image of a message; skipped while it is
     * loading or already loaded.
     */
    fun requestImage(messageId: String) {
        val existing = _uiState.value.images[messageId]
        // Failed is not checked here, so requesting the image again retries it.
        if (existing is SupportImageState.Loading || existing is SupportImageState.Loaded) return
        _uiState.update {
            // withImage keeps at most 40 entries, dropping the least recently touched one.
            it.copy(images = it.images.withImage(messageId, SupportImageState.Loading))
        }
        viewModelScope.launch {
            val state = when (val result = source.attachment(messageId)) {
                is ApiResult.Success -> {
                    // Decoding runs on Dispatchers.Default; a null bitmap becomes Failed just like
                    // a download error.
                    val bitmap = decode(result.data, maxSide = 2048)
                    if (bitmap != null) {
                        SupportImageState.Loaded(bitmap)
                    } else {
                        SupportImageState.Failed
                    }
                }
                is ApiResult.Error -> {
                    handleActionError(result)
                    SupportImageState.Failed
                }
            }
            // The result is written into the latest images map, so entries changed meanwhile by
            // other requests are kept.
            _uiState.update { it.copy(images = it.images.withImage(messageId, state)) }
        }
    }

    /**
     * Saves the attachment to a file and asks the screen to hand it to an
     * installed viewer. Not blocked by read-only mode.
     */
    fun openFile(message: SupportMessageUi) {
        val attachment = message.attachment ?: return
        // Only one file opens at a time; taps on any file while one is loading are ignored.
        if (_uiState.value.openingFileId != null) return
        _uiState.update { it.copy(openingFileId = message.id, notice = null) }
        viewModelScope.launch {
            when (val result = source.attachment(message.id)) {
                is ApiResult.Error -> {
                    handleActionError(result)
                    _uiState.update {
                        it.copy(
                            openingFileId = null,
                            notice = if (result.statusCode == HTTP_UNAUTHORIZED) {
                                "Your session has expired. Please log in again."
                            } else {
                                "We couldn't open this file. Please try again."
                            },
                        )
                    }
                }
                is ApiResult.Success -> {
                    // Any exception from saving is treated like a null file and shows the generic
                    // notice.
                    val file = try {
                        repository.saveForViewing(result.data, attachment.name)
                    } catch (e: Exception) {
                        null
                    }
                    if (file == null) {
                        _uiState.update {
                            it.copy(
                                openingFileId = null,
                                notice = "We couldn't open this file. Please try again.",
                            )
                        }
                        return@launch
                    }
                    // The screen receives the file and content type; when no installed app can
                    // open it, the screen calls onNoViewerApp.
                    _events.send(SupportChatEvent.OpenFile(file, attachment.contentType))
                    _uiState.update { it.copy(openingFileId = null) }
                }
            }
        }
    }

    fun onNoViewerApp() =
        _uiState.update { it.copy(notice = "No app on this device can open this file.") }

    // ── Error mapping ────────────────────────────────────────────────

    /**
     * 401 ends the session. The error codes for a closed or read-only
     * conversation update the state; everything else is left to the caller.
     */
    private fun handleActionError(error: ApiResult.Error) {
        // Returning early means a 401 never reaches the error-code mapping; sessionExpired also
        // ends pollWhileVisible.
        if (error.statusCode == HTTP_UNAUTHORIZED) {
            _uiState.update { it.copy(sessionExpired = true) }
            return
        }
        // Other error codes leave the state unchanged, and callers add their own message.
        when (error.errorCode) {
            // The conversation was closed elsewhere.
            "conversation_closed" -> _uiState.update {
                // Only isOpen changes; the rest of the conversation stays as loaded until the next
                // applyConversation.
                it.copy(conversation = it.conversation?.copy(isOpen = false))
            }
            "conversation_read_only" -> _uiState.update {
                it.copy(
                    readOnly = true,
                    notice = "You can view this conversation but not reply to it.",
                )
            }
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────

    /** Merges by id and sorts by creation time. */
    private fun merge(
        current: List<SupportMessageUi>,
        incoming: List<SupportMessageUi>,
    ): List<SupportMessageUi> {
        // An empty incoming list returns the same list, so a poll with no news leaves the timeline
        // untouched.
        if (incoming.isEmpty()) return current
        val byId = LinkedHashMap<String, SupportMessageUi>()
        current.forEach { byId[it.id] = it }
        incoming.forEach { byId[it.id] = it } // incoming wins
        // sortedWith is stable, so messages with equal keys keep the map's insertion order; keys
        // compare as plain strings.
        return byId.values.sortedWith(compareBy { it.createdAt.sortKey() })
    }

    /**
     * Chronological sort key "seconds.fraction" with the fraction padded to
     * six digits, so timestamps with differing fraction widths compare
     * correctly.
     */
    private fun String.sortKey(): String {
        // The search for '+' or 'Z' starts at index 19; when neither is found, the whole string is
        // kept as the head.
        val end = indexOfAny(charArrayOf('+', 'Z'), startIndex = 19)
        val head = substring(0, if (end < 0) length else end)
        val withFraction = if ('.' in head) head else "$head.0"
        val (seconds, fraction) = withFraction.split('.', limit = 2)
        // Example: a time ending in "07.5Z" yields seconds ending "07" and fraction "500000", one
        // with no fraction yields "000000"; padEnd never shortens, so fractions longer than six
        // digits are kept whole.
        return "$seconds." + fraction.padEnd(6, '0')
    }

    private fun Map<String, SupportImageState>.withImage(
        id: String,
        state: SupportImageState,
    ): Map<String, SupportImageState> {
        // toMutableMap yields a LinkedHashMap, so key order is insertion order and the first key
        // is the oldest touched. Example: with 40 entries, adding a 41st id removes the first key.
        val copy = toMutableMap()
        copy.remove(id)
        copy[id] = state // reinsert = most recently touched
        while (copy.size > 40) copy.remove(copy.keys.first()) // LRU bound
        return copy
    }

    /**
     * Reading a local file runs on Dispatchers.IO, while decoding downloaded bytes below runs on
     * Dispatchers.Default.
     */
    private suspend fun decodeFile(file: File, maxSide: Int): ImageBitmap? =
        withContext(Dispatchers.IO) { decodeFileBitmap(file, maxSide) }

    private suspend fun decode(bytes: ByteArray, maxSide: Int): ImageBitmap? =
        withContext(Dispatchers.Default) { decodeBytes(bytes, maxSide) }

    override fun onCleared() {
        // Delete the local file of an unsent attachment.
        pendingUpload?.file?.delete()
        pendingUpload = null
    }
}
