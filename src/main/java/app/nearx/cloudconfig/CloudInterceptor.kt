package app.nearx.cloudconfig

import android.content.Context

/** Receives each config entity that CloudConfig delivers and applies the ones it knows. */
interface CloudInterceptor {
    fun intercept(entity: Any)
}

/** A product's own interceptor, made for the app's context. */
class CloudConfigProvider(provider: (Context) -> CloudInterceptor, context: Context) :
    CloudInterceptor by provider(context)
