/* Stand-in for the HTTP platform's response cache handler: only passed along here. */
package com.heytap.cache

interface CacheHandler
