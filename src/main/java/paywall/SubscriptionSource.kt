package paywall

/**
 * Where the purchase screen was opened from, reported with the IapSeen event.
 */
enum class SubscriptionSource { PAYWALL }
