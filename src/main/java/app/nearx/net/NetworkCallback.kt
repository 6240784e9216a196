package app.nearx.net

/** A product's network-state callback, kept as a CloudConfig service. */
interface NetworkCallback
