package app.net.common.request

/** A per-request switch: TRUE or FALSE override the client's setting, NONE keeps it. */
enum class FlagState {
    NONE,
    TRUE,
    FALSE
}
