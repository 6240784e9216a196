package app.config

/** The platform's common settings config, fetched for every product; no interceptor applies a field of it. */
class CommonConfigEntity
