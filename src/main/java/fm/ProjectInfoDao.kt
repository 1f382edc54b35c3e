package fm

/**
 * A product row of the purchase screen.
 */
data class ProjectInfoDao(
    val sku: String,
    val title: String,
    val hasFreeTrial: Boolean,
    val subtitle: String,
    val price: Float,
    val currencySymbol: String,
    val period: String?
)
